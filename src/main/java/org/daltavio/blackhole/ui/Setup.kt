/*
 * Builds the settings screen as a Compose UI inside one activity and applies the user's changes to
 * shared state. onCreate loads MutableState holders from Data into fields, registers a receiver
 * for pinned shortcuts, refreshes the shortcut flags and then sets the composable tree, so the
 * lateinit fields exist before anything composes. Each switch callback goes through a setter that
 * checks preconditions first: advanced state, overlay permission, or that the toast and floating
 * prompts are not both on. Most setters then call setConfigChange to raise
 * needRootServiceUpdateData. Shortcut switches read flags that updatePrompt rebuilds from the
 * launcher's pinned shortcuts on create, on resume and on the finish broadcast.
 */
package org.daltavio.blackhole.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.InputType
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.melvovo.android.library.MyAndroidDialog
import com.melvovo.android.library.MyAndroidTool
import com.melvovo.android.library.MyEncryptState
import com.melvovo.android.library.UiWarn
import com.melvovo.android.library.needShowWarn
import org.daltavio.blackhole.R
import org.daltavio.blackhole.config.Config
import org.daltavio.blackhole.data.Data
import org.daltavio.blackhole.tool.Tool
import org.daltavio.blackhole.ui.hide.LockScreen
import com.lantevia.android.library.theme.BlackholeTheme

/**
 * Fields come in two kinds. The lateinit ones are assigned the holders returned by Data in
 * initData, so writing them writes the very objects Data returned. The mutableStateOf ones are
 * created here and live only as long as this activity instance.
 */
class Setup : ComponentActivity() {
    private lateinit var keepNotify: MutableState<Boolean>
    private lateinit var needRootServiceUpdateData: MutableState<Boolean>
    private lateinit var root: MutableState<Boolean>
    private lateinit var globalMode: MutableState<Boolean>
    /**
     * True means the service is stopped. It is seeded in initData and changed afterwards only by
     * the stop switch callback, not by later changes in the service itself.
     */
    private val isStopService = mutableStateOf(false)
    /**
     * These three flags are reset together to false at the start of updatePrompt, before the
     * pinned shortcuts are matched.
     */
    private val isCreateDisableAllShortcut = mutableStateOf(false)
    private val isCreateLockScreenShortcut = mutableStateOf(false)
    private val isCreateDisableListShortcut = mutableStateOf(false)
    /**
     * Captured from LocalFocusManager when Ui composes. setEnterPassword's callback uses it, so
     * that callback depends on Ui having composed at least once.
     */
    private lateinit var focusManager: FocusManager
    private lateinit var enterPassword: MutableState<String>
    private lateinit var workToastPrompt: MutableState<Boolean>
    private lateinit var workFloatPrompt: MutableState<Boolean>
    private lateinit var floatPromptAlpha: MutableState<Float>
    /**
     * Kept so that onDestroy can unregister the same instance. It stays null if onShortcutAdded
     * never ran, and then onDestroy skips the unregister call.
     */
    private var shortcutAddedReceiver: BroadcastReceiver? = null
    /**
     * A pin request finishes outside this activity. The "AddShortcutFinish" broadcast re-runs
     * updatePrompt so the switch reflects the new pinned state without waiting for onResume. The
     * receiver is registered on applicationContext and taken off again in onDestroy.
     */
    private fun onShortcutAdded() {
        ContextCompat.registerReceiver(
            applicationContext, object : BroadcastReceiver() {
                override fun onReceive(
                    context: Context?,
                    intent: Intent?
                ) {
                    updatePrompt()
                }
            }.also { shortcutAddedReceiver = it }, IntentFilter("AddShortcutFinish"), ContextCompat.RECEIVER_EXPORTED
        )
    }

