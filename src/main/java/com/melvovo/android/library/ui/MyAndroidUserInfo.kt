/*
 * Account menu screen. onCreate checks the signature, decodes the AppConfig passed as a string
 * extra under Key.AppConfig.name, and only then sets the Compose content. The buttons hand the
 * activity, and most also hand that config, to MyAndroidTransportSend or a MyAndroidDialog, so
 * appConfig must be set before the UI appears. Which buttons and texts show is decided by reading
 * MyEncryptState while composing. Ui() stores its remembered coroutine scope and drawer state in
 * fields that closeMenu reads.
 */
package com.melvovo.android.library.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.painterResource
import com.melvovo.android.lib.R
import com.melvovo.android.library.MyAndroidData
import com.melvovo.android.library.MyAndroidDialog
import com.melvovo.android.library.MyAndroidEncryptedData
import com.melvovo.android.library.MyAndroidTool
import com.melvovo.android.library.MyAndroidTransportSend
import com.melvovo.android.library.MyEncryptState
import com.lantevia.android.library.theme.BlackholeTheme
import com.melvovo.jvm.lib.MyJvmTool
import com.melvovo.jvm.lib.MyJvmTransportToServerData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MyAndroidUserInfo : ComponentActivity() {
    // 这里是传参业务
    enum class Key { AppConfig; }
    private lateinit var appConfig: MyJvmTransportToServerData.AppConfig
    lateinit var encryptedData: MyAndroidEncryptedData
    // ui 全局
    lateinit var coroutineScope: CoroutineScope
    lateinit var drawerState: DrawerState
    // UI
    private val isBeta = MyAndroidData.isBeta()
    /**
     * derivedStateOf caches this text and recomputes it when the snapshot states it reads change.
     * With an empty email it asks the user to log in. Otherwise it joins the pay method alias and
     * the device count, so a deviceCount of 3 ends the text with "可同时在 3 台设备登录".
     */
    private val vipPrompt = derivedStateOf {
        if (MyEncryptState.email.value.isEmpty()) {
            "若需解锁高级版，请先登录"
        } else {
            "你当前拥有${MyEncryptState.payMethod.value.alias}，" +
                    "可同时在 ${MyEncryptState.deviceCount.intValue} 台设备登录"
        }
    }
    // 建立界面
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 安全校验
        MyAndroidTool.checkSignature(applicationContext)
        encryptedData = MyAndroidEncryptedData(applicationContext)
        // 获取传参
        val origin = intent.getStringExtra(Key.AppConfig.name)
        // Without the extra, a non-cancelable dialog finishes the activity. The early return keeps
        // setContent from running, so no button can read the uninitialized appConfig.
        if (origin == null) { actionErr("无法获取传入的数据"); return }
        // The !! requires decoding to yield a non-null config; a null result throws here, before
        // any content is set.
        appConfig = MyJvmTool.decodeStringToObject(origin, MyJvmTransportToServerData.AppConfig::class.java)!!
        // 绘制主界面
        setContent {
            BlackholeTheme {
                Ui()
            }
        }
    }
    // action 函数
    fun actionErr(message: String) { MyAndroidDialog(this).alert(message, cancel = false) { finish() } }
    /**
     * Reads fields assigned in Ui(), so it may only be called after the first composition. launch
     * is needed because DrawerState.close suspends.
     */
    fun closeMenu() {
        coroutineScope.launch { if (drawerState.isOpen) drawerState.close() }
    }
    fun logout() {
        // Logout goes through a confirmation dialog; the lambda passed to alert is what calls
        // goLogout with the stored config.
        MyAndroidDialog(this).alert("需要退出登录吗，退出后可立即在其他设备登录") { MyAndroidTransportSend.goLogout(this, appConfig) }
    }

    // 绘制 UI 内容
    @Composable
    fun UiContent(paddingValues: PaddingValues) {
        Column(Modifier.padding(paddingValues).verticalScroll(rememberScrollState())) {
            // The account, upgrade and switch-account entries are composed only while an email is
            // stored.
            if (MyEncryptState.email.value.isNotEmpty()) {
                TextButton(onClick = { MyAndroidTransportSend.goUserInfo(this@MyAndroidUserInfo, appConfig) }) { Text("账号、设备") }
                TextButton(onClick = { MyAndroidTransportSend.goPay(this@MyAndroidUserInfo, appConfig) }) { Text("查看、升级 高级版") }
                TextButton(onClick = { MyAndroidTransportSend.goChangeUser(this@MyAndroidUserInfo, appConfig) }) { Text("切换账号") }
            }
            TextButton(onClick = { MyAndroidTransportSend.goKnowPrice(this@MyAndroidUserInfo) }) { Text("了解项目") }
            Row {
                // Only login is wrapped: a thrown exception is printed and shown in a dialog with
                // its message instead of escaping the click handler.
                TextButton(onClick = { try {
                    MyAndroidTransportSend.goLogin(this@MyAndroidUserInfo, appConfig)
                } catch (err: Exception) {
                    err.printStackTrace()
                    MyAndroidDialog(this@MyAndroidUserInfo).alert("无法调用登录：${err.message}")
                } }, modifier = Modifier.weight(1f)) {
                    Text("登录")
                }
                // Login and logout share one Row. weight 1f on both splits the width equally, and
                // login takes the whole row when no email is stored.
                if (MyEncryptState.email.value.isNotEmpty()) {
                    TextButton(onClick = { logout() }, modifier = Modifier.weight(1f)) {
                        Text("退出登录")
                    }
                }
            }
            TextButton(onClick = { MyAndroidTransportSend.goRegister(this@MyAndroidUserInfo, appConfig) }) { Text("注册") }
            TextButton(onClick = { MyAndroidTransportSend.goResetPassword(this@MyAndroidUserInfo, appConfig) }) { Text("重置密码") }
            TextButton(onClick = {}, shape = RectangleShape) {
                // isAdvanced() chooses between the satisfied and dissatisfied icon; the text
                // beside it is vipPrompt.
                Image(painter = painterResource(if (MyEncryptState.isAdvanced().value) R.drawable.sentiment_satisfied else R.drawable.sentiment_dissatisfied), contentDescription = null)
                Text(vipPrompt.value, modifier = Modifier.weight(1f))
            }
            if (MyEncryptState.isAdvanced().value) {
                TextButton(onClick = {}) { Text("好的，不需要这么多设备了") }
                TextButton(onClick = {}, shape = RectangleShape) { Text("为什么要取消自动续费？") }
            }
            // Each radio button is enabled only while it is not selected. Choosing 正式 sets isBeta
            // to false at once. Choosing 测试 first shows a warning dialog, whose callback sets it
            // to true.
            TextButton(onClick = {}) { // 升级系统路线
                Text("通道：")
                TextButton(onClick = {}, modifier = Modifier.weight(1f)) {
                    Text("正式"); RadioButton(!isBeta.value, onClick = { isBeta.value = false }, enabled = isBeta.value)
                }
                TextButton(onClick = {}, modifier = Modifier.weight(1f)) {
                    Text("测试")
                    RadioButton(isBeta.value, onClick = { MyAndroidDialog(this@MyAndroidUserInfo).alert(
                        "此项功能仅测试使用，仅对开发者有用") { isBeta.value = true } }, enabled = !isBeta.value)
                }
            }
        }
    }
    @Composable
    fun Ui() {
        // rememberCoroutineScope and rememberDrawerState return the same instances across
        // recompositions. So reassigning the fields here keeps the scope and drawer state stable
        // for closeMenu.
        coroutineScope = rememberCoroutineScope()
        drawerState = rememberDrawerState(DrawerValue.Closed)
        Scaffold {
            UiContent(it)
        }
    }
}
