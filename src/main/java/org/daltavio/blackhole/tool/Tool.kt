/*
 * Collects app-wide helpers for activities and services: starting, stopping and messaging
 * MyService, FloatService and MyRootService through Intents, pinning home-screen shortcuts,
 * sorting packages by state, and running root shell commands through libsu Shell. getCurrentTheme
 * finds this app's first launcher activity and feeds createShortcut, createShortcutInfo and
 * getAppConfig. getSimpleThemeName turns that activity's class name into the suffix added to
 * OpenApp shortcut targets. Shell helpers put user text inside single quotes after escaping any
 * embedded quote. Many failures come back as MyAndroidDialog alerts or returned message strings
 * rather than thrown exceptions.
 */
package org.daltavio.blackhole.tool

import android.app.ActivityManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon
import android.provider.Settings

import androidx.activity.ComponentActivity

import com.google.gson.JsonObject
import com.hankcs.hanlp.HanLP
import com.melvovo.android.library.MyAndroidDialog
import com.melvovo.android.library.MyAndroidTool
import com.melvovo.android.library.MyAndroidTransportSend
import com.melvovo.android.library.printWithDebug
import com.melvovo.jvm.lib.MyJvmAes
import com.melvovo.jvm.lib.MyJvmTool
import com.melvovo.jvm.lib.MyJvmTransportToServerData
import com.topjohnwu.superuser.Shell
import com.topjohnwu.superuser.ipc.RootService

import org.apache.commons.codec.digest.DigestUtils
import org.daltavio.blackhole.command.Command
import org.daltavio.blackhole.command.CommandTool
import org.daltavio.blackhole.config.Config
import org.daltavio.blackhole.data.Data
import org.daltavio.blackhole.dialog.SystemAlert
import org.daltavio.blackhole.service.FloatService
import org.daltavio.blackhole.service.MyRootService
import org.daltavio.blackhole.service.MyService
import org.daltavio.blackhole.toast.MyToast
import org.daltavio.blackhole.ui.Prepare
import org.daltavio.blackhole.ui.StartMainActivity
import org.daltavio.blackhole.ui.hide.OpenApp

object Tool {
    fun test123(value: String) {


    }

    fun ss(s: String) {
    }

    fun ttt(name: String) {
    }

    /**
     * Builds an uppercase initials string. HanLP returns one character per input character, and
     * foldIndexed swaps each space in that output for the source character at the same index; for
     * example "黑洞" gives "hd" and then "HD". The index reads name, so the HanLP output must not be
     * longer than name.
     */
    fun getPinYin(name: String): String {
        val result = StringBuilder()
        // 无法转换的位置（空格）保留原字符
        result.append(HanLP.convertToPinyinFirstCharString(name, "", true).foldIndexed("") {
                index: Int, acc: String, c: Char ->
            acc + if (c == ' ') name[index] else c
        })

        return result.toString().uppercase()
    }

    /**
     * Starts MyService only when three things hold: it is not already running, root is switched on
     * in Data, and Command.isRoot() confirms root. If the command self-check then fails, an alert
     * is shown and nothing starts.
     */
    fun tryStartService(activity: ComponentActivity, data: Data) {
        val context = activity.applicationContext
        if (!isServiceRunning(context) && data.root.value && Command.isRoot()) {
            if (!CommandTool.checkCanExeCmd()) {
                MyAndroidDialog(activity).alert("抱歉，无法正常运行命令。黑洞无法在此设备上正常运行，黑洞支持的设备有限")
                return
            }
            printWithDebug("在主界面创建时启用服务")
            activity.applicationContext.startForegroundService(
                Intent(
                    activity.applicationContext,
                    MyService::class.java
                )
            )
        }
    }

    /**
     * Without overlay permission this only logs and returns. Otherwise FloatService receives the
     * "SetText" action with the text in the "Text" extra.
     */
    fun setFloatPromptServiceText(context: Context, text: String) {
        if (!Settings.canDrawOverlays(context)) {
            printWithDebug("工作提示（悬浮）需要悬浮窗权限，建议重新打开此功能")
            return
        }
        val floatServiceIntent = Intent(context, FloatService::class.java)
        floatServiceIntent.action = "SetText"
        floatServiceIntent.putExtra("Text", text)
        context.startService(floatServiceIntent)
    }

