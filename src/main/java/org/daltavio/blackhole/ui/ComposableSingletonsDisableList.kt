package org.daltavio.blackhole.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import org.daltavio.blackhole.R

object `ComposableSingletons$DisableListKt` {
    /**
     * Row shown when the list is empty. It must be used inside a RowScope, such as a button or row
     * body.
     */
    internal val `lambda$_1138384147`: @Composable RowScope.() -> Unit = {
        Text("空空如也，请选择列表打开应用")

    }
    /**
     * These icons are built without a RowScope, so they can go into navigation or action slots. A
     * null description leaves them unlabeled for accessibility.
     */
    internal val `lambda$876530637`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.baseline_keyboard_backspace_24),
            contentDescription = null,
        )
    }
    internal val `lambda$1863786399`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.close_24px),
            contentDescription = null,
        )
    }
    internal val `lambda$961694891`: @Composable RowScope.() -> Unit = {
        Image(painter = painterResource(R.drawable.baseline_refresh_24), contentDescription = null,)
        Text("刷新")
    }
}
