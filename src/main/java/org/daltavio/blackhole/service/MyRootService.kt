package org.daltavio.blackhole.service

import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.topjohnwu.superuser.ipc.RootService
import org.daltavio.blackhole.command.CommandTool
import org.daltavio.blackhole.tool.Tool

/**
 * The root service: what the app asks of it runs with root.
 */
class MyRootService : RootService() {
    inner class RootBinder : Binder() {
        fun enableApp(packageName: String) = CommandTool.enable(packageName)

        /**
         * An empty string means the app was started; any other text is the reason it was not.
         */
        fun openApp(packageName: String): String? = Tool.openApp(this@MyRootService, true, packageName)
    }

    override fun onCreate() {
        // The keep-alive exists only while this service lives. onDestroy clears it, so
        // getInstance() returns null between runs.
        MyRootServiceKeepAlive.instance = MyRootServiceKeepAlive(this)
    }

    /**
     * Each bind gets a new binder.
     */
    override fun onBind(intent: Intent): IBinder = RootBinder()

    override fun onDestroy() {
        MyRootServiceKeepAlive.instance = null
    }
}
