package org.daltavio.blackhole.ui

import android.content.pm.PackageManager
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import com.melvovo.android.library.MyAndroidTool
import com.melvovo.android.library.MyEncryptState
import org.daltavio.blackhole.R
import org.daltavio.blackhole.tool.AppInfo

class Main : ComponentActivity() {

    /**
     * 状态卸载失败的APP列表
     */
    private val statusUninstallDisabledList = mutableStateListOf<String>()

    private var isAutoAddShortcut: Boolean = false

    /**
     * 是否拥有ROOT权限
     */
    private lateinit var root: MutableState<Boolean>

    /**
     * 每个APP的操作菜单
     */
    @Composable
    fun UiListMenu(showMenu: MutableState<Boolean>, appInfo: AppInfo) {
        DropdownMenu(
            expanded = showMenu.value,
            onDismissRequest = { showMenu.value = false },
            modifier = Modifier.fillMaxWidth()
        ) {
            // Header item showing name and package; its click does nothing and leaves the menu
            // open.
            DropdownMenuItem(text = { Text("${appInfo.name}(${appInfo.packageName})") },
                onClick = { })
            // System apps unlock the detail, share, copy, clear, freeze, shortcut and uninstall
            // items only when MyEncryptState.isValidAdvanced is true; non-system apps always have
            // them enabled.
            val donate = if (appInfo.system) MyEncryptState.isValidAdvanced.value else true
            DropdownMenuItem(
                text = { Text(text = "APP详情") },
                enabled = donate,
                onClick = {
                    showMenu.value = false
                    MyAndroidTool.openAppInfo(this@Main, appInfo.packageName)
                })
            if (appInfo.system) {
                // Shown only when no email is held in MyEncryptState.
                if (MyEncryptState.email.value.isEmpty()) {
                    DropdownMenuItem(
                        text = { Text(text = "VDT启动") },
                        onClick = {
                        })
                }
            }
            // APP当前是否处于启用（未冻结）状态
            val isEnabled = remember {
                val packageInfo = try {
                    packageManager.getPackageInfo(appInfo.packageName, 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                // When the normal lookup fails the package may exist only as uninstalled data; the
                // second lookup's result is discarded and the app is treated as not enabled, so
                // the menu offers unfreeze.
                val applicationEnabledSetting = if (packageInfo == null) {
                    try {
                        packageManager.getPackageInfo(
                            appInfo.packageName,
                            PackageManager.MATCH_UNINSTALLED_PACKAGES
                        )
                    } catch (_: Exception) {
                    }
                    false
                } else {
                    // A missing applicationInfo also counts as disabled.
                    packageInfo?.applicationInfo?.enabled ?: false
                }
                mutableStateOf(applicationEnabledSetting)
            }
            // Only system packages whose name starts with com.android, or the package named
            // android itself, get this item.
            if (appInfo.system && (appInfo.packageName.startsWith("com.android") || appInfo.packageName == "android")) {
                DropdownMenuItem(
                    text = { Text(text = "允许后台联网") },
                    onClick = { showMenu.value = false })
            }
            DropdownMenuItem(
                text = { Text(text = "分享") },
                enabled = donate,
                onClick = {
                    run(this@Main, shareText = com.melvovo.android.library.MyAndroidTool.getShareApkUri(appInfo.packageName, applicationContext).toString())
                })
            DropdownMenuItem(
                enabled = donate,
                text = { Text(text = "复制包名") },
                onClick = {
                    com.melvovo.android.library.MyAndroidTool.copy(appInfo.packageName, applicationContext)
                    showMenu.value = false
                })
            // Clearing data, freezing and uninstalling all need root, so each is gated on the root
            // state read at composition.
            if (root.value) {
                DropdownMenuItem(
                    enabled = donate,
                    text = { Text(text = "清除数据") }, onClick = {
                        clearData(appInfo)
                        showMenu.value = false
                    })
            }
            //  在卸载失败列表内的APP不显示冻结、快捷方式和卸载
            if (!statusUninstallDisabledList.contains(appInfo.packageName)) {
                if (root.value) {
                    DropdownMenuItem(
                        enabled = donate,
                        text = {
                            Row(
                                verticalAlignment = Alignment.Top,
                                horizontalArrangement = Arrangement.Start
                            ) {
                                if (isEnabled.value) {
                                    Image(
                                        painter = painterResource(id = R.drawable.snow),
                                        contentDescription = null,
                                    )
                                    Text(text = "冻结")
                                } else {
                                    Image(
                                        painter = painterResource(id = R.drawable.sunny_24px),
                                        contentDescription = null,
                                    )
                                    Text(text = "解冻")
                                }
                            }
                        },
                        onClick = {
                            if (isEnabled.value) {
                                disableApp(appInfo)
                                isEnabled.value = false
                            } else {
                                enableApp(appInfo)
                                isEnabled.value = true
                            }
                            showMenu.value = false
                        })
                }
                DropdownMenuItem(
                    enabled = donate,
                    text = { Text(text = "创建桌面快捷") }, onClick = {
                        showMenu.value = false
                        isAutoAddShortcut = false
                        createShortcut(appInfo)
                    })
                if (root.value) {
                    DropdownMenuItem(
                        enabled = donate,
                        text = { Text(text = "卸载", fontWeight = FontWeight.Bold) },
                        onClick = {
                            showMenu.value = false
                            uninstallApp(appInfo)
                        })
                }
            } else {
                // Packages in the failure list show only this entry, which logs the package name
                // and closes the menu.
                if (root.value) {
                    DropdownMenuItem(
                        enabled = donate,
                        text = { Text(text = "安装失败", fontWeight = FontWeight.Bold) },
                        onClick = {
                            Log.d(this@Main.javaClass.name, "安装失败的出错原因：${appInfo.packageName}")
                            showMenu.value = false
                        })
                }
            }
        }
    }

}
