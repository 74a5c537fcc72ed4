/*
 * Holds the current account and license status as Compose state, so any composable that reads
 * these values recomposes when update changes them. The values keep their defaults, not advanced
 * and not valid, until update is first called.
 */
package com.lantevia.android.library

import android.content.Context
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import com.lantevia.android.library.MyTransport.Definition
import com.lantevia.android.library.MyTransport.PayMethod

object MyEncryptState {
    val name = mutableStateOf("")
    val email = mutableStateOf("")
    val verifyMethod = mutableStateOf(Definition.LOGOUT_VERIFY_METHOD)
    val deviceCount = mutableIntStateOf(1)
    val payMethod = mutableStateOf(Definition.LOGOUT_PAY_METHOD)
    val isValidAdvanced = mutableStateOf(false)                 // 是否是有效高级用户
    val isAdvanced = mutableStateOf(false)                      // 是否是高级用户
    val isUnlimitedAdvanced = mutableStateOf(false)             // 是否是永久高级用户
    val isStandardAdvanced = mutableStateOf(false)              // 是否是标准高级用户

    /**
     * Builds a fresh MyEncryptedData on each call. payMethod is written first because three flags
     * are derived from it, and verifyMethod is written before isValidAdvanced, which reads it.
     */
    fun update(context: Context) {
        val verify = MyEncryptedData(context)

        payMethod.value = verify.getPayMethod()
        isStandardAdvanced.value = payMethod.value == PayMethod.STANDARD_PAY_METHOD
        isAdvanced.value = payMethod.value.isFreePayMethod().not()
        isUnlimitedAdvanced.value = payMethod.value == PayMethod.UNLIMITED_PAY_METHOD
        verifyMethod.value = verify.getVerifyMethod()
        deviceCount.intValue = verify.getDeviceCount()
        isValidAdvanced.value = verify.isValidAdvanced(
            payMethod.value, verifyMethod.value, verify.getAuthorizationStartTime(),
            verify.getAuthorizationEndTime(), verify.getAuthorizationTime()
        )
        name.value = verify.getName()
        email.value = verify.email
    }

    /**
     * Renamed on the JVM because the property isAdvanced already gets a getter named isAdvanced(),
     * and the two would clash.
     */
    @JvmName("isAdvancedState")
    fun isAdvanced() = isAdvanced

    @JvmName("isValidAdvancedState")
    fun isValidAdvanced() = isValidAdvanced
}
