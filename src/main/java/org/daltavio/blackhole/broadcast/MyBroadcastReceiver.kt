/*
 * Receives broadcasts and, for the "OnServiceNoticeDelete" action only, asks MyService to handle
 * that same action through Tool.startService; intents with a null, empty or other action are
 * ignored.
 */
package org.daltavio.blackhole.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import org.daltavio.blackhole.service.MyService
import org.daltavio.blackhole.tool.Tool

class MyBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (action.isNullOrEmpty()) {
            return
        }
        when (action) {
            "OnServiceNoticeDelete" -> {
                Tool.startService(context, MyService.Action.OnServiceNoticeDelete)
            }
        }
    }
}
