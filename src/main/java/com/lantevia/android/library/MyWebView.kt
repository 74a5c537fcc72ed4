package com.lantevia.android.library

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.net.toUri

import com.lantevia.android.library.theme.BlackholeTheme
import com.weegic.android.library.R

class MyWebView : ComponentActivity(), OnActionWebView {
    companion object {
        const val IN_ALIPAY_PAGE_WITH_BACK_PROMPT = "解锁高级版解锁全部功能，确定要返回吗？"
        const val WEB_ERROR_PROMPT = "遇到了问题，建议刷新、重新打开、稍后再试、更新后再试"
    }
    /**
     * A non-empty value replaces the page with the prompt. It is set by the error callbacks and
     * cleared on page start, back and reload.
     */
    private val webErrorMessage = mutableStateOf("")
    /**
     * Holds the page progress from 0 to 100. Ui shows the WebView only at 100, so a value of 57
     * shows the loading view with 57%.
     */
    val webviewLoadProcess = mutableIntStateOf(0)
    lateinit var webView: WebView

    /**
     * True from the moment goAndroidAlipay launches the external app until onResume or a failed
     * launch resets it. While true, the WebView is swapped for the loading view.
     */
    val isOpenAlipay = mutableStateOf(false)

    enum class Action {
        NeedQueryUserInfo
    }

    enum class IntentExtra {
        Url
    }
    /**
     * Holds the host of the last finished page. When it ends with alipay.com, for example
     * cashier.alipay.com, Ui shows the bar that calls the external app.
     */
    val latestLoadFinishHost = mutableStateOf("")
    val alipayAndroidPayCode = mutableStateOf("")
    /**
     * Holds the URL of the latest HTTP error. onPageFinished reads it and then clears it.
     */
    var errorUrl = ""
    /**
     * Lists the hosts allowed to load inside the WebView, both for the first URL and for link
     * clicks. The match is exact, so a subdomain that isn't listed is rejected.
     */
    private val appHosts = listOf(
        "app-site.example",
        "dev.app-site.example",
        "excashier.alipay.com",
        "unitradeprod.alipay.com",
        "cashier.alipay.com",
        "192.168.100.100",
    )

