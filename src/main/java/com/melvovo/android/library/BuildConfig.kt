/*
 * The debug switch: while it is true, printWithDebug also prints to standard output.
 */
package com.melvovo.android.library

object BuildConfig {
    const val DEBUG = true
}
