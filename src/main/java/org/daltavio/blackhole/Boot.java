/*
 * Logs each received broadcast's intent, action and flags together with the time since system
 * start. It runs the boot task only for a boot-completed action that arrives within ten minutes of
 * start.
 */
package org.daltavio.blackhole;

import logging.Logger;

import tasks.BootTask;
import tasks.TimeFormatter;

import data.DataRepository;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;


public final class Boot extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, final Intent intent) {
        Logger.log("接受到广播 intent: " + intent);
        Logger.log("接受到广播 action: " + intent.getAction());
        Logger.log("接受到广播 flag: " + intent.getFlags());

        // elapsedRealtime gives milliseconds since boot and includes deep sleep, so it keeps
        // growing while the device sleeps.
        final long up = SystemClock.elapsedRealtime();
        Logger.log("系统已运行时间：" + TimeFormatter.INSTANCE.format(up) + "(" + up + ")");

        // 如果启动时间超过 10 分钟，说明不是开机启动，不处理
        if (up >= 600000L) return;
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // Builds a new repository from the receiving context each time.
            BootTask.run(new DataRepository(context), context);
        }
    }
}
