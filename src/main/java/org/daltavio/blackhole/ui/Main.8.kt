package org.daltavio.blackhole.ui

import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import org.daltavio.blackhole.R
import org.daltavio.blackhole.tool.Tool

/**
 * 主页面
 */
class Main : ComponentActivity() {
    /**
     * 应用是否有Root权限
     */
    private lateinit var root: MutableState<Boolean>
    /**
     * 全局模式是否已准备好
     */
    private lateinit var globalModePrepare: MutableState<Boolean>

    /**
     * 是否已打开自动刷新应用状态
     */
    private lateinit var autoRefreshAppStatus: MutableState<Boolean>

    /**
     * 全局模式
     */
    private lateinit var globalMode: MutableState<Boolean>

    /**
     * 需要添加黑名单
     */
    private val needAddOneBlacklist = mutableStateOf(false)
    /**
     * 已有取消黑洞的快捷方式
     */
    private val hasDisableListShortcut = mutableStateOf(false)

    /**
     * 一共需要创建多少快捷方式
     */
    private val needAddShortcut: MutableIntState = mutableIntStateOf(0)
    /**
     * 一共需要删除多少取消黑洞的快捷方式
     */
    private val needDisableShortcut: MutableIntState = mutableIntStateOf(0)
    /**
     * 一共需要删除快捷方式多少
     */
    private val needDeleteShortcut: MutableIntState = mutableIntStateOf(0)

    /**
     * 主页面的文案框
     */
    @Composable
    fun UiPrompt() {
        // root, globalModePrepare, autoRefreshAppStatus, globalMode and needRootServiceUpdateData
        // are lateinit, so they must be assigned before this is first composed or reading them
        // throws UninitializedPropertyAccessException.
        Column(
            Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Without root, only the root prompt is shown and every other prompt is skipped.
            if (!root.value)
                UiPromptRoot()
            else {
                if (!autoRefreshAppStatus.value)
                    UiPromptCanOpenAutoRefreshAppStatus()
                if (globalMode.value) {
                    // 开启全局模式前提示取消勾选ROOT管理器
                    if (!globalModePrepare.value){
                        // Shown only while global mode is on and not yet prepared; pressing its
                        // button sets globalModePrepare to true, which removes it on the next
                        // recomposition.
                        UiPromptGlobalModePrepare()
                    }
                }
                if (needAddOneBlacklist.value)
                    UiPromptAddBlacklist()
                if (needDeleteShortcut.intValue > 0)
                    UiPromptDeleteShortcut()
                // The add-shortcut prompt is hidden while a disable-list shortcut already exists,
                // even if needAddShortcut is above zero.
                if (needAddShortcut.intValue > 0&&!hasDisableListShortcut.value)
                    UiPromptAddShortcut()
                if (needDisableShortcut.intValue > 0)
                    UiPromptDisableShortcut()
                // Called unconditionally because it checks needRootServiceUpdateData itself and
                // renders nothing when that is false.
                UiPromptNeedRootServiceUpdateData()
                UiPromptInfo()
            }
        }
    }
    /**
     * 需要根服务更新数据
     */
    private lateinit var needRootServiceUpdateData: MutableState<Boolean>

    /**
     * 需要向根服务提交配置时的文案
     */
    @Composable
    fun UiPromptNeedRootServiceUpdateData() {
        if (needRootServiceUpdateData.value) {
            // The TextButton with an empty onClick serves as a row container; its RowScope content
            // is what lets Text use Modifier.weight(1f) to push the button to the end.
            TextButton({}) {
                Text(
                    modifier = Modifier.weight(1f),
                    text = "看起来你已经修改过了配置，你必须提交这些配置，黑洞才能使用这些配置",
                )
                // Clearing the flag after sending hides this prompt until something sets it again.
                OutlinedButton(onClick = {
                    Tool.sentUpdateDataToRootService(this@Main)
                    needRootServiceUpdateData.value = false
                }) {
                    Text("提交配置")
                }
            }
        }
    }


    /**
     * 全局模式准备
     */
    @Composable
    fun UiPromptGlobalModePrepare() {
        // Same empty-click TextButton layout as the submit prompt, here with a leading icon.
        TextButton({}) {
            Image(painterResource(R.drawable.playlist_remove_24px), null)
            Text(
                modifier = Modifier.weight(1f),
                text = "全局模式开始前建议取消勾选 root 管理器（例如 magisk ksu 等）， 以保证 root 正常授权，若要开始全局模式请点击【已准备】",
            )
            OutlinedButton(onClick = {
                globalModePrepare.value = true
            }) {
                Text("已准备")
            }
        }
    }
}
