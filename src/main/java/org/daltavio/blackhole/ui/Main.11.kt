package org.daltavio.blackhole.ui

import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.melvovo.android.library.MyAndroidDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.daltavio.blackhole.config.Config
import org.daltavio.blackhole.tool.Tool
import org.daltavio.blackhole.ui.hide.OpenApp

class Main : ComponentActivity() {
    private lateinit var coroutineScope: CoroutineScope

    //搜索框
    private val searchText: MutableState<String> = mutableStateOf("")

    //顶部栏：搜索、筛选、菜单和刷新
    @Composable
    fun UiTop() {
        Column {
            Row {
                TextButton(
                    onClick = {},
                    modifier = Modifier.fillMaxWidth()
                ) {
                    IconButton(
                        onClick = { coroutineScope.launch { } },
                        content = {
                            Icon(Icons.Default.Menu, contentDescription = null)
                        },
                    )
                    UiTopSearchBar(this)
                    UiTopFilter()
                    UiTopMenu()
                    // Clears the search text before reloading the app list, then refreshes the
                    // prompt once loading is done.
                    IconButton(
                        onClick = {
                            searchText.value = ""
                            loadAllAppInfo { updatePrompt() }
                        },
                        content = {
                            Icon(Icons.Default.Refresh, contentDescription = null)
                        },
                    )
                }
            }
        }
    }

    @Composable
    fun UiTopMenu() {
        // Whether the popup menu is open. Picking an item closes it before the action runs.
        val expand = remember { mutableStateOf(false) }
        IconButton(
            onClick ={ expand.value = true },
            content = {
                Image(
                    painter = painterResource(id = com.melvovo.android.lib.R.drawable.menu_vertical),
                    contentDescription = null
                )
                //弹出菜单
                DropdownMenu(
                    expanded = expand.value,
                    onDismissRequest = { expand.value = false },
                ) {
                    DropdownMenuItem(
                        text = {Text(text = "更新快捷方式")},
                        onClick = {
                            expand.value = false
                            refreshAllShortcut()
                        },
                    )
                }
            },
        )
    }

    /**
     * Rebuilds the icon and label of every pinned app shortcut from the app's current package
     * info, while a loading dialog is shown.
     */
    fun refreshAllShortcut(){
        MyAndroidDialog(this).load("正在更新快捷方式") {
            try {
                val scut = getSystemService(SHORTCUT_SERVICE) as ShortcutManager
                val shortcutInfoList: MutableList<ShortcutInfo> = mutableListOf()
                val shortcuts = scut.pinnedShortcuts
                val lockId = Config.getLockScreenShortcutId(applicationContext)
                val disableListId = Config.getDisableListShortcutId(applicationContext)
                var failed = 0
                for (shortcut in shortcuts) {
                    val id = shortcut.id
                    // Ids equal to the lock-screen or disable-list shortcut ids are not app
                    // shortcuts, so they are left as they are. They still count in shortcuts.size,
                    // so the dialog counts them among the updated ones.
                    if (id == lockId || id == disableListId) continue
                    val info = try {
                        // A pinned app shortcut's id is taken as a package name. If no such
                        // package is found, for example after it was uninstalled, the shortcut is
                        // counted as failed and left unchanged.
                        packageManager.getPackageInfo(id, 0)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        failed++
                        continue
                    }
                    val applicationInfo = info.applicationInfo
                    // A package with no applicationInfo gives no icon or label to build from, so
                    // it counts as failed.
                    if (applicationInfo == null) {
                        failed++
                        continue
                    }
                    val icon = applicationInfo.loadIcon(packageManager)
                    val label = applicationInfo.loadLabel(packageManager).toString()
                    // The rebuilt shortcut reuses the package name as its id, so updateShortcuts
                    // matches it to the pinned shortcut it replaces. Its extra "PackageName" tells
                    // OpenApp which app to launch.
                    shortcutInfoList.add(
                        Tool.createShortcutInfo(
                            this@Main,
                            scut,
                            mapOf("PackageName" to id),
                            OpenApp::class.java,
                            icon,
                            label,
                            id
                        )
                    )
                }
                // All changes go to the system in one call after the loop, so a failure here
                // updates none of them and is reported by the outer catch.
                scut.updateShortcuts(shortcutInfoList)
                // The count is shortcuts.size minus failed. For example, 10 pinned shortcuts with
                // 2 failures report 8 updated, including any skipped lock or disable-list
                // shortcuts.
                MyAndroidDialog(this).alert(
                    "共 ${shortcuts.size} 个快捷方式，已更新 ${shortcuts.size - failed} 个，无法更新 $failed 个"
                )
            } catch (e: Exception) {
                e.printStackTrace()
                MyAndroidDialog(this).alert("出现问题：${e.message}")
            }
        }
    }

}
