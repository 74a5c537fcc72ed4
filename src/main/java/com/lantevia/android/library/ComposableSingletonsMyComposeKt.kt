package com.lantevia.android.library

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

public object `ComposableSingletons$MyComposeKt` {
  internal val `lambda$1432588317`: @Composable RowScope.() -> Unit = {
    Text(text = "关闭")
  }

  internal val `lambda$_1372710229`: @Composable () -> Unit = {
    OutlinedButton(onClick = {
          NeedShowWarn.value = false
        }, content = `lambda$1432588317`)
  }
}
