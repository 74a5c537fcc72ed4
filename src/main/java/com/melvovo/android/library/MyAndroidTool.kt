/*
 * Gathers app-wide helpers that callers use by passing in a Context or activity: reading this
 * package's version and signing certificate, checking that certificate against per-product
 * expected hashes decrypted with MyJvmAes, a self-update flow, and small UI, clipboard, navigation
 * and time helpers. The update path runs checkUpdate, then prepareInstall, then a MyAndroidDialog
 * load that fetches app.json, then downloadWithInstall, which stores update.apk in filesDir,
 * checks its SHA-256 and opens it through the "<package>.fileprovider" FileProvider authority.
 * getSha256Signature feeds both getAndroidDeviceInfo and checkSignature, so every comparison uses
 * the same lowercase hex digest of the first certificate. The object holds no mutable state.
 */
package com.melvovo.android.library

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.util.TypedValue
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.compose.ui.graphics.Color
import androidx.core.content.FileProvider

import com.google.gson.JsonParser
import com.lantevia.android.library.MyData
import com.melvovo.android.library.ui.MyAndroidUserInfo
import com.melvovo.jvm.lib.MyJvmAes
import com.melvovo.jvm.lib.MyJvmTool
import com.melvovo.jvm.lib.MyJvmTransportDefinition
import com.melvovo.jvm.lib.MyJvmTransportProductName
import com.melvovo.jvm.lib.MyJvmTransportToServerData

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.URL
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale

import org.apache.commons.codec.binary.Hex
import org.apache.commons.codec.digest.DigestUtils

object MyAndroidTool {
    /**
     * The MIME type is sent together with the content URI so that the ACTION_VIEW intent resolves
     * to the package installer.
     */
    private const val apkMime = "application/vnd.android.package-archive"

    // Base64 AES key and encrypted expected signature hash, per product
    val sha256SignatureKeyWithBlackhole = "gnS4Q2WodqNZ8NFzbyN0Mhao1H+b/vPexrG8Sxy+j04="
    /**
     * Read only by getPrepareSha256SignatureWithBlackHole, which decodes its key with
     * MyJvmTool.base64ToByteArray instead of java.util.Base64.
     */
    val sha256SignatureEncryptedWithBase64AndBlackhole = "NHSHYhL7WEe8bWH7flzLc0gsPh0NNFYU7F405kzgYFlHOxNHUVHTf752bdnswpbcEJjs6rCdHJ2UniXxz+r4VZDr0b+UUj+k8Iq+vaJT7WM="

    /**
     * Read only by getPrepareSha256SignatureWithMusic; checkSignature has no Music branch, so this
     * pair takes no part in the check.
     */
    val sha256SignatureKeyWithMusic = "fpLBTh6FkYb7sJ4NeKp449I8lSiIP2JEZRcIlBpibtE="
    val sha256SignatureEncryptedWithMusic = "HRaLbyMRAdC4JRqrWL5lJMmTpG2ev/aNDRAwaoaGqAjNLC5LxlBnmNSb+AHqekL1iSNPlJ8gg/TfqYdXrO0VqEdvezxrMfu7YhsBL3UyeTA="

    /**
     * Read only by getPrepareSha256SignatureWithGo, which checkSignature uses for the Go product.
     */
    val sha256SignatureKeyWithGo = "9FCZPV2DJeQDPTWW8lk1dNC2EwnCWElwOF4LKKgLXis="
    val sha256SignatureEncryptedWithGo = "Tx0quwmM6kHwVpC9tfUrqUa2yJk1IhTlwSzsbrk/uInYE1dgRFalrVsPjKSl5cZlxBAwO7mghG5B+G8T6D7xzuu7Qz42+wVEYU3at+2nVNs="

    /**
     * A snapshot of this package's versionCode and versionName, built by getAndroidVersionInfo.
     */
    data class VersionInfo(
        val versionCode: Int,
        val versionName: String
    )
    /**
     * Gives three lines, for example name 1.2.3 and code 42 in a release build give
     * "V1.2.3\nC42\nTrelease"; DEBUG is read from the BuildConfig of this package.
     */
    fun getBuildInfo(context: Context): String {
        val info = getAndroidVersionInfo(context)
        val code = info.versionCode
        val name = info.versionName
        return "V${name}\nC${code}\nT${if (BuildConfig.DEBUG) "debug" else "release"}"
    }

