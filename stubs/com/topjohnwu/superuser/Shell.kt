// Stand-in for libsu's Shell (com.github.topjohnwu.libsu, not served by a registry). The device's
// root shell is not rebuilt: each command the app sends runs against the device this process
// runs on. pm, am, dumpsys activity and input act on or print the state of this process's
// PackageManager and ActivityManager (under Robolectric: what its shadows hold); anything else
// goes to /bin/sh. The device's folders that the app names (/data/local/tmp) resolve into one folder
// under java.io.tmpdir, and pm uninstall leaves a package without its data folder, as on a device.
// Root is granted unless the system property superuser.root is "false".
package com.topjohnwu.superuser

import android.app.ActivityManager
import android.app.ActivityThread
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import java.io.File

abstract class Shell {
    abstract fun isRoot(): Boolean

    class Result(val out: List<String>, val err: List<String>, val code: Int) {
        val isSuccess: Boolean get() = code == 0
    }

    class Job internal constructor(private val commands: Array<out String>) {
        fun exec(): Result {
            val out = ArrayList<String>()
            val err = ArrayList<String>()
            var code = 0
            // Unlike libsu, where a shell without root still runs the commands as the app's user,
            // a shell without root here runs nothing and fails every job with code 1.
            if (!getShell().isRoot()) return Result(out, listOf("permission denied"), 1)
            for (command in commands) {
                // Every line runs on its own, so a cd or a variable set by one line does not reach
                // the next, unlike libsu's one persistent shell. A ';' inside quotes also splits
                // the line, and the job's code is the last line's.
                for (line in command.split(";").map { it.trim() }.filter { it.isNotEmpty() }) {
                    code = run(onDevice(line), out, err)
                }
            }
            return Result(out, err, code)
        }
    }

