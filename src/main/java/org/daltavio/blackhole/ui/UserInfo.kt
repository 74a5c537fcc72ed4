/*
 * Shows an account screen in Compose: a column of buttons that pass the activity and the app
 * config to MyTransportSend routines, and a side drawer whose only item closes it. onCreate runs
 * the signature check, builds Data and sets the themed content. Ui then stores the remembered
 * coroutine scope and drawer state in fields, which the menu button and closeMenu use, so neither
 * may run before the first composition. onResume refreshes authorizationTime, a Compose state the
 * content reads, so the authorization text is rebuilt each time the screen returns to the
 * foreground.
 */
package org.daltavio.blackhole.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.lantevia.android.library.MyDialog
import com.lantevia.android.library.MyEncryptState
import com.lantevia.android.library.MyEncryptedData
import com.lantevia.android.library.MyTool
import com.lantevia.android.library.getAuthorizationEndTime
import com.lantevia.android.library.MyTransport
import com.lantevia.android.library.MyTransportSend
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.daltavio.blackhole.R
import org.daltavio.blackhole.data.Data
import org.daltavio.blackhole.tool.Tool
import com.lantevia.android.library.theme.BlackholeTheme

class UserInfo : ComponentActivity() {
    /**
     * Starts empty and is only written in queryAuthorizationTime. Because it is a Compose state,
     * the Text that reads it recomposes when onResume changes it.
     */
    private val authorizationTime = mutableStateOf("")

