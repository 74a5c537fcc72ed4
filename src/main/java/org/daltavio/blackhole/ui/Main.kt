/*
 * Shows every installed app except this one in a searchable list, lets the user tick apps to be
 * frozen, manages pinned launcher shortcuts for the ticked apps, and runs root operations on
 * single apps. onCreate builds Data, and initVar binds the list and flag states to it.
 * loadAllAppInfo fills appInfoAll, and each search method refills appInfoSearch, which the
 * LazyColumn draws. clickApp edits blackList, whiteList or systemBlackList, and updatePrompt then
 * compares the ticked set (getNeedClear().needDisable) with the pinned shortcuts from
 * ShortcutManager to drive the prompt rows. A background thread started by updateStatus polls once
 * a second for running and frozen apps while the screen is visible. myData must exist before
 * initVar, and Ui() must have composed before anything touches drawerState, coroutineScope or
 * lazyListState.
 */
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
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.RemoteException
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.melvovo.android.library.MyEncryptState
import com.melvovo.android.library.needShowWarn
import com.melvovo.jvm.lib.MyJvmConfig
import java.util.ArrayList
import org.daltavio.blackhole.command.Command
import org.daltavio.blackhole.config.Config
import org.daltavio.blackhole.tool.RootManager
import org.daltavio.blackhole.tool.Tool
import org.daltavio.blackhole.service.MyRootServiceKeepAlive
import org.daltavio.blackhole.service.sharedNotifyChannelID
import android.app.Activity
import org.daltavio.blackhole.ui.hide.OpenApp
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import com.melvovo.android.library.MyAndroidTool
import org.daltavio.blackhole.R
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.RadioButton
import com.melvovo.android.library.MyAndroidTransportSend
import androidx.compose.material3.OutlinedButton
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalFocusManager
import android.content.pm.ShortcutInfo
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Refresh
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.rememberCoroutineScope
import com.melvovo.android.library.UiWarn
import org.daltavio.blackhole.BuildConfig
import android.content.IntentFilter
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.compose.setContent
import androidx.core.content.ContextCompat
import com.melvovo.android.library.MyAndroidEncryptedData
import com.melvovo.android.library.MyAndroidInterface
import com.melvovo.android.library.MyAndroidInterfaceTool
import com.melvovo.jvm.lib.MyJvmTransportToClientData
import com.lantevia.android.library.theme.BlackholeTheme
import androidx.lifecycle.lifecycleScope

/**
 * 主页面
 */
class Main : ComponentActivity() {
    /**
     * Sorted, distinct first characters of each app's pinyin name, rebuilt on the UI thread at the
     * end of every loadAllAppInfo.
     */
    private val listIndex: SnapshotStateList<String> = mutableStateListOf()

    /**
     * The three sets passed together to getNeedClear: blackList holds ticked user apps in normal
     * mode, systemBlackList holds ticked system apps in either mode, and whiteList holds user apps
     * left unticked in global mode.
     */
    private lateinit var blackList: MutableState<Set<String>>
    private lateinit var whiteList: MutableState<Set<String>>
    private lateinit var systemBlackList: MutableState<Set<String>>
    /**
     * lateinit: must be assigned before UiPromptCanOpenAutoRefreshAppStatus is clicked, or the
     * write throws UninitializedPropertyAccessException.
     *
     * 是否已打开自动刷新应用状态
     */
    private lateinit var autoRefreshAppStatus: MutableState<Boolean>

    /**
     * While true, each AddShortcutFinish broadcast calls createAllShortcut again, so missing
     * shortcuts are requested one at a time; UiPromptAddShortcut sets it and the single-app
     * "create shortcut" menu item clears it.
     */
    private var isAutoAddShortcut: Boolean = false

    /**
     * 全局模式
     */
    private lateinit var globalMode: MutableState<Boolean>
    /**
     * 全局模式是否已准备好
     */
    private lateinit var globalModePrepare: MutableState<Boolean>

    /**
     * Set by onResume on every resume after the first, using isFirstEnter to tell the two cases
     * apart.
     */
    private var isAgainEnter = false
    /**
     * True between onResume and onStop; the polling thread in updateStatus only sleeps while it is
     * false, so status lists are not refreshed for a hidden screen.
     */
    private var isUse = false

    /**
     * These three are assigned from remember calls inside Ui(), so they are only usable after the
     * first composition; myData is assigned in onCreate before initVar.
     */
    private lateinit var coroutineScope: CoroutineScope
    private lateinit var drawerState: DrawerState
    private lateinit var lazyListState: LazyListState
    private lateinit var myData: Data
    /**
     * 需要根服务更新数据
     */
    private lateinit var needRootServiceUpdateData: MutableState<Boolean>
    /**
     * 是否拥有ROOT权限
     *
     * 应用是否有Root权限
     *
     * Backs the visibility of the running-app filter entries; it is a MutableState so that a
     * change re-renders the menu.
     *
     * 当前是否已经获取到 root 权限(申请过了并且不一定成功)
     */
    private lateinit var root: MutableState<Boolean>
    /**
     * Taken from Data in initVar; when true, onCreate starts the floating prompt service.
     */
    private lateinit var workFloatPrompt: MutableState<Boolean>

    /**
     * Full app list in display order: ticked apps first, then other user apps, then other system
     * apps, each group sorted by pinyin. It is a plain ArrayList, so changing it does not
     * recompose anything; only appInfoSearch is observed by the UI.
     */
    private val appInfoAll = ArrayList<AppInfo>()
    /**
     * The rows the LazyColumn shows; every search method clears it and refills it from appInfoAll,
     * so it is always a subset of that list.
     */
    private val appInfoSearch = mutableStateListOf<AppInfo>()
    /**
     * 一共需要删除快捷方式多少
     */
    /**UiPromptDeleteShortcut*/
    private val needDeleteShortcut: MutableIntState = mutableIntStateOf(0)
    /**
     * Set by updatePrompt to getNeedClear().needDisableSize() on every recount.
     */
    private val needClearSize: MutableIntState = mutableIntStateOf(0)
    /**
     * 已有取消黑洞的快捷方式
     */
    private val hasDisableListShortcut = mutableStateOf(false)
    /**
     * updatePrompt resets this to false on every run.
     */
    private val hasDisableAllShortcut: MutableState<Boolean> = mutableStateOf(false)
    /**
     * 需要添加黑名单
     */
    private val needAddOneBlacklist = mutableStateOf(false)
    /**
     * Int state so the prompt text recomposes when the count of missing shortcuts changes.
     *
     * 一共需要创建多少快捷方式
     */
    private val needAddShortcut: MutableIntState = mutableIntStateOf(0)
    /**
     * 一共需要删除多少取消黑洞的快捷方式
     */
    private val needDisableShortcut: MutableIntState = mutableIntStateOf(0)
    /**
     * Holds appInfoAll.size after each load.
     */
    private val sumApp: MutableIntState = mutableIntStateOf(0)
    /**UiTopSearchBar*/
    /**
     * Holds the label of the last chosen scope, which every menu item writes after starting its
     * search; it starts empty before any choice.
     */
    //搜索框
    private val searchText: MutableState<String> = mutableStateOf("")

