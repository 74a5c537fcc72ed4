/*
 * Builds the warning content for two cases, no advanced features and invalid advanced status, and
 * hands each as a composable lambda to UiWarnImp, which chooses what to show. Each case pairs a
 * message with buttons that start purchase, email verification or login for the given activity.
 */
package org.daltavio.blackhole.ui

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape

import com.lantevia.android.library.MyTransportSend
import com.lantevia.android.library.UiWarnImp

import org.daltavio.blackhole.tool.Tool

@Composable
fun UiWarn(activity: ComponentActivity) {
    UiWarnImp(
        notAdvanced = { UiWarnNoAdvanced(activity) },
        invalidAdvanced = { UiWarnInvalidAdvanced(activity) })
}

@Composable
private fun UiWarnNoAdvanced(activity: ComponentActivity) {
    // The empty onClick means tapping the message does nothing, so it only displays the text.
    TextButton(onClick = {}, shape = RectangleShape) {
        Text("检测到当前未拥有高级功能，请购买付费版。")
    }
    OutlinedButton(
        onClick = { Tool.goPay(activity) },
        modifier = Modifier.fillMaxWidth()
    ) {
        Text("点此购买付费版")
    }
}

@Composable
private fun UiWarnInvalidAdvanced(activity: ComponentActivity) {
    TextButton(onClick = {}, shape = RectangleShape) {
        Text("检测到本机当前不满足运行条件，请联系作者并【验证邮箱】或【重新登录】后再试，中间功能暂时不可用。")
    }
    // TextButton lays out its content in a RowScope, which lets both buttons below use weight(1f)
    // and split the row width equally.
    TextButton(onClick = {}) {
        OutlinedButton(
            {
                // The app config is read from the application context on each click, not when
                // composing.
                MyTransportSend.goVerify(
                    activity,
                    Tool.getAppConfig(activity.applicationContext)
                )
            },
            Modifier.weight(1f)
        ) {
            Text("验证")
        }
        OutlinedButton(
            {
                MyTransportSend.goLogin(
                    activity,
                    Tool.getAppConfig(activity.applicationContext)
                )
            },
            Modifier.weight(1f)
        ) {
            Text("登录")
        }
    }
}
