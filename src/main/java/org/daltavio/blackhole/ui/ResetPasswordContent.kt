/*
 * Shows a password-reset form whose three fields are bound to ResetPassword's MutableStates, and
 * submits it. submit checks the fields in a fixed order and stops at the first failure with a
 * single dialog, so SignInServer.resetPassword is reached only after every local check passes.
 * checkSession warns when the activity's session has an empty email.
 */
package org.daltavio.blackhole.ui

import account.SignInServer
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.lifecycle.lifecycleScope
import com.lantevia.android.library.MyTransport
import com.lantevia.android.library.theme.BlackholeTheme
import com.melvovo.android.library.MyAndroidDialog
import kotlinx.coroutines.launch

fun setResetPasswordContent(activity: ResetPassword) {
    activity.setContent { BlackholeTheme { Content(activity) } }
}

@Composable
private fun Content(activity: ResetPassword) {
    Scaffold { padding ->
        Column(Modifier.padding(padding)) {
            Field(activity.newPassword, "新密码", secret = true)
            Field(activity.confirmPassword, "确认新密码", secret = true)
            Field(activity.verifyCode, "验证码", secret = false)
            OutlinedButton({ submit(activity) }, Modifier.fillMaxWidth()) { Text("重置密码") }
        }
    }
}

@Composable
private fun Field(state: MutableState<String>, label: String, secret: Boolean) {
    OutlinedTextField(state.value, { state.value = it }, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true,
        visualTransformation = if (secret) PasswordVisualTransformation() else androidx.compose.ui.text.input.VisualTransformation.None)
}

/**
 * The reset is for the signed-in user.
 */
fun checkSession(activity: ResetPassword) {
    activity.lifecycleScope.launch {
        // Only shows a dialog and does not close the activity.
        if (activity.session.email.isEmpty()) MyAndroidDialog(activity).alert("请先登录后再重置密码")
    }
}

private fun submit(activity: ResetPassword) {
    val dialog = MyAndroidDialog(activity)
    // Checks run top to bottom and only the first failure is reported. For example, an empty new
    // password reports just that, even if the code is also wrong.
    when {
        activity.newPassword.value.isEmpty() -> dialog.alert("请输入新密码")
        activity.newPassword.value != activity.confirmPassword.value -> dialog.alert("两次输入的密码不一致")
        !MyTransport.UserVerify.isValidVerifyCode(activity.verifyCode.value) -> dialog.alert("验证码不正确")
        // The server call comes last. A false result shows the failure message; on success, a
        // dialog opens with cancel = false whose action finishes the activity.
        !SignInServer.resetPassword(activity.session.email, activity.newPassword.value) -> dialog.alert("重置失败，请先登录")
        else -> dialog.alert("密码已重置", cancel = false) { activity.finish() }
    }
}