    /**
     * Unlike setFloatPromptServiceText, a missing overlay permission is reported to the user in a
     * dialog.
     */
    fun startFloatPromptService(activity: ComponentActivity) {
        if (!Settings.canDrawOverlays(activity)) {
            MyAndroidDialog(activity).alert("工作提示（悬浮）需要悬浮窗权限，建议重新打开此功能")
            return
        }
        activity.startService(Intent(activity, FloatService::class.java))
    }

    /**
     * Describes the launcher activity in use: its icon resource id, its label and its fully
     * qualified class name.
     */
    class AppTheme(val icon: Int, val name: String, val fullClassName: String)

    /**
     * Asks PackageManager for this package's MAIN/LAUNCHER activities and describes the first one.
     * At least one must resolve, because index 0 is read without a size check.
     */
    fun getCurrentTheme(context: Context): AppTheme {
        printWithDebug("调用获取主题")
        val packageManager = context.packageManager

        // 构建一个 Intent，查询本应用带有 LAUNCHER 类别的主 Activity
        val mainIntent = Intent(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
            setPackage(context.packageName)
        }

        // 查询符合条件的启动 Activity
        val resolveInfoList = packageManager.queryIntentActivities(mainIntent, PackageManager.GET_ACTIVITIES)
        printWithDebug("找到：${resolveInfoList.size}")
        val it = resolveInfoList[0]
        val iconResId = it.iconResource
        val name = it.loadLabel(context.packageManager).toString()
        printWithDebug("已启用：${it}")
        val themeFullName = it.activityInfo.name
        return AppTheme(iconResId, name,themeFullName)
    }

    /**
     * Stops MyService, then runs the same gated start as tryStartService with a freshly built
     * Data.
     */
    fun restartBlackHoleService(activity: ComponentActivity) {
        stopService(activity)
        tryStartService(activity, Data(activity.applicationContext))
    }

    fun goPay(activity: ComponentActivity) =
        MyAndroidTransportSend.goPay(activity, getAppConfig(activity.applicationContext))

    /**
     * Checks run in this order: the icon is null, pinning is unsupported, or a pinned shortcut
     * with the same id exists. Each of these ends with an alert. Otherwise a pin request is made.
     * When broadcast is non-null, an immutable PendingIntent sends that action once the launcher
     * confirms the pin; when it is null, no callback is registered.
     */
    fun createShortcut(
        activity: ComponentActivity,
        id: String,
        target: Class<*>,
        icon: Drawable?,
        label: String,
        intentMap: Map<String, String>,
        broadcast: String? = "AddShortcutFinish"
    ) {
        if (icon == null) {
            MyAndroidDialog(activity).alert("无法加载图标")
            return
        }
        val shortcutManager = activity.getSystemService(ShortcutManager::class.java)
        if (!shortcutManager.isRequestPinShortcutSupported) {
            MyAndroidDialog(activity).alert("不支持创建快捷方式")
            return
        }
        val nowThemeFullName = getCurrentTheme(activity.applicationContext).fullClassName

        val nowTheme = getSimpleThemeName(nowThemeFullName)
        val builder=StringBuilder()
        builder.append(target.name)
        if(target==OpenApp::class.java &&nowTheme.isNotEmpty()){
            builder.append(".${nowTheme}")
        }
        printWithDebug("快捷方式类名为：$builder")
        if (shortcutManager.pinnedShortcuts.any {
                it.id == id
            }) {
            MyAndroidDialog(activity).alert("已存在该快捷方式，建议删除后再试")
            return
        }
        printWithDebug("写入边距（左、上、右、下）：" + icon.bounds)
        shortcutManager.requestPinShortcut(
            createShortcutInfo(
                activity,
                shortcutManager,
                intentMap,
                target,
                icon,
                label,
                id
            ),
            broadcast?.let {
                PendingIntent.getBroadcast(
                    activity.applicationContext, 0, Intent(it),
                    PendingIntent.FLAG_IMMUTABLE
                ).intentSender
            }
        )
    }

