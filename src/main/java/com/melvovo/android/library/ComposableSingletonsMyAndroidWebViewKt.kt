@file:Suppress(
  "ktlint:standard:max-line-length",
  "ktlint:standard:property-naming",
)

package com.melvovo.android.library

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

import com.melvovo.android.lib.R

public object `ComposableSingletons_MyAndroidWebViewKt` {
  /**
   * These are shared button labels with no arguments. Any state must come from elsewhere.
   */
  internal val `lambda$1387957982`: @Composable() (RowScope.() -> Unit) = { ->
    Text("关闭")
  }

  internal val `lambda$-1444292587`: @Composable() (RowScope.() -> Unit) = { ->
    Text("搜索")
  }

  internal val `lambda$-1780023417`: @Composable() (RowScope.() -> Unit) = { ->
    Text("上一个")
  }

  internal val `lambda$-563554562`: @Composable() (RowScope.() -> Unit) = { ->
    Text("下一个")
  }

  /**
   * fillMaxWidth lets this long instruction wrap across the full row instead of squeezing against
   * neighbours.
   */
  internal val `lambda$1362273226`: @Composable() (RowScope.() -> Unit) = { ->
    Text(
      text = "请先在网页或调用支付宝进行支付，然后再点击绑定到账号", modifier = Modifier.fillMaxWidth()
    )
  }

  internal val `lambda$929785681`: @Composable() (RowScope.() -> Unit) = { ->
    Text("调用支付宝")
  }

  internal val `lambda$505888826`: @Composable() (RowScope.() -> Unit) = { ->
    Text("绑定到账号")
  }

  /**
   * This renders nothing, leaving a row slot with no content.
   */
  internal val `lambda$-1702257687`: @Composable() (RowScope.() -> Unit) = { ->
  }

  /**
   * With a null contentDescription this icon is decorative, so the enclosing control needs its own
   * accessible label.
   */
  internal val `lambda$-365596286`: @Composable() () -> Unit = { ->
    Icon(
      painter = painterResource(R.drawable.search_24px), contentDescription = null
    )
  }

  internal val `lambda$-649889493`: @Composable() () -> Unit = { ->
    Icon(
      painter = painterResource(R.drawable.baseline_refresh_24), contentDescription =
      null
    )
  }
}
