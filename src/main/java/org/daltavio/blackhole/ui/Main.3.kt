package org.daltavio.blackhole.ui

import android.content.pm.ShortcutManager
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import org.daltavio.blackhole.data.Data
import org.daltavio.blackhole.config.Config
import org.daltavio.blackhole.tool.AppInfo
import org.daltavio.blackhole.tool.Tool
import org.daltavio.blackhole.ui.hide.OpenApp

class Main : ComponentActivity() {
    private val hasDisableListShortcut: MutableState<Boolean> = mutableStateOf(false)
    private val hasDisableAllShortcut: MutableState<Boolean> = mutableStateOf(false)
    private val needDeleteShortcut: MutableIntState = mutableIntStateOf(0)
    private val needDisableShortcut: MutableIntState = mutableIntStateOf(0)
    private val needAddShortcut: MutableIntState = mutableIntStateOf(0)
    private val needAddOneBlacklist: MutableState<Boolean> = mutableStateOf(false)
    private lateinit var myData: Data
    private lateinit var whiteList: MutableState<Set<String>>
    private lateinit var blackList: MutableState<Set<String>>
    private lateinit var systemBlackList: MutableState<Set<String>>
    private val needClearSize: MutableIntState = mutableIntStateOf(0)
    var isAutoAddShortcut: Boolean = false
    
    /**
     * 更新提示
     */
    private fun updatePrompt() {
        val shortcutManager = getSystemService(ShortcutManager::class.java)
        val shortcuts = shortcutManager.pinnedShortcuts

        // 已启用的固定快捷方式（不含禁用列表和锁屏快捷方式）
        val need4Delete = ArrayList<String>()

        val lockScreenShortcutId = Config.getLockScreenShortcutId(applicationContext)
        val disableListShortcutId = Config.getDisableListShortcutId(applicationContext)

        var hasDisableList = false
        var needDeleteCount = 0
        //首先筛选出应该保留的以及不应该保留的
        for (shortcut in shortcuts) {
            if (shortcut.id == disableListShortcutId) {
                hasDisableList = true
                continue
            }
            if (shortcut.id == lockScreenShortcutId) {
                continue
            }

            if (shortcut.isEnabled) {
                need4Delete.add(shortcut.id)
                continue
            }
            // Pinned shortcuts that are already disabled (other than the two special ones) are
            // only counted, not collected.
            ++needDeleteCount
        }

        hasDisableListShortcut.value = hasDisableList
        // Always reset to false here; this method never detects a disable-all shortcut.
        hasDisableAllShortcut.value = false
        needDeleteShortcut.intValue = needDeleteCount


        // needDisable is treated as the set of package names that should currently have shortcuts;
        // shortcut ids are compared against it directly, so a shortcut id must equal its package
        // name.
        val needClear = myData.getNeedClear(whiteList, blackList, systemBlackList)
        needClearSize.intValue = needClear.needDisableSize()
        val hasContain = needClear.needDisable
        var needDisable = 0
        // Enabled pinned shortcuts whose package is no longer in needDisable are counted here; the
        // disable-list and lock-screen shortcuts never reach need4Delete.
        for (s in need4Delete) {
            if (hasContain.contains(s)) continue
            needDisable++
        }
        needDisableShortcut.intValue = needDisable


        var needAdd = 0
        // Packages in needDisable with no enabled pinned shortcut yet; e.g. needDisable {a,b,c}
        // and enabled shortcuts {b,d} give needAdd 2 and needDisable 1.
        for (s in hasContain) {
            if (need4Delete.contains(s)) continue
            needAdd++
        }
        needAddShortcut.intValue = needAdd

        //如果没有需要添加的，则显示快速加入一个黑名单
        needAddOneBlacklist.value = hasContain.isEmpty()
    }

    /**
     * 创建一个新快捷方式
     */
    private fun createShortcut(appInfo: AppInfo) {
        Tool.createShortcut(
            this, appInfo.packageName, OpenApp::class.java,
            appInfo.icon, appInfo.name, mapOf("PackageName" to appInfo.packageName),
            "AddShortcutFinish"
        )
    }
}
