package org.daltavio.blackhole

import android.app.Activity
import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppTask
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The test device: sample apps in its package manager, recent tasks and processes in its
 * activity manager, which the root shell stand-in reads.
 */
object Device {
    /**
     * A getter, so each use gets the current test's application context rather than one kept from
     * an earlier test.
     */
    val context: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * Everything start and launch opened; closeAll closes these newest first.
     */
    private val opened = mutableListOf<AutoCloseable>()

    /** Creates, starts and resumes the activity; [closeAll] destroys it and takes its window away. */
    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T {
        // setup() runs create, start, postCreate, resume and visible, so the activity is fully on
        // screen when returned.
        val controller = Robolectric.buildActivity(type, intent).setup()
        val activity = controller.get()
        opened += AutoCloseable {
            val decor = activity.window.decorView
            // The decor view is taken out of the window manager before the activity is destroyed,
            // so it stays attached to no window. The check skips a view that is no longer
            // attached.
            if (decor.isAttachedToWindow) activity.windowManager.removeViewImmediate(decor)
            controller.close()
        }
        return activity
    }

    /** Launches the activity as the launcher would; [closeAll] destroys it. */
    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): ActivityScenario<T> =
        (if (intent == null) ActivityScenario.launch(type) else ActivityScenario.launch<T>(intent)).also { opened += it }

    /** Destroys what the test opened, so no screen of it stays composed into the next test. */
    fun closeAll() {
        // runCatching keeps one failing close from leaving the rest open. Clearing the list stops
        // a second call from closing anything twice.
        opened.reversed().forEach { runCatching { it.close() } }
        opened.clear()
    }

    fun install(packageName: String, label: String, system: Boolean = false) {
        val application = ApplicationInfo().apply {
            this.packageName = packageName
            nonLocalizedLabel = label
            // Only the system flag is set; a user app has no flags at all.
            flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
            enabled = true
            // Paths follow the usual installed-app layout, for code that reads them.
            sourceDir = "/data/app/$packageName/base.apk"
            dataDir = "/data/data/$packageName"
        }
        val packageManager = shadowOf(context.packageManager)
        packageManager.installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = application
        })
        // Each sample gets a MAIN/LAUNCHER activity, so queries for launchable apps find it.
        val launcher = ComponentName(packageName, "$packageName.MainActivity")
        packageManager.addActivityIfNotPresent(launcher)
        packageManager.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        })
    }

    fun installSamples() {
        // The screens show these labels, and tests find rows by them.
        install("com.example.chat", "聊天")
        install("com.example.shop", "购物")
        install("com.example.video", "视频")
        install("com.android.sample.system", "系统相机", system = true)
    }

    fun setRecents(vararg packageNames: String) {
        val activityManager = context.getSystemService(ActivityManager::class.java)
        shadowOf(activityManager).setAppTasks(packageNames.mapIndexed { index, packageName ->
            ShadowAppTask.newInstance().also {
                val component = ComponentName(packageName, "$packageName.MainActivity")
                shadowOf(it).setTaskInfo(ActivityManager.RecentTaskInfo().apply {
                    // Ids start at 10: the first package gets 10, the second 11, and so on. Base
                    // activity, top activity and base intent all name the same component, so any
                    // of them yields the package.
                    taskId = index + 10
                    baseActivity = component
                    topActivity = component
                    baseIntent = Intent().setComponent(component)
                })
            }
        })
    }

    fun setProcesses(vararg packageNames: String) {
        val activityManager = context.getSystemService(ActivityManager::class.java)
        // Pids start at 1000 by index, and each process holds only its own package.
        shadowOf(activityManager).setProcesses(packageNames.mapIndexed { index, packageName ->
            RunningAppProcessInfo(packageName, 1000 + index, arrayOf(packageName))
        })
    }

    /**
     * Runs the main looper, its clock included, until the condition holds: views post work that
     * waits for a frame, and the app's worker threads post back to the main thread.
     */
    fun waitFor(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        // The deadline uses wall-clock time, because the looper's clock is moved forward by hand
        // below.
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
            // This moves the main looper forward one 16 ms frame and runs what falls due. The
            // sleep gives worker threads time to post back.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
    }

    /** The texts of the dialog shown last. */
    fun dialogText(): String {
        // With no dialog yet the text is empty, so a contains-check simply keeps waiting.
        val dialog = ShadowDialog.getLatestDialog() ?: return ""
        fun texts(view: View): List<String> = when (view) {
            is TextView -> listOf(view.text.toString())
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
        // Empty texts are dropped, and each remaining text becomes one line.
        return texts(dialog.window!!.decorView).filter { it.isNotEmpty() }.joinToString("\n")
    }

    /** Types into the dialog shown last, if it has a text field, and presses its OK button. */
    fun answerDialog(text: String? = null) {
        // The cast fails if the latest dialog is not an AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        fun field(view: View): EditText? = when (view) {
            is EditText -> view
            is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { field(view.getChildAt(it)) }
            else -> null
        }
        // When text is given, a dialog without an EditText fails here on `!!`.
        text?.let { field(dialog.window!!.decorView)!!.setText(it) }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // This runs the work the click posted, such as dismissing and callbacks, before returning.
        ShadowLooper.idleMainLooper()
    }

    /**
     * This throws NameNotFoundException for a package that is not installed.
     */
    fun isEnabled(packageName: String): Boolean =
        context.packageManager.getApplicationInfo(packageName, 0).enabled
}
