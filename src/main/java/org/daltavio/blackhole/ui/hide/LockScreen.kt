package org.daltavio.blackhole.ui.hide

import android.os.Bundle
import androidx.activity.ComponentActivity
import com.melvovo.android.library.MyAndroidDialog
import org.daltavio.blackhole.MyApplication
import org.daltavio.blackhole.command.Command
import org.daltavio.blackhole.data.Data

class LockScreen : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val store = Data(applicationContext)
        // The root check can wait on the user's answer to the root prompt, so it and the key event
        // run off the main thread.
        Thread {
            val rootGranted = store.root.value && Command.isRoot()
            if (!rootGranted) {
                MyAndroidDialog(this).alert("请授予 root 权限后再试")
                // The activity stays open here, unlike the success path.
                return@Thread
            }

            val service = (applicationContext as MyApplication).service
            // 模拟电源键（keycode 26）锁屏，有输出即表示失败
            val output = service.execute("input keyevent 26")
            // Any output at all, even a warning, counts as failure.
            if (output.isNotEmpty()) {
                MyAndroidDialog(this).alert("无法锁屏幕")
                return@Thread
            }

            runOnUiThread {
                finishAndRemoveTask()
                moveTaskToBack(true)
            }
        }.start()
    }
}
