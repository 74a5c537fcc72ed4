/*
 * Builds the About screen: the version, links to the website and to mail, the library's privacy,
 * agreement and about pages, and a closing line.
 */
package org.daltavio.blackhole.ui

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.lantevia.android.library.MyConfig
import com.lantevia.android.library.theme.BlackholeTheme
import com.melvovo.android.library.MyAndroidTool
import com.melvovo.android.library.MyAndroidTransportSend

fun setAboutContent(activity: About) {
    // Scaffold supplies the padding that keeps the content clear of its bars, and that padding is
    // passed on to the column.
    activity.setContent { BlackholeTheme { Scaffold { AboutContent(activity, it) } } }
}

/**
 * A column with a header, five link rows and a footer.
 */
// 参数未变化时跳过重组
// Lets the runtime rerun this method with the same padding when its state changes.
@Composable
private fun AboutContent(activity: About, paddingValues: PaddingValues) {
    // The scroll comes before the padding, so the padding sits inside the scrolled content and
    // moves with it.
    Column(Modifier.verticalScroll(rememberScrollState()).padding(paddingValues)) {
        // Shows the installed version name; tapping it does nothing.
        TextButton(onClick = {}) {
            Text("黑洞 V${MyAndroidTool.getAndroidVersionInfo(activity).versionName}")
        }
        TextButton(onClick = { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(MyConfig.webSite))) }) {
            Text("官方网站")
        }
        // SENDTO with a mailto address offers only mail apps, with the developer's address filled
        // in.
        TextButton(onClick = {
            activity.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:${MyConfig.developerEmail}")))
        }) {
            Text("联系作者：${MyConfig.developerEmail}")
        }
        // These three pages open through MyAndroidTransportSend.
        TextButton(onClick = { MyAndroidTransportSend.goPrivacyPolicy(activity) }) {
            Text("隐私政策")
        }
        TextButton(onClick = { MyAndroidTransportSend.goUserAgreement(activity) }) {
            Text("用户协议")
        }
        TextButton(onClick = { MyAndroidTransportSend.goAbout(activity) }) {
            Text("关于黑洞")
        }
        // The closing line; tapping it does nothing.
        TextButton(onClick = {}) {
            Text("感谢使用黑洞")
        }
    }
}
