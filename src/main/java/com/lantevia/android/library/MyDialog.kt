/*
 * Wraps the platform AlertDialog for a ComponentActivity: scrolling messages, a single text
 * prompt, and a loading dialog whose work runs on a background thread. Each dialog is built and
 * shown inside runOnUiThread, so callers may use these methods from any thread. load hands the
 * work a LoadConsole, which posts message, progress and cancel updates back to the UI thread and
 * skips them once the activity is destroyed.
 */
package com.lantevia.android.library

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.text.method.ScrollingMovementMethod
import android.view.WindowManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.ComponentActivity

class MyDialog(private val activity: ComponentActivity) {

    /**
     * Handle to one shown loading dialog; myDialog gives the background work access to the same
     * helper for further dialogs.
     */
    class LoadConsole(private val activity: Activity, private val alertDialog: AlertDialog, val myDialog: MyDialog) {
        /**
         * Set by load right after construction; while it is null, setProgress changes nothing.
         */
        internal var progressBar: ProgressBar? = null

        fun cancel() {
            // Checked on the calling thread before posting, so no work is queued for a destroyed
            // activity.
            if (activity.isDestroyed) return
            activity.runOnUiThread { alertDialog.cancel() }
        }

        fun setMessage(text: String) {
            if (activity.isDestroyed) return
            activity.runOnUiThread { alertDialog.setMessage(text) }
        }

        /**
         * Turns the spinner into a bar at this percentage.
         */
        fun setProgress(progress: Int) {
            if (activity.isDestroyed) return
            activity.runOnUiThread {
                progressBar?.isIndeterminate = false
                progressBar?.progress = progress
            }
        }
    }

    @JvmOverloads
    fun alert(
        message: String?,
        onDismiss: () -> Unit = {},
        cancel: Boolean = true,
        title: String? = null,
        okText: String = "确定",
        cancelText: String = "取消",
        showCancel: Boolean = true,
        clickOk: ((AlertDialog) -> Unit)? = null
    ) {
        // Returns silently for a destroyed activity, so onDismiss is then never called.
        if (activity.isDestroyed) return
        activity.runOnUiThread {
            val textView = TextView(activity)
            val textSize = 20f
            textView.text = message
            textView.movementMethod = ScrollingMovementMethod.getInstance()
            textView.setPadding(50, 40, 50, 40)
            textView.isVerticalScrollBarEnabled = true
            textView.textSize = textSize

            val scrollView = ScrollView(activity)
            scrollView.addView(textView)
            // Posted so the scroll runs after layout, which leaves long messages shown from their
            // end.
            scrollView.post { scrollView.fullScroll(ScrollView.FOCUS_DOWN) }

            val alertDialog = AlertDialog.Builder(activity)
            alertDialog.setView(scrollView)
            alertDialog.setOnDismissListener { onDismiss() }
            alertDialog.setCancelable(cancel)
            title?.let { alertDialog.setTitle(it) }
            val dialog = alertDialog.create()
            // The positive button exists only when clickOk is given; otherwise the dialog closes
            // only by cancel or dismiss.
            // A dialog with an ok action also offers cancel unless showCancel is false.
            clickOk?.let { dialog.setButton(DialogInterface.BUTTON_POSITIVE, okText, { _, _ -> clickOk(dialog) }) }
            if (clickOk != null && showCancel) dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, { _, _ -> })
            dialog.show()
        }
    }

    fun inputText(inputType: Int, message: String, number: (String) -> Unit) {
        activity.runOnUiThread {
            val editText = EditText(activity)
            editText.inputType = inputType
            editText.requestFocus()
            val alertDialog = AlertDialog.Builder(activity)
            alertDialog.setMessage(message)
            alertDialog.setView(editText)
            // The callback runs only from this button; closing the dialog any other way reports
            // nothing.
            alertDialog.setPositiveButton("确定") { _, _ ->
                number(editText.text.toString())
            }
            val createDialog = alertDialog.create()
            // Asks for the keyboard to show when the window appears, so the user can type into the
            // focused field at once.
            createDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            createDialog.show()
        }
    }

    @JvmOverloads
    fun load(
        message: String = "",
        autoCancel: Boolean = true,
        error: ((String) -> Unit)? = null,
        onShown: (LoadConsole.() -> Unit)? = null,
        exe: ((LoadConsole) -> Unit)? = null
    ) {
        if (activity.isDestroyed) return
        activity.runOnUiThread {
            val alertDialog = AlertDialog.Builder(activity)
            // Not cancelable, so only LoadConsole.cancel, called by onShown, the work or the
            // autoCancel step, closes it.
            alertDialog.setCancelable(false)
            alertDialog.setMessage(message)
            val progressBar = ProgressBar(activity)
            alertDialog.setView(progressBar)
            val createDialog = alertDialog.create()
            val load = LoadConsole(activity, createDialog, this)
            load.progressBar = progressBar
            createDialog.show()
            // onShown runs on the UI thread and closes the dialog itself through cancel.
            onShown?.invoke(load)
            // Without exe the dialog stays open until onShown or another holder of the console
            // cancels it.
            if (exe == null) return@runOnUiThread
            // Starting the thread from a post on the bar lets the dialog draw first; exe then runs
            // off the UI thread, and its UI changes go through the console's runOnUiThread
            // wrappers.
            progressBar.post {
                Thread {
                    try {
                        exe(load)
                    } catch (e: Exception) {
                        load.cancel()
                        e.printStackTrace()
                        // Without an error callback, the failure is shown as a new alert built
                        // from the load message and the exception text.
                        if (error == null) alert("失败：$message：${e.message}")
                        else error(e.message.toString())
                    }
                    // Runs after both success and failure; with autoCancel false, the work has to
                    // close the dialog itself.
                    if (autoCancel) load.cancel()
                }.start()
            }
        }
    }
}
