/*
 * Exercises the app's other screens under Robolectric: first use and the password in front of
 * Main, the Setup options, theme switching, hidden entry points such as OpenApp, LockScreen and
 * the freeze-all screens, the device-admin pages and the freeze list. Screens whose methods a test
 * calls directly are started with Device.start; Compose screens are queried after Device.launch.
 * Each test writes stored state through Data before a screen starts and reads it back afterwards.
 * setUp and tearDown reset the advanced-unlock flag, the warning flag and the superuser.root
 * property, because these outlive any one activity.
 */
package org.daltavio.blackhole

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ShortcutManager
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.lantevia.android.library.MyEncryptState
import org.daltavio.blackhole.admin.MyDeviceAdminReceiver
import org.daltavio.blackhole.config.Config
import org.daltavio.blackhole.data.Data
import org.daltavio.blackhole.ui.ChangeTheme
import org.daltavio.blackhole.ui.DisableList
import org.daltavio.blackhole.ui.EnterPassword
import org.daltavio.blackhole.ui.Main
import org.daltavio.blackhole.ui.Prepare
import org.daltavio.blackhole.ui.Setup
import org.daltavio.blackhole.ui.hide.DisableAll
import org.daltavio.blackhole.ui.hide.LockScreen
import org.daltavio.blackhole.ui.hide.OpenApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config as RobolectricConfig
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@RobolectricConfig(qualifiers = "w411dp-h1500dp")
class ScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val data get() = Data(Device.context)
    private val packageManager get() = Device.context.packageManager
    /**
     * Shadow of the application: activities started from the application context, and receivers
     * registered on it, are read from here rather than from an activity.
     */
    private val application get() = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())

    @Before
    fun setUp() {
        Device.installSamples()
        // A test that unlocks advanced starts and ends with it locked, so paid-only checks
        // elsewhere see a free user.
        MyEncryptState.isValidAdvanced.value = false
        com.lantevia.android.library.needShowWarn.value = false
    }

    @After
    fun tearDown() {
        Device.closeAll()
        System.clearProperty("superuser.root")
        MyEncryptState.isValidAdvanced.value = false
    }

    @Test
    fun firstUseRefuseCloses() {
        Device.launch(Prepare::class.java).onActivity { prepare ->
            compose.onNodeWithText("拒绝").performClick()
            // Refusing finishes the screen and keeps firstUse true, so the welcome shows again
            // next time.
            assertTrue(prepare.isFinishing)
            assertTrue(data.firstUse.value)
        }
    }

    @Test
    fun returningUserGoesToMainOrToThePassword() {
        // With firstUse false and no password stored, Prepare forwards straight to Main. Once a
        // password is stored, it forwards to EnterPassword instead.
        data.firstUse.value = false
        // start drives the activity to resumed before returning, so the forwarding intent is
        // already recorded.
        val toMain = Device.start(Prepare::class.java)
        assertEquals(Main::class.java.name, shadowOf(toMain).nextStartedActivity.component?.className)
        data.enterPassword.value = "1234"
        val toPassword = Device.start(Prepare::class.java)
        assertEquals(EnterPassword::class.java.name, shadowOf(toPassword).nextStartedActivity.component?.className)
    }

    @Test
    fun passwordOpensMainOnlyWhenRight() {
        data.enterPassword.value = "1234"
        Device.launch(EnterPassword::class.java).onActivity { screen ->
            compose.onNodeWithText("请输入密码").assertExists()
            compose.onNode(hasSetTextAction()).performTextInput("12")
            compose.waitForIdle()
            // Two of the four digits must not open Main or close the screen.
            assertFalse(screen.isFinishing)
            // The input appends, making 1234, which matches the stored password.
            compose.onNode(hasSetTextAction()).performTextInput("34")
            compose.waitForIdle()
            assertEquals(Main::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
            assertTrue(screen.isFinishing)
        }
    }

    @Test
    fun toastAndFloatPromptsExcludeEachOther() {
        data.root.value = true
        val setup = Device.start(Setup::class.java)
        // The toast prompt starts on here, so turning on the float prompt is refused with a dialog
        // and its flag stays off.
        setup.setWorkFloatPrompt(true)
        Device.waitFor { Device.dialogText().contains("请关闭【弹窗】后再试") }
        assertFalse(data.workFloatPrompt.value)
        setup.setWorkToastPrompt(false)
        ShadowSettings.setCanDrawOverlays(true)
        // The second try has the toast prompt off and overlays allowed, so it is kept and marked
        // for the root service.
        setup.setWorkFloatPrompt(true)
        assertTrue(data.workFloatPrompt.value)
        assertTrue(data.needRootServiceUpdateData.value)
    }

    @Test
    fun floatAlphaTakesOnlyZeroPointOneToOne() {
        MyEncryptState.isValidAdvanced.value = true
        ShadowSettings.setCanDrawOverlays(true)
        data.root.value = true
        data.workFloatPrompt.value = true
        val setup = Device.start(Setup::class.java)
        setup.setFloatPromptAlpha()
        Device.waitFor { Device.dialogText().contains("请输入[0.1-1.0]") }
        // 1.5 is outside [0.1, 1.0], so an error dialog follows and the stored alpha keeps its
        // value of 1.
        Device.answerDialog("1.5")
        Device.waitFor { Device.dialogText().contains("请输入正确的值") }
        assertEquals(1f, data.floatPromptAlpha.value)
        setup.setFloatPromptAlpha()
        Device.waitFor { Device.dialogText().contains("请输入[0.1-1.0]") }
        // 0.5 is in range and stored as is; answerDialog idles the looper, so the write is visible
        // at once.
        Device.answerDialog("0.5")
        assertEquals(0.5f, data.floatPromptAlpha.value)
    }

    @Test
    fun freeUserCannotTurnOnGlobalMode() {
        data.root.value = true
        Device.launch(Setup::class.java).use {
            // A free user's toggle leaves global mode off and shows the advanced-unlock message.
            compose.onNode(isToggleable() and hasAnySibling(hasText("全局冻结")), useUnmergedTree = true).performClick()
            compose.waitForIdle()
            assertFalse(data.globalMode.value)
            compose.onNodeWithText("需要解锁高级版才能继续操作").assertExists()
        }
    }

    @Test
    fun setupAddsTheFreezeListShortcut() {
        data.root.value = true
        Device.launch(Setup::class.java).use {
            compose.onNode(isToggleable() and hasAnySibling(hasText("添加【冻结列表】快捷方式")), useUnmergedTree = true).performClick()
            compose.waitForIdle()
            // The toggle pins exactly one shortcut, with the id from Config, and its intent opens
            // DisableList.
            val pinned = Device.context.getSystemService(ShortcutManager::class.java).pinnedShortcuts.single()
            assertEquals(Config.getDisableListShortcutId(Device.context), pinned.id)
            assertEquals(DisableList::class.java.name, pinned.intent?.component?.className)
        }
        // After the screen closes, no receiver for AddShortcutFinish is still registered on the
        // application.
        assertTrue(application.registeredReceivers.none { it.intentFilter.hasAction("AddShortcutFinish") })
    }

    @Test
    fun themeSwitchSwapsTheLauncherAndShortcutAliases() {
        MyEncryptState.isValidAdvanced.value = true
        Device.launch(ChangeTheme::class.java).use {
            compose.onNodeWithText("黑洞·雪").performClick()
            // Picking a theme asks for confirmation. Pressing OK enables the Snow aliases of
            // Prepare and OpenApp and disables the default ones.
            Device.waitFor { Device.dialogText().contains("改变主题") }
            Device.answerDialog()
            fun state(name: String) = packageManager.getComponentEnabledSetting(ComponentName(Device.context, name))
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("org.daltavio.blackhole.ui.Prepare.Snow"))
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("org.daltavio.blackhole.ui.Prepare"))
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("org.daltavio.blackhole.ui.hide.OpenApp.Snow"))
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("org.daltavio.blackhole.ui.hide.OpenApp"))
            // and back, from the theme now current
            // the dialog's button wrote the screen's state outside composition; after an earlier
            // test in this process the host's scheduled apply of such writes can be gone, so apply it
            Snapshot.sendApplyNotifications()
            // Switching back to the free theme needs its own confirmation, after which Prepare is
            // enabled again and its Snow alias disabled.
            compose.onNodeWithText("黑洞（免费使用）").performClick()
            Device.answerDialog()
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("org.daltavio.blackhole.ui.Prepare"))
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("org.daltavio.blackhole.ui.Prepare.Snow"))
        }
    }

    @Test
    fun openAppUnfreezesAndStartsTheApp() {
        data.root.value = true
        org.daltavio.blackhole.command.CommandTool.disable("com.example.chat")
        // OpenApp takes the package from the PackageName extra. It must enable the disabled app
        // and start it, which shows as the next activity started from the application context.
        Device.start(OpenApp::class.java, Intent().putExtra("PackageName", "com.example.chat"))
        assertTrue(Device.isEnabled("com.example.chat"))
        assertEquals("com.example.chat", application.nextStartedActivity.component?.packageName)
    }

    @Test
    fun lockScreenNeedsRoot() {
        val refused = Device.start(LockScreen::class.java)
        Device.waitFor { Device.dialogText().contains("请授予 root 权限后再试") }
        // Without root the screen shows a dialog and stays open; with root stored it finishes on
        // its own.
        assertFalse(refused.isFinishing)
        data.root.value = true
        val locked = Device.start(LockScreen::class.java)
        Device.waitFor { locked.isFinishing }
    }

    @Test
    fun disableAllHidesTheTickedAppsOnlyAsDeviceOwner() {
        data.blacklist.value = setOf("com.example.chat")
        Device.start(DisableAll::class.java)
        // One ticked app, but no device owner yet, so DisableAll only shows a toast that admin is
        // not granted.
        assertEquals("没有授予 admin 权限", ShadowToast.getTextOfLatestToast())
        val policy = Device.context.getSystemService(DevicePolicyManager::class.java)
        // Makes the app's admin receiver the device owner, which lets DisableAll hide packages.
        shadowOf(policy).setDeviceOwner(ComponentName(Device.context, MyDeviceAdminReceiver::class.java))
        Device.start(DisableAll::class.java)
        assertEquals("已尝试冻结 1 个应用", ShadowToast.getTextOfLatestToast())
        assertTrue(MyDeviceAdminReceiver.isDisable(Device.context, "com.example.chat"))
        // the other freeze-all screen does the same, and skips a ticked app no longer installed
        data.blacklist.value = setOf("com.example.gone", "com.example.shop")
        // A different class, ui.DisableAll, with the same simple name as the one started above.
        Device.start(org.daltavio.blackhole.ui.DisableAll::class.java)
        // Of the two ticked packages only com.example.shop is installed, so the count is 1.
        assertEquals("已尝试冻结 1 个应用", ShadowToast.getTextOfLatestToast())
        assertTrue(MyDeviceAdminReceiver.isDisable(Device.context, "com.example.shop"))
    }

    @Test
    fun adminTestScreenHidesAndShowsItsApp() {
        // The admin test screen acts on this package, so the test installs it first.
        Device.install("net.yinian.go", "测试")
        val policy = Device.context.getSystemService(DevicePolicyManager::class.java)
        shadowOf(policy).setDeviceOwner(ComponentName(Device.context, MyDeviceAdminReceiver::class.java))
        Device.launch(org.daltavio.blackhole.ui.test.TestDeviceAdmin::class.java).use {
            compose.onNodeWithText("禁用").performClick()
            Device.waitFor { Device.dialogText().contains("禁用：true") }
            assertTrue(MyDeviceAdminReceiver.isDisable(Device.context, "net.yinian.go"))
            // Dismisses the disable result before pressing enable, so the next dialog read is the
            // enable result.
            Device.answerDialog()
            compose.onNodeWithText("启用").performClick()
            Device.waitFor { Device.dialogText().contains("启用：true") }
            assertFalse(MyDeviceAdminReceiver.isDisable(Device.context, "net.yinian.go"))
        }
    }

    @Test
    fun testScreenShowsTheVerifiedBootState() {
        Device.start(org.daltavio.blackhole.ui.test.Test::class.java)
        // Device.start returns after resume, so the result dialog is already shown, and its text
        // is expected to start with green.
        assertTrue(Device.dialogText().startsWith("结果：green"))
    }

    @Test
    fun freezeListShowsTickedAndFrozenAppsAndOpensThem() {
        data.root.value = true
        data.blacklist.value = setOf("com.example.chat")
        // One ticked app, plus one disabled but not ticked, which the frozen tab lists.
        org.daltavio.blackhole.command.CommandTool.disable("com.example.video")
        Device.launch(DisableList::class.java).use {
            compose.onNodeWithText("聊天").assertExists()
            compose.onNodeWithText("被冻结的").performClick()
            compose.onNodeWithText("视频").performClick()
            // Clicking a frozen app enables it and starts it from the application context.
            assertTrue(Device.isEnabled("com.example.video"))
            assertEquals("com.example.video", application.nextStartedActivity.component?.packageName)
        }
    }

    @Test
    fun startAdminCopiesTheDeviceOwnerCommand() {
        Device.launch(org.daltavio.blackhole.ui.StartAdmin::class.java).use {
            // The command is built from the receiver's qualified name; clicking its text must put
            // exactly that string on the clipboard.
            val command = "adb shell dpm set-device-owner org.daltavio.blackhole/" + MyDeviceAdminReceiver::class.qualifiedName
            compose.onNodeWithText(command).performClick()
            val clipboard = Device.context.getSystemService(android.content.ClipboardManager::class.java)
            assertEquals(command, clipboard.primaryClip?.getItemAt(0)?.text)
        }
    }
}
