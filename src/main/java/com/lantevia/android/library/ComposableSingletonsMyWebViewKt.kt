package com.lantevia.android.library

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import com.weegic.android.library.R

public object `ComposableSingletons$MyWebViewKt` {
  internal val `lambda$_404452568`: @Composable RowScope.() -> Unit = {
    Image(painter = painterResource(id = R.drawable.baseline_refresh_24), contentDescription = null)
    Text(text = "刷新")
  }

  internal val `lambda$2048883440`: @Composable RowScope.() -> Unit = {
    Image(painter = painterResource(id = R.drawable.close_24px), contentDescription = null)
    Text(text = "关闭")
  }

  internal val `lambda$1961029045`: @Composable RowScope.() -> Unit = {
    Text(text = "调用")
  }

  internal val `lambda$1681390247`: @Composable RowScope.() -> Unit = {
    Image(painter = painterResource(id = R.drawable.delete), contentDescription = null)
    Text(text = "删除缓存")
  }
}
