/*
 * Binds the root service when root is available and keeps its binder for callers that need work
 * done as root.
 */
package org.daltavio.blackhole.tool

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.topjohnwu.superuser.ipc.RootService
import org.daltavio.blackhole.command.Command
import org.daltavio.blackhole.service.MyRootService

object RootManager {
    /**
     * The bound root service; null until bind has connected it.
     */
    var rootService: MyRootService.RootBinder? = null
        /**
         * Only the connection callbacks change it.
         */
        private set

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // Set when the service connects; the disconnect callback clears it when the service
            // goes away.
            rootService = service as MyRootService.RootBinder
        }

        override fun onServiceDisconnected(name: ComponentName) {
            rootService = null
        }
    }

    fun bind(context: Context) {
        // Without root there is nothing to bind, and rootService stays null.
        if (!Command.isRoot()) return
        val intent = Intent(context, MyRootService::class.java)
        // The same category as Tool.stopRootService, so stop reaches this instance.
        intent.addCategory("com.topjohnwu.superuser.DAEMON_MODE")
        RootService.bind(intent, connection)
    }
}
