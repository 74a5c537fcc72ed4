/*
 * Shows a warning dialog while shouldShowWarn is true, and fills it with one of two panels chosen
 * from MyEncryptState. UiWarnNoAdvanced asks the user to log in, register or unlock, and
 * UiWarnInvalidAdvanced asks the user to log in again. Every action button goes through the
 * listener returned by MyAndroidInterfaceTool.getListener().
 */
@file:Suppress(
  "ktlint:standard:max-line-length",
  "ktlint:standard:property-naming",
)

package com.melvovo.android.library

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.painterResource

import com.lantevia.android.library.shouldShowWarn
import com.melvovo.android.lib.R
import com.melvovo.jvm.lib.MyJvmTransportPayMethod

@Composable
fun UiWarn() {
  if (shouldShowWarn.value) {
    AlertDialog(
      onDismissRequest = {},
      confirmButton = {
        OutlinedButton(
          onClick = { needShowWarn.value = false })
        {
          Text("关闭")
        }
      },
      text = {
        Column(
          verticalArrangement = Arrangement.Top,
          horizontalAlignment = Alignment.Start,
        )
        {
          // The cases are exclusive. If isAdvanced is false, the no-advanced panel shows whatever
          // isValidAdvanced holds. If isAdvanced is true and isValidAdvanced is false, the invalid
          // panel shows. If both are true, the dialog body is empty and only the close button
          // remains.
          if (MyEncryptState.isAdvanced.value && !(MyEncryptState.isValidAdvanced.value))
            UiWarnInvalidAdvanced()
          if (!MyEncryptState.isAdvanced.value)
            UiWarnNoAdvanced()
        }
    })
  }
}

/**
 * Every label built from Advanced.alias follows that one value, so changing it changes all of
 * these strings together. The buttons hand over to the app through MyAndroidInterfaceTool.
 */
@Composable
fun UiWarnNoAdvanced() {
  // The empty onClick makes this button a styled image-and-text row that does nothing when tapped.
  TextButton(onClick = {}, shape = RectangleShape) {
    Image(
      painter = painterResource(R.drawable.sentiment_dissatisfied), contentDescription =
      null
    )
    Text("需要解锁${MyJvmTransportPayMethod.Advanced.alias}才能继续操作")
  }

  TextButton(onClick = {}, shape = RectangleShape) {
    Image(
      painter = painterResource(R.drawable.sentiment_dissatisfied), contentDescription =
      null
    )
    Text(
      "${MyJvmTransportPayMethod.Advanced.alias}绑定到邮箱，请先登录或注册后再使用${MyJvmTransportPayMethod.Advanced.alias}")
  }
  Row {
    // The safe call means the click does nothing if no listener is registered. An equal weight of
    // 1f gives each button half the row.
    OutlinedButton({ MyAndroidInterfaceTool.getListener()?.onGoLogin() }, Modifier.weight(1f)) {
      Text("登录")
    }
    OutlinedButton({ MyAndroidInterfaceTool.getListener()?.onGoRegister() }, Modifier.weight(1f)) {
      Text("注册")
    }
  }
  Row {
    OutlinedButton({ MyAndroidInterfaceTool.getListener()?.onGoPay() }, Modifier.weight(1f)) {
      Text("解锁${MyJvmTransportPayMethod.Advanced.alias}")
    }
    OutlinedButton({ MyAndroidInterfaceTool.getListener()?.onKnowPrice() }, Modifier.weight(1f)) {
      Text("了解${MyJvmTransportPayMethod.Advanced.alias}")
    }
  }
}

@Composable
fun UiWarnInvalidAdvanced() {
  TextButton(onClick = {}, shape = RectangleShape) {
    Image(
      painter = painterResource(R.drawable.sentiment_dissatisfied), contentDescription =
      null
    )
    Text("${MyJvmTransportPayMethod.Advanced.alias}出现了异常")
  }

  TextButton(onClick = {}) {
    // With a weight of 1f, the text takes the width left after the button beside it is measured,
    // which pushes that button to the row's end.
    Text(
      text = "请执行以下操作，以恢复你的使用权限：", modifier = Modifier.weight(1f)
    )
    OutlinedButton({ MyAndroidInterfaceTool.getListener()?.onGoLogin() }) {
      Text("重新登录")
    }
  }
}
