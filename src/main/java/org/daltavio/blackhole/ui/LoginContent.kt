/*
 * Builds the email-and-password sign-in screen for Login, plus the two tasks behind it. The text
 * fields write into login's emailState and passwordState, and the button calls login.login().
 * loginTask reads those states, asks SignInServer for a redirect, parses the user data carried
 * after the protocol prefix and saves it through UserStore before finishing. loadingState disables
 * the button for the whole attempt. checkToken closes the screen early when a login is already
 * stored.
 */
package org.daltavio.blackhole.ui

import account.SignInServer
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.lifecycle.lifecycleScope
import com.lantevia.android.library.GenMyTransportUserData
import com.lantevia.android.library.MyTool
import com.lantevia.android.library.MyTransport
import com.lantevia.android.library.theme.BlackholeTheme
import com.melvovo.android.library.MyAndroidDialog
import data.UserStore
import kotlinx.coroutines.launch

fun setLoginContent(login: Login) {
    login.setContent { BlackholeTheme { LoginContent(login) } }
}

/**
 * 登录页面
 */
// Skips work when this activity is unchanged and recomposition is not forced.
@Composable
private fun LoginContent(login: Login) {
    Scaffold { padding ->
        Column(Modifier.padding(padding)) {
            // A single-line field with an email keyboard; each keystroke replaces emailState,
            // which recomposes the field with the new text.
            OutlinedTextField(login.emailState.value, { login.emailState.value = it }, Modifier.fillMaxWidth(),
                label = { Text("电子邮箱") }, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email))
            OutlinedTextField(login.passwordState.value, { login.passwordState.value = it }, Modifier.fillMaxWidth(),
                label = { Text("密码") }, singleLine = true, visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password))
            // Disabled while loadingState is true, so this button cannot start a second loginTask
            // while one is running.
            OutlinedButton({ login.login() }, Modifier.fillMaxWidth(), enabled = !login.loadingState.value) { Text("登录") }
            TextButton({ login.webLogin() }, Modifier.fillMaxWidth()) { Text("网页登录") }
        }
    }
}

/**
 * A stored login needs no second one: the screen says so and closes.
 */
fun checkToken(login: Login, userStore: UserStore) {
    // Reads isLoggedIn inside the activity's lifecycle scope, so the check is cancelled if the
    // activity is destroyed first.
    login.lifecycleScope.launch {
        if (userStore.isLoggedIn) {
            MyTool.showToast(login, "已登录：${userStore.email}")
            login.finish()
        }
    }
}

/**
 * Signs in with the server and stores the login it hands back.
 */
fun loginTask(login: Login) {
    // Written through runOnUiThread, so the Compose state changes on the main thread whichever
    // thread calls loginTask.
    login.runOnUiThread { login.loadingState.value = true }
    try {
        // A null redirect is treated as wrong credentials. That early return still passes through
        // finally, so loadingState is cleared in this case too.
        val redirect = SignInServer.loginRedirect(login.applicationContext, login.emailState.value, login.passwordState.value)
            ?: return MyAndroidDialog(login).alert("电子邮箱或密码错误")
        // Only the text after USER_DATA_PROTOCOL is parsed, together with this device's id from
        // MyTool.getDeviceId.
        val userData = GenMyTransportUserData.parseString(login.applicationContext,
            redirect.substringAfter(MyTransport.Protocol.USER_DATA_PROTOCOL), MyTool.getDeviceId(login.applicationContext))
        UserStore(login.applicationContext).save(userData)
        login.finish()
    } finally {
        // Runs on success, on the early return and on an exception alike, so the button is enabled
        // again in every case.
        login.runOnUiThread { login.loadingState.value = false }
    }
}
