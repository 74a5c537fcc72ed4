/*
 * Reads an APK chosen by uri into InstallApk's screen state. The file is copied first, then parsed
 * as a package archive, and every result is written to the screen in one batch on the UI thread.
 */
package tasks

import android.net.Uri
import android.text.format.Formatter
import org.daltavio.blackhole.ui.InstallApk

object AppTasks {
    /**
     * Copies the package file and reads its label, version, package name, size and icon into the
     * screen's states.
     */
    @JvmStatic
    fun query(activity: InstallApk, uri: Uri) {
        // Copying and parsing happen on the calling thread; only the state writes below are posted
        // to the UI thread.
        val file = activity.copyUriToTempFile(uri)
        val packageManager = activity.packageManager
        val info = packageManager.getPackageArchiveInfo(file.path, 0)
            ?: throw IllegalArgumentException("无法读取安装包")
        // Pointing both source paths at the copied file is what lets loadLabel and loadIcon read
        // resources from a package that is not installed.
        val application = info.applicationInfo!!.apply {
            sourceDir = file.path
            publicSourceDir = file.path
        }
        activity.runOnUiThread {
            activity.apkFile = file
            activity.labelState.value = application.loadLabel(packageManager).toString()
            // For example, versionName 1.2 with version code 12 is shown as 1.2(12).
            activity.versionState.value = "${info.versionName}(${info.longVersionCode})"
            activity.packageState.value = info.packageName
            activity.sizeState.value = Formatter.formatFileSize(activity, file.length())
            activity.iconState?.value = application.loadIcon(packageManager)
        }
    }
}
