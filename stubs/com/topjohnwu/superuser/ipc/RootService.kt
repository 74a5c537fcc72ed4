// Stand-in for libsu's RootService (not served by a registry): the service runs in this process
// instead of a root process; bind creates it and hands its binder to the connection at once.
package com.topjohnwu.superuser.ipc

import android.app.ActivityThread
import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

abstract class RootService : ContextWrapper(null) {
    abstract fun onBind(intent: Intent): IBinder

    open fun onCreate() {}

    open fun onDestroy() {}

    companion object {
        private val running = HashMap<ComponentName, RootService>()

        @JvmStatic
        fun bind(intent: Intent, connection: ServiceConnection) {
            val component = intent.component ?: return
            val service = running.getOrPut(component) {
                (Class.forName(component.className).getDeclaredConstructor().newInstance() as RootService).also {
                    it.attachBaseContext(ActivityThread.currentApplication())
                    it.onCreate()
                }
            }
            connection.onServiceConnected(component, service.onBind(intent))
        }

        @JvmStatic
        fun stop(intent: Intent) {
            intent.component?.let { running.remove(it)?.onDestroy() }
        }
    }
}
