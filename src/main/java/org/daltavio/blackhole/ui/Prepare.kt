/*
 * Shows a first-launch consent screen and then routes the user onward. On creation the activity
 * loads two shared states from Data, draws the Compose UI and, on Android 13 or later, asks for
 * notification permission. It then calls next(): when the first-use flag is already false, the
 * user skips the screen and goes to EnterPassword or Main, chosen by whether a password is stored.
 * Otherwise the screen stays until the user accepts, which goes to Main, or refuses, which closes
 * the task.
 */
package org.daltavio.blackhole.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDecoration
import com.melvovo.android.library.MyAndroidDialog
import com.melvovo.android.library.MyAndroidTool
import com.melvovo.android.library.MyAndroidTransportSend
import org.daltavio.blackhole.data.Data
import com.lantevia.android.library.theme.BlackholeTheme

class Prepare : ComponentActivity() {
    /**
     * Both lateinit states are filled only by initVar, so initVar must run before Ui or next read
     * them, or Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var enterPassword: MutableState<String>
    private lateinit var firstUse: MutableState<Boolean>
    @Composable
    fun Ui(){
        Scaffold {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(it),
                verticalArrangement = Arrangement.Center){
                TextButton(
                    onClick = {

                              },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(text = "欢迎使用黑洞")
                }
                HorizontalDivider()
                TextButton(onClick = {

                },
                    shape = RectangleShape
                    ) {
                    Column {
                        Text("在使用之前，请仔细阅读：")
                        Row {
                            // Both link buttons use weight(1f), so they split the row width
                            // equally; the agree and refuse buttons below do the same.
                            TextButton(
                                onClick = { MyAndroidTransportSend.goPrivacyPolicy(this@Prepare) },
                                modifier = Modifier
                                    .weight(1f)
                            ) {
                                Text(text = "《隐私政策》", style = TextStyle(textDecoration = TextDecoration.Underline))
                            }
                            TextButton(
                                onClick = { MyAndroidTransportSend.goUserAgreement(this@Prepare) },
                                modifier = Modifier
                                    .weight(1f)
                            ) {
                                Text(text = "《用户协议》", style = TextStyle(textDecoration = TextDecoration.Underline))
                            }
                        }
                        Text("根据相关法律法规，同意后即可继续使用黑洞的服务。" +
                                "我们会严格保护用户的信息安全。" +
                                "若拒绝，将无法继续使用我们的服务")
                    }
                }
                HorizontalDivider()
                Row {
                    OutlinedButton(onClick = {
                        finishAndRemoveTask()
                    },Modifier.weight(1f)) {
                        Text(text = "拒绝")
                    }
                    OutlinedButton(onClick = {
                        firstUse.value=false
                        if(firstUse.value){
                            val dialog= MyAndroidDialog(this@Prepare)
                            dialog.alert("首次使用："+firstUse.value)
                        }else{
                            startActivity(Intent(this@Prepare, Main::class.java))
                            finish()
                        }
                    },Modifier.weight(1f)) {
                        Text(text = "同意")
                    }
                }
            }
        }
    }
    fun initVar(){
        // A new Data is built from the application context on each call, and the two MutableState
        // objects it exposes are kept for the UI and for next().
        val data=Data(applicationContext)
        enterPassword=data.enterPassword
        firstUse=data.firstUse
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyAndroidTool.checkSignature(applicationContext)
        initVar()
        setContent {
            BlackholeTheme {
                Ui()
            }
        }

        // Runs after setContent, so the permission prompt and any redirect in next() happen once
        // the consent UI has already been set.
        requestNotice()
        next()
    }

    fun next(){
        println("首次使用："+firstUse.value)
        // Only a false first-use flag redirects; when it is true the method does nothing and the
        // consent screen remains.
        if(!firstUse.value){
            // Any non-empty stored password sends the user to EnterPassword; an empty string goes
            // straight to Main. finish follows in both cases.
            if(enterPassword.value.isNotEmpty()){
                startActivity(Intent(this@Prepare, EnterPassword::class.java))
            }else{
                startActivity(Intent(this@Prepare, Main::class.java))
            }
            finish()
        }
    }

    private fun requestNotice(){
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older
        // versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                // The system request is made only from the dialog callback, after the user
                // dismisses the explanation, and it uses request code 1.
                MyAndroidDialog(this).alert("请授予通知权限"){ requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS),1)
                }
            }
        }
    }
}
