package util

import com.melvovo.android.library.printWithDebug

object Logger {
    @JvmStatic
    fun log(message: String) = printWithDebug(message)
}