    override fun onResume() {
        super.onResume()
        // 从支付宝返回后恢复显示 webview
        if (isOpenAlipay.value) isOpenAlipay.value = false
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        MyTool.checkSignature(applicationContext)

        // If initWebview returns early, progress stays 0, so Ui never composes MyAndroidWebView
        // with an uninitialized webView.
        initWebview()

        enableEdgeToEdge()
        setContent {
            BlackholeTheme {
                Scaffold(modifier = Modifier.fillMaxSize().imePadding()) { innerPadding ->
                    Ui(innerPadding)
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 做优先级处理
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // webView is initialized here without a check, because only its WebViewClient can set
            // alipayAndroidPayCode.
            if (alipayAndroidPayCode.value.isNotEmpty()) {
                // 如果 webview 正在调用支付宝，那么先返回，并消除返回按钮隐藏
                MyDialog(this).alert(IN_ALIPAY_PAGE_WITH_BACK_PROMPT) {
                    alipayAndroidPayCode.value = ""
                    if (webView.canGoBack()) {
                        webView.goBack()
                        clearWebErrorMessage("返回按键但已调用支付宝页面")
                    }
                }
                // Returns true at once, before the user answers, so the activity stays open while
                // the dialog shows.
                return true
            } else if (::webView.isInitialized && webView.canGoBack()) {
                // 按返回
                webView.goBack()
                clearWebErrorMessage("返回按键")
                return true
            }
        }

        // Back with no WebView history falls through to the default handling, which closes the
        // activity.
        return super.onKeyDown(keyCode, event)
    }

    /**
     *  清除 webview 的错误消息
     */
    fun clearWebErrorMessage(address: String) {
        // address only labels the debug log line.
        printWithDebug("清除网页错误信息：" + address)
        webErrorMessage.value = ""
    }

    @Composable
    fun Ui(paddingValues: PaddingValues) {


        Column(Modifier.padding(paddingValues)) {
            Column(Modifier.weight(1F)) {
                // The error prompt takes precedence. Otherwise the page shows only when loading is
                // complete and the external app isn't open.
                if (webErrorMessage.value.isEmpty()) {
                    if (webviewLoadProcess.intValue >= 100 && ! isOpenAlipay.value) {
                        MyAndroidWebView()
                    } else {
                        WebviewLoad()
                    }
                }else {
                    TextButton(onClick = {  }, modifier = Modifier.fillMaxSize(), shape = RectangleShape) {
                        Image(painter = painterResource(R.drawable.warning), contentDescription = null)
                        Text(webErrorMessage.value)
                    }
                }
            }
            if (latestLoadFinishHost.value.endsWith("alipay.com")) {
                TextButton({}) {
                    Text("建议调用安卓支付宝进行支付，支付成功后请等待${MyTransport.Definition.getPayMethodName(MyTransport.PayMethod.STANDARD_PAY_METHOD)}绑定到账号，绑定成功前请勿关闭", Modifier.weight(1F))
                    OutlinedButton({ goAndroidAlipay() }) {
                        Text(text = "调用")
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                TextButton({ closeThis() }, Modifier.fillMaxWidth().weight(1F)) {
                    Image(painter = painterResource(id = R.drawable.close_24px), contentDescription = null)
                    Text(text = "关闭")
                }
                TextButton({ deleteCache() }, Modifier.fillMaxWidth().weight(1F)) {
                    Image(painter = painterResource(id = R.drawable.delete), contentDescription = null)
                    Text(text = "删除缓存")
                }
                TextButton({ reloadWebView() }, Modifier.fillMaxWidth().weight(1F)) {
                    Image(painter = painterResource(id = R.drawable.baseline_refresh_24), contentDescription = null)
                    Text(text = "刷新")
                }
            }
        }
    }

    /**
     * clearCache(true) also removes the disk cache. The page is not reloaded here.
     */
    fun deleteCache() {
        MyDialog(this).alert("删除缓存可以获取最新数据，希望删除吗？") {
            if (::webView.isInitialized) webView.clearCache(true)
        }
    }

    fun closeThis() {
        if (alipayAndroidPayCode.value.isNotEmpty()) {
            // 如果 webview 正在调用支付宝，那么先返回，并消除返回按钮隐藏
            MyDialog(this).alert(IN_ALIPAY_PAGE_WITH_BACK_PROMPT) {
                finish()
            }
        } else {
            finish()
        }
    }

    fun reloadWebView() {
        // Clearing first switches Ui away from the prompt. The reload then fires onPageStarted,
        // which clears it again.
        clearWebErrorMessage("重新加载")
        if (::webView.isInitialized) webView.reload()
    }

    override fun onActionPro() {TODO("Not yet implemented")}

    @Composable
    fun WebviewLoad() {
        TextButton({ }, Modifier.fillMaxSize(), shape = RectangleShape) {
            CircularProgressIndicator()
            // The percentage is hidden at 100, so when the external app is open only the calling
            // text shows.
            if (webviewLoadProcess.intValue < 100) Text("正在加载...${webviewLoadProcess.intValue}%")
            if (isOpenAlipay.value) Text("正在调用支付宝...")
        }
    }

    /**
     * Each guard returns the Unit from alert, so a missing, null or empty URL only shows a dialog.
     */
    fun initWebview() {
        // Every early return leaves webView uninitialized, so back, refresh and clear cache check
        // it first.
        if (! intent.hasExtra(IntentExtra.Url.name)) return MyDialog(this).alert("没有网址")

        val url = intent.getStringExtra(IntentExtra.Url.name)

        // getStringExtra gives null when the extra holds a value that isn't a String.
        if (url == null) return MyDialog(this).alert("网址不能为 null")
        if (url.isEmpty()) return MyDialog(this).alert("网址不能为空")

        // This one instance is handed to AndroidView each time, so history and page state survive
        // when Ui swaps it out for the loading view and back.
        webView = WebView(this)
        webView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
        webView.settings.domStorageEnabled = true
        webView.settings.javaScriptEnabled = true
        // 安卓端接受 js 命令
        webView.addJavascriptInterface(object {
            @JavascriptInterface
            fun close() {
                printWithDebug("JS 请求关闭窗口")
                runOnUiThread {
                    finish()
                }
            }
        }, "android")
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                printWithDebug("页面加载完成：$url")
                // onReceivedHttpError records errorUrl but only shows the error itself for
                // specialHost hosts. This check shows the error once that same URL finishes
                // loading. Each finished load uses errorUrl up, so a later load that succeeds shows
                // the page.
                if (url == errorUrl) {
                    webErrorMessage.value = WEB_ERROR_PROMPT
                    printWithDebug("加载完成时错误，和加载异常地址一致")
                }
                errorUrl = ""

                // A URL with no host, such as about:blank, leaves the previous host in place.
                val uri = url.toUri()
                uri.host?.let {
                    latestLoadFinishHost.value = it
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // A new navigation after an error removes the prompt. errorUrl is not touched
                // here.
                clearWebErrorMessage("页面加载已开始")
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                // A failed subresource, such as an image or a script, leaves the page shown.
                if (!request.isForMainFrame) return
                // 忽略 ORB 拦截导致的错误
                if (error.description != null) {
                    // ORB-blocked subresources are ignored so a blocked side resource doesn't
                    // replace the whole page with the error prompt. Any other page error shows the
                    // prompt.
                    if (error.description == "net::ERR_BLOCKED_BY_ORB") return
                }
                // Only main-frame failures other than ORB blocks reach this line.
                webErrorMessage.value = WEB_ERROR_PROMPT
                printWithDebug("http 错误：${error.errorCode}：${error.description}")
            }

            override fun onReceivedHttpError(
                view: WebView,
                request: WebResourceRequest,
                errorResponse: WebResourceResponse
            ) {
                printWithDebug("http 失败: " + request.url)
                // This runs for every resource, so later errors overwrite earlier ones. For
                // example, when a listed page returns 404, errorUrl holds that page URL, and
                // onPageFinished for the same URL shows the prompt.
                errorUrl = request.url.toString()
                // HTTP errors from these hosts show the prompt at once, even for subresources.
                val specialHost = listOf(
                    "dev.partner-site.example",
                    "partner-site.example",
                    "192.168.100.100",
                )
                if (request.url.host in specialHost) {
                    webErrorMessage.value = WEB_ERROR_PROMPT
                    printWithDebug("发出错误提示")
                }
            }

            /**
             * 想要改动的话，应该在这做，改请求头内容
             */
            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                // This method runs off the main thread. The logging is posted to the main thread
                // and the method returns at once, and super returns null, so the WebView loads the
                // request itself.
                runOnUiThread {
                    try {
                        printWithDebug("拦截到的 webview：${view?.url}: $request")
                        request?.requestHeaders?.put("ss", "ss")
                    }catch (e:Exception) {
                        e.printStackTrace()
                    }
                }

                return super.shouldInterceptRequest(view, request)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                val willViewUrl = request.url.toString()
                if (request.url.host in appHosts) {
                    return false
                } else if (willViewUrl.startsWith("alipays://platformapi/startApp")) {
                    // 阿里支付
                    alipayAndroidPayCode.value = willViewUrl
                    return true
                } else if (willViewUrl.startsWith("lantevia-android://")) {
                    // app 链接
                    actionProtocol(willViewUrl)
                    return true
                } else {
                    MyDialog(this@MyWebView).alert("该链接不支持打开")
                    return true
                }
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            // Each progress step updates the state that Ui reads to choose between the loading
            // view and the page.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                webviewLoadProcess.intValue = newProgress
                printWithDebug("webview 加载进度：$newProgress")
            }

            override fun onJsAlert(
                view: WebView,
                url: String,
                message: String,
                result: JsResult
            ): Boolean {
                printWithDebug("网站 $url 提示 $message")
                val host = url.toUri().host
                // The dialog has no cancel button. Confirming calls result.confirm so the page
                // script continues, and returning true stops the default alert.
                MyDialog(this@MyWebView).alert("$host:\n\n$message", showCancel = false) {
                    result.confirm()
                }
                return true
            }
        }

        // This check runs after the clients are set, so webView is initialized even for a rejected
        // host. Progress stays 0, and the loading view remains.
        if (url.toUri().host !in appHosts) return MyDialog(this).alert("该链接不支持打开")

        loadUrl(url)
    }

    /**
     * 协议处理
     */
    fun actionProtocol(willViewUrl: String) {
        // Only the user-data prefix is handled. Everything after the prefix goes to parseString
        // together with the device id. On a parse failure, return@load ends the load block after
        // the alert, and the activity stays open.
        if (willViewUrl.startsWith("lantevia-android://user-data/")) {
            MyDialog(this).load("正在登录") {
                val singleBase64 = willViewUrl.substringAfter("lantevia-android://user-data/")
                val userData = try {
                    GenMyTransportUserData.parseString(
                        applicationContext,
                        singleBase64,
                        MyTool.getDeviceId(applicationContext)
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    MyDialog(this).alert("连接服务器失败，建议先更新到最新版，然后再重新登录")
                    return@load
                }
                // Runs only after parsing succeeds. It stores the login, updates the state, then
                // closes the activity.
                MyEncryptedData(applicationContext).setLogin(userData)

                MyEncryptState.update(applicationContext)
                finish()
            }
            return
        } else {
            MyDialog(this).alert("未知协议")
            return
        }
    }

    /**
     * 调用安卓支付宝
     */
    fun goAndroidAlipay() {
        try {
            // The flag is set before startActivity, so Ui already shows the calling text. onResume
            // clears it when the user comes back.
            isOpenAlipay.value = true
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = alipayAndroidPayCode.value.toUri()
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            isOpenAlipay.value = false  // 错误的值由这里设定
            MyDialog(this).alert("调用支付宝失败，建议刷新重试")
        }
    }

    fun loadUrl(url: String) {
        // Requires webView to be initialized. The only caller reaches this line after the host
        // check in initWebview.
        webView.loadUrl(url)
    }

    @Composable
    fun MyAndroidWebView() {
        // The factory returns the existing instance instead of building a new WebView.
        AndroidView(factory = { webView })
    }
}
