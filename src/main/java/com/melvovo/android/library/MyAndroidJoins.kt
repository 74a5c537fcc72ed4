package com.melvovo.android.library

import androidx.compose.runtime.MutableState

// This generation's names for the classes that com.lantevia.android.library holds.

typealias MyAndroidDialog = com.lantevia.android.library.MyDialog

typealias MyAndroidTransportSend = com.lantevia.android.library.MyTransportSend

typealias MyAndroidEncryptedData = com.lantevia.android.library.MyEncryptedData

typealias MyEncryptState = com.lantevia.android.library.MyEncryptState

typealias MyWebView = com.lantevia.android.library.MyWebView

val needShowWarn: MutableState<Boolean> = com.lantevia.android.library.needShowWarn

/**
 * Where logged lines are kept as well; the app sets it.
 */
var logSink: ((String) -> Unit)? = null

/**
 * The message goes to the sink whether or not DEBUG is set. A null message is passed on as "null".
 */
fun printWithDebug(message: Any?) {
    if (BuildConfig.DEBUG) println(message)
    logSink?.invoke(message.toString())
}

/**
 * This lets any string log itself, e.g. "x".printWithDebug().
 */
fun String.printWithDebug() = printWithDebug(this)
