/*
 * Shows a SystemAlert's message in the app theme, with a button that closes the alert.
 */
package org.daltavio.blackhole.dialog

import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.lantevia.android.library.theme.BlackholeTheme

fun setSystemAlertContent(activity: SystemAlert) {
    activity.setContent { BlackholeTheme { Content(activity) } }
}

// Skip the group when nothing changed and the composer allows skipping
@Composable
private fun Content(activity: SystemAlert) {
    Column {
        // The message sits in a button whose tap does nothing.
        TextButton(onClick = {}) {
            Text(activity.message)
        }
        // Closes the alert by finishing its activity.
        TextButton(onClick = { activity.finish() }) {
            Text("关闭")
        }
    }
}
