/*
 * Draws the install screen for an InstallApk activity from the activity's own state holders: icon,
 * label, version, package, size and a loading flag. InstallInfo reads those states, so whatever
 * fills them later redraws the screen. The install button hands the copied file to Tool.installApk
 * on a worker thread, while loadingState swaps that button for a busy one.
 */
package org.daltavio.blackhole.ui

import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import com.lantevia.android.library.theme.BlackholeTheme
import com.melvovo.android.library.MyAndroidDialog
import org.daltavio.blackhole.tool.Tool

fun setInstallApkContent(activity: InstallApk) {
    activity.setContent { BlackholeTheme { Scaffold { InstallContent(activity, it) } } }
}

// 参数未变化时跳过重组
@Composable
private fun InstallContent(activity: InstallApk, paddingValues: PaddingValues) {
    Column(Modifier.padding(paddingValues)) {
        InstallInfo(activity)
    }
}

@Composable
private fun ColumnScope.InstallInfo(activity: InstallApk) {
    Column(Modifier.weight(1f)) {
        TextButton({}, Modifier.fillMaxWidth()) {
            // When iconState is null no image is drawn at all; otherwise coil loads its current
            // value at 48dp.
            activity.iconState?.let { Image(rememberAsyncImagePainter(it.value), null, Modifier.size(48.dp)) }
            Text(activity.labelState.value, Modifier.weight(1f))
        }
        TextButton({}) { Text("版本：${activity.versionState.value}") }
        TextButton({}) { Text("包名：${activity.packageState.value}") }
        TextButton({}) { Text("大小：${activity.sizeState.value}") }
    }
    // 底部按钮行
    Row {
        TextButton({ activity.finish() }, Modifier.weight(1f)) { Text("取消") }
        // While loading, a tap on the busy button only shows a wait message and never starts a
        // second install.
        if (activity.loadingState.value) {
            TextButton({ MyAndroidDialog(activity).alert("正在安装，请稍候") }, Modifier.weight(1f)) { Text("正在安装...") }
        } else {
            TextButton({ install(activity) }, Modifier.weight(1f)) { Text("安装") }
        }
    }
}

/**
 * Installs the copied file through root; Tool.installApk shows the result in SystemAlert.
 */
private fun install(activity: InstallApk) {
    // apkFile stays null until the copy is ready, so an early tap only shows a message and
    // loadingState is left untouched.
    val apkFile = activity.apkFile ?: return MyAndroidDialog(activity).alert("安装包还未就绪")
    activity.loadingState.value = true
    // Tool.installApk runs off the main thread; once it returns, the flag is cleared through
    // runOnUiThread so the Compose state is written on the main thread.
    Thread {
        Tool.installApk(activity.applicationContext, apkFile.path)
        activity.runOnUiThread { activity.loadingState.value = false }
    }.start()
}
