/*
 * Holds fixed composable lambdas for reuse: text labels written as RowScope extensions, so they
 * fit row-scoped content slots such as button bodies, and two icons drawn from drawable resources.
 * Each value is created once on the object, so every caller shares the same lambda instance.
 */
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

object ComposableSingletons_MyAndroidWebViewKt {
  internal val closeLabel: @Composable RowScope.() -> Unit = {
    Text("关闭")
  }

  internal val searchLabel: @Composable RowScope.() -> Unit = {
    Text("搜索")
  }

  internal val previousLabel: @Composable RowScope.() -> Unit = {
    Text("上一个")
  }

  internal val nextLabel: @Composable RowScope.() -> Unit = {
    Text("下一个")
  }

  /**
   * fillMaxWidth lets the long prompt take the whole row width and wrap, instead of taking only
   * its text width.
   */
  internal val payPromptLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "请先在网页或调用支付宝进行支付，然后再点击绑定到账号", modifier = Modifier.fillMaxWidth()
    )
  }

  internal val callAlipayLabel: @Composable RowScope.() -> Unit = {
    Text("调用支付宝")
  }

  internal val bindToAccountLabel: @Composable RowScope.() -> Unit = {
    Text("绑定到账号")
  }

  /**
   * Draws nothing, for slots that require a content lambda but should stay blank.
   */
  internal val emptyLabel: @Composable RowScope.() -> Unit = {
  }

  /**
   * The icons are plain composables rather than RowScope extensions, so any slot can use them. A
   * null contentDescription marks them as decorative for accessibility services.
   */
  internal val searchIcon: @Composable () -> Unit = {
    Icon(
      painter = painterResource(R.drawable.search_24px), contentDescription = null
    )
  }

  internal val refreshIcon: @Composable () -> Unit = {
    Icon(
      painter = painterResource(R.drawable.baseline_refresh_24), contentDescription =
      null
    )
  }
}
