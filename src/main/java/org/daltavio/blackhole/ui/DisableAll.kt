/*
 * Freezes every app on the stored list that is still present, enabled and not already hidden,
 * using device-owner rights, then closes itself. It first confirms device-owner status and quits
 * with a toast if it is missing. It reads the list from Data, compares two package queries to find
 * hidden packages, calls MyDeviceAdminReceiver.disable for each remaining candidate and reports
 * how many it tried.
 */
package org.daltavio.blackhole.ui

import android.app.admin.DevicePolicyManager
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateListOf
import com.melvovo.android.library.printWithDebug
import org.daltavio.blackhole.admin.MyDeviceAdminReceiver
import org.daltavio.blackhole.data.Data

class DisableAll : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 冻结应用需要 device owner 权限
        val dpm = applicationContext.getSystemService(DEVICE_POLICY_SERVICE) as DevicePolicyManager
        // Without device-owner status no disable call is made, and the return stops everything
        // below.
        if (!dpm.isDeviceOwnerApp(applicationContext.packageName)) {
            Toast.makeText(applicationContext, "没有授予 admin 权限", Toast.LENGTH_LONG).show()
            finishAndRemoveTask()
            moveTaskToBack(true)
            return
        }

        val store = Data(applicationContext)
        // Reads the stored freeze list on the calling thread.
        val frozenApps = store.needClear.needDisable

        // 获取所有已安装应用的包名
        val installedApps = packageManager.getInstalledApplications(0).map { it.packageName }
        // 获取所有已安装但非活动的包名
        val hiddenApps = packageManager.getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES)
            .filterNot { installedApps.contains(it.packageName) }
            .map { it.packageName }

        // Counts the packages for which disable was called; the result of that call is not read
        // here.
        val attemptedList = mutableStateListOf<String>()
        frozenApps.forEach { packageName ->
            // A ticked app that has since been removed from the device is skipped.
            val appInfo = try {
                packageManager.getApplicationInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES)
            } catch (e: PackageManager.NameNotFoundException) {
                return@forEach
            }
            // For example, a listed package that is already hidden, or one whose enabled flag is
            // false, is skipped and not counted, so the toast reports only new attempts.
            if (packageName !in hiddenApps && appInfo.enabled) {
                MyDeviceAdminReceiver.disable(applicationContext, packageName)
                printWithDebug("${packageName}（启用：${appInfo.enabled}） 不在已冻结（${hiddenApps}）")
                attemptedList.add(packageName)
            }
        }

        Toast.makeText(applicationContext, "已尝试冻结 ${attemptedList.size} 个应用", Toast.LENGTH_LONG).show()

        printWithDebug("未被冻结数量：${attemptedList.count()}")
        // The activity closes its task and leaves the foreground right after the toast, so it
        // shows no screen of its own.
        finishAndRemoveTask()
        moveTaskToBack(true)
    }
}
