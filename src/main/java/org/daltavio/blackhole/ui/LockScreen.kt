package org.daltavio.blackhole.ui

import E4.Notifier
import a5.AppStateStore
import android.os.Bundle
import b.BaseActivity
import f5.checkRoot
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runBlocking
import org.daltavio.blackhole.MyApplication

class LockScreen : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val store = AppStateStore(applicationContext)
        // Blocks until the root check finishes.
        val rootGranted = runBlocking(EmptyCoroutineContext) { checkRoot(store) }
        if (!rootGranted) {
            Notifier(this).show("请授予 root 权限后再试")
            // The activity stays open here, unlike the success path.
            return
        }

        val service = (applicationContext as MyApplication).service
        // 模拟电源键（keycode 26）锁屏，有输出即表示失败
        val output = service.execute("input keyevent 26")
        // Any output at all, even a warning, counts as failure.
        if (output.isNotEmpty()) {
            Notifier(this).show("无法锁屏幕")
            return
        }

        finishAndRemoveTask()
        moveTaskToBack(true)
    }
}
