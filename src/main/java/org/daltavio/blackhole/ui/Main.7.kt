package org.daltavio.blackhole.ui

import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.painterResource
import com.melvovo.android.lib.R
import com.melvovo.android.library.MyAndroidDialog
import org.daltavio.blackhole.tool.AppInfo

class Main : ComponentActivity() {
    /**
     * Int state so the prompt text recomposes when the count of missing shortcuts changes.
     */
    private val needAddShortcut = mutableIntStateOf(0)
    private val needDisableShortcut = mutableIntStateOf(0)
    /**
     * Set before createAllShortcut() in the add-shortcut prompt, so that run is marked as
     * automatic rather than user-searched.
     */
    private var isAutoAddShortcut  = false
    /**
     * Snapshot state list: the info prompt reads its size, so adding or removing entries
     * recomposes the app count.
     */
    private val appInfoSearch : SnapshotStateList<AppInfo> = mutableStateListOf()
    
    /**
     * lateinit: must be assigned before UiPromptCanOpenAutoRefreshAppStatus is clicked, or the
     * write throws UninitializedPropertyAccessException.
     */
    private lateinit var autoRefreshAppStatus: MutableState<Boolean>
    
    // ====== UI 提示组件 ======
    @Composable fun UiPromptInfo() {
        TextButton(
            onClick = {},
            shape = RectangleShape
        ) {
            Image(painterResource(R.drawable.info_24px), null)
            Text(
                "${appInfoSearch.size} 个应用。当你从任务栏划掉已勾选应用时，" +
                        "黑洞会冻结该应用",
                Modifier.weight(1f)
            )
        }
    }
    
    @Composable fun UiPromptAddShortcut() {
        // The whole row triggers automatic creation of all shortcuts, while the inner outlined
        // button only runs the search that lists them.
        TextButton(
            onClick = {
                isAutoAddShortcut = true
                createAllShortcut()
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            OutlinedButton(::searchWithNeedAddShortcut) {
                Icon(painterResource(R.drawable.build_circle_24px), "Localized description")
            }
            Text(
                "点此自动添加 ${needAddShortcut.intValue} 个快捷方式" +
                        ("，或者在设置中添加【冻结列表】快捷方式"),
                Modifier.fillMaxWidth(),
            )
        }
    }
    
    @Composable fun UiPromptDisableShortcut() {
        // Row click disables the shortcuts; the inner button only searches for the apps that would
        // be affected.
        TextButton(
            onClick = ::disableShortcut, modifier = Modifier
        ) {
            OutlinedButton(::searchWithNeedDisableShortcut) {
                Icon(painterResource(R.drawable.disabled_by_default_24px), "Localized description")
            }
            Text("一些应用未被勾选但已有快捷方式，建议点此禁用 ${needDisableShortcut.intValue} 个",
                Modifier.fillMaxWidth()
            )
        }
    }
    
    @Composable fun UiPromptRoot() {
        TextButton({
            // Root request runs inside a loading dialog so the user sees progress while permission
            // is pending.
            MyAndroidDialog(this@Main).load(
                "正在获取 root 权限"
            ) { getRootPermission() }
        }) {
            Icon(painterResource(R.drawable.memory_alt_24px), "Localized description")
            Text("黑洞创建的快捷方式、部分高级功能需要 root 权限")
        }
    }
    
    @Composable fun UiPromptCanOpenAutoRefreshAppStatus() {
        TextButton({
            autoRefreshAppStatus.value = true
        }) {
            Icon(painterResource(R.drawable.refresh_24px), "Localized description")
            // Enabling this adds a notification on the shared channel, so the prompt names that
            // channel up front.
            Text("黑洞可以自动刷新【应用状态】，建议点此启用，启用后会多出一个 $sharedNotifyChannelID 通知，可忽略")
        }
    }
    
}
