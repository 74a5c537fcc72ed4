/*
 * Lets the user choose which of the app's own launcher activities is enabled, which changes the
 * icon and label shown on the home screen. onCreate sets up the Compose screen and then calls
 * loadTheme. loadTheme asks the package manager for every launcher activity in this package,
 * including disabled ones, stores the enabled one in currentThemeClassName and fills allTheme with
 * free themes first. Tapping a row calls changeTheme, which asks for confirmation, enables the
 * OpenApp and Prepare components for the chosen theme, disables the old pair and restarts the
 * service through Tool. The composables read both state holders, so the list and the radio
 * selection redraw when either one changes.
 */
package org.daltavio.blackhole.ui

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import com.melvovo.jvm.lib.MyJvmTransportPayMethod
import org.daltavio.blackhole.R
import com.melvovo.android.library.MyAndroidDialog
import com.melvovo.android.library.MyAndroidTool
import com.melvovo.android.library.MyEncryptState
import com.melvovo.android.library.printWithDebug
import org.daltavio.blackhole.data.Data
import org.daltavio.blackhole.tool.Theme
import org.daltavio.blackhole.tool.Tool
import org.daltavio.blackhole.ui.hide.OpenApp
import com.lantevia.android.library.theme.BlackholeTheme

/**
 * Theme picker activity; its list and selection fields are Compose snapshot state, so writes from
 * loadTheme or changeTheme trigger recomposition.
 */
class ChangeTheme : ComponentActivity() {

    private lateinit var  data : Data
    /**
     * Entries shown in the list, in the order loadTheme sorted them; empty until loadTheme runs.
     */
    private val allTheme = mutableStateListOf<Tool.AppTheme>()

    /**
     * Fully qualified class name of the enabled launcher activity; it stays empty if loadTheme
     * finds none enabled, and changeTheme refuses to run in that case.
     */
    private val currentThemeClassName = mutableStateOf("")
    /**
     * Class names of themes usable without the advanced state; assigned before setContent and
     * loadTheme, both of which read it.
     */
    lateinit var freeThemeClassName : List<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyAndroidTool.checkSignature(applicationContext)

        data = Data(applicationContext)
        freeThemeClassName = Theme.getFreeThemeClassName()
        setContent {
            BlackholeTheme {
                Ui()
            }
        }

