@file:Suppress(
  "ktlint:standard:max-line-length",
  "ktlint:standard:property-naming",
)

package com.melvovo.android.library

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

import com.melvovo.android.lib.R
import com.melvovo.jvm.lib.MyJvmTransportPayMethod

/**
 * Each value is one shared content lambda that takes no arguments, so any state it reads, like
 * needShowWarn or MyEncryptState, must be reachable from outside rather than passed in.
 */
public object `ComposableSingletons$MyAndroidComposeKt` {
  internal val `lambda$1084041271`: @Composable() (RowScope.() -> Unit) = { ->
    Text("关闭")
  }

  /**
   * Clearing needShowWarn is the only way this button dismisses the warning. It relies on whatever
   * shows the warning recomposing once the flag changes.
   */
  internal val `lambda$1408284229`: @Composable() () -> Unit = { ->
    OutlinedButton(
      onClick = { needShowWarn.value = false })
    { ->
      Text("关闭")
    }
  }

  /**
   * The two checks never both hold. If advanced mode is on and valid, the column is empty.
   */
  internal val `lambda$287911882`: @Composable() () -> Unit = { ->
    Column(
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    )
    { ->
      if (MyEncryptState.isAdvanced.value && !(MyEncryptState.isValidAdvanced.value))
        UiWarnInvalidAdvanced()
      if (!MyEncryptState.isAdvanced.value)
        UiWarnNoAdvanced()
    }
  }

  /**
   * Every label built from Advanced.alias follows that one value, so changing it changes all of
   * these strings together.
   */
  internal val `lambda$-1345016834`: @Composable() (RowScope.() -> Unit) = { ->
    Image(
      painter = painterResource(R.drawable.sentiment_dissatisfied), contentDescription =
      null
    )
    Text("需要解锁${MyJvmTransportPayMethod.Advanced.alias}才能继续操作")
  }

  /**
   * A null contentDescription keeps the icon out of accessibility output, so the text must carry
   * the whole message.
   */
  internal val `lambda$1418622403`: @Composable() (RowScope.() -> Unit) = { ->
    Image(
      painter = painterResource(R.drawable.sentiment_dissatisfied), contentDescription =
      null
    )
    Text(
      "${MyJvmTransportPayMethod.Advanced.alias}绑定到邮箱，请先登录或注册后再使用${MyJvmTransportPayMethod.Advanced.alias}")
  }

  internal val `lambda$1540284810`: @Composable() (RowScope.() -> Unit) = { ->
    Text("登录")
  }

  internal val `lambda$1287427635`: @Composable() (RowScope.() -> Unit) = { ->
    Text("注册")
  }

  internal val `lambda$1363074245`: @Composable() (RowScope.() -> Unit) = { ->
    Text("解锁${MyJvmTransportPayMethod.Advanced.alias}")
  }

  internal val `lambda$250670264`: @Composable() (RowScope.() -> Unit) = { ->
    Text("了解${MyJvmTransportPayMethod.Advanced.alias}")
  }

  internal val `lambda$-742066636`: @Composable() (RowScope.() -> Unit) = { ->
    Image(
      painter = painterResource(R.drawable.sentiment_dissatisfied), contentDescription =
      null
    )
    Text("${MyJvmTransportPayMethod.Advanced.alias}出现了异常")
  }

  /**
   * weight(1f) gives this text all the row width left after its siblings, which pushes the buttons
   * to the end. It only compiles inside a RowScope.
   */
  internal val `lambda$1750491115`: @Composable() (RowScope.() -> Unit) = { ->
    Text(
      text = "请执行以下操作，以恢复你的使用权限：", modifier = Modifier.weight(1f)
    )
  }

  internal val `lambda$571453353`: @Composable() (RowScope.() -> Unit) = { ->
    Text("重新登录")
  }
}