    /**
     * The target class name gains the theme suffix only for OpenApp. For example, theme
     * "MainActivity" gives "org.daltavio.blackhole.ui.hide.OpenApp.MainActivity". The icon is
     * drawn into a square bitmap sized by its intrinsic width, and the intent uses ACTION_VIEW
     * with intentMap as string extras.
     */
    fun createShortcutInfo(
        activity: ComponentActivity,
        shortcutManager: ShortcutManager,
        intentMap: Map<String, String>,
        target: Class<*>,
        icon: Drawable,
        label: String,
        id: String
    ): ShortcutInfo {
        val nowThemeFullName = getCurrentTheme(activity.applicationContext).fullClassName

        val nowTheme = getSimpleThemeName(nowThemeFullName)
        val builder=StringBuilder()
        builder.append(target.name)
        if(target==OpenApp::class.java &&nowTheme.isNotEmpty()){
            builder.append(".${nowTheme}")
        }
        printWithDebug("快捷方式类名为：$builder")
        // ComponentName takes the built class name as it is, so that name must be a component
        // declared in this app's manifest for the shortcut to launch.
        val theme = ComponentName(activity.applicationContext, builder.toString())
        printWithDebug("原始宽高：${icon.intrinsicWidth}*${icon.intrinsicWidth}")
        // Width and height both come from intrinsicWidth, so a 96x120 drawable becomes a 96x96
        // bitmap. An intrinsic width of zero or less makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(
            icon.intrinsicWidth,
            icon.intrinsicWidth,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // Stretches the drawable over the whole bitmap before drawing. This changes the bounds of
        // the caller's Drawable object.
        icon.setBounds(0, 0, bitmap.width, bitmap.height)
        icon.draw(canvas)

        printWithDebug("写入边距（左、上、右、下）：" + icon.bounds)
        val shortcutInfo = ShortcutInfo.Builder(activity.applicationContext, id)
            .setShortLabel(label)
            .setIcon(Icon.createWithBitmap(bitmap))
            .setIntent(Intent().apply {
                component = theme
                action = Intent.ACTION_VIEW
                intentMap.forEach { (key, value) ->
                    putExtra(key, value)
                }
                printWithDebug("即将创建：" + this)
            })
            .build()

        return shortcutInfo
    }

    /**
     * 只返回一级，例如：“com.blackhole.xx.MainActivity”会返回“MainActivity”；为 Prepare 时返回空字符串
     */
    fun getSimpleThemeName(fullClassName: String): String {
        // Keeps the text after the last dot and maps Prepare's simple name to "". A name with no
        // dot is returned whole.
        return fullClassName.substringAfterLast(".").run {
            StringBuilder().append(if(this!=Prepare::class.simpleName){
                this
            }else{
                ""
            }).toString()
        }
    }

    /**
     * Package names in three groups: installed but disabled, uninstalled with a data directory
     * still present, and uninstalled without one.
     */
    class QueryDisabled(
        val rootDisabled: List<String>,
        val adminDisabled: List<String>,
        val uninstalled: List<String>
    )

    /**
     * A package counts as uninstalled when it is listed only with MATCH_UNINSTALLED_PACKAGES and
     * not in the plain query. Those packages are split by whether dataDir is non-null. The
     * non-null group goes into adminDisabled and the rest into uninstalled.
     */
    fun getDisabled(context: Context): QueryDisabled {
        val installedApplications = context.packageManager.getInstalledApplications(0)
        val installedPackageName = installedApplications.map { it.packageName }
        val rootDisabledPackageName = installedApplications.filter {
            !it.enabled
        }.map { it.packageName }
        val uninstalledPackageName = context.packageManager.getInstalledApplications(
            PackageManager.MATCH_UNINSTALLED_PACKAGES
        ).filter {
            it.packageName !in installedPackageName
        }
        return QueryDisabled(
            rootDisabledPackageName,
            uninstalledPackageName.filter {
                it.dataDir != null
            }.map {
                it.packageName
            },
            uninstalledPackageName.filter {
                it.packageName !in uninstalledPackageName.filter {
                    it.dataDir != null
                }.map {
                    it.packageName
                }
            }.map { it.packageName }
        )

    }

