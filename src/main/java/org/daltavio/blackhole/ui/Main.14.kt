package org.daltavio.blackhole.ui

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.lifecycleScope
import com.melvovo.android.library.MyAndroidDialog
import kotlinx.coroutines.launch
import org.daltavio.blackhole.data.Data
import org.daltavio.blackhole.tool.AppInfo
import org.daltavio.blackhole.tool.Tool

class Main : ComponentActivity() {

    enum class Action {
        AddShortcutFinish
    }

    private val appInfoAll = ArrayList<AppInfo>()
    private val listIndex: SnapshotStateList<String> = mutableStateListOf()

    private lateinit var systemBlackList: MutableState<Set<String>>
    private lateinit var blackList: MutableState<Set<String>>
    private lateinit var whiteList: MutableState<Set<String>>

    private val sumApp: MutableIntState = mutableIntStateOf(0)
    private val shouldLightLine: MutableIntState = mutableIntStateOf(-1)
    private lateinit var lazyListState: LazyListState
    private lateinit var myData: Data

    /**
     * 加载系统内的所有应用数据（本应用除外），并排序之
     * 同时更新快速索引 listIndex
     */
    private fun loadAllAppInfo(end: () -> Unit) {
        MyAndroidDialog(this)
            .load(
                "正在加载应用...",
                isOnCancelFinish = false
            ) { d ->
                val resultList = ArrayList<AppInfo>()

                //获取所有可能需要清理的应用的信息
                val needDisable =
                    myData
                        .getNeedClear(whiteList, blackList, systemBlackList)
                        .needDisable

                //分别存储需要禁用的、其余非系统的、其余系统应用的信息
                val resultListDisable = ArrayList<AppInfo>()
                val resultListNoWhiteList = ArrayList<AppInfo>()
                val resultListWhiteList = ArrayList<AppInfo>()
                val resultIndex = ArrayList<String>()
                val packages = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES)
                val size = packages.size
                // A Double counter keeps the division below fractional; with Int, i / size would
                // be 0 until the last app. Example: 50 of 200 gives 0.25, shown as 25.
                var i = 0.0

                for (p in packages) {
                    if (p.packageName == packageName)
                        continue

                    val icon = p.loadIcon(packageManager)
                    val name = p.loadLabel(packageManager).toString()
                    //该应用是否为系统应用
                    val isSystemApp = (p.flags and ApplicationInfo.FLAG_SYSTEM) != 0
                    // first() needs a non-empty pinyin string, or it throws.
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
                        blackList.value.contains(p.packageName),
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

                    // The own package skipped above never reaches this line, so the final progress
                    // can stay just under 100.
                    i++
                    d.setProgress(((i / size) * 100).toInt())
                }

                //分别排序
                d.setMessage("正在排序...")
                // The list is split into three groups and each is sorted on its own, so the final
                // order is group first, then pinyin within the group.
                if (resultListDisable.size > 1) {
                    resultListDisable.sortWith(compareBy<AppInfo> { it.pinyin })
                }
                if (resultListNoWhiteList.size > 1) {
                    resultListNoWhiteList.sortWith(compareBy<AppInfo> { it.pinyin })
                }
                if (resultListWhiteList.size > 1) {
                    resultListWhiteList.sortWith(compareBy<AppInfo> { it.pinyin })
                }
                // The combined order is the disable group, then other non-system apps, then system
                // apps.
                resultList.addAll(resultListDisable)
                resultList.addAll(resultListNoWhiteList)
                resultList.addAll(resultListWhiteList)

                // The index keeps each first letter once, sorted, for the quick index bar.
                val index = resultIndex
                    .distinct()
                resultIndex.clear()
                resultIndex.addAll(index)
                resultIndex.sort()

                // The observed state lists are replaced together on the UI thread, so the screen
                // never sees a half-filled list. search("") runs before end(), and the dialog
                // closes last.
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

    /**
     * Because appInfoAll is ordered group by group, this picks the first match in list order,
     * which may sit in an earlier group rather than the alphabetically first app.
     */
    fun searchAllWithIndex(index: String) {
        for ((i, appInfo) in appInfoAll.withIndex()) {
            if (appInfo.pinyin.startsWith(index)) {
                // The highlighted row and the scroll target use the same position, so both point
                // at the matched item.
                shouldLightLine.intValue = i
                lifecycleScope.launch {
                    lazyListState.scrollToItem(i)
                }
                // Only the first match is used.
                break
            }
        }
    }
}
