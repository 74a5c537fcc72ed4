package org.daltavio.blackhole.ui

import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import com.melvovo.android.library.needShowWarn
import com.melvovo.android.library.MyAndroidDialog
import com.melvovo.android.library.MyEncryptState
import org.daltavio.blackhole.R
import org.daltavio.blackhole.command.CommandTool
import org.daltavio.blackhole.tool.AppInfo
import org.daltavio.blackhole.tool.RootManager

class Main : ComponentActivity() {

    private lateinit var globalMode: MutableState<Boolean>
    private lateinit var root: MutableState<Boolean>
    private val usage = mutableStateOf(false)
    val filterName = mutableStateOf("")
    private val isSearchFocused = mutableStateOf(false) // 搜索框是否获得焦点（用于隐藏标题栏）
    private val statusBackgroundRunningList = mutableStateListOf<String>() //后台运行中的列表
    private val statusRootDisabledList = mutableStateListOf<String>() //ROOT 限制的列表
    private val statusAdminDisabledList = mutableStateListOf<String>() //可能设置了管理员的列表
    private val statusUninstallDisabledList = mutableStateListOf<String>() //强制关闭卸载的列表
    private val statusUsingList = mutableStateListOf<String>() //正在使用中的列表


    private val shouldLightLine = mutableIntStateOf(-1)
    private lateinit var myAccessibilityStateChangeListener: Any
    private val openSystemApp = mutableStateOf(false)

