/*
 * A foreground service that polls the recent tasks every second on its own thread and freezes the
 * ticked apps the user has left. onCreate takes a snapshot of the apps to freeze, binds the root
 * service and posts the notification before it starts the thread. onStartCommand refreshes the
 * snapshot or reposts the notification, and onDestroy interrupts the thread.
 */
package org.daltavio.blackhole.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.melvovo.android.library.printWithDebug
import org.daltavio.blackhole.broadcast.MyBroadcastReceiver
import org.daltavio.blackhole.command.CommandTool
import org.daltavio.blackhole.data.Data
import org.daltavio.blackhole.tool.RootManager
import org.daltavio.blackhole.tool.Tool

/**
 * The name of the channel the service's notification is posted on.
 */
const val sharedNotifyChannelID = "黑洞服务"

/**
 * The foreground service: it watches the recent tasks and freezes each ticked app that has left
 * them.
 */
class MyService : Service() {
    enum class Action { None, UpdateData, OnServiceNoticeDelete }

    private lateinit var data: Data
    /**
     * A snapshot of Data.needClear, changed only in onCreate and by an UpdateData command.
     */
    private var needDisable: Set<String> = emptySet()
    /**
     * The packages seen in the recent tasks on the last successful poll.
     */
    private var lastRecent: List<String> = emptyList()
    private var worker: Thread? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        data = Data(applicationContext)
        needDisable = data.needClear.needDisable
        RootManager.bind(applicationContext)
        postNotification()
        worker = Thread {
            try {
                // An interrupt during sleep throws and ends the loop; an interrupt during a check
                // ends the loop at the next test.
                while (!Thread.currentThread().isInterrupted) {
                    checkRecents()
                    Thread.sleep(1000)
                }
            } catch (_: InterruptedException) {
            }
        }.apply { start() }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The action string picks the Action with that name; a null or unknown action counts as
        // None.
        when (intent?.action?.let { name -> Action.entries.firstOrNull { it.name == name } } ?: Action.None) {
            // onCreate has already posted the notification.
            Action.None -> Unit
            Action.UpdateData -> {
                needDisable = data.needClear.needDisable
                printWithDebug("服务已更新数据：${needDisable.size}")
            }
            Action.OnServiceNoticeDelete -> if (data.keepNotify.value) postNotification()
        }
        // Sticky, so the system restarts the service after killing it.
        return START_STICKY
    }

    override fun onDestroy() {
        worker?.interrupt()
        super.onDestroy()
    }

    /**
     * Freezes each ticked app that was in the recent tasks last time and is not any more.
     */
    fun checkRecents() {
        // When the recent list cannot be read, the method returns before lastRecent changes, so
        // the next good poll compares against the older list.
        val recent = CommandTool.getRecentWithPackageName()?.packageNameSet ?: return
        // Example: the last poll saw A and B, this one sees B, and A and C are to be frozen, so A
        // has left and is frozen. The first poll freezes nothing, because lastRecent starts empty.
        val left = lastRecent.filter { it !in recent && it in needDisable }
        lastRecent = recent
        if (left.isEmpty()) return
        left.forEach { CommandTool.disable(it) }
        val message = "已冻结 ${left.size} 个应用"
        if (data.workToastPrompt.value) Tool.systemToast(packageName, message)
        if (data.workFloatPrompt.value) Tool.setFloatPromptServiceText(this, message)
    }

    private fun postNotification() {
        val manager = getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(
            NotificationChannel(sharedNotifyChannelID, sharedNotifyChannelID, NotificationManager.IMPORTANCE_LOW)
        )
        // Sent when the notification is removed; its action is the same string as the
        // OnServiceNoticeDelete entry's name.
        val onDelete = PendingIntent.getBroadcast(
            this, 0, Intent(this, MyBroadcastReceiver::class.java).setAction("OnServiceNoticeDelete"),
            PendingIntent.FLAG_IMMUTABLE
        )
        val notification = Notification.Builder(this, sharedNotifyChannelID)
            .setSmallIcon(android.R.drawable.ic_lock_idle_lock)
            .setContentTitle("黑洞正在运行")
            .setContentText("离开最近任务的应用将被冻结")
            .setDeleteIntent(onDelete)
            .build()
        // The same id is used every time, so reposting replaces the notification.
        startForeground(NOTIFICATION_ID, notification)
    }

    companion object {
        const val NOTIFICATION_ID = 1
    }
}
