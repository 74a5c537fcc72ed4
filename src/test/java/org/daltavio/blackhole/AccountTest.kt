/*
 * Robolectric tests for sign-in through the in-app web view, the user info screen and the
 * paid-feature warning. Before each test, AccountTest sets a fixed ANDROID_ID and refreshes
 * MyEncryptState. It then opens pages through Device, calls the web view's clients directly
 * through Robolectric shadows, and closes every screen afterwards. PaidGateTest sets the paid
 * flags in MyEncryptState and checks what UiWarn shows. Both use Device.waitFor wherever the state
 * changes on another thread.
 */
package org.daltavio.blackhole

import account.SignInServer
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.KeyEvent
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebViewClient
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.lantevia.android.library.MyEncryptState
import com.lantevia.android.library.MyEncryptedData
import com.lantevia.android.library.MyTransportSend
import com.lantevia.android.library.MyWebView
import com.lantevia.android.library.needShowWarn
import com.melvovo.android.library.UiWarn
import com.melvovo.android.library.ui.MyAndroidUserInfo
import com.melvovo.jvm.lib.MyJvmTool
import org.daltavio.blackhole.tool.Tool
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

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun closeScreens() = Device.closeAll()

    @Before
    fun setUp() {
        // The id is written before MyEncryptState.update, so the update sees this value.
        Settings.Secure.putString(Device.context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        MyEncryptState.update(Device.context)
        // Each test starts with the warning flag off.
        needShowWarn.value = false
    }

    private fun webView(url: String): MyWebView =
        Device.start(MyWebView::class.java, Intent(Device.context, MyWebView::class.java).putExtra("Url", url))

    /**
     * A minimal WebResourceRequest: GET, with a gesture, not a redirect and with no headers.
     * mainFrame lets a test mark a sub-resource request.
     */
    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = mutableMapOf<String, String>()
    }

    /**
     * Calls the client's shouldOverrideUrlLoading the way the WebView would on navigation; true
     * means the page handled the URL itself.
     */
    private fun open(webView: MyWebView, url: String): Boolean =
        shadowOf(webView.webView).webViewClient.shouldOverrideUrlLoading(webView.webView, request(url))

    @Test
    fun loginRedirectStoresTheUserThenLogoutClearsIt() {
        val page = webView("https://${MyTransportSend.RELEASE_HOST}:8443/web/user/android/login-android")
        // The redirect from SignInServer is handed to the login page as a navigation, and the page
        // must intercept it.
        assertTrue(open(page, SignInServer.loginRedirect(Device.context, "user@mail.example", "secret")!!))
        // The state is updated first and the page finished after, on the load thread.
        Device.waitFor { page.isFinishing }
        assertEquals("user@mail.example", MyEncryptState.email.value)
        assertEquals("user", MyEncryptState.name.value)
        // A plain login has no advanced status; paidLoginIsValidForADay covers the paid = true
        // case.
        assertFalse(MyEncryptState.isAdvanced.value)

        val info = Device.launch(MyAndroidUserInfo::class.java, Intent(Device.context, MyAndroidUserInfo::class.java)
            .putExtra("AppConfig", MyJvmTool.encodeJsonToString(Tool.getAppConfig(Device.context))))
        // Logging out asks for confirmation, and answerDialog accepts it. After that, both the
        // live state and the stored user data have empty emails.
        compose.onNodeWithText("退出登录").performClick()
        Device.waitFor { Device.dialogText().contains("需要退出登录吗") }
        Device.answerDialog()
        assertEquals("", MyEncryptState.email.value)
        assertEquals("", MyEncryptedData(Device.context).userData.email)
        info.close()
    }

    @Test
    fun accountButtonsOpenTheirPagesWithTheUserData() {
        Device.launch(MyAndroidUserInfo::class.java, Intent(Device.context, MyAndroidUserInfo::class.java)
            .putExtra("AppConfig", MyJvmTool.encodeJsonToString(Tool.getAppConfig(Device.context)))).onActivity { info ->
            compose.onNodeWithText("注册").performClick()
            // nextStartedActivity removes the started intent, so the later check sees the one
            // started by the second button.
            val url = Uri.parse(shadowOf(info).nextStartedActivity.getStringExtra("Url"))
            assertEquals(MyTransportSend.RELEASE_HOST, url.host)
            assertEquals("/web/user/android/register-android", url.path)
            // The register URL must carry a non-empty UserData query parameter.
            assertTrue(url.getQueryParameter("UserData")!!.isNotEmpty())
            compose.onNodeWithText("了解项目").performClick()
            assertEquals("/web/BlackHole/pay-know", Uri.parse(shadowOf(info).nextStartedActivity.getStringExtra("Url")).path)
        }
    }

    @Test
    fun webViewRefusesOtherHostsAndUnknownProtocols() {
        // A start URL on another host is refused with a dialog as soon as the page opens.
        webView("https://elsewhere.example/")
        Device.waitFor { Device.dialogText().contains("该链接不支持打开") }
        val page = webView("https://${MyTransportSend.RELEASE_HOST}:8443/web/about")
        // On an allowed page, an unknown custom scheme and a foreign host each raise their own
        // dialog.
        open(page, "lantevia-android://other/")
        Device.waitFor { Device.dialogText().contains("未知协议") }
        open(page, "https://elsewhere.example/")
        Device.waitFor { Device.dialogText().contains("该链接不支持打开") }
        // A link on the release host is not overridden, so the WebView loads it itself.
        assertFalse(open(page, "https://${MyTransportSend.RELEASE_HOST}/next"))
    }

    @Test
    fun webViewShowsTheErrorOnlyForItsPageAndShowsTheNextPage() {
        // With the clock on manual, each advanceTimeByFrame decides when the screen recomposes, so
        // each assertion sees one known frame.
        compose.mainClock.autoAdvance = false
        val url = "https://${MyTransportSend.RELEASE_HOST}/web/about"
        val view = webView(url).webView
        val client = shadowOf(view).webViewClient
        shadowOf(view).webChromeClient.onProgressChanged(view, 100)
        compose.mainClock.advanceTimeByFrame()
        // An error on a sub-resource (mainFrame false) must not show the error prompt.
        client.onReceivedError(view, request("$url/logo.png", mainFrame = false), object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        })
        compose.mainClock.advanceTimeByFrame()
        compose.onNodeWithText(MyWebView.WEB_ERROR_PROMPT).assertDoesNotExist()
        // An HTTP 500 on the main page does show the prompt once the page finishes.
        client.onReceivedHttpError(view, request(url), WebResourceResponse("text/html", "utf-8", 500, "Error", null, null))
        client.onPageFinished(view, url)
        compose.mainClock.advanceTimeByFrame()
        compose.onNodeWithText(MyWebView.WEB_ERROR_PROMPT).assertExists()
        // the reload succeeds
        client.onPageStarted(view, url, null)
        client.onPageFinished(view, url)
        compose.mainClock.advanceTimeByFrame()
        compose.onNodeWithText(MyWebView.WEB_ERROR_PROMPT).assertDoesNotExist()
    }

    @Test
    fun webViewWithoutAddressStillRefreshesAndGoesBack() {
        compose.mainClock.autoAdvance = false
        // Started without the Url extra: the page reports the missing address, yet its refresh
        // button and back key still work.
        val page = Device.start(MyWebView::class.java)
        Device.waitFor { Device.dialogText().contains("没有网址") }
        compose.onNodeWithText("刷新").performClick()
        // onKeyDown returns true, meaning the page consumed the back key.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
    }
}