    /**
     * Looper.myLooper is null on a thread without a looper, so such threads also give false.
     */
    fun isMainThread() = Looper.myLooper() == Looper.getMainLooper()
    /**
     * Copies recursively: an entry whose own listing is null or empty is copied as a file, and
     * anything else is descended into. Existing target files are truncated and overwritten. A null
     * listing of assetDir does nothing, so destDir is not created in that case.
     */
    fun copyAssetsDirToDir(context: Context, assetDir: String, destDir: File) {
        context.assets.also { assets ->
            assets.list(assetDir)?.also { fileNames ->
                if (!destDir.exists()) {
                    destDir.mkdirs()
                }

                fileNames.forEach { fileName ->
                    val assetPath = "$assetDir/$fileName"
                    val targetFile = File(destDir, fileName)

                    with(assets.list(assetPath)) {
                        if (this == null || this.isEmpty()) {
                            // file
                            assets.open(assetPath).use { `is` ->
                                targetFile.outputStream().use {
                                    `is`.copyTo(it)
                                }
                            }
                        } else {
                            // dir
                            copyAssetsDirToDir(context, assetPath, targetFile)
                        }
                    }
                }
            }
        }
    }

    /**
     * Arguments are positional and must follow the constructor order of MyJvmTransportAndroidInfo;
     * inside run, versionCode and versionName come from PackageInfo.
     */
    fun getAndroidDeviceInfo(context: Context) = context.packageManager.getPackageInfo(context.packageName, 0).run {
        MyJvmTransportToServerData.MyJvmTransportAndroidInfo(
            System.currentTimeMillis(),
            getSha256Signature(context),
            context.packageName,
            versionCode,
            getDeviceId(context),
            Build.VERSION.RELEASE,
            Build.VERSION.SDK_INT,
            versionName
        )
    }
    /**
     * The template turns a null versionName into the text "null", so VersionInfo never holds null.
     */
    fun getAndroidVersionInfo(context: Context) = context.packageManager.getPackageInfo(context.packageName, 0).run {
        VersionInfo(
            versionCode,
            "${versionName}"
        )
    }
    /**
     * Reads the whole base APK into memory before hashing it.
     */
    fun getSelfApkMd5(context: Context): String {
        return DigestUtils.md5Hex(File(context.packageResourcePath).readBytes())
    }

    /**
     * Returns at once when install permission is missing, because prepareInstall has already
     * offered the settings screen; the user must call this again after granting it.
     */
    fun checkUpdate(activity: ComponentActivity) {
        if (!prepareInstall(activity)) return
        val dialog = MyAndroidDialog(activity)
        dialog.alert("此功能仅用来测试问题，仅在内部使用有效果，希望继续吗？"){
            getAndroidVersionInfo(activity.applicationContext).run {
                // The update server's address is a setting; the built-in one is the default.
                val domain = "http://192.168.100.100"
                    .let { MyData(activity).getStringValue("UpdateHost", it) }
                val appJsonUrl = "$domain/${activity.packageName}/app.json"
                val appApkUrl = "$domain/${activity.packageName}/app.apk"
                MyAndroidDialog(activity).load("正在检测更新") { check ->
                    check.setMessage("正在连接")
                    val url = URL(appJsonUrl)
                    val conn = url.openConnection()
                    // Only the connect phase is limited; the read timeout keeps the connection
                    // default.
                    conn.connectTimeout = 3000
                    val result = conn.getInputStream().use { it.readBytes() }
                    val json = JsonParser.parseString(String(result, Charsets.UTF_8)).asJsonObject
                    // All seven keys are required: a missing key makes get return null, and the
                    // as* call then throws before any check runs.
                    val targetPackageName = json.get("packageName").asString
                    val debug = json.get("debug").asBoolean
                    val targetVersionCode = json.get("versionCode").asInt
                    val sha256 = json.get("sha256").asString
                    val targetVersionName = json.get("versionName").asString
                    val time = json.get("time").asLong
                    val apkSize = json.get("apkSize").asLong
                    if (activity.packageName != targetPackageName) {
                        MyAndroidDialog(activity).alert("无法更新：包名不一致")
                        return@load
                    }
                    // Only a strictly higher versionCode is offered, and an equal code reports
                    // that the app is up to date.
                    if (targetVersionCode <= versionCode) {
                        MyAndroidDialog(activity).alert("已是最新版本")
                        return@load
                    }
                    // The size uses integer division first: 5242880 bytes give 5120 KB, then 5.00,
                    // so the line reads [5.00MB][5242880 B]; any leftover part of a KB is dropped.
                    StringBuilder("发现新版本")
                        .apply {
                            // The time field is treated as epoch milliseconds, and the text shows
                            // how long ago that was.
                            append("\n\n更新时间：\n${MyJvmTool.millisToTimeString(System.currentTimeMillis() - time)} 前")
                            append("\n\n调试版本：")
                            append(
                                if (debug) {
                                    "是"
                                } else {
                                    "否"
                                }
                            )
                        }
                        .append("\n\n版本名称：\n[$versionName]->[$targetVersionName]")
                        .append("\n\n版本编号：\n[$versionCode]->[$targetVersionCode]")
                        .append("\n\n版本大小：\n[${String.format(null, "%.2f", apkSize / 1024 / 1024.0)}MB][$apkSize B]")
                        .append("\n\n需要升级吗？")
                        .toString().also{
                            MyAndroidDialog(activity).alert(it) {
                                // The sha256 from app.json becomes the value that the download
                                // must match, and apkSize is the divisor for progress.
                                downloadWithInstall(activity, appApkUrl, sha256, apkSize.toDouble())
                            }
                        }
                }
            }
        }
    }

