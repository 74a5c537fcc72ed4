/*
 * Freezes and unfreezes apps by hiding them through the device policy, which works only while the
 * app is device owner.
 */
package org.daltavio.blackhole.admin

import android.app.admin.DeviceAdminReceiver
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context

/**
 * The device-owner receiver: as device owner the app freezes an app by hiding it.
 */
class MyDeviceAdminReceiver : DeviceAdminReceiver() {
    companion object {
        private fun policy(context: Context) = context.getSystemService(DevicePolicyManager::class.java)

        private fun admin(context: Context) = ComponentName(context, MyDeviceAdminReceiver::class.java)

        /**
         * Each action below checks this first and short-circuits to false, so the policy is never
         * called without device owner.
         */
        fun isAdmin(context: Context): Boolean = policy(context).isDeviceOwnerApp(context.packageName)

        /**
         * True only when the hide call reports success.
         */
        fun disable(context: Context, packageName: String): Boolean =
            isAdmin(context) && policy(context).setApplicationHidden(admin(context), packageName, true)

        fun enable(context: Context, packageName: String): Boolean =
            isAdmin(context) && policy(context).setApplicationHidden(admin(context), packageName, false)

        /**
         * Returns false when the app is not device owner, even if the package is hidden.
         */
        fun isDisable(context: Context, packageName: String): Boolean =
            isAdmin(context) && policy(context).isApplicationHidden(admin(context), packageName)
    }
}
