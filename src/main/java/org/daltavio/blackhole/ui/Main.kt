package org.daltavio.blackhole.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutManager
import androidx.activity.ComponentActivity
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import com.melvovo.android.library.MyAndroidDialog
import com.melvovo.android.library.printWithDebug
import kotlinx.coroutines.CoroutineScope
import org.daltavio.blackhole.command.CommandTool
import org.daltavio.blackhole.data.Data
import org.daltavio.blackhole.tool.AppInfo

class Main : ComponentActivity() {
    private val listIndex = mutableStateListOf<String>()

    private lateinit var blackList: MutableState<Set<String>>
    private lateinit var whiteList: MutableState<Set<String>>
    private lateinit var systemBlackList: MutableState<Set<String>>
    private lateinit var autoRefreshAppStatus: MutableState<Boolean>

    private var isAutoAddShortcut = false

    private lateinit var globalMode: MutableState<Boolean>
    private lateinit var globalModePrepare: MutableState<Boolean>

    private var isAgainEnter = false
    private var isUse = false

    private lateinit var coroutineScope: CoroutineScope
    private lateinit var drawerState: DrawerState
    private lateinit var lazyListState: LazyListState
    private lateinit var myData: Data
    private lateinit var needRootServiceUpdateData: MutableState<Boolean>
    private lateinit var root: MutableState<Boolean>
    private lateinit var workFloatPrompt: MutableState<Boolean>

    private val appInfoAll = ArrayList<AppInfo>()
    private val appInfoSearch = mutableStateListOf<AppInfo>()
    private val needDeleteShortcut = mutableIntStateOf(0)
    private val needClearSize = mutableIntStateOf(0)
    private val hasDisableListShortcut = mutableStateOf(false)
    private val hasDisableAllShortcut = mutableStateOf(false)
    private val needAddOneBlacklist = mutableStateOf(false)
    private val needAddShortcut = mutableIntStateOf(0)
    private val needDisableShortcut = mutableIntStateOf(0)
    private val sumApp = mutableIntStateOf(0)
    private val searchText = mutableStateOf("")

