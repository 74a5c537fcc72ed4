package org.daltavio.blackhole.service

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import org.daltavio.blackhole.admin.MyDeviceAdminReceiver
import org.daltavio.blackhole.command.Command
import org.daltavio.blackhole.command.CommandTool

/**
 * What the root service keeps doing for the app while it runs.
 */
class MyRootServiceKeepAlive(private val context: Context) {
    /**
     * Opens the app's information page.
     */
    fun startActivity(packageName: String): Boolean =
        Command.enter("am start -a android.settings.APPLICATION_DETAILS_SETTINGS -d package:$packageName").isSuccess

    fun disableApp(packageName: String) = CommandTool.disable(packageName)

    /**
     * Lets the device owner block (or allow) uninstalling the app.
     */
    fun moveToDevicePolicy(packageName: String, blockUninstall: Boolean) {
        val policy = context.getSystemService(DevicePolicyManager::class.java)
        // Without device owner status this returns quietly, because setUninstallBlocked would
        // throw.
        if (!policy.isDeviceOwnerApp(context.packageName)) return
        policy.setUninstallBlocked(ComponentName(context, MyDeviceAdminReceiver::class.java), packageName, blockUninstall)
    }

    companion object {
        @Volatile
        internal var instance: MyRootServiceKeepAlive? = null

        @JvmStatic
        fun getInstance(): MyRootServiceKeepAlive? = instance
    }
}