    /**
     * matches needs the whole string: "1.2.3" is not beta, while "1.2" and "1.2.3-rc" are.
     */
    fun isBeta(versionName: String) = !Regex("\\d+\\.\\d+\\.\\d+").matches(versionName)

    /**
     * Returns false after showing the dialog, so callers stop and the install permission is
     * granted outside this flow.
     */
    private fun prepareInstall(activity: ComponentActivity): Boolean {
        if (activity.packageManager.canRequestPackageInstalls()) {
            // 已经获得安装权限，直接安装
            return true
        } else {
            // 如果没有安装权限，请求安装未知来源权限
            MyAndroidDialog(activity).alert("看起来还未授予安装更新的权限，要到相关设置界面去授权吗？") {
                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                    data = Uri.parse("package:${activity.packageName}")
                }.let { activity.startActivity(it) }
            }
            return false
        }
    }

    /**
     * Reuses an existing update.apk when its hash already matches, so the opened connection is
     * only read when a download is needed.
     */
    fun downloadWithInstall(activity: ComponentActivity, newVersionApk: String, newVersionSha256: String, apkLength: Double) {
        if (!prepareInstall(activity)) return
        MyAndroidDialog(activity).load("正在下载...") { download ->
            val url = URL(newVersionApk)
            val conn = url.openConnection()
            conn.connectTimeout = 3000
            val apkFileName = "${activity.filesDir.absolutePath}/update.apk"
            File(apkFileName).also {
                // A stale or partly written file fails this comparison and is downloaded again
                // over the old one.
                if (!it.exists() || newVersionSha256 != FileInputStream(it).use(DigestUtils::sha256Hex)) {
                    conn.getInputStream().use { inputStream ->
                        FileOutputStream(apkFileName).use { dataOutput ->
                            val bufferSize = 1024 * 1024
                            val buffer = ByteArray(bufferSize)
                            download.setMessage("正在下载...")
                            while (true) {
                                val len = inputStream.read(buffer)
                                if (len == -1) { break }
                                dataOutput.write(buffer, 0, len)
                                // channel.size is the number of bytes written so far: 2621440 of
                                // 5242880 gives 50.0, shown as 50. A zero apkLength gives
                                // Infinity, which toInt turns into Int.MAX_VALUE.
                                val progress = (dataOutput.channel.size() / apkLength) * 100
                                download.setProgress(progress.toInt())
                            }
                            download.setMessage("正在写入...")
                            dataOutput.flush()
                            dataOutput.close()
                        }
                    }
                    // On a mismatch the file is left in place; the next call hashes it again,
                    // finds a difference, and downloads again.
                    if(FileInputStream(it).use(DigestUtils::sha256Hex) != newVersionSha256) {
                        MyAndroidDialog(activity).alert("下载错误，文件内容不一致")
                        return@load
                    }
                }
            }
            // Reached both after a verified download and when the cached file already matched.
            download.setMessage("正在安装...")
            Intent(Intent.ACTION_VIEW).apply {
                // getUriForFile throws unless a provider with this authority is declared and
                // covers filesDir.
                setDataAndType(
                    FileProvider.getUriForFile(
                        activity,
                        activity.applicationContext.packageName + ".fileprovider",
                        File(apkFileName)
                    ), apkMime
                )
                // Without this flag the installer cannot read the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }.let { activity.startActivity(it) }
        }
    }
    fun showToast(context: Context, message: String) = Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    /**
     * Gives 64 lowercase hex characters even when getAppSignatures returns an empty array, so the
     * result is never empty.
     */
    fun getSha256Signature(context: Context): String =
        String(Hex.encodeHex(DigestUtils.sha256(getAppSignatures(context))))
    /**
     * Any exception, including the !! on a missing signature, gives an empty array instead of an
     * error.
     */
    fun getAppSignatures(context: Context): ByteArray {
        return try {
            @SuppressLint("PackageManagerGetSignatures")
            // This bitmask affects the SHA256 hash calculation.
            @Suppress("DEPRECATION")
            val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            // Signature [] <> Signature
            val signature = info.signatures?.get(0)
            signature!!.toByteArray()
        } catch (e: Exception) { ByteArray(0) }
    }

    /**
     * MyWebView reads the address from the "Url" extra; openUrl is a plain alias for this method.
     */
    fun openGetUrl(activity: ComponentActivity, url: String) {
        Intent(activity, MyWebView::class.java).apply {
            putExtra("Url", url)
        }.also { activity.startActivity(it) }
    }


    fun openUrl(activity: ComponentActivity, url: String) = openGetUrl(activity, url)

    /**
     * The locale fixes the formatting symbols, while the time zone stays the device default.
     */
    fun timeToString(millis: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(millis))

    /**
     * For example, getMillis(1, 2, 3) is ((24 + 2) * 60 + 3) * 60 * 1000 = 93780000.
     */
    fun getMillis(days: Long, hours: Long, minutes: Long): Long =
        ((days * 24 + hours) * 60 + minutes) * 60 * 1000

    fun byteArrayToBase64(bytes: ByteArray): String = MyJvmTool.byteArrayToBase64(bytes)

    fun base64ToByteArray(base64: String): ByteArray = MyJvmTool.base64ToByteArray(base64)

    /**
     * A copy of the app's APK in the cache, shared through this app's FileProvider.
     */
    fun getShareApkUri(packageName: String, context: Context): Uri {
        // Works for any installed package name; getApplicationInfo throws NameNotFoundException if
        // the package is not installed. The copy replaces any earlier cache/share/<package>.apk.
        val source = File(context.packageManager.getApplicationInfo(packageName, 0).sourceDir)
        val target = File(context.cacheDir, "share/$packageName.apk").apply { parentFile?.mkdirs() }
        source.copyTo(target, overwrite = true)
        return FileProvider.getUriForFile(context, context.packageName + ".fileprovider", target)
    }

    fun openPostUrl(activity: ComponentActivity, url: String, userDataStr: String) {
        // Builds a form-encoded body; URLEncoder turns spaces into '+', so "a b&c" becomes
        // UserData=a+b%26c.
        val str = "UserData="+ URLEncoder.encode(userDataStr, "utf-8")

        Intent(activity, MyWebView::class.java).apply {
            putExtra("Url", url)
            // MyWebView gets the body as bytes under "PostData", next to the "Url" extra.
            putExtra("PostData", str.toByteArray())
        }.also { activity.startActivity(it) }
    }

    /**
     * Gives 32 lowercase hex characters of the same certificate bytes used by getSha256Signature.
     */
    fun getMd5Signature(context: Context): String =
        String(Hex.encodeHex(DigestUtils.md5(getAppSignatures(context))))
    /**
     * Uses the default IV; the !! throws NullPointerException if decrypt returns null. The
     * decrypted text is compared as a string with getSha256Signature.
     */
    fun getPrepareSha256SignatureWithBlackHole() =
        String(MyJvmAes.decrypt(MyJvmTool.base64ToByteArray(sha256SignatureEncryptedWithBase64AndBlackhole),
            MyJvmTool.base64ToByteArray(sha256SignatureKeyWithBlackhole), MyJvmAes.getDefaultIv())!!)
    fun getPrepareSha256SignatureWithMusic() =
        String(MyJvmAes.decrypt(MyJvmTool.base64ToByteArray(sha256SignatureEncryptedWithMusic),
            Base64.getDecoder().decode(sha256SignatureKeyWithMusic), MyJvmAes.getDefaultIv())!!)
    fun getPrepareSha256SignatureWithGo() =
        String(MyJvmAes.decrypt(MyJvmTool.base64ToByteArray(sha256SignatureEncryptedWithGo),
            Base64.getDecoder().decode(sha256SignatureKeyWithGo), MyJvmAes.getDefaultIv())!!)
    fun checkSignature(context: Context) {
        // Runs on a new thread, so the caller returns at once and never waits for the check.
        Thread {
            val product = MyJvmTransportDefinition.getProductName(context.packageName)
            val sha256Signature = MyAndroidTool.getSha256Signature(context)
            with(MyAndroidTool) {
                with(StringBuilder(context.packageName)) {
                    // Only BlackHole and Go are compared; a null product, meaning getProductName
                    // did not recognise the package, goes straight to the loop.
                    when (product) {
                        MyJvmTransportProductName.BlackHole -> {
                            if (getPrepareSha256SignatureWithBlackHole() == sha256Signature) {
                                return@Thread
                            }
                        }
                        MyJvmTransportProductName.Go -> {
                            if (getPrepareSha256SignatureWithGo() == sha256Signature) {
                                return@Thread
                            }
                        }
                        null -> {}
                    }
                    // signature mismatch: keep doubling the builder until the process dies
                    while (true) {
                        // Each append doubles the length, so a 20-character package name passes
                        // two billion characters within about 27 rounds, and allocation then fails
                        // on this thread.
                        append(this.toString())
                    }
                }
            }
        }.start()
    }

    fun getThemeBackground(context: Context): Color {
        val typedValue = TypedValue()
        val theme = context.theme
        // With resolveRefs true, data is read as an ARGB value, which is a colour only when the
        // theme's windowBackground is a plain colour.
        theme.resolveAttribute(android.R.attr.windowBackground, typedValue, true)
        return Color(typedValue.data)
    }
    fun getThemeForeground(context: Context): Color {
        printWithDebug("拉取 color accent")
        val typedValue = context.theme.obtainStyledAttributes(intArrayOf(android.R.attr.colorAccent))
        // Falls back to 0, a fully transparent black, when the theme has no colorAccent; recycle
        // must come after the read.
        val colorAccent = typedValue.getColor(0, 0)
        typedValue.recycle()
        return Color(colorAccent)
    }
    fun copy(text: String, context: Context) {
        // The cast is needed because getSystemService with a string name returns Any.
        context.getSystemService(Context.CLIPBOARD_SERVICE).also { clipboard ->
            clipboard as ClipboardManager
            ClipData.newPlainText("simple text", text).also {
                clipboard.setPrimaryClip(it)
            }
        }
    }
    /**
     * Opens the system app-details screen for any package name, not only this app.
     */
    fun openAppInfo(activity: Activity, packageName: String) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.parse("package:$packageName")
        intent.data = uri
        activity.startActivity(intent)
    }
    /**
     * The !! throws if the secure setting returns null.
     */
    fun getAndroidId(context: Context) = Settings.Secure.getString(context.contentResolver,
        Settings.Secure.ANDROID_ID)!!
    /**
     * Gives the form <ANDROID_ID>/<MANUFACTURER>/<BRAND>/<MODEL>.
     */
    fun getDeviceId(context: Context): String = getAndroidId(context) + "/" + getModel()
    fun getModel(): String = "${Build.MANUFACTURER}/${Build.BRAND}/${Build.MODEL}"
    fun goUserInfo(activity: ComponentActivity, appConfig: MyJvmTransportToServerData.AppConfig) {
        Bundle().also { bundle ->
            bundle.putString("AppConfig", MyJvmTool.encodeJsonToString(appConfig))
            goActivity(activity, MyAndroidUserInfo::class.java, bundle)
        }
    }



    /**
     * The bundle defaults to an empty one, so callers without extras can leave it out.
     */
    fun goActivity(
        activity: Activity,
        target: Class<*>,
        bundle: Bundle = Bundle()
    ) {
        Intent(activity, target).apply {
            putExtras(bundle)
        }.also { activity.startActivity(it) }
    }
}
