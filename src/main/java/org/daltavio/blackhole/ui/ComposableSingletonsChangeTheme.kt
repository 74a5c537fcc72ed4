package org.daltavio.blackhole.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

import com.melvovo.jvm.lib.MyJvmTransportPayMethod

import org.daltavio.blackhole.R

/**
 * Shared row contents for the theme screen. Each is a single composable value, so every row that
 * uses one draws the same icon and text.
 */
object `ComposableSingletons$ChangeThemeKt` {
    internal val `lambda$2048481028`: @Composable RowScope.() -> Unit = {
        Image(
            painter = painterResource(R.drawable.styler_24px),
            contentDescription = null,
        )
        Text(
            text = "改变主题会把黑洞的图标、名称替换成对应选项，快捷方式启动被冻结应用的首画面也会同步更改",
            modifier = Modifier.weight(1f),
        )
    }
    /**
     * The paid tier's name comes from MyJvmTransportPayMethod.Advanced.alias, so renaming that
     * tier changes this notice too.
     */
    internal val `lambda$517152969`: @Composable RowScope.() -> Unit = {
        Image(
            painter = painterResource(R.drawable.warning_24px),
            contentDescription = null,
        )
        Text(
            text = "免费版主题使用有限，" + MyJvmTransportPayMethod.Advanced.alias + "可使用所有主题",
            modifier = Modifier.weight(1f),
        )
    }
    /**
     * Shown when a theme is locked. Weight 1f lets the text take the space left after the icon and
     * wrap, rather than pushing the icon out.
     */
    internal val `lambda$2117902208`: @Composable RowScope.() -> Unit = {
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
