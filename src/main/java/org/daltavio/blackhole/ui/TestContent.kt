package org.daltavio.blackhole.ui

import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.lantevia.android.library.theme.BlackholeTheme

fun setTestContent(activity: Test) {
    activity.setContent { BlackholeTheme { Scaffold { Content(activity, it) } } }
}

/**
 * A column of rows: what the timer is for, its readings, and the buttons that start and clear it.
 */
@Composable
private fun Content(activity: Test, paddings: PaddingValues) {
    Column(Modifier.padding(paddings)) {
        // This fill-width modifier is used by the first button and by the eighth.
        val fillWidth = Modifier.fillMaxWidth()
        TextButton({}, fillWidth) { Text("测试：离开计时") }
        TextButton({}) { Text("开始计时后离开本界面，") }
        TextButton({}) { Text("回到本界面时显示离开了多少秒，") }
        TextButton({}) { Text("可用来观察应用在后台停留的时间。") }
        TextButton({}) { Text("离开时间：${activity.elapsedSeconds.value} 秒") }
        TextButton({}) { Text(if (activity.timerActive.value) "正在计时" else "未计时") }
        TextButton({}) { Text("操作：") }
        // These handlers hold this activity, so they are rebuilt whenever it changes.
        TextButton({ start(activity) }, fillWidth) { Text("开始计时") }
        TextButton({}) { Text("清零后可重新计时") }
        TextButton({ clear(activity) }) { Text("清零") }
    }
}

private fun start(activity: Test) {
    activity.startTime.value = System.currentTimeMillis()
    activity.elapsedSeconds.value = 0L
    activity.timerActive.value = true
}

private fun clear(activity: Test) {
    activity.timerActive.value = false
    activity.elapsedSeconds.value = 0L
}

/**
 * The background thread of a pause: it keeps the seconds away up to date until onResume
 * interrupts it.
 */
fun countPaused(activity: Test) {
    try {
        while (!Thread.currentThread().isInterrupted) {
            Thread.sleep(1000)
            activity.elapsedSeconds.value = (System.currentTimeMillis() - activity.pausedAt.value) / 1000
        }
    } catch (_: InterruptedException) {
    }
}
