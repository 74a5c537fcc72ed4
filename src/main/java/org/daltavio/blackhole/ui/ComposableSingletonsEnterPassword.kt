package org.daltavio.blackhole.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import com.melvovo.android.lib.R

/**
 * R here is the library's resource class, so key_24px resolves there. The back and close icons use
 * the fully qualified app R instead.
 */
object `ComposableSingletons$EnterPasswordKt` {
    internal val `lambda$_16841119`: @Composable RowScope.() -> Unit = {
        Image(painter = painterResource(R.drawable.key_24px), contentDescription = null,)
        Text(text = "请输入密码")

    }
    /**
     * Image is used here, while the disable list uses Icon, so this one gets no content-colour
     * tint.
     */
    internal val `lambda$1726988738`: @Composable () -> Unit = {
        Image(
            painter = painterResource(org.daltavio.blackhole.R.drawable.baseline_keyboard_backspace_24),
            contentDescription = null,
        )
    }
    internal val `lambda$_2031903829`: @Composable () -> Unit = {
        Image(
            painter = painterResource(org.daltavio.blackhole.R.drawable.close_24px),
            contentDescription = null,
        )
    }
}