    /**
     * Returns "" on success and a user-facing message otherwise. The first lookup includes
     * uninstalled packages, so failing it means the package is absent altogether. Failing only the
     * second, plain lookup means it was uninstalled with its data kept, so a restore is suggested.
     * A disabled app is enabled through CommandTool before its launch intent is looked up.
     */
    fun openApp(context: Context,isRoot:Boolean,openPackageName:String):String{
        if(!isRoot){
            return "请授予 root 权限后再试"
        }
        try {

            val app = try {
                context.packageManager.getApplicationInfo(
                    openPackageName, PackageManager.MATCH_UNINSTALLED_PACKAGES
                )
            } catch (e: Exception) {
                return "该应用可能没有被安装（${openPackageName}）：${e.message}"
            }
            try {
                context.packageManager.getApplicationInfo(
                    openPackageName, 0
                )
            } catch (e: Exception) {

                return "此应用可能已经被卸载，建议尝试【恢复】后再试"
            }
            if (!app.enabled) {
                CommandTool.enable(openPackageName)
            }

            val launchIt =
                context.packageManager.getLaunchIntentForPackage(openPackageName) ?: return "无法打开：$openPackageName：意向为 null"

            val component: ComponentName =
                launchIt.component ?: return "无法打开：$openPackageName：组件为 null"

            CommandTool.openApp(component)
        } catch (e: Exception) {
            e.printStackTrace()
            return "打开异常：${e.message}"

        }
        return ""
    }

    /**
     * Serialises the package name and SHA-256 signing fingerprint as JSON. From that same JSON it
     * derives a hex SHA-512 string and the raw SHA-256 bytes, passes both to MyJvmAes.encrypt with
     * the default IV, and Base64-encodes the output.
     */
    fun getSignatureWithRoot(context: Context):String{
        val json = JsonObject().apply {
            addProperty("PackageName", context.packageName)
            addProperty("Fingerprint", MyAndroidTool.getSha256Signature(context))
        }.toString()
        val key=DigestUtils.sha512Hex(json)
        val iv=DigestUtils.sha256(json)
        return MyJvmTool.byteArrayToBase64(MyJvmAes.encrypt(key.toByteArray(),iv,MyJvmAes.getDefaultIv()))
    }


    /**
     * Runs four commands in one root shell call: copy the APK to a fixed temp path, install it
     * with pm, delete the temp file, and relaunch StartMainActivity. In the path, each ' becomes
     * '\'' so the quoting holds; for example a/it's.apk becomes 'a/it'\''s.apk'. The result is
     * also shown through systemAlert.
     */
    fun installApk(context: Context, apkPath: String): Boolean {
        printWithDebug("开始安装：$apkPath")
        val cmd =
            "cp '${apkPath.replace("'", "'\\''")}' /data/local/tmp/black-hole.apk;" +
                    "pm install /data/local/tmp/black-hole.apk;rm /data/local/tmp/black-hole.apk;" +
                    "am start ${context.packageName}/${StartMainActivity::class.qualifiedName}"
        printWithDebug("即将执行安装命令：$cmd")
        // The chain's exit status is that of its last command, am start, so the install counts as
        // done only when pm install printed Success.
        val runOk= Shell.cmd(cmd).exec().out.contains("Success")
        printWithDebug("执行安装命令：$cmd")
        printWithDebug("安装成功：$runOk")
        val packageName = context.packageName
        systemAlert(packageName, "更新：$runOk")
        return runOk
    }

    /**
     * Stops and then restarts FloatService with an intent that has no action.
     */
    fun restartFloatPromptService(context: Context) {
        val serviceIntent = Intent(context, FloatService::class.java)
        context.stopService(serviceIntent)
        context.startService(serviceIntent)
    }

    /**
     * The enum constant's name becomes the intent action; the default is None. Because
     * startForegroundService is used, MyService must call startForeground soon after it starts, or
     * Android stops it.
     */
    fun startService(context: Context, action: MyService.Action = MyService.Action.None) {


        val serviceIntent = Intent(context, MyService::class.java)
        serviceIntent.action = action.name
        context.startForegroundService(serviceIntent)
    }

    fun sentUpdateDataToRootService(activity: ComponentActivity) {
        startService(activity, MyService.Action.UpdateData)
    }

