/*
 * Drives the About, Login, ResetPassword and ShowLog screens under Robolectric through the Compose
 * test rule. Each test starts its screen with Device.launch and then reads the result from one of
 * three places: the intents the screen started, the text of the latest dialog, or state the screen
 * stored. The empty rule attaches to whatever activity Device.launch starts, so a screen must be
 * launched before any node query. closeScreens destroys every opened screen after each test, so
 * none stays composed into the next one.
 */
package org.daltavio.blackhole

import account.SignInServer
import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.lantevia.android.library.MyEncryptState
import com.lantevia.android.library.MyWebView
import logging.Logger
import org.daltavio.blackhole.ui.About
import org.daltavio.blackhole.ui.Login
import org.daltavio.blackhole.ui.ResetPassword
import org.daltavio.blackhole.ui.ShowLog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class JavaScreensTest {
    /**
     * createEmptyComposeRule sets no content of its own; it finds the Compose hierarchy of the
     * activity the test launches.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun closeScreens() = Device.closeAll()

    @Before
    fun setUp() {
        // A fixed ANDROID_ID keeps anything derived from it the same on every run; the reset test
        // reads the device id after this line.
        Settings.Secure.putString(Device.context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
    }

    private fun type(label: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)

    @Test
    fun aboutLinksOpenTheirTargets() {
        // onActivity runs the block on the main thread with the resumed activity, so
        // nextStartedActivity sees the intents the clicks just fired, in order.
        Device.launch(About::class.java).onActivity { about ->
            compose.onNodeWithText("官方网站").performClick()
            assertEquals("https://app.example", shadowOf(about).nextStartedActivity.dataString)
            compose.onNodeWithText("隐私政策").performClick()
            // nextStartedActivity removes each intent as it is read, so this is the privacy-policy
            // intent, not the website one.
            val page = shadowOf(about).nextStartedActivity
            assertEquals(MyWebView::class.java.name, page.component?.className)
            assertTrue(page.getStringExtra("Url")!!.endsWith("/BlackHole/privacy-policy"))
        }
    }

    @Test
    fun loginChecksTheEmailThenSignsIn() {
        Device.launch(Login::class.java).use { scenario ->
            type("电子邮箱", "nobody")
            compose.onNodeWithText("登录").performClick()
            // An address without @ must be refused with a dialog; waitFor pumps the main looper
            // until the dialog text appears, or fails after 10 s.
            Device.waitFor { Device.dialogText().contains("请输入正确的电子邮箱") }
            type("电子邮箱", "@mail.example")
            type("密码", "secret")
            compose.onNodeWithText("登录").performClick()
            var finishing = false
            // onActivity returns the scenario, not a value, so the flag is captured in a var and
            // read after the call; a finishing Login means sign-in went through.
            Device.waitFor { scenario.onActivity { finishing = it.isFinishing }; finishing }
            assertEquals("nobody@mail.example", MyEncryptState.email.value)
        }
    }

    @Test
    fun resetPasswordChecksTheFormAndSetsTheNewPassword() {
        // loginRedirect must return a URL for this email and the old password, or !! fails. The
        // user data after the prefix is parsed with this device's id and stored as the login the
        // reset screen works on.
        val redirect = SignInServer.loginRedirect(Device.context, "reset@mail.example", "old")!!
        com.lantevia.android.library.MyEncryptedData(Device.context).setLogin(
            com.lantevia.android.library.GenMyTransportUserData.parseString(Device.context,
                redirect.substringAfter("lantevia-android://user-data/"), com.lantevia.android.library.MyTool.getDeviceId(Device.context)))
        Device.launch(ResetPassword::class.java).use {
            type("新密码", "new")
            type("确认新密码", "other")
            compose.onNodeWithText("重置密码").performClick()
            Device.waitFor { Device.dialogText().contains("两次输入的密码不一致") }
            type("验证码", "not-a-code")
            // The confirm field still holds other; clearing it first stops the next input from
            // making othernew.
            compose.onNode(hasSetTextAction() and hasText("确认新密码")).performTextClearance()
            type("确认新密码", "new")
            compose.onNodeWithText("重置密码").performClick()
            Device.waitFor { Device.dialogText().contains("验证码不正确") }
            compose.onNode(hasSetTextAction() and hasText("验证码")).performTextClearance()
            // Any random UUID is taken as a valid code here, while not-a-code was refused.
            type("验证码", UUID.randomUUID().toString())
            compose.onNodeWithText("重置密码").performClick()
            Device.waitFor { Device.dialogText().contains("密码已重置") }
        }
        // After the screen closes, signing in with the new password must give a redirect, which
        // shows the reset was stored.
        assertNotNull(SignInServer.loginRedirect(Device.context, "reset@mail.example", "new"))
    }

    @Test
    fun logShowsTheNewestEntriesUpToTheLimit() {
        (1..7).forEach { Logger.log("日志 $it") }
        Device.launch(ShowLog::class.java).use {
            // The log list fills after launch, so the test waits for the newest entry before
            // checking.
            Device.waitFor { compose.onAllNodesWithText("日志 7").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("显示最近 5 条日志（点此修改）").assertExists()
            // Seven entries with the default limit of 5 leave entries 3 to 7, so entry 2 is cut
            // off.
            assertTrue(compose.onAllNodesWithText("日志 2").fetchSemanticsNodes().isEmpty())
            compose.onNodeWithText("显示最近 5 条日志（点此修改）").performClick()
            Device.waitFor { Device.dialogText().contains("请输入显示的日志条数") }
            // Types 2 into the dialog's text field and presses OK.
            Device.answerDialog("2")
            Device.waitFor { compose.onAllNodesWithText("显示最近 2 条日志（点此修改）").fetchSemanticsNodes().isNotEmpty() }
            // With a limit of 2 only entries 6 and 7 remain, so entry 5 is gone and entry 6 is
            // still there.
            assertTrue(compose.onAllNodesWithText("日志 5").fetchSemanticsNodes().isEmpty())
            compose.onNodeWithText("日志 6").assertExists()
        }
    }
}