    override fun onDestroy() {
        // Uses applicationContext to match the context the receiver was registered on.
        shortcutAddedReceiver?.let { applicationContext.unregisterReceiver(it) }
        super.onDestroy()
    }
    /**
     * Must run before any composable reads the lateinit fields, because reading an unassigned
     * lateinit property throws. Each call creates a new Data and copies references to its holders.
     */
    fun initData() {
        val data = Data(applicationContext)
        keepNotify = data.keepNotify
        needRootServiceUpdateData = data.needRootServiceUpdateData
        root = data.root
        globalMode = data.globalMode
        enterPassword = data.enterPassword
        workToastPrompt = data.workToastPrompt
        workFloatPrompt = data.workFloatPrompt
        floatPromptAlpha = data.floatPromptAlpha
        // Inverted, because the switch means "stopped": a running service gives false, so the
        // switch shows off.
        isStopService.value = !Tool.isServiceRunning(applicationContext)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs first, ahead of loading state, registering the receiver and composing.
        MyAndroidTool.checkSignature(applicationContext)
        // initData must come before setContent because Ui reads root and the other lateinit fields
        // on its first composition. updatePrompt runs here as well, so the shortcut switches are
        // right on the first frame before onResume repeats the check.
        initData()
        onShortcutAdded()
        updatePrompt()
        setContent {
            BlackholeTheme {
                Ui()
            }
        }
    }
    /**
     * Takes the id from Config so that updatePrompt can later recognise this same shortcut among
     * the pinned ones. The extras map is empty.
     */
    private fun createDisableListShortcut() {
        Tool.createShortcut(
            this@Setup,
            Config.getDisableListShortcutId(applicationContext),
            DisableList::class.java,
            getDrawable(R.drawable.apps_24px),
            "冻结列表",
            mapOf()
        )
    }

    @Composable
    fun UiSetStopBlackHole() {
        TextButton(onClick = {

        }) {
            Image(painter = painterResource(R.drawable.stop_circle_24px), contentDescription = null)
            Column(modifier = Modifier.weight(1f)) {
                Text("停止黑洞", style = MaterialTheme.typography.titleMedium)
                Text("停止黑洞服务，停止会导致自动冻结失效", style = MaterialTheme.typography.bodyMedium)
            }
            // A checked switch means stopped. Turning it on calls stopService, which sets the flag
            // only if stopping succeeds. Turning it off starts the service and clears the flag
            // right away, without checking the result of the start.
            Switch(isStopService.value, {
                if (it) stopService() else {
                    Tool.startService(this@Setup)
                    isStopService.value = false
                }
            })
        }
    }

    /**
     * Stops the root service first and then the regular one. The flag turns true only when
     * Tool.stopService reports success, so a failed stop leaves the switch off.
     */
    fun stopService() {
        Tool.stopRootService(applicationContext)
        if (Tool.stopService(this)) isStopService.value = true
    }

    @Composable
    fun UiPromptRootMoreAction(count: Int) {
        TextButton({}) {
            Image(
                painterResource(com.melvovo.android.lib.R.drawable.info_24px),
                contentDescription = null
            )
            Text("授予 root 权限后将展示对于 root 可用的${count}个功能，root 后可使用自动冻结，全自动工作无需手动操作", modifier = Modifier.weight(1f))
        }
    }

    @Composable
    fun UiPromptNeedRoot() {
        TextButton({

        }) {
            Image(
                painter = painterResource(id = R.drawable.info_24px),
                contentDescription = null,
            )
            Text(
                text = "授予 root 权限后将显示 root 可用的功能",
                modifier = Modifier.weight(1f),
            )
        }
    }

    @Composable
    fun Title(value: String) {
        TextButton(onClick = {

        }, modifier = Modifier.fillMaxWidth()) {
            Image(painter = painterResource(R.drawable.settings_24px), contentDescription = null)
            Text(value)
        }
    }

    @Composable
    fun CardSpacer() {
        Spacer(Modifier.height(10.dp))
    }

    /**
     * Lays out four cards in a fixed order. The lock-screen shortcut row appears only while
     * root.value is true. Because root is a MutableState, the row appears or disappears on
     * recomposition when root changes.
     */
    @Composable
    fun UiSet() {
        Card() {
            Title("通用")
            UiSetEnterPassword()
            HorizontalDivider()
            UiSetStopBlackHole()
            UiSetKeepNotify()
        }
        CardSpacer()
        Card() {
            Title("全局模式")

            UiSetGlobalMode()
            HorizontalDivider()

        }
        CardSpacer()
        Card() {
            Title("工作提示")

            UiSetWorkToastPrompt()
            HorizontalDivider()
            UiSetWorkFloatPrompt()
        }
        CardSpacer()
        Card() {
            Title("快捷方式")
            UiSetAddDisableListShortcut()
            HorizontalDivider()
            if (root.value) {
                UiSetAddLockScreenShortcut()
                HorizontalDivider()
            }
        }
    }

