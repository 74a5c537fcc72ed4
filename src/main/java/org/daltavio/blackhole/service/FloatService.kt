/*
 * Shows a small overlay window with text over other apps. The text arrives through start commands
 * with the SetText action, and the window lives from onCreate to onDestroy.
 */
package org.daltavio.blackhole.service

import android.app.Service
import android.content.Intent
import android.graphics.PixelFormat
import android.os.IBinder
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import org.daltavio.blackhole.data.Data

/**
 * The floating work prompt: a text window over other apps, at the alpha the settings give.
 */
class FloatService : Service() {
    private var textView: TextView? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        textView = TextView(this).apply {
            // The alpha is read once here, so a later change to the setting shows only after the
            // service is created again.
            alpha = Data(applicationContext).floatPromptAlpha.value
            setBackgroundColor(0xCC000000.toInt())
            setTextColor(0xFFFFFFFF.toInt())
            setPadding(24, 12, 24, 12)
        }
        // Adding an application overlay needs the draw-over-apps permission. The window is neither
        // focusable nor touchable, so input passes through to the apps below.
        getSystemService(WindowManager::class.java).addView(
            textView, WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT
            ).apply { gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL }
        )
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == "SetText") textView?.text = intent.getStringExtra("Text")
        // The service is not restarted after being killed; a new window would start without the
        // text anyway.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        textView?.let { getSystemService(WindowManager::class.java).removeView(it) }
        super.onDestroy()
    }

    fun getText(): CharSequence? = textView?.text
}
