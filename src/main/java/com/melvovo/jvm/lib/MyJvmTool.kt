/*
 * Helpers shared by the transport code: Base64 with the standard alphabet, elapsed-time text, and
 * kotlinx JSON for the config classes.
 */
package com.melvovo.jvm.lib

import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

object MyJvmTool {
    fun byteArrayToBase64(bytes: ByteArray): String = Base64.getEncoder().encodeToString(bytes)

    fun base64ToByteArray(base64: String): ByteArray = Base64.getDecoder().decode(base64)

    /**
     * An elapsed time in its largest whole unit, e.g. 90 000 ms gives "1分钟".
     */
    fun millisToTimeString(millis: Long): String {
        val seconds = millis / 1000
        // Each unit is cut, not rounded: 3 599 999 ms is 3599 s, which gives "59分钟".
        return when {
            seconds < 60 -> "${seconds}秒"
            seconds < 60 * 60 -> "${seconds / 60}分钟"
            seconds < 60 * 60 * 24 -> "${seconds / 60 / 60}小时"
            else -> "${seconds / 60 / 60 / 24}天"
        }
    }

    fun encodeJsonToString(appConfig: MyJvmTransportToServerData.AppConfig): String =
        Json.encodeToString(MyJvmTransportToServerData.AppConfig.serializer(), appConfig)

    /**
     * Bad JSON or a class without a serializer is printed and returns null instead of throwing.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> decodeStringToObject(string: String, clazz: Class<T>): T? = try {
        Json.decodeFromString(serializer(clazz), string) as T
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