    /**
     * Assigned in Ui from rememberCoroutineScope, so the scope belongs to the composition.
     * Touching it before setContent has composed throws UninitializedPropertyAccessException.
     */
    lateinit var coroutineScope:CoroutineScope
    lateinit var drawerState: DrawerState
    lateinit var data: Data

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any UI is set, so the content is only built after this check returns.
        MyTool.checkSignature(applicationContext)
        this.data = Data(applicationContext)
        setContent {
            BlackholeTheme {
                Ui()
            }
        }
    }

    /**
     * The text has two forms: for a valid advanced state, the pay method name, an unlimited or
     * online marker, and the formatted end time; otherwise, an expiry notice. If isAdvanced is
     * false, nothing is written and the previous value, empty at first, stays.
     */
    private fun queryAuthorizationTime() {
        // A local instance used only to read the authorization end time below.
        val data = MyEncryptedData(applicationContext)
        if (MyEncryptState.isAdvanced.value) {
            if (MyEncryptState.isValidAdvanced.value) {
                authorizationTime.value =
                    "在此之后验证${MyTransport.Definition.getPayMethodName(MyTransport.PayMethod.STANDARD_PAY_METHOD)}${if (MyEncryptState.isUnlimitedAdvanced.value) "（永久离线）" else "（联网验证）"}：\n" +
                            MyTool.timeToString(data.getAuthorizationEndTime())
            } else {
                authorizationTime.value =
                    "${MyTransport.Definition.getPayMethodName(MyTransport.PayMethod.STANDARD_PAY_METHOD)}授权已到期，需要联网验证"
            }
        }
    }

    /**
     * drawerState.close is a suspend call, so it is launched on the composition's scope. The
     * isOpen check skips the call when the drawer is already closed.
     */
    fun closeMenu() {
        coroutineScope.launch {
            if (drawerState.isOpen) {
                drawerState.close()
            }
        }
    }

    @Composable
    fun UiContentTop() {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            IconButton(
                onClick = {
                    coroutineScope.launch {
                        drawerState.open()
                    }
                },
            ) {
                Icon(painterResource(R.drawable.menu_24px), contentDescription = null)
            }
            // Read on each composition of this row, so a theme change appears the next time the
            // row recomposes.
            val currentTheme = Tool.getCurrentTheme(applicationContext)
            // The empty onClick makes this a label only. weight(1f) lets it take the row width
            // left after the menu icon.
            TextButton(
                onClick = {},
                modifier = Modifier.weight(1f)
            ) {
                Image(painter = painterResource(currentTheme.icon), contentDescription = null)
                Text(currentTheme.name)
            }
        }
    }

    /**
     * The logout call runs only inside the dialog's callback, so nothing happens unless the user
     * confirms the alert.
     */
    fun logout() {
        // 退出登录
        val dialog = MyDialog(this)
        dialog.alert("需要退出登录吗，退出后可立即在其他设备登录") {
            MyTransportSend.goLogout(this, Tool.getAppConfig(applicationContext))
        }
    }

    @Composable
    fun UiContent() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            UiContentTop()

            // The three account buttons here, and the logout button below, appear only when the
            // stored name is non-empty. Login, register and reset password are always shown.
            if (MyEncryptState.name.value.isNotEmpty()) {
                TextButton(
                    onClick = {
                        // 更多用户功能
                        MyTransportSend.goUserInfo(this@UserInfo, Tool.getAppConfig(applicationContext))
                    }
                ) {
                    Text("更多用户功能")
                }

                TextButton(
                    onClick = {
                        // 更多支付功能
                        MyTransportSend.goPay(this@UserInfo, Tool.getAppConfig(applicationContext))
                    }
                ) {
                    Text("更多支付功能")
                }

                TextButton(
                    onClick = {
                        // 切换用户
                        MyTransportSend.goChangeUser(this@UserInfo, Tool.getAppConfig(applicationContext))
                    }
                ) {
                    Text("切换用户")
                }
            }

            TextButton(
                onClick = {
                    // 登录
                    MyTransportSend.goLogin(this@UserInfo, Tool.getAppConfig(applicationContext))
                }
            ) {
                Text("登录")
            }

            if (MyEncryptState.name.value.isNotEmpty()) {
                TextButton(
                    onClick = { logout() }
                ) {
                    Text("退出登录")
                }
            }

            TextButton(
                onClick = {
                    // 注册
                    MyTransportSend.goRegister(this@UserInfo, Tool.getAppConfig(applicationContext))
                }
            ) {
                Text("注册")
            }

            TextButton(
                onClick = {
                    // 重置密码
                    MyTransportSend.goResetPassword(this@UserInfo, Tool.getAppConfig(applicationContext))
                }
            ) {
                Text("重置密码")
            }

            // Advanced state shows the authorization text and an About button. Otherwise only the
            // pay information entry is shown.
            if (MyEncryptState.isAdvanced.value) {
                // 离线授权
                TextButton(onClick = {  }) {
                    Image(painter = painterResource(R.drawable.info_24px),  contentDescription = null)
                    Text(text = authorizationTime.value, modifier = Modifier.fillMaxWidth())
                }

                // This is the only entry that opens an activity directly with an Intent instead of
                // going through MyTransportSend.
                TextButton(onClick = { startActivity(Intent(this@UserInfo, About::class.java)) }) {
                    Text("关于")
                }

            } else {
                // 关于支付
                TextButton(onClick = {
                    MyTransportSend.goPayKnow(this@UserInfo, Tool.getAppConfig(applicationContext))
                }) {
                    Text("关于支付")
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume, including the first after onCreate, so the text reflects the
        // state at that moment. Later changes only show after the next resume.
        queryAuthorizationTime()
    }

    @Composable
    fun Ui() {
        // The fields are reassigned on every recomposition of Ui. The remember calls return the
        // same instances across recompositions, so the callbacks keep working with one scope and
        // one drawer state.
        coroutineScope = rememberCoroutineScope()
        drawerState = rememberDrawerState(DrawerValue.Closed)

        // The Scaffold content padding is passed to the drawer, so both the drawer and the main
        // column sit inside it.
        Scaffold {
                it ->
            ModalNavigationDrawer(
                drawerContent = { UiMenu() },
                modifier = Modifier.padding(it),
                drawerState = drawerState,
            ) {
                UiContent()
            }
        }
    }

    @Composable
    fun UiMenu() {
        // The sheet background comes from MyTool at composition time rather than from the theme's
        // default container color.
        ModalDrawerSheet(
            drawerContainerColor = MyTool.getThemeBackground(applicationContext)
        ) {
            NavigationDrawerItem(
                label = { Text("关闭菜单") },
                selected = false,
                onClick = { closeMenu() }
            )
        }
    }
}