@RunWith(RobolectricTestRunner::class)
class PaidGateTest {
    @get:Rule
    val compose = createComposeRule()

    @After
    fun closeScreens() = Device.closeAll()

    /**
     * Sets both paid flags, then raises the warning so UiWarn renders for that combination.
     */
    private fun warn(advanced: Boolean, valid: Boolean) {
        MyEncryptState.isAdvanced.value = advanced
        MyEncryptState.isValidAdvanced.value = valid
        needShowWarn.value = true
    }

    @Test
    fun warningFitsTheUser() {
        compose.setContent { UiWarn() }
        warn(advanced = false, valid = false)
        // Not advanced: the warning asks the user to unlock the advanced tier.
        compose.onNodeWithText("需要解锁高级版才能继续操作").assertExists()
        warn(advanced = true, valid = false)
        // Advanced but not valid: an error message with a close button, and closing clears
        // needShowWarn.
        compose.onNodeWithText("高级版出现了异常").assertExists()
        compose.onNodeWithText("关闭").performClick()
        assertFalse(needShowWarn.value)
        warn(advanced = true, valid = true)
        // Advanced and valid: no close button is shown.
        compose.onNodeWithText("关闭").assertDoesNotExist()
    }

    @Test
    fun paidLoginIsValidForADay() {
        Settings.Secure.putString(Device.context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        val page = Device.start(MyWebView::class.java, Intent(Device.context, MyWebView::class.java)
            .putExtra("Url", "https://${MyTransportSend.RELEASE_HOST}/"))
        // actionProtocol takes the redirect directly rather than through the web client; with paid
        // = true the login must leave isValidAdvanced true.
        page.actionProtocol(SignInServer.loginRedirect(Device.context, "vip@mail.example", "secret", paid = true)!!)
        Device.waitFor { MyEncryptState.email.value == "vip@mail.example" }
        assertTrue(MyEncryptState.isValidAdvanced.value)
    }
}