    // 系统提示
    fun systemToast(packageName: String, message: String): Boolean {
        return Shell.cmd(
            "am start --es 'message' '${message.replace("'", "'\\''")}' '${packageName}/${MyToast::class.qualifiedName}'"
        ).exec().isSuccess
    }

    // 系统弹窗
    fun systemAlert(packageName: String, message: String): Boolean {
        return Shell.cmd(
            "am start --es 'message' '${message.replace("'", "'\\''")}' '${packageName}/${SystemAlert::class.qualifiedName}'"
        ).exec().isSuccess
    }

    /**
     *
     * 停止 root 服务
     *
     */
    fun stopRootService(context: Context) {
        // Adds the libsu daemon-mode category so that RootService.stop addresses the daemon-mode
        // instance of MyRootService.
        val intent = Intent(context, MyRootService::class.java)
        intent.addCategory("com.topjohnwu.superuser.DAEMON_MODE")
        RootService.stop(intent)
    }

    private const val apkMime = "application/vnd.android.package-archive"

    fun stopService(activity: ComponentActivity) = activity.stopService(
        Intent(activity, MyService::class.java)
    )

    /**
     * Scans ActivityManager's running services for MyService's class name. On recent Android
     * versions this call lists only the caller's own services, which is sufficient for this check.
     */
    fun isServiceRunning(context: Context): Boolean {

        val runningApps = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .getRunningServices(Int.MAX_VALUE)
        return runningApps.any {
            it.service.className == MyService::class.java.name
        }
    }

    /**
     * The whole name must be three dot-separated digit groups to count as a release. "1.2.3" is
     * not beta, while "1.2" and "1.2.3-rc" are.
     */
    fun isBeta(versionName: String): Boolean = !Regex("\\d+\\.\\d+\\.\\d+").matches(versionName)

    /**
     * Gives the OS release with the API level in parentheses, followed by fixed build labels
     * separated by semicolons.
     */
    fun getVersion(): String {
        return android.os.Build.VERSION.RELEASE + "(" + android.os.Build.VERSION.SDK_INT + ")" +
                ";org.daltavio.blackhole(release)" +
                ";2026.05.17-09.08.38(29649668)"
    }

    /**
     * Collects a settings snapshot for MyAndroidTransportSend. denyQuantity is the number of
     * packages getNeedClear marks for disabling under the current whitelist, blacklist and system
     * blacklist.
     */
    fun getAppConfig(context: Context): MyJvmTransportToServerData.AppConfig.BlackHoleConfig {
        val data = Data(context)
        val size = data.getNeedClear(data.whitelist, data.blacklist, data.systemBlacklist).needDisable.size
        val deviceId = MyAndroidTool.getDeviceId(context)
        val version = getVersion()
        val rootStatus = data.root
        val shortcutManager = context.getSystemService(ShortcutManager::class.java)
        val lockScreenIdName = Config.getLockScreenShortcutId(context.applicationContext)
        val disableListIdName = Config.getDisableListShortcutId(context.applicationContext)

        // The fold counts enabled pinned shortcuts other than the two special ones and sets a flag
        // when either special one is present. For example, three enabled shortcuts including the
        // lock-screen one give (2, false, true).
        val configShortcut: MyJvmTransportToServerData.AppConfig.BlackHoleConfig.Shortcut =
            shortcutManager.pinnedShortcuts.filter {
                it.isEnabled
            }.fold(Triple(0, false, false)) { acc, it ->

                if (it.id == disableListIdName) {
                    return@fold Triple(acc.first, true, acc.third)
                } else if (it.id == lockScreenIdName) {
                    return@fold Triple(acc.first, acc.second, true)
                }
                Triple(acc.first + 1, acc.second, acc.third)
            }.let {
                MyJvmTransportToServerData.AppConfig.BlackHoleConfig.Shortcut(
                    it.first,
                    it.second,
                    it.third
                )
            }
        return MyJvmTransportToServerData.AppConfig.BlackHoleConfig(
            privilege = rootStatus.value,
            denyQuantity = size,
            globalModel = data.globalMode.value,
            appTheme = getCurrentTheme(context).name,
            work24Service = data.workToastPrompt.value,
            workFloatService = data.workFloatPrompt.value,
            enterPassword = data.enterPassword.value,
            shortcut = configShortcut
        )

    }

}
