package org.daltavio.blackhole.toast

import android.os.Bundle
import androidx.activity.ComponentActivity
import com.melvovo.android.library.MyAndroidTool

/**
 * Started through am: shows the "message" extra as a toast and closes.
 */
class MyToast : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra("message")?.let { MyAndroidTool.showToast(applicationContext, it) }
        // Finishes even when the "message" extra is missing, so a bare start leaves no screen
        // behind.
        finish()
    }
}