    companion object {
        private val shell = object : Shell() {
            override fun isRoot() = System.getProperty("superuser.root", "true") != "false"
        }

        @JvmStatic
        fun getShell(): Shell = shell

        @JvmStatic
        fun cmd(vararg commands: String): Job = Job(commands)

        private fun context(): Context = ActivityThread.currentApplication()

        /** The device's file system, a folder on this machine made when first needed. */
        private val deviceRoot by lazy { File(System.getProperty("java.io.tmpdir"), "superuser-device") }

        /** The line with the device folders it names resolved into the device's file system. */
        private fun onDevice(line: String): String = listOf("/data/local/tmp").fold(line) { resolved, path ->
            if (path in resolved) resolved.replace(path, File(deviceRoot, path).apply { mkdirs() }.path) else resolved
        }

        /** Data folders of the packages uninstalled for the user, given back by install-existing. */
        private val keptDataDirs = HashMap<String, String?>()

        /** One command line, with `| grep PATTERN` filters applied to its output. */
        private fun run(line: String, out: MutableList<String>, err: MutableList<String>): Int {
            val parts = line.split("|").map { it.trim() }
            val lines = ArrayList<String>()
            val code = device(words(parts[0]), lines, err) ?: return system(line, out, err)
            out += parts.drop(1).fold(lines.toList()) { acc, filter ->
                val pattern = words(filter).getOrElse(1) { "" }
                acc.filter { it.contains(pattern) }
            }
            return code
        }

        /** Splits on spaces, keeping single-quoted words whole. */
        private fun words(text: String): List<String> =
            Regex("'((?:[^']|'\\\\'')*)'|(\\S+)").findAll(text).map {
                it.groupValues[1].replace("'\\''", "'").ifEmpty { it.groupValues[2] }
            }.toList()

        /** Runs a command on the device state; null when it is not one the device knows. */
        private fun device(args: List<String>, out: MutableList<String>, err: MutableList<String>): Int? {
            val context = context()
            val pm = context.packageManager
            val am = context.getSystemService(ActivityManager::class.java)
            fun installed(packageName: String) =
                try { pm.getApplicationInfo(packageName, 0); true } catch (e: PackageManager.NameNotFoundException) { false }
            fun fail(message: String): Int { err += message; return 1 }
            val packageName = args.lastOrNull() ?: ""
            return when (args.take(2).joinToString(" ")) {
                "pm enable", "pm disable" -> {
                    if (!installed(packageName)) return fail("Unknown package: $packageName")
                    pm.setApplicationEnabledSetting(packageName,
                        if (args[1] == "enable") PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        else PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0)
                    out += "Package $packageName new state: ${args[1]}d"
                    0
                }
                "pm clear" -> if (installed(packageName)) { out += "Success"; 0 } else fail("Failed")
                "pm uninstall" -> {
                    if (!installed(packageName)) return fail("Failure [not installed for 0]")
                    // Gone for the user: Robolectric lists it only with MATCH_UNINSTALLED_PACKAGES,
                    // and with no data folder, as Android does.
                    deletedPackages(pm)?.add(packageName)
                    packageInfo(pm, packageName)?.applicationInfo?.let { keptDataDirs[packageName] = it.dataDir; it.dataDir = null }
                    out += "Success"
                    0
                }
                "pm install-existing" -> {
                    deletedPackages(pm)?.remove(packageName)
                    keptDataDirs.remove(packageName)?.let { packageInfo(pm, packageName)?.applicationInfo?.dataDir = it }
                    if (!installed(packageName)) return fail("Package $packageName doesn't exist")
                    out += "Package $packageName installed for user: 0"
                    0
                }
                "pm install" -> {
                    val info = pm.getPackageArchiveInfo(packageName, 0) ?: return fail("Failure [INSTALL_FAILED_INVALID_APK]")
                    info.applicationInfo?.apply { sourceDir = packageName; publicSourceDir = packageName; enabled = true }
                    robolectric(pm)?.let { it.javaClass.getMethod("installPackage", PackageInfo::class.java).invoke(it, info) }
                    out += "Success"
                    0
                }
                "am force-stop" -> { am.killBackgroundProcesses(packageName); 0 }
                "am start" -> {
                    val intent = Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    var i = 2
                    while (i < args.size) {
                        when (args[i]) {
                            "--es" -> { intent.putExtra(args[i + 1], args[i + 2]); i += 2 }
                            "-a" -> { intent.action = args[i + 1]; i++ }
                            "-d" -> { intent.data = Uri.parse(args[i + 1]); i++ }
                            "-f" -> { intent.addFlags(Integer.decode(args[i + 1])); i++ }
                            "-n" -> { intent.component = ComponentName.unflattenFromString(args[i + 1]); i++ }
                            else -> if ("/" in args[i]) intent.component = ComponentName.unflattenFromString(args[i])
                        }
                        i++
                    }
                    try {
                        context.startActivity(intent)
                        out += "Starting: $intent"
                        0
                    } catch (e: Exception) {
                        fail("Error: ${e.message}")
                    }
                }
                "dumpsys activity" -> when (args.getOrNull(2)) {
                    "recents" -> {
                        out += "ACTIVITY MANAGER RECENT TASKS (dumpsys activity recents)"
                        out += "  Recent tasks:"
                        am.appTasks.map { it.taskInfo }.forEachIndexed { index, task ->
                            out += "  * RecentTaskInfo #$index:"
                            out += "    id=${task.taskId} userId=0 hasTask=true"
                            task.baseActivity?.let { out += "    baseActivity={${it.flattenToShortString()}}" }
                            task.topActivity?.let { out += "    topActivity={${it.flattenToShortString()}}" }
                            task.baseIntent?.component?.let { out += "    realActivity={${it.flattenToShortString()}}" }
                            out += "    taskId=${task.taskId}"
                        }
                        0
                    }
                    "processes" -> {
                        out += "ACTIVITY MANAGER RUNNING PROCESSES (dumpsys activity processes)"
                        am.runningAppProcesses.orEmpty().forEach { process ->
                            out += "  *APP* UID ${process.uid} ProcessRecord{${process.pid} ${process.processName}}"
                            out += "    packageList={${process.pkgList.orEmpty().joinToString(", ")}}"
                        }
                        0
                    }
                    else -> null
                }
                "input keyevent" -> 0
                else -> null
            }
        }

        /** Robolectric's shadow of the package manager, when Robolectric is the host. */
        private fun robolectric(pm: PackageManager): Any? = try {
            Class.forName("org.robolectric.Shadows").getMethod("shadowOf", PackageManager::class.java).invoke(null, pm)
        } catch (e: ClassNotFoundException) {
            null
        }

        /** The packages Robolectric's package manager keeps as uninstalled. */
        @Suppress("UNCHECKED_CAST")
        private fun deletedPackages(pm: PackageManager): MutableSet<String>? =
            robolectric(pm)?.let { it.javaClass.getMethod("getDeletedPackages").invoke(it) as MutableSet<String> }

        /** The package as Robolectric's package manager holds it, changes included. */
        private fun packageInfo(pm: PackageManager, packageName: String): PackageInfo? = robolectric(pm)?.let {
            it.javaClass.getMethod("getInternalMutablePackageInfo", String::class.java).invoke(it, packageName) as PackageInfo?
        }

        private fun system(line: String, out: MutableList<String>, err: MutableList<String>): Int {
            val process = ProcessBuilder("/bin/sh", "-c", line).start()
            out += process.inputStream.bufferedReader().readLines()
            err += process.errorStream.bufferedReader().readLines()
            return process.waitFor()
        }
    }
}
