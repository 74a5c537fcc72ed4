/*
 * Tests the app-list screen Main against the four sample apps that Device.installSamples puts in
 * the package manager. It covers listing, ticking apps into the blacklist or whitelist, paid-only
 * limits, search and filter, freezing, shortcuts, the root prompt, the drawer and web callbacks.
 * Each test first writes preferences through a fresh Data, then calls launch(), which waits until
 * the first sample row is composed. Checks go to text nodes in the UI and to the Data fields the
 * screen writes. tearDown closes every screen and clears the superuser.root property that some
 * tests set, so a later test sees neither.
 */
package org.daltavio.blackhole

import android.content.pm.ShortcutManager
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.lantevia.android.library.needShowWarn
import com.topjohnwu.superuser.Shell
import org.daltavio.blackhole.data.Data
import org.daltavio.blackhole.ui.Main
import org.daltavio.blackhole.ui.Setup
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1500dp")
class MainTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A getter, so each access builds a new Data on the application context.
     */
    private val data get() = Data(Device.context)

    @Before
    fun setUp() {
        Device.installSamples()
        // Resets the shared warning flag, which freeUserIsStoppedPastTheFreeLimit turns on, so no
        // test starts with it set.
        needShowWarn.value = false
    }

    private var scenario: ActivityScenario<Main>? = null

    @After
    fun tearDown() {
        Device.closeAll()
        // rootPromptWithRootRefused sets this property to refuse root. Clearing it keeps that
        // answer from reaching later tests in the same JVM.
        System.clearProperty("superuser.root")
    }

    private fun launch(root: Boolean = true): ActivityScenario<Main> {
        // Stored before launch, so the screen starts with this root flag.
        data.root.value = root
        val scenario = Device.launch(Main::class.java).also { scenario = it }
        // Rows load after launch; waiting up to 20 s for the first sample label means the
        // following queries see the full list.
        compose.waitUntil(20_000) { compose.onAllNodesWithText("聊天").fetchSemanticsNodes().isNotEmpty() }
        return scenario
    }

    /**
     * Returns the sample labels that are shown now, in this fixed order. It checks only presence,
     * not screen order: after searching 购 it gives [购物].
     */
    private fun rowTexts(): List<String> = listOf("聊天", "购物", "视频", "系统相机")
        .filter { compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }

    private fun tick(name: String) {
        // In the unmerged tree the checkbox and the label are separate nodes. Matching a
        // toggleable node with a sibling carrying the label picks the checkbox in that app's row.
        compose.onNode(isToggleable() and hasParentRowWith(name), useUnmergedTree = true).performClick()
        compose.waitForIdle()
    }

    /** Lets the status refresh, which runs once a second, pass at least twice. */
    private fun waitForStatusRefresh() {
        // With one refresh per second, any 2.5 s span contains at least two refreshes.
        val refreshed = System.currentTimeMillis() + 2500
        // waitFor keeps pumping the main looper while it waits, so the work the refresh posts
        // actually runs.
        Device.waitFor { System.currentTimeMillis() > refreshed }
    }

    private fun hasParentRowWith(name: String) =
        androidx.compose.ui.test.hasAnySibling(hasText(name))

    @Test
    fun listsInstalledAppsButNotItself() {
        launch()
        // All four samples are listed, and below, no node carries the app's own label 黑洞.
        assertEquals(listOf("聊天", "购物", "视频", "系统相机"), rowTexts())
        compose.onNodeWithText("4 个应用", substring = true).assertExists()
        assertTrue(compose.onAllNodesWithText("黑洞").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun tickingUserAppStoresItOnTheBlacklistAndAsksToSubmit() {
        launch()
        tick("聊天")
        // Ticking stores the package and flags that the root service needs the new data; that flag
        // is what brings up the modified-config prompt.
        assertEquals(setOf("com.example.chat"), data.blacklist.value)
        assertTrue(data.needRootServiceUpdateData.value)
        compose.onNodeWithText("看起来你已经修改过了配置", substring = true).assertExists()
        // the ticked app now needs a shortcut
        compose.onNodeWithText("点此自动添加 1 个快捷方式", substring = true).assertExists()
    }

    @Test
    fun tickingInGlobalModeReleasesToTheWhitelist() {
        // In global mode a tick releases an app: it goes to the whitelist and leaves needDisable,
        // while unticked apps such as shop stay in needDisable.
        data.globalMode.value = true
        launch()
        tick("聊天")
        assertEquals(setOf("com.example.chat"), data.whitelist.value)
        assertFalse(data.needClear.needDisable.contains("com.example.chat"))
        assertTrue(data.needClear.needDisable.contains("com.example.shop"))
    }

    @Test
    fun tickingSystemAppNeedsPaidUser() {
        launch()
        // Ticking a system app as a free user stores nothing and shows the advanced-unlock
        // message.
        tick("系统相机")
        assertTrue(data.systemBlacklist.value.isEmpty())
        compose.onNodeWithText("需要解锁高级版才能继续操作").assertExists()
    }

    @Test
    fun freeUserIsStoppedPastTheFreeLimit() {
        // With eleven packages already listed, a free user's tick on a twelfth is refused and the
        // shared warning flag turns on.
        data.blacklist.value = (1..11).map { "com.example.app$it" }.toSet()
        launch()
        tick("聊天")
        assertFalse(data.blacklist.value.contains("com.example.chat"))
        assertTrue(needShowWarn.value)
    }

    @Test
    fun searchFiltersByName() {
        launch()
        compose.onNodeWithText("搜索应用名称或包名").performTextInput("购")
        compose.waitForIdle()
        // Only the row whose name contains 购 stays visible.
        assertEquals(listOf("购物"), rowTexts())
    }

    @Test
    fun filterShowsSystemAppsAndUninstalledOnes() {
        // Auto refresh must be on for the once-a-second status refresh to notice the uninstall.
        data.isAutoRefreshAppStatus.value = true
        launch()
        compose.onNodeWithContentDescription("筛选").performClick()
        compose.onNodeWithText("系统应用").performClick()
        compose.waitForIdle()
        // The system filter leaves only the one sample installed with FLAG_SYSTEM.
        assertEquals(listOf("系统相机"), rowTexts())
        // removed for the user, as the row menu's 卸载 does; the status refresh (once a second) sees it
        assertTrue(Shell.cmd("pm uninstall --user 0 com.android.sample.system").exec().isSuccess)
        waitForStatusRefresh()
        compose.onNodeWithContentDescription("筛选").performClick()
        compose.onNodeWithText("已卸载的系统应用").performClick()
        compose.waitForIdle()
        // After the refresh, the uninstalled-system-apps filter still lists the removed camera
        // app.
        assertEquals(listOf("系统相机"), rowTexts())
    }

    @Test
    fun rowMenuFreezesAndUnfreezes() {
        data.isAutoRefreshAppStatus.value = true
        launch()
        // Clicking a row's label opens that row's menu.
        compose.onNodeWithText("视频").performClick()
        compose.onNodeWithText("冻结/解冻").performClick()
        // The freeze goes through the shell, so the test waits until the package manager reports
        // the app disabled.
        Device.waitFor { !Device.isEnabled("com.example.video") }
        // the status refresh (once a second) sees it frozen, so the same item now unfreezes
        waitForStatusRefresh()
        // Once the refresh has seen the app frozen, the same menu item unfreezes it.
        compose.onNodeWithText("视频").performClick()
        compose.onNodeWithText("冻结/解冻").performClick()
        Device.waitFor { Device.isEnabled("com.example.video") }
    }

    @Test
    fun addsTheMissingShortcut() {
        // One listed app without a shortcut makes the banner offer to add 1 shortcut.
        data.blacklist.value = setOf("com.example.chat")
        launch()
        compose.onNodeWithText("点此自动添加 1 个快捷方式", substring = true).performClick()
        compose.waitForIdle()
        val pinned = Device.context.getSystemService(ShortcutManager::class.java).pinnedShortcuts
        // The pinned shortcut's id is the package name, and its intent opens OpenApp.
        assertEquals(listOf("com.example.chat"), pinned.map { it.id })
        assertEquals(
            "org.daltavio.blackhole.ui.hide.OpenApp",
            pinned.single().intent?.component?.className
        )
    }

    @Test
    fun rootPromptWithRootRefused() {
        // Set before launch so the root request is answered no; launch(root = false) also starts
        // with root unset in Data.
        System.setProperty("superuser.root", "false")
        launch(root = false)
        compose.onNodeWithText("黑洞创建的快捷方式、部分高级功能需要 root 权限").performClick()
        Device.waitFor { Device.dialogText().contains("未授予黑洞 root 权限") }
        // A refused request leaves the stored root flag false.
        assertFalse(data.root.value)
    }

    @Test
    fun drawerOpensSettings() {
        launch().onActivity { main ->
            compose.onNodeWithText("设置").performSemanticsAction(SemanticsActions.OnClick)
            assertEquals(Setup::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        }
    }

    @Test
    fun webCallbacksStoreTheLoginAndOpenTheAccountPages() {
        android.provider.Settings.Secure.putString(Device.context.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "a1b2c3")
        launch().onActivity { main ->
            val listener = com.melvovo.android.library.MyAndroidInterfaceTool.getListener()!!
            // Starts from the logged-out user data and overrides only the email, name and token.
            val user = com.lantevia.android.library.MyTransport.Definition.getLogoutAllUserData()
                .copy(email = "web@mail.example", name = "web", token = "t")
            listener.onUserDataReceived(com.melvovo.jvm.lib.MyJvmTransportToClientData(
                user, com.melvovo.jvm.lib.MyJvmTransportToClientData.AppConfig.BlackHoleConfig, "hash"))
            // Receiving user data stores its email as the signed-in address.
            assertEquals("web@mail.example", com.lantevia.android.library.MyEncryptState.email.value)
            listener.onGoLogin()
            val page = shadowOf(main).nextStartedActivity
            assertEquals(com.lantevia.android.library.MyWebView::class.java.name, page.component?.className)
            // onGoLogin opens the web view on a login URL that carries the user data.
            assertTrue(page.getStringExtra("Url")!!.contains("/user/android/login-android?UserData="))
        }
    }
}
