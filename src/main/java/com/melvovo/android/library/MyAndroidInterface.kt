package com.melvovo.android.library

import com.melvovo.jvm.lib.MyJvmTransportToClientData

/**
 * What the app does for the library's pages and warnings, which cannot build the app's settings.
 */
interface MyAndroidInterface {
    fun onUserDataReceived(myJavaTransportToClientData: MyJvmTransportToClientData)
    fun onOpenQueryPay()
    fun onKnowPrice()
    fun onGoPay()
    fun onGoLogin()
    fun onGoRegister()
}

/**
 * This holds one listener, and setting another replaces it. Callers must handle null until the
 * first setListener.
 */
object MyAndroidInterfaceTool {
    private var listener: MyAndroidInterface? = null

    fun setListener(myAndroidInterface: MyAndroidInterface) {
        listener = myAndroidInterface
    }

    fun getListener(): MyAndroidInterface? = listener
}