    // Refreshes the prompt once a shortcut has been added, and keeps adding the rest when auto-add is on
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "AddShortcutFinish") {
                printWithDebug("广播通知：成功添加了快捷方式")
                updatePrompt()
                // Each finished add triggers the next batch, so auto-add keeps going one shortcut
                // at a time until createAllShortcut has nothing left.
                if (isAutoAddShortcut()) {
                    createAllShortcut()
                }
            }
        }
    }

    private val statusBackgroundRunningList = mutableStateListOf<String>()
    private val statusRootDisabledList = mutableStateListOf<String>()
    private val statusAdminDisabledList = mutableStateListOf<String>()
    private val statusUninstallDisabledList = mutableStateListOf<String>()
    private val statusUsingList = mutableStateListOf<String>()
    private val deviceInfo = mutableStateOf("")
    private var isFirstEnter = true
    private val currentListIndex = mutableStateOf("")
    private val shouldLightLine = mutableIntStateOf(-1)

    /**
     * Lists apps that have an enabled pinned shortcut but are not due to be disabled.
     */
    private fun searchWithNeedDisableShortcut() {
        val list = ArrayList<String>()

        // A pinned shortcut's id is compared to package names below, so each id is taken to be the
        // package name it launches; only enabled shortcuts count as present.
        getSystemService(ShortcutManager::class.java).pinnedShortcuts.forEach {
            if (it.isEnabled) {
                list.add(it.id)
            }
        }

        // needDisable is recomputed from the current white, black and system black lists on every
        // call, so results follow list edits without a refresh.
        val needDisable = myData.getNeedClear(whiteList, blackList, systemBlackList).needDisable

        val listNew = ArrayList<String>()

        // Enabled shortcuts whose package is not in needDisable are kept; these are the ones to
        // disable. Example: shortcuts {a, b}, needDisable {b} gives a.
        list.forEach {
            if (!needDisable.contains(it)) {
                listNew.add(it)
            }
        }

        appInfoSearch.clear()
        // Iterating appInfoAll rather than the id list keeps results in appInfoAll order and drops
        // ids with no matching installed app.
        appInfoAll.forEach {
            if (listNew.contains(it.packageName)) {
                appInfoSearch.add(it)
            }
        }
        // Sets the search text after the list is filled so the search field shows which filter
        // produced these results.
        searchText.value = "待禁用快捷方式"
    }

    private fun searchBlacklistWithSystem() {
        val needDisable = myData.getNeedClear(whiteList, blackList, systemBlackList).needDisable

        appInfoSearch.clear()
        appInfoAll.forEach {
            // System apps only; searchBlacklistWithUser is the same filter with it.system negated.
            if (needDisable.contains(it.packageName) && it.system) {
                appInfoSearch.add(it)
            }
        }
    }

    private fun searchBlacklistWithUser() {
        val needDisable = myData.getNeedClear(whiteList, blackList, systemBlackList).needDisable

        appInfoSearch.clear()
        appInfoAll.forEach {
            if (needDisable.contains(it.packageName) && !it.system) {
                appInfoSearch.add(it)
            }
        }
    }

    private fun searchBlacklist() {
        val needDisable = myData.getNeedClear(whiteList, blackList, systemBlackList).needDisable

        appInfoSearch.clear()
        appInfoAll.forEach {
            if (needDisable.contains(it.packageName)) {
                appInfoSearch.add(it)
            }
        }
    }

    private fun searchWithDisabled() {
        appInfoSearch.clear()

        // Filters on the disabled set from the same getNeedClear result, not on needDisable.
        val disabled = myData.getNeedClear(whiteList, blackList, systemBlackList).disabled
        appInfoAll.forEach {
            if (disabled.contains(it.packageName)) {
                appInfoSearch.add(it)
            }
        }
    }

    private fun searchWithUser() {
        appInfoSearch.clear()
        appInfoAll.forEach {
            if (!it.system) {
                appInfoSearch.add(it)
            }
        }
    }

    private fun searchWithSystemUninstall() {
        appInfoSearch.clear()
        appInfoAll.forEach {
            // Uses the status list already held in state; no command is run here, so this result
            // is only as current as the last status refresh.
            if (statusUninstallDisabledList.contains(it.packageName)) {
                appInfoSearch.add(it)
            }
        }
    }

    private fun searchWithSystem() {
        appInfoSearch.clear()
        appInfoAll.forEach {
            if (it.system) {
                appInfoSearch.add(it)
            }
        }
    }

    private fun searchWithDisabledAndUser() {
        appInfoSearch.clear()

        val disabled = myData.getNeedClear(whiteList, blackList, systemBlackList).disabled
        appInfoAll.forEach {
            if (disabled.contains(it.packageName) && !it.system) {
                appInfoSearch.add(it)
            }
        }
    }

    private fun searchWithDisabledAndSystem() {
        appInfoSearch.clear()

        val disabled = myData.getNeedClear(whiteList, blackList, systemBlackList).disabled
        appInfoAll.forEach {
            if (disabled.contains(it.packageName) && it.system) {
                appInfoSearch.add(it)
            }
        }
    }

    /**
     * Lists apps that are running and appear among recent tasks.
     */
    private fun searchWithForegroundRunning() {
        val running = CommandTool.running
        // A null result means the command could not run on this device, so the user is told and
        // the current results are left as they were.
        if (running == null) {
            MyAndroidDialog(this).alert(
                "抱歉，无法正常运行命令。黑洞无法在此设备上正常运行，黑洞支持的设备有限"
            )
            return
        }
        val recentWithPackageName = CommandTool.recentWithPackageName
        // Checked before appInfoSearch is cleared, so a failure leaves the previous list on screen
        // instead of an empty one.
        if (recentWithPackageName == null) {
            MyAndroidDialog(this).alert(
                "抱歉，无法正常运行命令。黑洞无法在此设备上正常运行，黑洞支持的设备有限"
            )
            return
        }
        val recent = recentWithPackageName.packageNameSet

        appInfoSearch.clear()
        appInfoAll.forEach {
            // Foreground means running and present in the recent list; searchWithBackgroundRunning
            // takes running and absent from it.
            if (running.contains(it.packageName) && recent.contains(it.packageName)) {
                appInfoSearch.add(it)
            }
        }
    }

    /**
     * Lists apps that are running but do not appear among recent tasks.
     */
    private fun searchWithBackgroundRunning() {
        val running = CommandTool.running
        if (running == null) {
            MyAndroidDialog(this).alert(
                "抱歉，无法正常运行命令。黑洞无法在此设备上正常运行，黑洞支持的设备有限"
            )
            return
        }
        val recentWithPackageName = CommandTool.recentWithPackageName
        if (recentWithPackageName == null) {
            MyAndroidDialog(this).alert(
                "抱歉，无法正常运行命令。黑洞无法在此设备上正常运行，黑洞支持的设备有限"
            )
            return
        }
        val recent = recentWithPackageName.packageNameSet

        appInfoSearch.clear()
        appInfoAll.forEach {
            if (running.contains(it.packageName) && !recent.contains(it.packageName)) {
                appInfoSearch.add(it)
            }
        }
    }

    /**
     * Lists every running app; needs only the running set, so no recent-task check is made.
     */
    private fun searchWithRunning() {
        val running = CommandTool.running
        if (running == null) {
            MyAndroidDialog(this).alert(
                "抱歉，无法正常运行命令。黑洞无法在此设备上正常运行，黑洞支持的设备有限"
            )
            return
        }

        appInfoSearch.clear()
        appInfoAll.forEach {
            if (running.contains(it.packageName)) {
                appInfoSearch.add(it)
            }
        }
    }

    /**
     * Lists apps due to be disabled that still lack an enabled pinned shortcut.
     */
    private fun searchWithNeedAddShortcut() {
        val list = ArrayList<String>()

        getSystemService(ShortcutManager::class.java).pinnedShortcuts.forEach {
            if (it.isEnabled) {
                list.add(it.id)
            }
        }

        val needDisable = myData.getNeedClear(whiteList, blackList, systemBlackList).needDisable

        val listNew = ArrayList<String>()

        // The reverse of searchWithNeedDisableShortcut: packages in needDisable with no enabled
        // pinned shortcut yet. Example: needDisable {a, b}, shortcuts {b} gives a.
        needDisable.forEach {
            if (!list.contains(it)) {
                listNew.add(it)
            }
        }

        appInfoSearch.clear()
        appInfoAll.forEach {
            if (listNew.contains(it.packageName)) {
                appInfoSearch.add(it)
            }
        }
        searchText.value = "待添加快捷方式"
    }

}
