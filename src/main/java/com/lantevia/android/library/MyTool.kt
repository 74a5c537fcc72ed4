/*
 * Gives this package MyTool and printWithDebug, both passed straight through.
 */
package com.lantevia.android.library

typealias MyTool = com.melvovo.android.library.MyAndroidTool

fun printWithDebug(message: Any?) = com.melvovo.android.library.printWithDebug(message)