        // Runs after setContent, so the first frame may show an empty list; rows appear once
        // allTheme is filled because it is snapshot state.
        loadTheme()
    }

    ///////////////////////////////////////// 加载所有主题 /////////////////////////////////////////

    private fun loadTheme() {
        val packageManager: PackageManager = packageManager
        // Only ACTION_MAIN plus CATEGORY_LAUNCHER activities restricted to this package match, so
        // every result is one of the app's own launcher entries.
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.setPackage(packageName)

        // Inactive themes are disabled components, so without MATCH_DISABLED_COMPONENTS the query
        // would return only the enabled ones.
        val flags = PackageManager.MATCH_DISABLED_COMPONENTS
        val installedComponents = packageManager.queryIntentActivities(intent, flags)
        printWithDebug("找到 ${installedComponents.size} 个")
        val allTheme = mutableListOf<Tool.AppTheme>()

        // Each match gives an icon resource, a label and a class name; its enabled state decides
        // whether it is the current theme.
        for (selComponentInfo in installedComponents) {
            val icon = selComponentInfo.iconResource
            val name = selComponentInfo.activityInfo.name
            val appName = selComponentInfo.loadLabel(packageManager).toString()
            val componentName = ComponentName(packageName, selComponentInfo.activityInfo.name)
            // 获取组件的启用状态，状态默认时使用 activityInfo 的属性
            when (packageManager.getComponentEnabledSetting(componentName)) {
                // DEFAULT means the state was never changed at runtime, so the manifest's enabled
                // attribute decides; DISABLED falls through the when and leaves the entry
                // non-current. If several entries count as enabled, the last one in query order
                // wins.
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT -> if (selComponentInfo.activityInfo.enabled) {
                    printWithDebug("已启用：" + selComponentInfo.activityInfo.name)
                    currentThemeClassName.value = selComponentInfo.activityInfo.name
                }
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED -> {
                    printWithDebug("已启用：" + selComponentInfo.activityInfo.name)
                    currentThemeClassName.value = selComponentInfo.activityInfo.name
                }
            }
            printWithDebug("发现组件：$componentName:${selComponentInfo.activityInfo.name}")
            // Every entry is added whether enabled or not, so disabled themes show up as choices.
            allTheme.add(Tool.AppTheme(icon,appName, selComponentInfo.activityInfo.name))
        }
        // 若有多个主题需要排序，将收费主题放到后面
        if(allTheme.size > 1) {
            // Boolean compareTo orders false before true, and the arguments are swapped so free
            // themes come first. For a free `it` and a paid `other`, false.compareTo(true) is -1,
            // so `it` goes first. sortWith is stable, so themes in the same group keep query
            // order.
            allTheme.sortWith { it, other ->
                freeThemeClassName.contains(other.fullClassName)
                    .compareTo(freeThemeClassName.contains(it.fullClassName))
            }
        }
        // Sorting happens in a local list and the result is added in one call, so the UI never
        // sees a half-sorted list.
        this.allTheme.addAll(allTheme)
    }

    ///////////////////////////////////////// 更换主题 /////////////////////////////////////////
    private fun changeTheme(newTheme : Tool.AppTheme) {
        if(currentThemeClassName.value.isEmpty()) { // 兜底：获取不到当前主题
            MyAndroidDialog(this).alert("无法获取当前主题")
            return
        }
        // Choosing the current theme would enable and then disable the same two components, ending
        // with them disabled; returning here avoids that.
        if(newTheme.fullClassName == currentThemeClassName.value) {
            MyAndroidDialog(this).alert("建议选择和当前主题不同的主题")
            return
        }
        printWithDebug("新主题：${newTheme.fullClassName}")
        // Only the simple name after the last dot is kept; it becomes a suffix on the OpenApp and
        // Prepare class names.
        val oldThemeName = currentThemeClassName.value.substringAfterLast(".")
        printWithDebug("旧主题名：$oldThemeName")
        val newThemeName = newTheme.fullClassName.substringAfterLast(".")
        printWithDebug("新主题名：$newThemeName")
        // A theme named like Prepare maps to the base components with no suffix; any other name N
        // maps to ".N". For example, a new class "a.b.Night" gives ".Night", so the new pair is
        // org.daltavio.blackhole.ui.hide.OpenApp.Night and
        // org.daltavio.blackhole.ui.Prepare.Night.
        val oldThemePrefix = if(oldThemeName != Prepare::class.simpleName) ".$oldThemeName" else ""
        // After confirmation, each new component is enabled before its old counterpart is
        // disabled, so the new entry is on before the old one goes off. DONT_KILL_APP keeps this
        // process and activity running through each change. Finally the new name becomes current
        // and the service is restarted.
        val newThemePrefix = if(newThemeName != Prepare::class.simpleName) ".$newThemeName" else ""

        // 开始换装！
        MyAndroidDialog(this).alert(
            "改变主题会改变黑洞在桌面显示的图标和名称，希望继续吗？",
            clickOk = {
                //==================== 启用新的组件 ====================
                val newOpenAppComponent = ComponentName(
                    packageName,
                    OpenApp::class.qualifiedName + newThemePrefix
                )
                packageManager.setComponentEnabledSetting(
                    newOpenAppComponent,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP
                )
                printWithDebug("启用新 OpenApp 主题：$newOpenAppComponent")

                //==================== 禁用旧的组件 ====================
                val oldOpenAppComponent = ComponentName(
                    packageName,
                    OpenApp::class.qualifiedName + oldThemePrefix
                )
                packageManager.setComponentEnabledSetting(
                    oldOpenAppComponent,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
                )

                val newPrepareComponent = ComponentName(
                    packageName,
                    Prepare::class.qualifiedName + newThemePrefix
                )
                // 启用新组件
                packageManager.setComponentEnabledSetting(
                    newPrepareComponent,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, // 使变体组件可用
                    PackageManager.DONT_KILL_APP    // 不杀死应用进程
                )
                printWithDebug("启用新 Prepare 主题：$newPrepareComponent")
                printWithDebug("新主题 fullClassName:${newTheme.fullClassName}")
                printWithDebug("新主题 name:${newTheme.name}")

                val oldPrepareComponent = ComponentName(
                    packageName,
                    Prepare::class.qualifiedName + oldThemePrefix
                )
                // 禁用旧组件
                packageManager.setComponentEnabledSetting(
                    oldPrepareComponent,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, // 禁用变体组件
                    PackageManager.DONT_KILL_APP    // 不杀死应用进程
                )
                printWithDebug("禁用旧 Prepare 主题：$oldPrepareComponent")
                printWithDebug("旧主题 fullClassName:${currentThemeClassName.value.toString()}")
                // The new theme is current from now on, so a second switch starts from it.
                currentThemeClassName.value = newTheme.fullClassName
                Tool.restartBlackHoleService(this@ChangeTheme)
            }
        )

    }

    ///////////////////////////////////////// ui /////////////////////////////////////////
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable fun UiPrompt() {
        // Notice row saying that the icon, the name and the first screen of frozen-app shortcuts
        // follow the chosen theme; weight(1f) lets the text take the width left beside the icon.
        TextButton(
            onClick = {

            }
        ) {
            Image(
                painter = painterResource(R.drawable.styler_24px),
                contentDescription = null,
            )
            Text(
                text = "改变主题会把黑洞的图标、名称替换成对应选项，快捷方式启动被冻结应用的首画面也会同步更改",
                modifier = Modifier.weight(1f),
            )
        }

        // Three cases: without the advanced state, a notice that free themes are limited; advanced
        // but not validated, a notice that themes are locked until verification; validly advanced,
        // no notice.
        if(!MyEncryptState.isAdvanced().value) {
            TextButton(
                onClick = {

                }
            ) {
                Image(
                    painter = painterResource(R.drawable.warning_24px),
                    contentDescription = null,
                )
                Text(
                    text = "免费版主题使用有限，" + MyJvmTransportPayMethod.Advanced.alias + "可使用所有主题",
                    modifier = Modifier.weight(1f),
                )
            }
        } else if(!MyEncryptState.isValidAdvanced().value) {
            TextButton(
                onClick = {

                }
            ) {
                Image(
                    painter = painterResource(R.drawable.warning_24px),
                    contentDescription = null,
                )
                Text(
                    text = "主题已锁定。验证" + MyJvmTransportPayMethod.Advanced.alias + "后可用",
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
    /**
     * Screen layout: the notice block on top, then one row per allTheme entry in the sorted order.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable fun Ui() {
        Scaffold { paddingValues ->
            Column(modifier = Modifier.padding(paddingValues)) {
                UiPrompt()
                LazyColumn {
                    // A row is clickable only when it is not the current theme and either
                    // isValidAdvanced holds or the theme is in freeThemeClassName. For example, a
                    // paid theme shown without valid advanced state is disabled.
                    items(allTheme) { item ->

                        TextButton(
                            onClick = {
                                changeTheme(item)
                            },
                            enabled = currentThemeClassName.value != item.fullClassName
                                    && (MyEncryptState.isValidAdvanced().value || freeThemeClassName.contains(item.fullClassName))
                        ) {
                            Row(
                                Modifier
                                    .weight(1.0f),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                Image(
                                    painter = rememberAsyncImagePainter(item.icon),
                                    contentDescription = null,
                                    modifier = Modifier.size(50.dp)
                                )
                                // Names of free themes get a suffix marking them as free to use.
                                Text(
                                    text = item.name + if(freeThemeClassName.contains(item.fullClassName)) "（免费使用）" else "",
                                    modifier = Modifier.padding(start = 10.dp)
                                )
                            }
                            // The radio mirrors currentThemeClassName, so after a switch the mark
                            // moves to the new row without reloading the list.
                            RadioButton(
                                selected = (currentThemeClassName.value == item.fullClassName),
                                onClick = {}
                            )
                        }
                    }
                }
            }
        }
    }
}