    // Refreshes the prompt once a shortcut has been added, and keeps adding the rest when auto-add is on
    private val broadcastReceiver = object : BroadcastReceiver() {
        // The custom actions and the package actions arrive through the same receiver because
        // onCreate registers it with two filters.
        override fun onReceive(context: Context, intent: Intent) {
            // AddShortcutFinish is handled here rather than in the when below, which has no branch
            // for it, so it falls through that when without effect.
            if (intent.action == "AddShortcutFinish") {
                printWithDebug("广播通知：成功添加了快捷方式")
                updatePrompt()
                if (isAutoAddShortcut) {
                    createAllShortcut()
                }
            }
            when (intent.action) {
                "NeedQueryUserInfo" -> MyAndroidTransportSend.goQueryUserInfo(this@Main, Tool.getAppConfig(applicationContext))

                Intent.ACTION_PACKAGE_ADDED,
                Intent.ACTION_PACKAGE_REMOVED,
                    -> {
                    // EXTRA_REPLACING is true when the remove and add are halves of an update;
                    // skipping those avoids two full reloads, and the update itself is handled by
                    // the ACTION_PACKAGE_REPLACED branch.
                    if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                        updateAppList()
                    }
                }

                Intent.ACTION_PACKAGE_REPLACED -> {
                    // An update does not reload the list; it only sends an explicit
                    // "notification_cancelled" broadcast restricted to this package.
                    applicationContext.sendBroadcast(Intent().apply {
                        action = "notification_cancelled"
                        `package` = BuildConfig.APPLICATION_ID
                    })
                }
            }
        }
    }

    /**
     * Filled by the polling thread with packages that are running but absent from recent tasks.
     */
    private val statusBackgroundRunningList = mutableStateListOf<String>()
    /**
     * Filled by the polling thread from Tool.getDisabled().rootDisabled; it also decides whether
     * the freeze/unfreeze menu item disables or enables.
     */
    private val statusRootDisabledList = mutableStateListOf<String>()
    /**
     * Filled from Tool.getDisabled().adminDisabled; a row shows the red snow icon for these.
     */
    private val statusAdminDisabledList = mutableStateListOf<String>()
    /**
     * 状态卸载失败的APP列表
     */
    private val statusUninstallDisabledList = mutableStateListOf<String>()
    /**
     * Filled by the polling thread with packages that are both running and in recent tasks.
     */
    private val statusUsingList = mutableStateListOf<String>()
    /**
     * Device model from MyAndroidTool.getModel, shown as the last drawer entry.
     */
    private val deviceInfo = mutableStateOf("")
    /**
     * True only until the first onResume.
     */
    private var isFirstEnter = true
    private val currentListIndex = mutableStateOf("")
    /**
     * Position set by searchAllWithIndex; UiListLine draws the name in red for the row whose index
     * equals it, and -1 highlights no row.
     */
    private val shouldLightLine = mutableIntStateOf(-1)

    /**
     * Shortcut ids are compared with package names because createShortcut uses the package name as
     * the id; for example, enabled shortcuts {a, b} with ticked {a} leaves only b listed.
     */
    private fun searchWithNeedDisableShortcut() {
        val list = ArrayList<String>()

        // Disabled pinned shortcuts are skipped; they can no longer be disabled and updatePrompt
        // counts them for manual deletion instead.
        getSystemService(ShortcutManager::class.java).pinnedShortcuts.forEach {
            if (it.isEnabled) {
                list.add(it.id)
            }
        }

        val needDisable = myData.getNeedClear(whiteList, blackList, systemBlackList).needDisable

        val listNew = ArrayList<String>()

        list.forEach {
            if (!needDisable.contains(it)) {
                listNew.add(it)
            }
        }

        // Packages with a shortcut but no entry in appInfoAll, such as this app's own shortcut
        // ids, match nothing and so never appear.
        appInfoSearch.clear()
        appInfoAll.forEach {
            if (listNew.contains(it.packageName)) {
                appInfoSearch.add(it)
            }
        }
        // The scope label is written into the search box after filtering; setting searchText
        // directly does not call search, so the filtered list stays.
        searchText.value = "待禁用快捷方式"
    }

    /**
     * "Ticked" here means present in getNeedClear().needDisable; this variant keeps only system
     * apps, and the next keeps only user apps.
     */
    private fun searchBlacklistWithSystem() {
        val needDisable = myData.getNeedClear(whiteList, blackList, systemBlackList).needDisable

        appInfoSearch.clear()
        appInfoAll.forEach {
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

    /**
     * Lists every ticked app, system or user, keeping appInfoAll's order.
     */
    private fun searchBlacklist() {
        val needDisable = myData.getNeedClear(whiteList, blackList, systemBlackList).needDisable

        appInfoSearch.clear()
        appInfoAll.forEach {
            if (needDisable.contains(it.packageName)) {
                appInfoSearch.add(it)
            }
        }
    }

    /**
     * Uses the disabled set from getNeedClear rather than the polled status lists, so it works
     * without auto-refresh.
     */
    private fun searchWithDisabled() {
        appInfoSearch.clear()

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

    /**
     * Depends on the polled statusUninstallDisabledList, so it stays empty until the polling
     * thread has run at least once with root and auto-refresh on.
     */
    private fun searchWithSystemUninstall() {
        appInfoSearch.clear()
        appInfoAll.forEach {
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
     * Foreground means running and present in recent tasks. When either command result is null, an
     * alert is shown and the current list is left unchanged.
     */
    private fun searchWithForegroundRunning() {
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
            if (running.contains(it.packageName) && recent.contains(it.packageName)) {
                appInfoSearch.add(it)
            }
        }
    }

    /**
     * Background means running but absent from recent tasks; the null checks match the foreground
     * variant.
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
     * Only the running list is needed here, so recent tasks are not queried.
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
     * The reverse of searchWithNeedDisableShortcut: ticked packages without an enabled pinned
     * shortcut, for example ticked {a, c} with shortcuts {a} lists c.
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

    // Results are ordered: name prefix matches, then name substring matches, then package matches.
    private fun search(text: String) {

        // listPackageEqual is the accumulator the other buckets are appended to; for empty text it
        // simply receives all of appInfoAll.
        val listPackageEqual = mutableListOf<AppInfo>()
        val listNameStartWith = mutableListOf<AppInfo>()
        val listNameContains = mutableListOf<AppInfo>()
        val listPackageContains = mutableListOf<AppInfo>()
        // Matching ignores case because the query, the name and the package are all lowercased.
        val textLower = text.lowercase()
        if (text.isEmpty()) {
            listPackageEqual.addAll(appInfoAll)
        } else
            appInfoAll.forEach {
                val packageLower = it.packageName.lowercase()
                val nameLower = it.name.lowercase()
                // The else-if chain puts each app into at most one bucket. With "we", "WeChat"
                // lands in the prefix bucket, "Power" in the substring bucket, and an app with
                // package "com.weather" and an unrelated name in the package bucket.
                if (nameLower.startsWith(textLower)) {
                    listNameStartWith.add(it)
                } else if (nameLower.contains(textLower)) {
                    listNameContains.add(it)
                } else if (packageLower.contains(textLower)) {
                    listPackageContains.add(it)
                }
            }
        // The visible list is cleared only after all matching, so it is replaced in one pass.
        appInfoSearch.clear()
        listPackageEqual.addAll(listNameStartWith)
        listPackageEqual.addAll(listNameContains)
        listPackageEqual.addAll(listPackageContains)
        appInfoSearch.addAll(listPackageEqual)
    }

    private fun updateList(appInfo: AppInfo) {
        // Writing the value from appInfo.new() into that slot is a set on the SnapshotStateList,
        // which recomposes the row with the flags clickApp just flipped; the lookup relies on
        // AppInfo equality.
        val index = appInfoSearch.indexOf(appInfo)
        appInfoSearch[index] = appInfo.new()
    }

    private fun listRemove(appInfo: AppInfo) {
        // Removes the entry from both lists so the row disappears without a reload.
        appInfoAll.remove(appInfo)
        appInfoSearch.remove(appInfo)
    }

    fun exeEnable(appPackageName: String) {
        // MATCH_UNINSTALLED_PACKAGES also returns packages uninstalled for this user, so the
        // lookup only throws for a package the system does not know at all.
        val info =
            packageManager.getApplicationInfo(appPackageName, PackageManager.MATCH_UNINSTALLED_PACKAGES)
        // Nothing happens without root; the checks on the root service and su rights are made in
        // enableWithRoot.
        root.value.let {
            if (it) {
                enableWithRoot(appPackageName, info)
            }
        }
    }

    @Throws(RemoteException::class)
    private fun enableWithRoot(appPackageName: String, info: ApplicationInfo) {
        // The order is root service present, then su available, then the package probe; either of
        // the first two failing shows an alert and enables nothing.
        val rootService = RootManager.rootService
        if (rootService == null) {
            MyAndroidDialog(this).alert("超级服务异常，建议重启黑洞")
            return
        }
        if (!Command.isRoot()) {
            MyAndroidDialog(this).alert("没有 root 权限")
            return
        }
        try {
            // Flags 0 only find packages installed for the current user; the alert for a missing
            // one does not stop the method, so enableApp is still reached when info says the app
            // is disabled.
            packageManager.getApplicationInfo(appPackageName, 0)
        } catch (e: Exception) {
            MyAndroidDialog(this).alert("请用 admin 解冻")
        }
        if (!info.enabled) {
            rootService.enableApp(appPackageName)
        }
    }

    fun exeDisable(appPackageName: String) {
        // Unlike exeEnable, this path does not check the root service; it calls
        // CommandTool.disable only for an app that is currently enabled.
        val info =
            packageManager.getApplicationInfo(appPackageName, PackageManager.MATCH_UNINSTALLED_PACKAGES)
        root.value.let {
            if (it) {
                try {
                    packageManager.getApplicationInfo(appPackageName, 0)
                } catch (e: Exception) {
                    MyAndroidDialog(this).alert("请用 admin 解冻")
                }
                if (info.enabled) {
                    CommandTool.disable(appPackageName)
                }
            }
        }
    }

    private fun clickApp(appInfo: AppInfo) {
        // Ticking a system app needs the advanced state from MyEncryptState; otherwise the shared
        // warning flag is raised and nothing changes.
        if (appInfo.system && !MyEncryptState.isValidAdvanced().value) {
            needShowWarn.value = true
            return
        }
        // The limit is checked against the ticked count before the toggle, so once the count is
        // above getBlackHoleFreeCanCheck(false), every click, unticking included, only shows the
        // warning without the advanced state.
        if (myData.getNeedClear(whiteList, blackList, systemBlackList).needDisable.size > MyJvmConfig.getBlackHoleFreeCanCheck(
                false
            ) && !MyEncryptState.isValidAdvanced().value
        ) {
            needShowWarn.value = true
            return
        }
        // Any accepted change marks the configuration as unsent, which shows the submit prompt
        // until Tool.sentUpdateDataToRootService is called.
        if (!needRootServiceUpdateData.value) {
            needRootServiceUpdateData.value = true
        }
        // In global mode a system app is ticked while it is in systemBlackList, but a user app is
        // ticked while it is not in whiteList, so unticking a user app adds it to whiteList and
        // enables it at once.
        if (globalMode.value) {
            if (appInfo.system) {
                if (appInfo.blackList) {
                    exeEnable(appInfo.packageName)
                    // The sets are replaced with new ones, not changed in place, so the assignment
                    // itself is the state write that observers see.
                    systemBlackList.value -= appInfo.packageName
                } else {
                    systemBlackList.value += appInfo.packageName
                }
                // The flag is flipped after the set edit so that it matches the set when
                // updateList copies the entry.
                appInfo.blackList = !appInfo.blackList
            } else {
                if (appInfo.whiteList) {
                    whiteList.value -= appInfo.packageName
                } else {
                    exeEnable(appInfo.packageName)
                    whiteList.value += appInfo.packageName
                }
                appInfo.whiteList = !appInfo.whiteList
            }
        } else {
            // In normal mode unticking enables the app right away, while ticking only records the
            // package; no freeze command is run here.
            if (appInfo.blackList) {
                if (appInfo.system) {
                    exeEnable(appInfo.packageName)
                    systemBlackList.value -= appInfo.packageName
                } else {
                    exeEnable(appInfo.packageName)
                    blackList.value -= appInfo.packageName
                }
            } else {
                if (appInfo.system) {
                    systemBlackList.value += appInfo.packageName
                } else {
                    blackList.value += appInfo.packageName
                }
            }
            appInfo.blackList = !appInfo.blackList
        }
        // The row is refreshed first, then the shortcut counters are recomputed from the new sets.
        updateList(appInfo)
        updatePrompt()
    }

    private fun disableShortcut() {
        // Once a pinned shortcut is disabled it cannot be enabled again from here, and
        // updatePrompt then counts it among the ones the user must delete by hand.
        MyAndroidDialog(this).alert("禁用快捷方式后无法恢复，希望继续吗？") {
            val scManager = getSystemService(ShortcutManager::class.java)
            val active = scManager.pinnedShortcuts
            val ids = active.filter { it.isEnabled }.map { it.id }
            val needDisableNew = mutableListOf<String>()
            val needStop = myData.getNeedClear(whiteList, blackList, systemBlackList).needDisable
            val disableListShortcutId = Config.getDisableListShortcutId(applicationContext)
            val lockScreenShortcutId = Config.getLockScreenShortcutId(applicationContext)
            // Keep shortcuts of blocked apps and the app's own shortcuts enabled
            ids.forEach {
                // Shortcuts of ticked apps and this app's disable-list and lock-screen shortcuts
                // stay enabled; every other enabled pinned shortcut is disabled.
                if (!needStop.contains(it) && it != disableListShortcutId && it != lockScreenShortcutId) {
                    needDisableNew.add(it)
                }
            }
            scManager.disableShortcuts(needDisableNew)
            updatePrompt()
        }
    }

    /**
     * Each call asks for at most one shortcut; the rest follow through AddShortcutFinish
     * broadcasts while isAutoAddShortcut is true.
     */
    private fun createAllShortcut() {
        val scManager = getSystemService(ShortcutManager::class.java)
        if (!scManager.isRequestPinShortcutSupported) {
            MyAndroidDialog(this).alert("看起来该设备并不支持创建快捷方式")
            return
        }
        val active = scManager.pinnedShortcuts
        val ids = mutableListOf<String>()
        // forEach is inline, so the return inside the loop leaves createAllShortcut itself: a
        // single disabled pinned shortcut stops all adding.
        active.forEach {
            if (it.isEnabled) {
                ids.add(it.id)
            } else {
                MyAndroidDialog(this).alert("请删除被禁用的快捷方式后再试")
                return
            }
        }
        val needStop = myData.getNeedClear(whiteList, blackList, systemBlackList).needDisable
        // Picks the first ticked app in display order without an enabled shortcut, so ticked apps
        // are handled in appInfoAll's order.
        val ai = appInfoAll.find { needStop.contains(it.packageName) && !ids.contains(it.packageName) }
        if (ai != null) {
            createShortcut(ai)
            return
        }
        // When no loaded app qualifies but the last count from updatePrompt is still positive, the
        // list is reloaded and the method runs again from the loader's callback.
        if (needAddShortcut.intValue > 0) {
            loadAllAppInfo {
                createAllShortcut()
            }
        }
    }

    /**
     * 更新提示
     */
    private fun updatePrompt() {
        // Recomputes every shortcut-related prompt state from the pinned shortcuts and the current
        // ticked set; onResume calls it so changes made on the launcher are picked up.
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
            ++needDeleteCount
        }

        hasDisableListShortcut.value = hasDisableList
        hasDisableAllShortcut.value = false
        needDeleteShortcut.intValue = needDeleteCount

        val needClear = myData.getNeedClear(whiteList, blackList, systemBlackList)
        needClearSize.intValue = needClear.needDisableSize()
        val hasContain = needClear.needDisable
        var needDisable = 0
        // For example, enabled shortcuts {a, b, c} with ticked {b, d} give needDisableShortcut 2
        // (a, c) and needAddShortcut 1 (d).
        for (s in need4Delete) {
            if (hasContain.contains(s)) continue
            needDisable++
        }
        needDisableShortcut.intValue = needDisable

        var needAdd = 0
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
        // The package name is passed as the shortcut id, which is why the rest of this class
        // compares shortcut ids with package names; the last argument is the action the receiver
        // handles to chain further adds.
        Tool.createShortcut(
            this, appInfo.packageName, OpenApp::class.java,
            appInfo.icon, appInfo.name, mapOf("PackageName" to appInfo.packageName),
            "AddShortcutFinish"
        )
    }

    /**
     * 每个APP的操作菜单
     */
    @Composable
    fun UiListMenuMore(showMenu: MutableState<Boolean>, appInfo: AppInfo) {
        // Secondary per-app menu, opened from the last item of UiListMenu through the moreState it
        // shares with the row.
        DropdownMenu(
            expanded = showMenu.value,
            onDismissRequest = { showMenu.value = false },
            modifier = Modifier.fillMaxWidth()
        ) {
            DropdownMenuItem(text = { Text("${appInfo.name}(${appInfo.packageName})") },
                onClick = { })
            // For system apps most items are enabled only with the advanced state; for user apps
            // they are always enabled.
            val donate = if (appInfo.system) MyEncryptState.isValidAdvanced.value else true
            DropdownMenuItem(
                text = { Text(text = "APP详情") },
                enabled = donate,
                onClick = {
                    showMenu.value = false
                    MyAndroidTool.openAppInfo(this@Main, appInfo.packageName)
                })
            if (appInfo.system) {
                if (MyEncryptState.email.value.isEmpty()) {
                    DropdownMenuItem(
                        text = { Text(text = "VDT启动") },
                        onClick = {
                        })
                }
            }
            // APP当前是否处于启用（未冻结）状态
            val isEnabled = remember {
                // Computed once per composition of this menu, not re-read on each opening, and the
                // menu's own toggle updates it directly. An app not installed for the user counts
                // as not enabled, whatever the second lookup returns.
                val packageInfo = try {
                    packageManager.getPackageInfo(appInfo.packageName, 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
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
                    packageInfo?.applicationInfo?.enabled ?: false
                }
                mutableStateOf(applicationEnabledSetting)
            }
            if (appInfo.system && (appInfo.packageName.startsWith("com.android") || appInfo.packageName == "android")) {
                DropdownMenuItem(
                    text = { Text(text = "允许后台联网") },
                    onClick = { showMenu.value = false })
            }
            DropdownMenuItem(
                text = { Text(text = "分享") },
                enabled = donate,
                onClick = {
                    share(this@Main, shareText = MyAndroidTool.getShareApkUri(appInfo.packageName, applicationContext).toString())
                })
            DropdownMenuItem(
                enabled = donate,
                text = { Text(text = "复制包名") },
                onClick = {
                    MyAndroidTool.copy(appInfo.packageName, applicationContext)
                    showMenu.value = false
                })
            // Clearing data needs root, like freezing and uninstalling below.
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
                                // The label offers the opposite of the current state: an enabled
                                // app shows "freeze", a disabled one shows "unfreeze".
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
                                // disableApp and enableApp run the command behind a loading
                                // dialog; the local state is flipped at once, without waiting for
                                // the result.
                                disableApp(appInfo)
                                isEnabled.value = false
                            } else {
                                enableApp(appInfo)
                                isEnabled.value = true
                            }
                            showMenu.value = false
                        })
                }
                // Clearing isAutoAddShortcut keeps this single request from starting the chain of
                // adds when its finish broadcast arrives.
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
                if (root.value) {
                    // For packages in the uninstall-failed list this item only writes the package
                    // name to the debug log and closes the menu.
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

    private val usage = mutableStateOf(false)
    val filterName = mutableStateOf("")
    private val isSearchFocused = mutableStateOf(false) // 搜索框是否获得焦点（用于隐藏标题栏）

    private lateinit var myAccessibilityStateChangeListener: Any
    private val openSystemApp = mutableStateOf(false)

    @Composable
    fun UiListLine(appInfo: AppInfo, index: Int) {
        val mode = globalMode.value
        // For example, in global mode a user app not in whiteList shows ticked, a system app shows
        // ticked only if it is in systemBlackList; in normal mode the blackList flag decides.
        val blackList: Boolean = if (mode) (if (appInfo.system) appInfo.blackList else !appInfo.whiteList) else appInfo.blackList
        // Opens UiListMenu; for system apps without the advanced state the tap raises the warning
        // instead.
        val state = remember { mutableStateOf(false) }
        // The second menu of the row, opened from the first one's last item.
        val moreState = remember { mutableStateOf(false) }
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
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
            UiListMenu(state, appInfo, moreState)
            UiListMenuMore(moreState, appInfo)

        }

        HorizontalDivider()

    }

    @Composable
    fun UiListMenu(state: MutableState<Boolean>, appInfo: AppInfo, moreState: MutableState<Boolean> = mutableStateOf(false)) {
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

            // Whether this item freezes or unfreezes comes from the polled statusRootDisabledList:
            // an app absent from it is disabled, one present is enabled, so with auto-refresh off
            // the list stays empty and the item always disables.
            DropdownMenuItem(
                enabled = root.value,
                text = {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Icon(painter = painterResource(R.drawable.snow), contentDescription = null)
                        Text(stringResource(R.string.disable_enable))
                    }
                },
                onClick = {
                    uiListMenuActionDisableEnable(state, this@Main, appInfo, mutableStateOf(!statusRootDisabledList.contains(appInfo.packageName)))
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
                    MyAndroidDialog(this@Main).load(onShown = {
                        Thread {
                            // saveApp runs on a new thread started only after the loading dialog
                            // is shown, and the dialog is cancelled from that thread when it
                            // returns.
                            saveApp(appInfo.packageName)
                            cancel()
                        }.start()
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
                        // A missing keep-alive service instance counts as failure, so a null
                        // instance, a false result and any thrown error all end in the same alert.
                        val success = MyRootServiceKeepAlive.getInstance()?.startActivity(appInfo.packageName) ?: false
                        if (!success) {
                            MyAndroidDialog(this@Main).alert("操作失败，似乎黑洞超级服务异常")
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        MyAndroidDialog(this@Main).alert("操作失败，似乎黑洞超级服务异常")
                    }
                })

            // This menu offers clearing data only for system apps; UiListMenuMore offers it for
            // every app when root is granted.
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
                            // The advanced state is checked only after the user confirms, so
                            // without it the confirmation leads to the warning.
                            freezeApp(appInfo.packageName)
                        } else {
                            needShowWarn.value = true
                        }
                    }
                })
            // Closes this menu and opens UiListMenuMore for the same row.
            DropdownMenuItem(text = { Text("更多") }, onClick = { state.value = false; moreState.value = true })
        }
    }

    /**
     * Pairs a system package with whether the last poll listed it as root-frozen.
     */
    private class AppSystem(val packageName: String, val freeze: Boolean)

    /**
     * The system apps, each with whether it is frozen now.
     */
    private val appsSystem
        get() = appInfoAll.filter { it.system }.map { AppSystem(it.packageName, statusRootDisabledList.contains(it.packageName)) }

    /**
     * Passing true selects exeDisable in actionDisableEnable and false selects exeEnable.
     */
    private fun disableApp(appInfo: AppInfo) = actionDisableEnable(appInfo, true)

    private fun enableApp(appInfo: AppInfo) = actionDisableEnable(appInfo, false)

    /**
     * Reloads the whole list and then recomputes the prompts; the receiver calls it when a package
     * is installed or removed.
     */
    private fun updateAppList() = loadAllAppInfo { updatePrompt() }

    /**
     * Offers the text to the apps that take shared text.
     */
    private fun share(activity: Activity, shareText: String) {
        // A null chooser title leaves the system's default title.
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, shareText)
        activity.startActivity(Intent.createChooser(send, null))
    }

    fun openApp(packageName: String) {
        // Without a bound root service an alert is shown and nothing is launched.
        val rootService = RootManager.rootService
            ?: return MyAndroidDialog(this).alert("黑洞超级服务异常，建议重启黑洞")
        val result = rootService.openApp(packageName)!!
        // The root service returns an empty string on success; any other text is shown as the
        // failure reason.
        if (result.isNotEmpty()) MyAndroidDialog(this@Main).alert("打开失败：$result")
    }

    private fun uiListMenuOpenApp(state: MutableState<Boolean>, main: Main, appInfo: AppInfo) {
        state.value = false
        main.openApp(appInfo.packageName)
    }

    private fun clearData(appInfo: AppInfo) {
        // The clear runs behind a loading dialog only after confirmation, and a false result from
        // CommandTool.clearData shows an alert.
        MyAndroidDialog(this).alert(message = "确定需要清除 ${appInfo.name} 的数据吗？", clickOk = { _ ->
            MyAndroidDialog(this).load(message = "正在清除 ${appInfo.name} 的数据...") { _ ->
                if (!CommandTool.clearData(appInfo.packageName)) {
                    MyAndroidDialog(this).alert("抱歉，无法清除 ${appInfo.name} 的数据")
                }
            }
        })
    }

    private fun uninstallApp(appInfo: AppInfo) {
        // Root is checked only after the user confirms, so the dialog appears even without root.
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

    private fun saveApp(packageName: String) {
        // The elvis applies to the whole chain, so a null keep-alive instance shows the alert and
        // returns before the device-policy step and the saves record.
        MyRootServiceKeepAlive.getInstance()?.disableApp(packageName)
            ?: return MyAndroidDialog(this).alert("黑洞超级服务异常，建议重启黑洞")
        // 激活设备管理器，保证app不会被卸载
        MyRootServiceKeepAlive.getInstance()?.moveToDevicePolicy(packageName, true)
        //记录此app是自己加固了的
        myData.writeAllSaves(myData.readAllSaves()!!.plus(packageName))
    }

    private fun restoreApp(packageName: String) {
        // CommandTool.restoreUninstall returns a Boolean, and only false shows an alert.
        MyAndroidDialog(this).load("正在恢复") { _ ->
            val result = CommandTool.restoreUninstall(packageName)
            if (!result) {
                MyAndroidDialog(this).alert("无法恢复：$result")
            }

        }

    }

    private fun freezeApp(packageName: String) {
        // Frozen here means listed by the last poll, so with auto-refresh off only the recorded
        // freeze list decides.
        val system = appsSystem.firstOrNull { it.packageName == packageName }
        //如果不在数据库中
        val alreadFreeze = myData.readAllFreezePackageNames()
        // An app frozen now or already recorded is removed from the record and saved with saveApp;
        // any other app is recorded and restored with restoreApp. For example, a system app
        // missing from both goes the restore way.
        if (system?.freeze == true || (alreadFreeze?.contains(packageName) == true)) {
            //记录此app是没冻结过的
            myData.writeAllFreezePackageNames(myData.readAllFreezePackageNames()!!.minus(packageName))
            saveApp(packageName)//加固
        } else {
            //记录此app是冻结了的
            myData.writeAllFreezePackageNames(myData.readAllFreezePackageNames()!!.plus(packageName))
            restoreApp(packageName)//卸载更新，即恢复出厂
        }
    }

    private fun actionDisableEnable(appInfo: AppInfo, isEnable: Boolean) {
        // The command runs inside the loading dialog's callback, so the dialog stays up until
        // exeDisable or exeEnable returns.
        MyAndroidDialog(this).load("等待操作冻结/解冻完成") { _ ->
            if (isEnable) {
                exeDisable(appInfo.packageName)
            } else {
                exeEnable(appInfo.packageName)
            }
        }
    }

    /**
     * Despite its name, isDisabled is passed on as actionDisableEnable's isEnable flag: true (the
     * app is enabled now) runs exeDisable, false runs exeEnable.
     */
    private fun uiListMenuActionDisableEnable(state: MutableState<Boolean>, main: Main, appInfo: AppInfo, isDisabled: MutableState<Boolean>) {
        state.value = false
        main.actionDisableEnable(appInfo, isDisabled.value)
    }

    private fun uiListMenuRestoreApp(state: MutableState<Boolean>, main: Main, appInfo: AppInfo) {
        state.value = false
        main.restoreApp(appInfo.packageName)
    }

	/**
	 * 跳转到用户信息管理界面
	 */
	private fun goLogin() {
		MyAndroidTool.goUserInfo(this, Tool.getAppConfig(applicationContext))
	}

	/**
	 * 跳转到设置界面
	 */
	private fun goSettings() {
		startActivity(Intent(this, Setup::class.java))
	}

	/**
	 * 跳转到主题切换界面
	 */
	private fun goTheme() {
		startActivity(Intent(applicationContext, ChangeTheme::class.java))
	}

	@Composable
	fun UiDebug() {
	}

	/**
	 * 显示一个浮动提示文字
	 */
	private fun showFloatPrompt() {
		Tool.setFloatPromptServiceText(this, "这是一个提示 sss")
	}

	@Composable
	fun UiMenu() {
		// Most entries close the drawer and navigate; closeMenu only launches a close when the
		// drawer is open, so the order within each click does not matter.
		ModalDrawerSheet {
			Column(Modifier.verticalScroll(rememberScrollState())) {
				NavigationDrawerItem(label = {
					Text(
						text = stringResource(R.string.main_menu_user_info)
					)
				}, selected = false, onClick = { goLogin(); closeMenu() })
				NavigationDrawerItem(label = {
					Text(
						text = stringResource(R.string.main_menu_setup)
					)
				}, selected = false, onClick = {
					closeMenu()
					goSettings()
				})
				NavigationDrawerItem(label = {
					Text(
						text = stringResource(R.string.main_menu_change_theme)
					)
				}, selected = false, onClick = {
					goTheme(); closeMenu()
				})
				// Opens the same user-info screen as the first entry, through the same config
				// source.
				NavigationDrawerItem(label = {
					Text(
						text = stringResource(R.string.main_server_info)
					)
				}, selected = false, onClick = {
					closeMenu()
					MyAndroidTool.goUserInfo(this@Main, Tool.getAppConfig(applicationContext))
				})
				NavigationDrawerItem(label = { Text(text = stringResource(R.string.main_check_update)) },
					selected = false,
					onClick = {
						closeMenu()
						MyAndroidTool.checkUpdate(this@Main)
					})
				NavigationDrawerItem(
					label = { Text(text = stringResource(R.string.main_about_author)) },
					selected = false,
					onClick = { closeMenu(); goAbout() }
				)
				// Shows build information only; neither the item nor its radio button reacts.
				NavigationDrawerItem(
					label = { Text(text = MyAndroidTool.getBuildInfo(applicationContext)) },
					selected = false,
					onClick = {},
					icon = {
						RadioButton(selected = false, onClick = {})
					}
				)
				NavigationDrawerItem(
					label = {
						Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
							Image(
								painter = painterResource(id = R.drawable.phone_android_24px),
								contentDescription = null
							)
							Text(deviceInfo.value, Modifier.weight(1F))
						}
					},
					selected = false,
					onClick = {}
				)
				UiDebug()
			}
		}
	}

	/**
	 * 跳转本程序某个界面，概括本程序的作者
	 */
	private fun goAbout() {
		MyAndroidTransportSend.goAbout(this)
	}

	/**
	 * 获取 root 权限，如果没有 root 权限请求暂时不能运行
	 */
	private fun getRootPermission() {
		// Without su nothing else runs, so root.value stays false and UiPrompt keeps showing the
		// root prompt.
		if (!Command.isRoot()) {
			MyAndroidDialog(this).alert("很抱歉，未授予黑洞 root 权限，无法以 root 方式运行。但你可以授予黑洞 admin 权限，并以 admin 方式运行。")
			return
		}
		// Root is marked and the root service bound before the command check, so root-only items
		// appear even if checkCanExeCmd then fails.
		root.value = true
		RootManager.bind(applicationContext)

		if (!CommandTool.checkCanExeCmd()) {
			MyAndroidDialog(this).alert("抱歉，无法正常运行命令。黑洞无法在此设备上正常运行，黑洞支持的设备有限")
			return
		}
		// The service is started only when it is not already running; both earlier failures also
		// leave it unstarted.
		if (Tool.isServiceRunning(applicationContext)) {
			MyAndroidDialog(this).alert("黑洞服务已在运行，无需启动")
			return
		}
		Tool.startService(this)
	}

    // ====== UI 提示组件 ======
    @Composable fun UiPromptInfo() {
        // Shows the current size of appInfoSearch, so the count follows every search or filter.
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
        // Tapping the row starts the chained add; the inner outlined button only filters the list
        // to apps still missing a shortcut.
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
        // Tapping the row asks before disabling; the inner button only lists the apps whose
        // shortcuts would be disabled.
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
        // getRootPermission runs inside the loading dialog's callback.
        TextButton({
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
            // Only turns the flag on; from then the polling thread starts filling the status lists
            // within about a second.
            autoRefreshAppStatus.value = true
        }) {
            Icon(painterResource(R.drawable.refresh_24px), "Localized description")
            Text("黑洞可以自动刷新【应用状态】，建议点此启用，启用后会多出一个 $sharedNotifyChannelID 通知，可忽略")
        }
    }

    /**
     * 主页面的文案框
     */
    @Composable
    fun UiPrompt() {
        // Without root, only the root prompt is shown; with root, the prompts follow in a fixed
        // order and the app count is always last.
        Column(
            Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            if (!root.value)
                UiPromptRoot()
            else {
                if (!autoRefreshAppStatus.value)
                    UiPromptCanOpenAutoRefreshAppStatus()
                if (globalMode.value) {
                    // 开启全局模式前提示取消勾选ROOT管理器
                    if (!globalModePrepare.value){
                        UiPromptGlobalModePrepare()
                    }
                }
                if (needAddOneBlacklist.value)
                    UiPromptAddBlacklist()
                if (needDeleteShortcut.intValue > 0)
                    UiPromptDeleteShortcut()
                // The add-shortcut prompt is hidden while a disable-list shortcut is pinned, even
                // when apps still lack shortcuts.
                if (needAddShortcut.intValue > 0&&!hasDisableListShortcut.value)
                    UiPromptAddShortcut()
                if (needDisableShortcut.intValue > 0)
                    UiPromptDisableShortcut()
                UiPromptNeedRootServiceUpdateData()
                UiPromptInfo()
            }
        }
    }

    /**
     * 需要向根服务提交配置时的文案
     */
    @Composable
    fun UiPromptNeedRootServiceUpdateData() {
        // Shown from the first accepted click in clickApp until the user submits; submitting sends
        // the data and clears the flag.
        if (needRootServiceUpdateData.value) {
            TextButton({}) {
                Text(
                    modifier = Modifier.weight(1f),
                    text = "看起来你已经修改过了配置，你必须提交这些配置，黑洞才能使用这些配置",
                )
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
        TextButton({}) {
            Image(painterResource(R.drawable.playlist_remove_24px), null)
            Text(
                modifier = Modifier.weight(1f),
                text = "全局模式开始前建议取消勾选 root 管理器（例如 magisk ksu 等）， 以保证 root 正常授权，若要开始全局模式请点击【已准备】",
            )
            // Confirming sets globalModePrepare, which removes this prompt for as long as the flag
            // stays true.
            OutlinedButton(onClick = {
                globalModePrepare.value = true
            }) {
                Text("已准备")
            }
        }
    }

    @Composable
    fun UiPromptAddBlacklist() {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            TextButton(onClick = {}) {

            }
        }
    }

    @Composable
    fun UiPromptDeleteShortcut() {
        // Informational only: disabled pinned shortcuts can only be removed by the user on the
        // launcher.
        TextButton(onClick = {}) {
            Image(
                painter = painterResource(R.drawable.delete_24px),
                contentDescription = null
            )
            Text(
                "黑洞无法删除已禁用的快捷方式，请到桌面手动删除 ${needDeleteShortcut.intValue} 个，它们通常是偏灰色的",
                modifier = Modifier.fillMaxWidth()
            )
        }
    }

    @Composable
    fun RowScope.UiTopSearchBar() {
        // Each edit calls search with the full text, so the list follows every keystroke.
        val bringIntoViewRequester = remember { FocusRequester() }
        val focused = remember { mutableStateOf(false) }
        val localFocusManager: FocusManager = LocalFocusManager.current
        OutlinedTextField(
            value = searchText.value,
            onValueChange = { text: String ->
                searchText.value = text
                search(text)
            },
            placeholder = { Text(stringResource(R.string.search_appbar_placeholder)) },
            trailingIcon = {
                if (searchText.value.isNotEmpty()) {
                    // After a filter choice the field holds the scope label, so this clear icon
                    // appears; clearing restores the full list.
                    IconButton(onClick = {
                        search("")
                        searchText.value = ""
                    }) {
                        Icon(
                            painter = painterResource(R.drawable.close_24px),
                            contentDescription = "清除输入"
                        )
                    }
                } else if (focused.value) {
                    // With an empty field and focus, the back arrow also drops focus, which hides
                    // the keyboard.
                    IconButton(onClick = {
                        search("")
                        searchText.value = ""
                        localFocusManager.clearFocus()
                    }) {
                        Icon(
                            painter = painterResource(R.drawable.arrow_back_24px),
                            contentDescription = "结束输入"
                        )
                    }
                }
            },
            singleLine = true,// 设置是否需要单行
            shape = CircleShape,// 设置圆角形状
            modifier = Modifier
                .onFocusChanged { focused.value = it.hasFocus }
                .weight(1f)
                .focusRequester(bringIntoViewRequester)
        )
    }

    // Filter button in the top bar: opens a menu of search scopes; the running-app
    // scopes are only offered with root.
    @Composable
    fun UiTopFilter() {
        val expanded = remember { mutableStateOf(false) }
        IconButton(onClick = { expanded.value = true }) {
            Image(painterResource(id = R.drawable.filter_list_24px), contentDescription = "筛选")
            DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
                // Each item runs its filter first and then writes the label; writing searchText in
                // code does not call onValueChange, so the label does not trigger a text search.
                DropdownMenuItem(text = {
                    Text("用户应用")
                }, onClick = {
                    searchWithUser()
                    searchText.value = "用户应用"
                    expanded.value = false
                })
                DropdownMenuItem(text = {
                    Text("系统应用")
                }, onClick = {
                    searchWithSystem()
                    searchText.value = "系统应用"
                    expanded.value = false
                })
                DropdownMenuItem(text = {
                    Text("已卸载的系统应用")
                }, onClick = {
                    searchWithSystemUninstall()
                    searchText.value = "已卸载的系统应用"
                    expanded.value = false
                })
                DropdownMenuItem(text = {
                    Text("已冻结的所有应用")
                }, onClick = {
                    searchWithDisabled()
                    searchText.value = "已冻结的所有应用"
                    expanded.value = false
                })
                DropdownMenuItem(text = {
                    Text("已冻结的用户应用")
                }, onClick = {
                    searchWithDisabledAndUser()
                    searchText.value = "已冻结的用户应用"
                    expanded.value = false
                })
                DropdownMenuItem(text = {
                    Text("已冻结的系统应用")
                }, onClick = {
                    searchWithDisabledAndSystem()
                    searchText.value = "已冻结的系统应用"
                    expanded.value = false
                })
                // Foreground, background and running filters depend on root commands, so they are
                // listed only when root is granted.
                if (root.value) {
                    DropdownMenuItem(text = {
                        Text("前台运行")
                    }, onClick = {
                        searchWithForegroundRunning()
                        searchText.value = "前台运行"
                        expanded.value = false
                    })
                    DropdownMenuItem(text = {
                        Text("后台运行")
                    }, onClick = {
                        searchWithBackgroundRunning()
                        searchText.value = "后台运行"
                        expanded.value = false
                    })
                    DropdownMenuItem(text = {
                        Text("正在运行")
                    }, onClick = {
                        searchWithRunning()
                        searchText.value = "正在运行"
                        expanded.value = false
                    })
                }
                DropdownMenuItem(text = {
                    Text("已勾选的用户应用")
                }, onClick = {
                    searchBlacklistWithUser()
                    searchText.value = "已勾选的用户应用"
                    expanded.value = false
                })
                DropdownMenuItem(text = {
                    Text("已勾选的系统应用")
                }, onClick = {
                    searchBlacklistWithSystem()
                    searchText.value = "已勾选的系统应用"
                    expanded.value = false
                })
                DropdownMenuItem(text = {
                    Text("已勾选的所有应用")
                }, onClick = {
                    searchBlacklist()
                    searchText.value = "已勾选的所有应用"
                    expanded.value = false
                })
            }
        }
    }

    //顶部栏：搜索、筛选、菜单和刷新
    @Composable
    fun UiTop() {
        Column {
            Row {
                TextButton(
                    onClick = {},
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // Opening the drawer suspends, so it runs in the coroutine scope captured by
                    // Ui().
                    IconButton(
                        onClick = { coroutineScope.launch { drawerState.open() } },
                        content = {
                            Icon(Icons.Default.Menu, contentDescription = null)
                        },
                    )
                    UiTopSearchBar()
                    UiTopFilter()
                    UiTopMenu()
                    // Refresh clears the search text, reloads every app and then recounts the
                    // prompts.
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
                    // Rebuilds the icon and label of every pinned app shortcut from the current
                    // package data.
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

    fun refreshAllShortcut(){
        // Each pinned shortcut id is treated as a package name, and ids that do not resolve or
        // have no ApplicationInfo are counted as failed. For example, 4 shortcuts with 1 unknown
        // package report 4, 3 updated and 1 failed.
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
                    if (id == lockId || id == disableListId) continue
                    val info = try {
                        packageManager.getPackageInfo(id, 0)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        failed++
                        continue
                    }
                    val applicationInfo = info.applicationInfo
                    if (applicationInfo == null) {
                        failed++
                        continue
                    }
                    val icon = applicationInfo.loadIcon(packageManager)
                    val label = applicationInfo.loadLabel(packageManager).toString()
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
                // updateShortcuts only changes shortcuts whose ids already exist; it pins nothing
                // new.
                scut.updateShortcuts(shortcutInfoList)
                MyAndroidDialog(this).alert(
                    "共 ${shortcuts.size} 个快捷方式，已更新 ${shortcuts.size - failed} 个，无法更新 $failed 个"
                )
            } catch (e: Exception) {
                e.printStackTrace()
                MyAndroidDialog(this).alert("出现问题：${e.message}")
            }
        }
    }

    private fun closeMenu() {
        // close() suspends, so it is launched in the same coroutine scope used to open the drawer.
        if (drawerState.isOpen) coroutineScope.launch { drawerState.close() }
    }

    @Composable
    fun Ui() {
        // These lateinit fields are assigned during composition; the remember calls return the
        // same objects on recomposition, so later reads from click handlers see stable instances.
        lazyListState = rememberLazyListState()
        coroutineScope = rememberCoroutineScope()
        drawerState = rememberDrawerState(DrawerValue.Closed)

        Scaffold { paddingValues ->
            ModalNavigationDrawer(drawerContent = { UiMenu() }, modifier = Modifier.padding(paddingValues), drawerState = drawerState, content = {
                UiWarn()
                UiContent()
            })
        }
    }

    @Composable
    fun UiContent() {
        Box {
            Column {
                UiTop()
                UiPrompt()
                UiList()
            }
        }
    }

    @Composable
    fun UiList() {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = lazyListState
        ) {
            // Rows come from appInfoSearch in order without keys, so the index passed on is the
            // row's position in that list.
            itemsIndexed(appInfoSearch) { index, appInfo ->
                UiListLine(appInfo, index)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // One call is enough: the same receiver was registered with two filters, and unregistering
        // removes every filter registered for it.
        applicationContext.unregisterReceiver(broadcastReceiver)
        printWithDebug("注销快捷方式成功广播")
    }

    private fun updateStatus() {
        // The loop ends only when the activity is destroyed; while hidden, without root or with
        // auto-refresh off it just sleeps one second per round.
        Thread {
            while (!isDestroyed) {

                // 未使用时停止刷新
                if (!isUse) {
                    Thread.sleep(1000)
                    continue
                }

                // 没有 root 权限时停止刷新
                if (!root.value) {
                    Thread.sleep(1000)
                    continue
                }

                // 没有开启自动刷新时停止刷新
                if (!autoRefreshAppStatus.value) {
                    Thread.sleep(1000)
                    continue
                }

                // 根据 root 权限决定使用的方案
                if (root.value) {
                    // A null result from either command shows an alert and ends the thread for
                    // good, so polling stays off until the activity is created again.
                    val recentOriginList = CommandTool.getRecentWithPackageName()
                    if (recentOriginList == null) {
                        MyAndroidDialog(this).alert("抱歉，无法获取最近任务")
                        return@Thread
                    }

                    val recentList = recentOriginList.packageNameSet
                    val dumpList = CommandTool.running
                    if (dumpList == null) {
                        MyAndroidDialog(this).alert("抱歉，无法正常运行命令。黑洞无法在此设备上正常运行，黑洞支持的设备有限")
                        return@Thread
                    }
                    // Duplicates are dropped first, then each running package is sorted by
                    // recent-task membership: running [a, b, b, c] with recent {a} gives using [a]
                    // and background [b, c].
                    val dumpList2 = dumpList.distinct()
                    val recentList2Tmp = mutableListOf<String>() //最近任务且正在运行
                    val recentList3Tmp = mutableListOf<String>() //位于后台正在运行
                    for (everyDump in dumpList2)
                        if (recentList.contains(everyDump)) recentList2Tmp.add(everyDump)
                        else recentList3Tmp.add(everyDump)
                    // The snapshot lists are written on the UI thread, since Compose reads them
                    // there.
                    runOnUiThread {
                        statusUsingList.clear()
                        statusBackgroundRunningList.clear()
                        statusUsingList.addAll(recentList2Tmp)
                        statusBackgroundRunningList.addAll(recentList3Tmp)
                    }
                }

                // 查询停用与卸载状态
                val disabled = Tool.getDisabled(applicationContext)

                // 更新界面
                runOnUiThread {
                    statusRootDisabledList.clear()
                    statusRootDisabledList.addAll(disabled.rootDisabled)

                    statusAdminDisabledList.clear()
                    statusAdminDisabledList.addAll(disabled.adminDisabled)

                    statusUninstallDisabledList.clear()
                    statusUninstallDisabledList.addAll(disabled.uninstalled)
                }

                // 等待一秒
                Thread.sleep(1000)
            }
        }.start()
    }

    fun initVar() {
        // Must run after myData is constructed and before any of these fields is read; onCreate
        // calls it right after creating Data.
        needRootServiceUpdateData = myData.needRootServiceUpdateData
        workFloatPrompt = myData.workFloatPrompt
        systemBlackList = myData.systemBlacklist
        whiteList = myData.whitelist
        blackList = myData.blacklist
        globalMode = myData.globalMode
        globalModePrepare = myData.globalModePrepare
        root = myData.root
        autoRefreshAppStatus = myData.isAutoRefreshAppStatus
    }

    private fun onReceiveWebViewData() {
        // The listener is set once in onCreate and reports back to this activity.
        MyAndroidInterfaceTool.setListener(object : MyAndroidInterface {
            override fun onUserDataReceived(myJavaTransportToClientData: MyJvmTransportToClientData) {
                // Only the BlackHoleConfig payload is accepted: it stores the login data and
                // refreshes MyEncryptState, while a GoConfig payload is rejected with an alert.
                when (myJavaTransportToClientData.appConfig) {
                    is MyJvmTransportToClientData.AppConfig.BlackHoleConfig -> {
                        MyAndroidEncryptedData(applicationContext).setLogin(myJavaTransportToClientData.userData, myJavaTransportToClientData.androidInfoHash)
                        MyEncryptState.update(applicationContext)
                    }

                    is MyJvmTransportToClientData.AppConfig.GoConfig -> {
                        MyAndroidDialog(this@Main).alert("错误：黑洞仅可接收黑洞数据")
                    }
                }
            }

            override fun onOpenQueryPay() {
                MyAndroidTransportSend.goQueryPay(this@Main, Tool.getAppConfig(applicationContext))
            }

            override fun onKnowPrice() {
                MyAndroidTransportSend.goKnowPrice(this@Main)
            }

            override fun onGoPay() {
                // Paying requires a logged-in user, detected by a non-empty email in
                // MyEncryptState.
                if (MyEncryptState.email.value.isEmpty()) {
                    MyAndroidDialog(this@Main).alert("请先登录")
                    return
                }
                MyAndroidTransportSend.goPay(this@Main, Tool.getAppConfig(applicationContext))
            }

            override fun onGoLogin() {
                MyAndroidTransportSend.goLogin(this@Main, Tool.getAppConfig(applicationContext))
            }

            override fun onGoRegister() {
                MyAndroidTransportSend.goRegister(this@Main, Tool.getAppConfig(applicationContext))
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The encryption state is refreshed before anything reads isValidAdvanced, and the
        // signature is checked before any data is loaded.
        MyEncryptState.update(applicationContext)

        MyAndroidTool.checkSignature(applicationContext)

        printWithDebug("开始创建主界面")

        myData = Data(applicationContext)
        initVar()
        // The root service is bound here only if root was recorded earlier; otherwise
        // getRootPermission binds it.
        if (root.value) RootManager.bind(applicationContext)

        onReceiveWebViewData()

        // 设置参数
        deviceInfo.value = MyAndroidTool.getModel()
        if (workFloatPrompt.value) Tool.startFloatPromptService(this) // 开始浮动

        // 更新状态
        updateStatus()

        // 注册广播
        val intentFilter = IntentFilter("AddShortcutFinish")
        intentFilter.addAction("NeedQueryUserInfo") // 请求更新用户数据
        // RECEIVER_NOT_EXPORTED means only this app can send the two custom actions; the package
        // actions are system broadcasts.
        println("注册添加快捷方式成功广播：${ContextCompat.registerReceiver(applicationContext, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)}")
        // Installs, removals and updates, which carry the package in a "package:" data URI.
        val packageFilter = IntentFilter(Intent.ACTION_PACKAGE_ADDED)
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED)
        // Package intents carry a data URI, and a filter without a data scheme would not match
        // them.
        packageFilter.addDataScheme("package")
        ContextCompat.registerReceiver(applicationContext, broadcastReceiver, packageFilter, ContextCompat.RECEIVER_NOT_EXPORTED)

        setContent {
            BlackholeTheme {
                Ui()
            }
        }

        //尝试开启服务
        Tool.tryStartService(this, myData)

        //加载应用列表
        if (appInfoAll.isEmpty()) loadAllAppInfo {}

        printWithDebug("主界面已创建完毕")

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // finishAndRemoveTask also removes the task from recents, instead of the default back
            // handling.
            finishAndRemoveTask()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onStop() {
        super.onStop()
        // Pauses the polling thread's work until the next onResume.
        isUse = false
    }

    override fun onPause() {
        super.onPause()
        printWithDebug("调用了 onPause")
    }

    override fun onResume() {
        super.onResume()
        printWithDebug("调用 onResume")

        // isAgainEnter becomes true from the second resume on and is never reset.
        if (isFirstEnter) isFirstEnter = false
        else isAgainEnter = true
        isUse = true

        // Shortcuts may have been added, disabled or removed on the launcher while away, so the
        // prompts are recomputed on every resume.
        updatePrompt()
    }

    enum class Action {
        /**
         * The constant has the same name as the broadcast action string used by the receiver and
         * createShortcut.
         */
        AddShortcutFinish
    }

    /**
     * 加载系统内的所有应用数据（本应用除外），并排序之
     * 同时更新快速索引 listIndex
     */
    private fun loadAllAppInfo(end: () -> Unit) {
        // autoCancel = false keeps the dialog from being dismissed while the list is built; the
        // result is published through runOnUiThread at the end.
        MyAndroidDialog(this)
            .load(
                "正在加载应用...",
                autoCancel = false
            ) { d ->
                val resultList = ArrayList<AppInfo>()

                //获取所有可能需要清理的应用的信息
                val needDisable =
                    myData
                        .getNeedClear(whiteList, blackList, systemBlackList)
                        .needDisable

                //分别存储需要禁用的、其余非系统的、其余系统应用的信息
                val resultListDisable = ArrayList<AppInfo>()
                // resultListNoWhiteList receives unticked user apps and resultListWhiteList
                // receives unticked system apps.
                val resultListNoWhiteList = ArrayList<AppInfo>()
                val resultListWhiteList = ArrayList<AppInfo>()
                val resultIndex = ArrayList<String>()
                // GET_UNINSTALLED_PACKAGES also returns packages uninstalled for this user whose
                // data is kept, which is how uninstalled system apps get rows.
                val packages = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES)
                val size = packages.size
                var i = 0.0

                for (p in packages) {
                    // This app's own package is always left out.
                    if (p.packageName == packageName)
                        continue

                    val icon = p.loadIcon(packageManager)
                    val name = p.loadLabel(packageManager).toString()
                    //该应用是否为系统应用
                    val isSystemApp = (p.flags and ApplicationInfo.FLAG_SYSTEM) != 0
                    val pinYin = Tool.getPinYin(name)
                    //将该应用的索引添加到列表中
                    resultIndex.add(pinYin.first().toString())
                    //该应用是否需要禁用
                    val isDisable = needDisable.contains(p.packageName)
                    //封装成类
                    val appInfo = AppInfo(
                        p.packageName,
                        name,
                        icon,
                        (if (isSystemApp) systemBlackList else blackList).value.contains(p.packageName),
                        whiteList.value.contains(p.packageName),
                        isSystemApp,
                        pinYin
                    )
                    //再区分进去
                    if (isDisable) {
                        resultListDisable.add(appInfo)
                    } else if (isSystemApp) {
                        //系统应用
                        resultListWhiteList.add(appInfo)
                    } else {
                        resultListNoWhiteList.add(appInfo)
                    }

                    // i is a Double so the division is not integer division: the 50th of 200
                    // packages reports 25; because this app is skipped, the last value stays just
                    // under 100.
                    i++
                    d.setProgress(((i / size) * 100).toInt())
                }

                //分别排序
                d.setMessage("正在排序...")
                // Lists with 0 or 1 entries are already in order, so sorting is skipped for them.
                if (resultListDisable.size > 1) {
                    resultListDisable.sortWith(compareBy<AppInfo> { it.pinyin })
                }
                if (resultListNoWhiteList.size > 1) {
                    resultListNoWhiteList.sortWith(compareBy<AppInfo> { it.pinyin })
                }
                if (resultListWhiteList.size > 1) {
                    resultListWhiteList.sortWith(compareBy<AppInfo> { it.pinyin })
                }
                resultList.addAll(resultListDisable)
                resultList.addAll(resultListNoWhiteList)
                resultList.addAll(resultListWhiteList)

                // Duplicates are removed and the letters sorted, so each first character appears
                // once, in order.
                val index = resultIndex
                    .distinct()
                resultIndex.clear()
                resultIndex.addAll(index)
                resultIndex.sort()

                // Both lists are replaced together on the UI thread; search("") then refills the
                // visible list before the callback runs and the dialog closes.
                runOnUiThread {
                    listIndex.clear()
                    listIndex.addAll(resultIndex)

                    appInfoAll.clear()
                    appInfoAll.addAll(resultList)

                    sumApp.intValue = appInfoAll.size
                    search("")
                    end()
                    d.cancel()
                }
            }
    }

    fun searchAllWithIndex(index: String) {
        // Finds the first app in appInfoAll whose pinyin starts with the given text, highlights
        // that position and scrolls to it; with no match, nothing changes and any previous
        // highlight stays.
        for ((i, appInfo) in appInfoAll.withIndex()) {
            if (appInfo.pinyin.startsWith(index)) {
                shouldLightLine.intValue = i
                lifecycleScope.launch {
                    lazyListState.scrollToItem(i)
                }
                break
            }
        }
    }
}
