package org.daltavio.blackhole.ui

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ShortcutManager
import android.os.RemoteException
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.melvovo.android.library.MyAndroidDialog
import com.melvovo.android.library.MyEncryptState
import com.melvovo.android.library.needShowWarn
import com.melvovo.jvm.lib.MyJvmConfig
import java.util.ArrayList
import org.daltavio.blackhole.command.Command
import org.daltavio.blackhole.command.CommandTool
import org.daltavio.blackhole.config.Config
import org.daltavio.blackhole.data.Data
import org.daltavio.blackhole.tool.AppInfo
import org.daltavio.blackhole.tool.RootManager

class Main : ComponentActivity() {
    private lateinit var myData: Data
    private lateinit var whiteList: MutableState<Set<String>>
    private lateinit var blackList: MutableState<Set<String>>
    private lateinit var systemBlackList: MutableState<Set<String>>
    private lateinit var globalMode: MutableState<Boolean>
    private lateinit var needRootServiceUpdateData: MutableState<Boolean>
    private lateinit var root: MutableState<Boolean>
    private val appInfoAll: ArrayList<AppInfo> = ArrayList()
    private val appInfoSearch: SnapshotStateList<AppInfo> = mutableStateListOf()
    private val needAddShortcut: MutableIntState

    // Results are ordered: name prefix matches, then name substring matches, then package matches.
    private fun search(text: String) {

        val listPackageEqual = mutableListOf<AppInfo>()
        val listNameStartWith = mutableListOf<AppInfo>()
        val listNameContains = mutableListOf<AppInfo>()
        val listPackageContains = mutableListOf<AppInfo>()
        val textLower = text.lowercase()
        // An empty query shows every app in the order of appInfoAll. listPackageEqual then serves
        // as the accumulator that the other buckets are appended to.
        if (text.isEmpty()) {
            listPackageEqual.addAll(appInfoAll)
        } else
            appInfoAll.forEach {
                val packageLower = it.packageName.lowercase()
                val nameLower = it.name.lowercase()
                if (nameLower.startsWith(textLower)) {
                    listNameStartWith.add(it)
                } else if (nameLower.contains(textLower)) {
                    listNameContains.add(it)
                } else if (packageLower.contains(textLower)) {
                    listPackageContains.add(it)
                }
            }
        // The list is cleared and refilled in one pass so observers never see a mix of old and new
        // results.
        appInfoSearch.clear()
        listPackageEqual.addAll(listNameStartWith)
        listPackageEqual.addAll(listNameContains)
        listPackageEqual.addAll(listPackageContains)
        appInfoSearch.addAll(listPackageEqual)
    }

    private fun updateList(appInfo: AppInfo) {
        // appInfo must already be in appInfoSearch. Otherwise indexOf returns -1 and the
        // assignment throws.
        val index = appInfoSearch.indexOf(appInfo)
        // The flags were flipped on the same object in clickApp. Assigning a new element is what
        // the snapshot list records as a change.
        appInfoSearch[index] = appInfo.new()
    }

    private fun listRemove(appInfo: AppInfo) {
        appInfoAll.remove(appInfo)
        appInfoSearch.remove(appInfo)
    }

    fun exeEnable(appPackageName: String) {
        // MATCH_UNINSTALLED_PACKAGES lets this find packages that a plain lookup misses. A package
        // unknown even with this flag makes the call throw NameNotFoundException.
        val info =
            packageManager.getApplicationInfo(appPackageName, PackageManager.MATCH_UNINSTALLED_PACKAGES)
        root.value.let {
            if (it) {
                enableWithRoot(appPackageName, info)
            }
        }
    }

