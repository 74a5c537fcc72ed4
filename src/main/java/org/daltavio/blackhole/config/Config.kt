package org.daltavio.blackhole.config

import android.content.Context

/**
 * Ids of the two fixed shortcuts. App shortcuts use package names as ids, and a package name
 * cannot contain '#', so these never equal one.
 */
object Config {
    /**
     * The id is built from packageName on every call, so it follows the application id.
     */
    fun getDisableListShortcutId(context: Context): String = "${context.packageName}#DisableList"

    fun getLockScreenShortcutId(context: Context): String = "${context.packageName}#LockScreen"
}
