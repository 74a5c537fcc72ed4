/*
 * Builds the web, download and metadata addresses the app uses, and opens web pages through
 * MyTool.openUrl. Account pages go through goWeb and getWebUrl, which attach the stored user data
 * and app config as an encrypted, Base64 UserData query parameter. Public pages go through
 * goAppWeb, which adds a product segment but no user data. Both choose a "-beta" web path from
 * isBeta on the installed version name.
 */
package com.lantevia.android.library

import androidx.activity.ComponentActivity
import com.melvovo.jvm.lib.MyJvmTransportToServerData as Data
import com.lantevia.android.library.MyTransport.Definition
import java.security.NoSuchAlgorithmException
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.apache.commons.codec.digest.DigestUtils
import org.apache.http.client.utils.URIBuilder

object MyTransportSend {
    private const val DEBUG_HOST = "192.168.100.100"
    private const val DEV_DL_HOST = DEBUG_HOST
    private const val DL_HOST = "dl.appsite.example"
    /**
     * Lowercased once when the object initialises; it is the first path segment of the download
     * links.
     */
    val productName = "BlackHole".lowercase()
    const val RELEASE_HOST = "app-site.example"
    fun isBeta(versionName: String): Boolean {
        // 验证版本号格式，必须是 #.#.# 格式，全部是数字
        val regex = Regex("""\d+\.\d+\.\d+""")
        // Only a whole string of three dot-separated digit groups counts as a release, so "1.2.3"
        // gives false while "1.2.3-beta" or "1.2" gives true.
        val isRelease = regex.matches(versionName)
        return !isRelease
    }

    fun goWeb(activity: ComponentActivity, appConfig: Data.AppConfig, path: String) {
        MyTool.openUrl(activity, getWebUrl(activity, appConfig, path))
    }

