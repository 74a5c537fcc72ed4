package com.melvovo.jvm.lib

import com.lantevia.android.library.MyTransport
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * What the account pages hand back after a login: the user, which app it is for, and the hash of
 * the device description the login is bound to.
 */
@Serializable
data class MyJvmTransportToClientData(
    val userData: MyTransport.UserData,
    val appConfig: AppConfig,
    val androidInfoHash: String
) {
    @Serializable
    sealed class AppConfig {
        @Serializable
        @SerialName("BlackHole")
        data object BlackHoleConfig : AppConfig()

        @Serializable
        @SerialName("Go")
        data object GoConfig : AppConfig()
    }
}