    @Throws(RemoteException::class)
    private fun enableWithRoot(appPackageName: String, info: ApplicationInfo) {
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
            // With flags 0 this lookup throws for a package visible only through
            // MATCH_UNINSTALLED_PACKAGES. The alert is shown and execution continues to the enable
            // step.
            packageManager.getApplicationInfo(appPackageName, 0)
        } catch (e: Exception) {
            MyAndroidDialog(this).alert("请用 admin 解冻")
        }
        // Enabling is skipped when the app is already enabled, so repeated calls send nothing to
        // the root service.
        if (!info.enabled) {
            rootService.enableApp(appPackageName)
        }
    }

    fun exeDisable(appPackageName: String) {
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
        // Changing a system app requires the advanced state. Otherwise only the warning flag is
        // set and no list changes.
        if (appInfo.system && !MyEncryptState.isValidAdvanced().value) {
            needShowWarn.value = true
            return
        }
        // Without the advanced state, the number of apps in needDisable may not exceed the free
        // limit from MyJvmConfig.
        if (myData.getNeedClear(whiteList, blackList, systemBlackList).needDisable.size > MyJvmConfig.getBlackHoleFreeCanCheck(
                false
            ) && !MyEncryptState.isValidAdvanced().value
        ) {
            needShowWarn.value = true
            return
        }
        if (!needRootServiceUpdateData.value) {
            needRootServiceUpdateData.value = true
        }
        // In global mode, user apps toggle whitelist membership and system apps toggle
        // systemBlackList. Otherwise, both kinds toggle a blacklist. An app is enabled before it
        // is released from blocking, so it is never left disabled and untracked.
        if (globalMode.value) {
            if (appInfo.system) {
                if (appInfo.blackList) {
                    exeEnable(appInfo.packageName)
                    systemBlackList.value -= appInfo.packageName
                } else {
                    systemBlackList.value += appInfo.packageName
                }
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
        updateList(appInfo)
        updatePrompt()
    }

    private fun disableShortcut() {
        MyAndroidDialog(this).alert("禁用快捷方式后无法恢复，希望继续吗？") {
            val scManager = getSystemService(ShortcutManager::class.java)
            val active = scManager.pinnedShortcuts
            // Only enabled pinned shortcuts are considered, since disabled ones cannot be disabled
            // again. Shortcut ids are compared with package names, matching the ids that
            // createAllShortcut checks against.
            val ids = active.filter { it.isEnabled }.map { it.id }
            val needDisableNew = mutableListOf<String>()
            val needStop = myData.getNeedClear(whiteList, blackList, systemBlackList).needDisable
            val disableListShortcutId = Config.getDisableListShortcutId(applicationContext)
            val lockScreenShortcutId = Config.getLockScreenShortcutId(applicationContext)
            // Keep shortcuts of blocked apps and the app's own shortcuts enabled
            ids.forEach {
                if (!needStop.contains(it) && it != disableListShortcutId && it != lockScreenShortcutId) {
                    needDisableNew.add(it)
                }
            }
            // Disabling is applied only after the user confirms, because disabled shortcuts cannot
            // be restored.
            scManager.disableShortcuts(needDisableNew)
            updatePrompt()
        }
    }

    private fun createAllShortcut() {
        val scManager = getSystemService(ShortcutManager::class.java)
        if (!scManager.isRequestPinShortcutSupported) {
            MyAndroidDialog(this).alert("看起来该设备并不支持创建快捷方式")
            return
        }
        val active = scManager.pinnedShortcuts
        val ids = mutableListOf<String>()
        // Any disabled pinned shortcut aborts the whole run before anything is created.
        active.forEach {
            if (it.isEnabled) {
                ids.add(it.id)
            } else {
                MyAndroidDialog(this).alert("请删除被禁用的快捷方式后再试")
                return
            }
        }
        val needStop = myData.getNeedClear(whiteList, blackList, systemBlackList).needDisable
        // At most one shortcut is requested per call: the first blocked app whose package has no
        // pinned shortcut yet.
        val ai = appInfoAll.find { needStop.contains(it.packageName) && !ids.contains(it.packageName) }
        if (ai != null) {
            createShortcut(ai)
            return
        }
        // When nothing is missing but needAddShortcut is positive, app info is reloaded and the
        // method runs again on the fresh list.
        if (needAddShortcut.intValue > 0) {
            loadAllAppInfo {
                createAllShortcut()
            }
        }
    }
}
