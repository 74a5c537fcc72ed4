/*
 * Freezes every app in the stored needDisable list through the device admin receiver, then closes
 * its own task so no screen is shown. onCreate runs disableAll synchronously before finishing.
 * Without admin rights only a toast appears. Packages returned only with
 * MATCH_UNINSTALLED_PACKAGES count as already frozen and are skipped.
 */
package org.daltavio.blackhole.ui.hide

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateListOf
import com.lantevia.android.library.MyTool
import com.lantevia.android.library.printWithDebug
import org.daltavio.blackhole.admin.MyDeviceAdminReceiver
import org.daltavio.blackhole.data.Data

class DisableAll: ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        disableAll()

        finishAndRemoveTask()
        moveTaskToBack(true)
    }

    fun disableAll() {
        if (!MyDeviceAdminReceiver.isAdmin(applicationContext)) {
            MyTool.showToast(applicationContext, "没有授予 admin 权限")
            return
        }
        val data = Data(applicationContext)

        val needDisable = data.needClear.needDisable

        // Only its size is read later, for the toast and log count.
        val disabledApplicationList = mutableStateListOf<String>() // 记录已尝试冻结的app
        // 已安装app
        val installPackageNames = this.packageManager.getInstalledApplications(0)
            .map { it.packageName }
        //  已经冻结的app
        val blockedPackageNames = this.packageManager
            .getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES)
            .filter { !installPackageNames.contains(it.packageName) }
            .map { it.packageName }
        // Example: three names, one unknown and one with enabled false, leads to a single disable
        // call and a count of 1.
        for (pkgName in needDisable) {
            val info = try {
                this.packageManager.getApplicationInfo(pkgName, PackageManager.MATCH_UNINSTALLED_PACKAGES)
            } catch (e: PackageManager.NameNotFoundException) {
                continue
            }
            // 未安装不处理；已冻结不处理
            if (pkgName !in blockedPackageNames && info.enabled) {
                MyDeviceAdminReceiver.disable(applicationContext, pkgName)
                printWithDebug("$pkgName（启用：${info.enabled}） 不在已冻结（${blockedPackageNames}）")
                disabledApplicationList.add(pkgName)
            }
        }
        // This count is of attempts, since the result of disable is never checked.
        MyTool.showToast(applicationContext, "已尝试冻结 ${disabledApplicationList.size} 个应用")
        printWithDebug("未被冻结数量：${disabledApplicationList.size}")
    }
}