    fun getWebUrl(activity: ComponentActivity, appConfig: Data.AppConfig, path: String): String {
        // Bundles the currently stored user data with the caller's config; this pair is what gets
        // encrypted into UserData.
        val data = Data(MyEncryptedData(activity.applicationContext).userData, appConfig)
        val buildConfigVersionName: String = MyTool.getAndroidVersionInfo(activity).versionName
        // A version like "2.0.1" yields the /web base and anything else yields /web-beta; path is
        // appended directly, so it must start with a slash.
        val url = "https://$RELEASE_HOST:8443/web${if (isBeta(buildConfigVersionName)) {
            "-beta"
        } else {
            ""
        }}$path"

        val uri = URIBuilder(url)
        // getUserDataString hashes uri before this parameter is added, so the hash covers the URL
        // without UserData.
        uri.addParameter(
            "UserData",
            getUserDataString(
                data,
                uri
            )
        )
        return uri.toString()
    }

    fun goAppWeb(activity: ComponentActivity, buildConfigVersionName: String, path: String) {
        // Unlike getWebUrl, no user data is attached; the segment from Definition.getProductName
        // sits between the web base and path.
        val url = "https://$RELEASE_HOST:8443/web${if (isBeta(buildConfigVersionName)) {
            "-beta"
        } else {
            ""
        }}/${
            Definition.getProductName(
                activity.packageName
            )
        }${path}"
        val uri = URIBuilder(url)
        val r = uri.toString()
        MyTool.openUrl(activity, r)
    }

    /**
     * Overloads without a version name read it from the installed package info.
     */
    fun goPrivacyPolicy(activity: ComponentActivity) = goPrivacyPolicy(activity, MyTool.getAndroidVersionInfo(activity).versionName)

    fun goPrivacyPolicy(activity: ComponentActivity, buildConfigVersionName: String) {
        goAppWeb(activity, buildConfigVersionName, "/privacy-policy")
    }

    fun goUserAgreement(activity: ComponentActivity) = goUserAgreement(activity, MyTool.getAndroidVersionInfo(activity).versionName)

    fun goUserAgreement(activity: ComponentActivity, buildConfigVersionName: String) {
        goAppWeb(activity, buildConfigVersionName, "/user-agreement")
    }

    fun getNewVersionApk(
        isBeta: Boolean = false
    ): String {
        // Joins DL_HOST, productName, an optional /beta folder, then app-release.apk; the default
        // argument gives the release build.
        return "https://$DL_HOST/$productName${
            if (
                isBeta
            ) {
                "/beta"
            } else {
                ""
            }
        }/app-release.apk"
    }

    fun getNewVersionJson(
        isBeta: Boolean = false
    ): String {
        // Same layout as getNewVersionApk, but it points at output-metadata.json in the same
        // folder.
        return "https://$DL_HOST/$productName${
            if (
                isBeta
            ) {
                "/beta"
            } else {
                ""
            }
        }/output-metadata.json"
    }

    // Encrypts the serialized data with a key derived from the SHA-256 of the target URL
    @Throws(NoSuchAlgorithmException::class)
    fun getUserDataString(myTransportData: Data, uri: URIBuilder): String {
        // Each call creates its own MyAes and calls generateKey on it before encrypt.
        val myAes = MyAes()

        val userDataJson = Json.encodeToString(myTransportData)
        myAes.generateKey()
        // Hashes the URL text exactly as it stands at this moment, including any query already
        // present; the digest goes to encrypt alongside the JSON bytes.
        val sign = DigestUtils.sha256(uri.toString())
        val encryptedUserData = myAes.encrypt(userDataJson.toByteArray(), sign)
        return MyTool.byteArrayToBase64(encryptedUserData)
    }

    fun goLogin(activity: ComponentActivity, appConfig: Data.AppConfig) {
        goWeb(activity, appConfig, "/user/android/login-android")
    }

    fun goLogout(activity: ComponentActivity, appConfig: Data.AppConfig) {
        val data = MyEncryptedData(activity.applicationContext)
        // The stored user data is cleared first, and the check below reads userData again to
        // confirm the change took effect.
        data.logout(
            data.userData
        )

        // If the data still looks logged in, an alert is shown and neither MyEncryptState nor the
        // logout page is touched.
        if (!Definition.isLogoutUserInfo(data.userData)) {
            MyDialog(activity).alert("无法退出：用户数据无法清除")
            return
        }
        // Runs only after the local logout is confirmed, and before the logout page opens.
        MyEncryptState.update(activity.applicationContext)
        goWeb(activity, appConfig, "/user/android/action/logout-android")
    }

    fun goQueryUserInfo(activity: ComponentActivity, appConfig: Data.AppConfig) {
        goWeb(activity, appConfig, "/user/android/query-user-info")
    }

    fun goRegister(activity: ComponentActivity, appConfig: Data.AppConfig) {
        goWeb(activity, appConfig, "/user/android/register-android")
    }

    fun goUserInfo(activity: ComponentActivity, appConfig: Data.AppConfig) {
        goWeb(activity, appConfig, "/user/android/user")
    }

    fun goChangeUser(activity: ComponentActivity, appConfig: Data.AppConfig) {
        goWeb(activity, appConfig, "/user/android/change-user")
    }

    fun goPay(activity: ComponentActivity, appConfig: Data.AppConfig) {
        goWeb(activity, appConfig, "/user/android/pay")
    }

    fun goPayKnow(activity: ComponentActivity, appConfig: Data.AppConfig) {
        goWeb(activity, appConfig, "/user/android/pay-know")
    }

    fun goKnowPrice(activity: ComponentActivity) {
        // Price information is a public page, so it uses goAppWeb and needs no config.
        goAppWeb(activity, MyTool.getAndroidVersionInfo(activity).versionName, "/pay-know")
    }

    fun goQueryPay(activity: ComponentActivity, appConfig: Data.AppConfig) {
        goWeb(activity, appConfig, "/user/android/query-pay")
    }

    fun goAbout(activity: ComponentActivity) = goAbout(activity, MyTool.getAndroidVersionInfo(activity).versionName)

    fun goAbout(activity: ComponentActivity, buildConfigVersionName: String) {
        goAppWeb(activity, buildConfigVersionName, "/about")
    }

    fun goResetPassword(activity: ComponentActivity, appConfig: Data.AppConfig) {
        goWeb(activity, appConfig, "/user/android/reset-password")
    }

    fun goVerify(activity: ComponentActivity, appConfig: Data.AppConfig) {
        goWeb(activity, appConfig, "/user/android/verify-android")
    }
}
