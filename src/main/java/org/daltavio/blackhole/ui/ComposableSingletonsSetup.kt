package org.daltavio.blackhole.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.melvovo.android.lib.R

object `ComposableSingletons$SetupKt` {
  /**
   * Plain label with no icon, unlike the info rows below.
   */
  internal val `lambda$1489431176`: @Composable() (RowScope.() -> Unit) = @Composable {
    Text("设置")
  }

  internal val `lambda$-729339844`: @Composable() (RowScope.() -> Unit) = @Composable {
    // contentDescription is null here, so accessibility services skip this icon.
    Image(
      painter = painterResource(id = R.drawable.info_24px),
      contentDescription = null,
    )
    // weight(1f) gives the text all width left after the icon, so long hints wrap instead of
    // pushing the row wider.
    Text(
      text = "授予 root 权限后将显示 root 可用的功能",
      modifier = Modifier.weight(1f),
    )
  }

  // Intentionally renders nothing
  internal val `lambda$-862343134`: @Composable() (RowScope.() -> Unit) = @Composable {
  }

  internal val `lambda$-1639450653`: @Composable() (RowScope.() -> Unit) = @Composable {
    // An empty contentDescription is still a value, unlike null in the root-permission hint.
    Image(
      painter = painterResource(id = R.drawable.info_24px),
      contentDescription = "",
    )
    Text(
      text =
          "冻结列表可能会使打开被冻结应用更复杂，将由[快捷方式]->[打开应用]变成[快捷方式]->[冻结列表]->[打开应用]",
      modifier = Modifier.weight(1f),
    )
  }

  internal val `lambda$-793916070`: @Composable() (RowScope.() -> Unit) = @Composable {
    Image(
      painter = painterResource(id = R.drawable.info_24px),
      contentDescription = "",
    )
    Text(
      text = "添加冻结列表后，黑洞将不会提示添加快捷方式",
      modifier = Modifier.weight(1f),
    )
  }
}