    @Composable
    fun UiListLine(appInfo: AppInfo, index: Int) {
        val mode = globalMode.value
        // In global mode the checkbox meaning differs by app type. A system app is checked only
        // when it is on the black list, and any other app is checked unless it is on the white
        // list. Outside global mode, only the black list counts.
        val blackList: Boolean = if (mode) (if (appInfo.system) appInfo.blackList else !appInfo.whiteList) else appInfo.blackList
        // This holds whether the dropdown for this row is open. It is remembered per row, so each
        // row opens its own menu.
        val state = remember { mutableStateOf(false) }
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Tapping a system app row opens the menu only when the advanced state is valid.
            // Otherwise the row sets the warning flag instead.
            TextButton(onClick = {
                if (appInfo.system && !MyEncryptState.isValidAdvanced().value) {
                    needShowWarn.value = true
                } else {
                    state.value = true
                }
            }) {
                //icon
                IconButton(onClick = { openApp(appInfo.packageName) }, modifier = Modifier.size(50.dp)) {
                    Image(painter = rememberAsyncImagePainter(appInfo.icon), contentDescription = null)
                }
                if (appInfo.system) {
                    Image(painter = painterResource(R.drawable.android_24dp), contentDescription = null)
                }
                Text(text = appInfo.name,
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 10.dp, end = 10.dp)
                , color = if(index == shouldLightLine.intValue)Color.Red else Color.Unspecified)
                // 状态图标
                if (statusRootDisabledList.contains(appInfo.packageName)) {
                    // Frozen apps show the plain snow icon while root is held and the red one
                    // without root. The admin-disabled state below always uses the red icon.
                    if (root.value) {
                        Image(
                            painter = painterResource(R.drawable.snow),
                            contentDescription = null
                        )
                    } else {
                        Image(
                            painter = painterResource(R.drawable.snow_red),
                            contentDescription = null
                        )
                    }
                }
                if (statusAdminDisabledList.contains(appInfo.packageName)) {
                    Image(
                        painter = painterResource(R.drawable.snow_red),
                        contentDescription = null
                    )
                }
                if (statusUninstallDisabledList.contains(appInfo.packageName)) {
                    Image(
                        painter = painterResource(R.drawable.delete_24px),
                        contentDescription = null
                    )
                }
                if (statusUsingList.contains(appInfo.packageName)) {
                    Image(
                        painter = painterResource(R.drawable.using),
                        contentDescription = null
                    )
                }
                if (statusBackgroundRunningList.contains(appInfo.packageName)) {
                    Image(
                        painter = painterResource(R.drawable.background_running),
                        contentDescription = null
                    )
                }
                //方框
                if (root.value) Checkbox(blackList, onCheckedChange = {
                    clickApp(appInfo)
                })

            }
            UiListMenu(state, appInfo)

        }

        HorizontalDivider()

    }

    @Composable
    fun UiListMenu(state: MutableState<Boolean>, appInfo: AppInfo) {
        DropdownMenu(
            expanded = state.value,
            onDismissRequest = {
                state.value = false
            }
        ) {

            DropdownMenuItem(
                text = {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Icon(painter = painterResource(R.drawable.logout), contentDescription = null)
                        Text(stringResource(R.string.open))
                    }
                },
                onClick = {
                    uiListMenuOpenApp(state, this@Main, appInfo)
                }
            )

            DropdownMenuItem(
                enabled = root.value,
                text = {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Icon(painter = painterResource(R.drawable.snow), contentDescription = null)
                        Text(stringResource(R.string.disable_enable))
                    }
                },
                onClick = {
                    uiListMenuActionDisableEnable(state, this@Main, appInfo, mutableStateOf(statusRootDisabledList.contains(appInfo.packageName)))
                })
            DropdownMenuItem(
                enabled = root.value,
                text = {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Icon(painter = painterResource(R.drawable.save), contentDescription = null)
                        Text(stringResource(R.string.backup))
                    }
                },
                onClick = {
                    state.value = false
                    MyAndroidDialog(this@Main).load(weComposable = {
                        val thread = Thread(Runnable {
                            saveApp(appInfo.packageName)
                            stopLoad()
                        })
                        thread.start()
                    })
                })

            DropdownMenuItem(
                enabled = root.value,
                text = {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Icon(painter = painterResource(R.drawable.restore), contentDescription = null)
                        Text(stringResource(R.string.restore))
                    }
                },
                onClick = {
                    uiListMenuRestoreApp(state, this@Main, appInfo)
                })
            DropdownMenuItem(
                enabled = root.value,
                text = {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Icon(painter = painterResource(R.drawable.delete_24px), contentDescription = null)
                        Text(stringResource(R.string.remove))
                    }
                },
                onClick = {
                    state.value = false
                    uninstallApp(appInfo)
                })

            DropdownMenuItem(
                enabled = root.value,
                text = {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Icon(painter = painterResource(R.drawable.info_24px), contentDescription = null)
                        Text(stringResource(R.string.app_info))
                    }
                },
                onClick = {
                    state.value = false
                    try {
                        // A missing service instance counts as failure, the same as a false
                        // return. Any throwable is also caught below and shown with the same
                        // message.
                        val success = MyRootServiceKeepAlive.getInstance()?.startActivity(appInfo.packageName) ?: false
                        if (!success) {
                            MyAndroidDialog(this@Main).alert("操作失败，似乎黑洞超级服务异常")
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        MyAndroidDialog(this@Main).alert("操作失败，似乎黑洞超级服务异常")
                    }
                })

            // Clear data is offered only for system apps.
            if (appInfo.system) {
                DropdownMenuItem(
                    enabled = root.value,
                    text = {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Icon(painter = painterResource(R.drawable.credit_card_24px), contentDescription = null)
                            Text(stringResource(R.string.clear_data))
                        }
                    },
                    onClick = {
                        clearData(appInfo)
                        state.value = false
                    })
            }

            DropdownMenuItem(
                text = {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Icon(painter = painterResource(R.drawable.baseline_app_blocking_24), contentDescription = null)
                        Column{
                            Text(stringResource(R.string.dangerous_operation))
                            Text(stringResource(id = R.string.dangerous_operation_toast),
                                fontSize = with(LocalDensity.current) {8.dp.toSp()})
                        }
                    }
                },
                onClick = {
                    state.value = false
                    MyAndroidDialog(this@Main).alert(
                        title = "高级功能操作",
                        message = "非专业人士，请勿操作以下功能",
                        okText = "我已步入高级",
                        cancelText = "我是没用的废物"
                    ) { _ ->
                        if (MyEncryptState.isValidAdvanced().value) {
                            freezeApp(appInfo.packageName)
                        } else {
                            needShowWarn.value = true
                        }
                    }
                })
        }
    }

    fun openApp(packageName: String) {
        val rootService = RootManager.rootService
            ?: return MyAndroidDialog(this).alert("黑洞超级服务异常，建议重启黑洞")
        // A null result from openApp throws here. An empty string means success, and any other
        // text is shown as the failure reason.
        val result = rootService.openApp(packageName)!!
        if (result.isNotEmpty()) MyAndroidDialog(this@Main).alert("打开失败：$result")
    }

    private fun uiListMenuOpenApp(state: MutableState<Boolean>, main: Main, appInfo: AppInfo) {
        state.value = false
        main.openApp(appInfo.packageName)
    }

    private fun clearData(appInfo: AppInfo) {
        // The clear runs inside a loading dialog, and a false result from CommandTool.clearData
        // shows an alert with the app name.
        MyAndroidDialog(this).alert(message = "确定需要清除 ${appInfo.name} 的数据吗？", okClick = { _ ->
            MyAndroidDialog(this).load(text = "正在清除 ${appInfo.name} 的数据...") { _ ->
                if (!CommandTool.clearData(appInfo.packageName)) {
                    MyAndroidDialog(this).alert("抱歉，无法清除 ${appInfo.name} 的数据")
                }
            }
        })
    }

    private fun uninstallApp(appInfo: AppInfo) {
        MyAndroidDialog(this).alert("确定需要卸载 ${appInfo.name} 吗？") { _ ->
            // 检查是否有 root 权限
            if (!root.value) {
                MyAndroidDialog(this).alert("没有 root 权限")
                return@alert
            }

            MyAndroidDialog(this).load("正在卸载 ${appInfo.name}") { _ ->
                if (!appInfo.system) listRemove(appInfo)
                CommandTool.uninstall(appInfo.packageName)
                updatePrompt()
            }
        }
    }

    /**
     * Order matters here. The package is disabled first, and a null service instance returns early
     * with an alert before the device-policy step or the saves record is touched.
     */
    private fun saveApp(packageName: String) {
        MyRootServiceKeepAlive.getInstance()?.disableApp(packageName)
            ?: return MyAndroidDialog(this).alert("黑洞超级服务异常，建议重启黑洞")
        // 激活设备管理器，保证app不会被卸载
        MyRootServiceKeepAlive.getInstance()?.moveToDevicePolicy(packageName, true)
        //记录此app是自己加固了的
        fileUtil.writeAllSaves(fileUtil.readAllSaves()!!.plus(packageName))
    }

    private fun restoreApp(packageName: String) {
        MyAndroidDialog(this).load("正在恢复") { _ ->
            val result = CommandTool.restoreUninstall(packageName)
            // Only a false result reaches the alert, so the message always shows false after the
            // colon.
            if (!result) {
                MyAndroidDialog(this).alert("无法恢复：$result")
            }

        }

    }

    /**
     * This toggles the package between two on-disk records. It is treated as frozen if the app
     * entry has freeze set or the saved freeze list holds the name. A frozen app is dropped from
     * that list and goes through saveApp. Otherwise it is added to the list and goes through
     * restoreApp.
     */
    private fun freezeApp(packageName: String) {
        val system = appsSystem.firstOrNull { it.packageName == packageName }
        //如果不在数据库中
        val alreadFreeze = fileUtil.readAllFreezePackageNames()
        if (system?.freeze == true || (alreadFreeze?.contains(packageName) == true)) {
            //记录此app是没冻结过的
            fileUtil.writeAllFreezePackageNames(fileUtil.readAllFreezePackageNames()!!.minus(packageName))
            saveApp(packageName)//加固
        } else {
            //记录此app是冻结了的
            fileUtil.writeAllFreezePackageNames(fileUtil.readAllFreezePackageNames()!!.plus(packageName))
            restoreApp(packageName)//卸载更新，即恢复出厂
        }
    }

    private fun actionDisableEnable(appInfo: AppInfo, isEnable: Boolean) {
        // The loading dialog stays up while the freeze or unfreeze command runs.
        MyAndroidDialog(this).load("等待操作冻结/解冻完成") { _ ->
            if (isEnable) {
                exeDisable(appInfo.packageName)
            } else {
                exeEnable(appInfo.packageName)
            }
        }
    }

    /**
     * Despite its name, isDisabled is passed on as actionDisableEnable's isEnable flag. When the
     * package is in statusRootDisabledList (true), exeDisable runs; when it is not (false),
     * exeEnable runs.
     */
    private fun uiListMenuActionDisableEnable(state: MutableState<Boolean>, main: Main, appInfo: AppInfo, isDisabled: MutableState<Boolean>) {
        state.value = false
        main.actionDisableEnable(appInfo, isDisabled.value)
    }

    private fun uiListMenuRestoreApp(state: MutableState<Boolean>, main: Main, appInfo: AppInfo) {
        state.value = false
        main.restoreApp(appInfo.packageName)
    }
}
