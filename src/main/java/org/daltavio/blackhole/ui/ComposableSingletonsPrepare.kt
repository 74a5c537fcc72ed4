package org.daltavio.blackhole.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDecoration

/**
 * Each value is built once and reused, so the same lambda instance is passed on every
 * recomposition; all take a RowScope receiver so they can be used as row content.
 */
object `ComposableSingletons$PrepareKt` {
  /**
   * Underlined text reads as a link; the underline is applied only through the style, with no
   * click handling here.
   */
  internal val `lambda$191943713`: @Composable() (RowScope.() -> Unit) = @Composable {
    Text(text = "《隐私政策》", style = TextStyle(textDecoration = TextDecoration.Underline))
  }

  internal val `lambda$1290159562`: @Composable() (RowScope.() -> Unit) = @Composable {
    Text(text = "《用户协议》", style = TextStyle(textDecoration = TextDecoration.Underline))
  }

  internal val `lambda$1441727857`: @Composable() (RowScope.() -> Unit) = @Composable {
    Text(text = "同意")
  }

  internal val `lambda$-313009183`: @Composable() (RowScope.() -> Unit) = @Composable {
    Text(text = "欢迎使用黑洞")
  }

  internal val `lambda$-770970438`: @Composable() (RowScope.() -> Unit) = @Composable {
    Text(text = "拒绝")
  }
}