    @Composable
    fun Ui() {
        // Assigned on every composition, so focusManager always refers to the current
        // composition's manager.
        focusManager = LocalFocusManager.current
        Scaffold {
            Column(modifier = Modifier.padding(it)) {
                UiWarn()
                // Without root, the hint is shown above the settings. UiHide is added to the same
                // Box after the scrolling column, and in a Box later children draw on top, so it
                // covers the settings and takes their taps.
                if (!root.value) UiPromptNeedRoot()
                Box(contentAlignment = Alignment.TopStart) {
                    Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                        UiSet()
                    }
                    if (!root.value) {
                        UiHide()
                    }
                }
            }
        }
    }

    // Full-size overlay over the settings while root is not granted
    @Composable
    fun UiHide() {

        // The onClick shows the alert, so a tap anywhere on the covered settings ends in this
        // message instead of reaching the rows underneath.
        TextButton(onClick = {
            MyAndroidDialog(this@Setup).alert("请在授予 root 权限后再试")
        }, modifier = Modifier.fillMaxSize(), shape = RectangleShape) {
            // Intentionally renders nothing
        }
    }

    /**
     * Rebuilds the flags from scratch: all of them go to false, then every pinned shortcut whose
     * id equals a Config id sets its flag back to true. Example: if only the lock-screen id is
     * pinned, the lock flag becomes true and the list flag false. A shortcut the user removes on
     * the launcher therefore shows as off after the next call.
     */
    fun updatePrompt() {
        // Fetched on every call. pinnedShortcuts returns only this app's pinned shortcuts.
        val shortcutManager = getSystemService(SHORTCUT_SERVICE) as ShortcutManager
        val shortcutInfoList: List<ShortcutInfo> = shortcutManager.pinnedShortcuts
        val lockScreenShortcutId = Config.getLockScreenShortcutId(applicationContext)
        val disableListShortcutId = Config.getDisableListShortcutId(applicationContext)
        isCreateDisableListShortcut.value = false
        isCreateDisableAllShortcut.value = false
        isCreateLockScreenShortcut.value = false
        shortcutInfoList.forEach {
            if (it.id == disableListShortcutId) isCreateDisableListShortcut.value = true
            if (it.id == lockScreenShortcutId) isCreateLockScreenShortcut.value = true
        }
    }

    /**
     * Rechecks the pinned state when the user comes back, for example after removing a shortcut by
     * hand as the switch-off alert asks.
     */
    override fun onResume() {
        super.onResume()
        updatePrompt()
    }

    @Composable
    fun UiSetWorkToastPrompt() {
        TextButton(onClick = {

        }) {
            Image(
                painter = painterResource(com.melvovo.android.lib.R.drawable.tips),
                contentDescription = null
            )
            Column(Modifier.weight(1f)) {
                Text("弹窗", style = MaterialTheme.typography.titleMedium)
                Text(
                    "如果打开，那么在冻结后会弹窗提示，弹窗会导致当前界面波动，会干扰屏幕，推荐【悬浮】", style = MaterialTheme.typography.bodyMedium
                )
            }
            // The switch only asks for a change; setWorkToastPrompt decides whether the state
            // changes. When the request is refused, the switch stays where it was.
            Switch(workToastPrompt.value, { setWorkToastPrompt(it) })
        }
    }

    @Composable
    fun UiSetWorkFloatPrompt() {
        TextButton(onClick = {

        }) {
            Image(painter = painterResource(com.melvovo.android.lib.R.drawable.tips), contentDescription = null)
            Column(Modifier.weight(1f)) {
                Text("悬浮", style = MaterialTheme.typography.titleMedium)
                Text("如果打开，那么在冻结后会悬浮提示，悬浮不会导致当前界面波动（需要授予悬浮窗权限），不会干扰屏幕", style = MaterialTheme.typography.bodyMedium)
            }
            Switch(workFloatPrompt.value, { setWorkFloatPrompt(it) })
        }
        TextButton(onClick = {

        }) {

            Image(painter = painterResource(com.melvovo.android.lib.R.drawable.tips), contentDescription = null)
            Column(Modifier.weight(1f)) {
                // Reads the alpha straight from the state, so a value stored by
                // setFloatPromptAlpha shows in the title on the next recomposition.
                Text("可见度（${floatPromptAlpha.value}）", style = MaterialTheme.typography.titleMedium)
                Text("可见度越大，则悬浮提示更加清晰，可见度越小，悬浮提示就更加模糊", style = MaterialTheme.typography.bodyMedium)
            }
            OutlinedButton(onClick = {
                workFloatPrompt.value
                setFloatPromptAlpha()
            }) {
                Text("设置")
            }
        }
    }

    /**
     * Checks run in order. If the advanced state is invalid, the warning is raised and nothing
     * else happens. If overlay permission is missing or the floating prompt is off, an alert is
     * shown. Otherwise the user is asked for a number. Example: "0.5" stores 0.5 and restarts the
     * prompt service, while "1.5" or "abc" alerts and keeps the old value.
     */
    fun setFloatPromptAlpha() {
        if (!MyEncryptState.isValidAdvanced().value) {
            needShowWarn.value = true
            return
        }
        if (Settings.canDrawOverlays(applicationContext) && workFloatPrompt.value) {
            MyAndroidDialog(this).inputText(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL, "请输入[0.1-1.0]中的一个值：") {
                // A parse failure alerts and leaves the input callback through the labelled
                // return, so nothing is stored.
                val n: Float = try {
                    it.toFloat()
                } catch (e: Exception) {
                    e.printStackTrace()
                    MyAndroidDialog(this).alert("请输入正确的值")
                    return@inputText
                }
                // Both bounds are inclusive: 0.1 and 1.0 are accepted, 0.09 is rejected.
                if (n in 0.1f..1.0f) {
                    floatPromptAlpha.value = n

                    // The restart runs only after the new alpha has been written to the state.
                    Tool.restartFloatPromptService(applicationContext)
                } else MyAndroidDialog(this).alert("请输入正确的值")
            }
        } else MyAndroidDialog(this).alert("请打开悬浮提示后再试")
    }

    /**
     * The toast and floating prompts exclude each other. Turning on the toast while floating is on
     * shows an alert and returns before setConfigChange, so nothing is marked changed. Turning it
     * off always succeeds and marks the config changed.
     */
    fun setWorkToastPrompt(set: Boolean) {
        if (set) {
            if (workFloatPrompt.value) {
                MyAndroidDialog(this).alert("已打开【悬浮】工作提示，请关闭【悬浮】后再试")
                return
            } else workToastPrompt.value = true
        } else workToastPrompt.value = false
        setConfigChange()
    }

    /**
     * Turning the floating prompt on needs the toast prompt off and overlay permission granted.
     * Without permission it opens the system overlay settings and returns with the flag still
     * false, so the user must flip the switch again after granting. With permission it sets the
     * flag and starts the prompt service. Turning it off only clears the flag.
     */
    fun setWorkFloatPrompt(set: Boolean) {
        if (set) {
            if (workToastPrompt.value) {
                MyAndroidDialog(this).alert("已打开【弹窗】工作提示，请关闭【弹窗】后再试")
                return
            }
            if (!Settings.canDrawOverlays(this)) {
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:$packageName")
                )
                startActivity(intent)
                return
            } else {
                workFloatPrompt.value = true
                Tool.startFloatPromptService(this)
            }
        } else {
            workFloatPrompt.value = false
        }
        setConfigChange()
    }

    @Composable
    fun UiSetEnterPassword() {
        TextButton(onClick = {
            setEnterPassword()
        }) {
            Image(
                painter = painterResource(com.melvovo.android.lib.R.drawable.key_24px), contentDescription = null
            )
            Column(modifier = Modifier.weight(1f)) {
                Row {
                    Text("修改进入密码", style = MaterialTheme.typography.titleMedium)
                }
                Text(
                    "当前进入密码（" + enterPassword.value + "），若进入密码不为空，则进入黑洞前需要输入密码，忘记会导致无法进入黑洞。设置为空则无需进入密码",
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }

    /**
     * getDrawable may return null; in that case an alert is shown instead of creating the
     * shortcut. The id from Config ties the new shortcut to the check in updatePrompt.
     */
    fun createLockScreenShortcut() {
        val drawable = getDrawable(R.drawable.lock)
        if (drawable == null) MyAndroidDialog(this).alert("无法加载图标") else Tool.createShortcut(
            this@Setup,
            Config.getLockScreenShortcutId(applicationContext),
            LockScreen::class.java,
            drawable,
            "锁屏",
            mapOf()
        )
    }

    @Composable
    fun UiSetAddLockScreenShortcut() {
        TextButton({
            createLockScreenShortcut()
        }) {
            Image(painter = painterResource(R.drawable.app_shortcut_24px), contentDescription = null)
            Column(Modifier.weight(1f)) {
                Row {
                    Text("添加锁屏快捷方式", style = MaterialTheme.typography.titleMedium)
                }
                Text(
                    "添加一个快捷方式到桌面，点击可以立即锁定屏幕", style = MaterialTheme.typography.bodyMedium
                )
            }
            // The switch shows pinned state only. Turning it on requests a pin, but the flag
            // changes only when the finish broadcast or onResume reruns updatePrompt. Turning it
            // off cannot unpin a shortcut, so it shows an alert instead.
            Switch(isCreateLockScreenShortcut.value, {
                if (it) createLockScreenShortcut() else MyAndroidDialog(this@Setup).alert("请到桌面手动删除")
            })
        }
    }

    @Composable
    fun UiSetAddDisableListShortcut() {
        TextButton(onClick = {

        }) {
            Image(
                painter = painterResource(id = R.drawable.info_24px),
                contentDescription = "",
            )
            Text(
                text =
                    "冻结列表可能会使打开被冻结应用更复杂，将由[快捷方式]->[打开应用]变成[快捷方式]->[冻结列表]->[打开应用]",
                modifier = Modifier.weight(1f),
            )
        }
        TextButton(onClick = {

        }) {
            Image(
                painter = painterResource(id = R.drawable.info_24px),
                contentDescription = "",
            )
            Text(
                text = "添加冻结列表后，黑洞将不会提示添加快捷方式",
                modifier = Modifier.weight(1f),
            )
        }
        TextButton(onClick = {

        }) {
            Image(painter = painterResource(R.drawable.app_shortcut_24px), contentDescription = null)
            Column(Modifier.weight(1f)) {
                Row {
                    Text("添加【冻结列表】快捷方式", style = MaterialTheme.typography.titleMedium)
                }
                Text(
                    "添加一个快捷方式到桌面，点击可以：显示被勾选的应用、显示被冻结的应用、打开被冻结的应用，立即冻结应用",
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            // Works the same way as the lock-screen switch: only updatePrompt sets the flag, and
            // turning it off shows an alert.
            Switch(isCreateDisableListShortcut.value, {
                if (it) createDisableListShortcut() else MyAndroidDialog(this@Setup).alert("请到桌面手动删除")
            })
        }
    }

    /**
     * Gated on the advanced state in the same way as setFloatPromptAlpha. Inside the load
     * callback, the change flag is raised first and globalMode is written after it. Both happen
     * only when load invokes the callback.
     */
    private fun setGlobalMode(global: Boolean) {
        if (!MyEncryptState.isValidAdvanced().value) {
            needShowWarn.value = true
            return
        }
        MyAndroidDialog(this).load("正在操作全局冻结") {
            setConfigChange()
            globalMode.value = global
        }
    }

    /**
     * Only ever sets the flag to true, and nothing in this class clears it, so repeated calls have
     * no further effect.
     */
    fun setConfigChange() {
        if (!needRootServiceUpdateData.value) needRootServiceUpdateData.value = true
    }

    @Composable
    fun UiSetGlobalMode() {
        TextButton(onClick = {

        }) {
            Image(
                painter = painterResource(R.drawable.local_fire_department_24px), contentDescription = null
            )
            Column(Modifier.weight(1f)) {
                Row {
                    Text("全局冻结", style = MaterialTheme.typography.titleMedium)
                }

                Text("为所有用户应用勾选冻结，不包括系统应用", style = MaterialTheme.typography.bodyMedium)
            }
            Switch(globalMode.value, {
                setGlobalMode(it)
            })
        }
    }

    @Composable
    fun UiSetKeepNotify() {
        TextButton(onClick = {

        }) {
            Image(
                painter = painterResource(R.drawable.notify), contentDescription = null
            )
            Column(Modifier.weight(1f)) {
                Text("保持通知", style = MaterialTheme.typography.titleMedium)
                Text("保持通知显示在状态栏，即便被划掉也能再次显示", style = MaterialTheme.typography.bodyMedium)
            }
            // Writes the state directly, with no gate and no setConfigChange, unlike the prompt
            // and global mode switches.
            Switch(keepNotify.value, {
                keepNotify.value = it
            })
        }
    }

    /**
     * Accepts any text, including an empty value, and stores it as entered. Focus is then cleared
     * through focusManager, which exists only after Ui has composed.
     */
    private fun setEnterPassword() {
        MyAndroidDialog(this).inputText(
            InputType.TYPE_CLASS_TEXT, "请输入进入密码："
        ) {
            enterPassword.value = it
            focusManager.clearFocus()
        }
    }
}
