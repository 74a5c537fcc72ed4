package org.daltavio.blackhole;

import tasks.BootTask;

import com.melvovo.jvm.lib.MyJvmTool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import org.daltavio.blackhole.data.Data;

import static com.melvovo.android.library.MyAndroidJoinsKt.printWithDebug;

/**
 * Runs on any broadcast delivered to this receiver, but only acts on a boot-completed broadcast
 * received within ten minutes of system start.
 */
public final class Boot extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, final Intent intent) {
        printWithDebug("接受到广播 intent: " + intent);
        printWithDebug("接受到广播 action: " + intent.getAction());
        printWithDebug("接受到广播 flag: " + intent.getFlags());

        // Milliseconds since boot, including deep sleep, so wall-clock changes cannot affect the
        // window check.
        final long up = SystemClock.elapsedRealtime();
        printWithDebug("系统已运行时间：" + MyJvmTool.INSTANCE.millisToTimeString(up) + "(" + up + ")");

        // 如果启动时间超过 10 分钟，说明不是开机启动，不处理
        if (up >= 600000L) return;
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            final Data helper = new Data(context);
            BootTask.run(helper, context);
        }
    }
}
