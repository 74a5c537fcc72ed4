/*
 * Serializable shapes for what goes to the account pages, with the app's settings held in a
 * sealed, polymorphic config.
 */
package com.melvovo.jvm.lib

import com.lantevia.android.library.MyTransport
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * What the app sends to the account pages: the stored user and this app's settings.
 */
@Serializable
data class MyJvmTransportToServerData(val userData: MyTransport.UserData, val appConfig: AppConfig) {
    /**
     * A description of the app and the device: package, version code and name, the sign string,
     * device id, Android version and SDK level, and a time.
     */
    @Serializable
    data class MyJvmTransportAndroidInfo(
        val time: Long,
        val sign: String,
        val packageName: String,
        val versionCode: Int,
        val deviceId: String,
        val androidVersion: String,
        val sdkInt: Int,
        val versionName: String?
    )

    /**
     * Encoded with a type field that holds the SerialName, so BlackHoleConfig is written as
     * "BlackHole".
     */
    @Serializable
    sealed class AppConfig {
        @Serializable
        @SerialName("BlackHole")
        data class BlackHoleConfig(
            val privilege: Boolean,
            val denyQuantity: Int,
            val globalModel: Boolean,
            val appTheme: String,
            val work24Service: Boolean,
            val workFloatService: Boolean,
            val enterPassword: String,
            val shortcut: Shortcut
        ) : AppConfig() {
            /**
             * Shortcut settings: a count and two flags, one for each fixed shortcut.
             */
            @Serializable
            data class Shortcut(val count: Int, val disableList: Boolean, val lockScreen: Boolean)
        }
    }
}
