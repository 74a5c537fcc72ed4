/*
 * Keeps one user's login record in a SafeBox store and checks whether an authorization window is
 * valid. setLogin writes every UserData field under fixed keys, and the read-only properties read
 * those keys back with empty-string, zero or logout-definition defaults. userData puts them back
 * together as a UserData. logout overwrites the record with the logout form of a user instead of
 * removing keys. isValidAdvanced uses only its arguments, never the stored values.
 */
package com.lantevia.android.library

import com.raltatra.safebox.SafeBox
import android.content.Context
import com.lantevia.android.library.MyTransport.PayMethod
import com.lantevia.android.library.MyTransport.PayMethod.STANDARD_PAY_METHOD
import com.lantevia.android.library.MyTransport.UserData
import com.lantevia.android.library.MyTransport.VerifyMethod
import com.lantevia.android.library.MyTransport.VerifyMethod.STANDARD_VERIFY_METHOD
import com.lantevia.android.library.MyTransport.VerifyMethod.UNLIMITED_VERIFY_METHOD

class MyEncryptedData(val context: Context) {
    /**
     * Every key this class reads or writes lives in this one store named data.
     */
    private val sharedPreferences: SafeBox = SafeBox.create(context, "data")

    val token: String
        get() = sharedPreferences.getString("UserToken", null) ?: ""

    val uuid: String
        get() = sharedPreferences.getString("UserUuid", null) ?: ""

    val name: String
        get() = sharedPreferences.getString("UserName", null) ?: ""

    val email: String
        get() = sharedPreferences.getString("UserEmail", null) ?: ""

    val password: String
        get() = sharedPreferences.getString("UserPassword", null) ?: ""

    val verifyMethod: VerifyMethod
        get() = VerifyMethod.valueOf(sharedPreferences.getString("UserVerifyMethod", MyTransport.Definition.LOGOUT_VERIFY_METHOD.name).toString())

    val payMethod: PayMethod
        get() = PayMethod.valueOf(sharedPreferences.getString("PayMethod", MyTransport.Definition.LOGOUT_PAY_METHOD.name).toString())

    val deviceCount: Int
        get() = sharedPreferences.getInt("UserDeviceCount", 0)

    val authorizationStartTime: Long
        get() = sharedPreferences.getLong("AuthorizationStartTime", 0L)

    val authorizationEndTime: Long
        get() = sharedPreferences.getLong("AuthorizationEndTime", 0L)

    val authorizationTime: Long
        get() = sharedPreferences.getLong("AuthorizationTime", 0L)

    fun setLogin(myTransportUserData: UserData) {
        // All eleven fields go into one edit, and AndroidInfoHash is left as it was.
        sharedPreferences.edit()
            .putString("UserUuid", myTransportUserData.uuid)
            .putInt("UserDeviceCount", myTransportUserData.deviceCount)
            .putString("PayMethod", myTransportUserData.payMethod.name)
            .putString("UserVerifyMethod", myTransportUserData.verifyMethod.name)
            .putString("UserName", myTransportUserData.name)
            .putString("UserEmail", myTransportUserData.email)
            .putString("UserPassword", myTransportUserData.password)
            .putString("UserToken", myTransportUserData.token)
            .putLong("AuthorizationStartTime", myTransportUserData.authorizationStartTime)
            .putLong("AuthorizationTime", myTransportUserData.authorizationTime)
            .putLong("AuthorizationEndTime", myTransportUserData.authorizationEndTime)
            .apply()
    }

    /**
     * Stores the login together with the hash of the device description it is bound to.
     */
    fun setLogin(myTransportUserData: UserData, androidInfoHash: String) {
        setLogin(myTransportUserData)
        // The hash is saved in a second edit after the login fields.
        sharedPreferences.edit().putString("AndroidInfoHash", androidInfoHash).apply()
    }

    fun logout(userData: UserData) {
        // Because this goes through setLogin, every key is overwritten with the logout values and
        // AndroidInfoHash stays stored.
        setLogin(MyTransport.Definition.getLogoutUserInfoUserData(userData))
    }

    val userData: UserData get() {
        // The arguments must follow the UserData constructor order, and each property reads the
        // store again on every access.
        return UserData(
            uuid,
            token,
            email,
            name,
            password,
            payMethod,
            deviceCount,
            verifyMethod,
            authorizationStartTime,
            authorizationEndTime,
            authorizationTime
        )
    }

    fun isValidAdvanced(
        payMethod: PayMethod,
        verifyMethod: VerifyMethod,
        authorizationStartTime: Long,
        authorizationEndTime: Long,
        authorizationTime: Long
    ): Boolean {
        try {
            // A free pay method is rejected before any other check.
            if (payMethod.isFreePayMethod()) {
                printWithDebug("无效的${MyTransport.Definition.getPayMethodName(STANDARD_PAY_METHOD)}：未获得${MyTransport.Definition.getPayMethodName(STANDARD_PAY_METHOD)}")
                return false
            }
            // This when has no else branch, so other verify methods skip the length cap.
            when (verifyMethod) {
                STANDARD_VERIFY_METHOD -> {
                    val verifyTime = MyTransport.Definition.getVerifyTime(false, payMethod, verifyMethod)
                    // If getVerifyTime returns 1000, an authorizationTime of 1500 fails here.
                    if (authorizationTime > verifyTime) {
                        printWithDebug("授权失败：标准授权下，授权时间（${authorizationTime}）大于指定授权时间（${verifyTime}）")
                        return false
                    }
                }

                UNLIMITED_VERIFY_METHOD -> {
                    if (authorizationTime > MyTransport.Definition.getVerifyTime(false, payMethod, verifyMethod)) {
                        printWithDebug("授权失败：自由授权下，授权时间大于指定授权时间")
                        return false
                    }
                }
            }
            // With start 1000 and time 500, only an end of 1500 passes.
            if (authorizationStartTime + authorizationTime != authorizationEndTime) {
                printWithDebug("授权失败，开始时间+授权时间!=结束时间")
                return false
            }
            // The start of the range is moved back by a small tolerance
            if (System.currentTimeMillis() !in
                (authorizationStartTime - MyTool.getMillis(0L, 0L, 1L) ..authorizationEndTime)) {
                printWithDebug("当前时间不在授权时间范围内。当前时间：${System.currentTimeMillis()}，开始时间：$authorizationStartTime，结束时间：$authorizationEndTime")
                return false
            }
            printWithDebug("授权成功")
            return true
        } catch (e: Exception) {
            printWithDebug("授权异常：${e.message}")
            e.printStackTrace()
            return false
        }
    }

}

// The getter forms the callers use for the stored values.
fun MyEncryptedData.getName() = name
/**
 * Each extension just returns the property, so every call reads the store again.
 */
fun MyEncryptedData.getPayMethod() = payMethod
fun MyEncryptedData.getVerifyMethod() = verifyMethod
fun MyEncryptedData.getDeviceCount() = deviceCount
fun MyEncryptedData.getAuthorizationStartTime() = authorizationStartTime
fun MyEncryptedData.getAuthorizationEndTime() = authorizationEndTime
fun MyEncryptedData.getAuthorizationTime() = authorizationTime
/**
 * This exposes PayMethod's isFreePayMethod property as a function, which is the form used in
 * isValidAdvanced.
 */
fun PayMethod.isFreePayMethod() = isFreePayMethod
