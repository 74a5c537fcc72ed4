/*
 * Builds shell command strings for package actions (disable, enable, clear, uninstall, force-stop,
 * launch), runs them through Command, and parses dumpsys output into running packages and recent
 * tasks. Actions either ignore the outcome or return only the Shell.Result success flag.
 * getRunning and getRecentWithPackageName return null when their command or parsing throws, and
 * the recents parser also when a task block cannot be read. checkCanExeCmd runs both parsers as a
 * probe. No state is kept between calls, so each getter reruns its command.
 */
package org.daltavio.blackhole.command

import android.content.ComponentName
import android.content.Context

import androidx.compose.runtime.mutableStateListOf

import com.melvovo.android.library.printWithDebug

import org.daltavio.blackhole.tool.Tool

object CommandTool {

    /**
     * Line prefixes matched in the dumpsys activity recents output; the task title starts a new
     * task block, and the other prefixes are matched after trimming and collapsing doubled spaces.
     */
    const val TASK_TITLE = "* RecentTaskInfo #"
    const val BASE_START_WITH = "baseActivity={"
    const val TOP_START_WITH = "topActivity={"
    const val REAL_START_WITH = "realActivity={"
    const val ID_START_WITH = "id="

    public data class RecentId(val id: Int, val packageName: String)

    /**
     * Holds the distinct trimmed lines that start with taskId= in the recents dump.
     */
    public class RecentWithId(public val idSet: Set<String>)

    /**
     * packageNameWithIdSet holds "package:taskId" entries and packageNameSet the distinct package
     * names in first-seen order; each package is paired only with the first task it appeared in.
     */
    public class RecentWithPackageName(
        public val packageNameWithIdSet: Set<String>,
        public val packageNameSet: ArrayList<String>
    )

    // Force-stops this app when its signature does not match the expected value
    public fun checkSignatureWithRoot(context: Context) {
        /**
         * The comparison runs in the shell with the signature value inserted between single
         * quotes; the then-branch ":" does nothing, so only a mismatch runs a command.
         */
        Command.enter(
            "if [ '${Tool.getSignatureWithRoot(context = context)}' = 'RNn+hNSjR5aTywd+VhkbJkv03rcO04okpQuo8aiOBQoJxgJuGEkWqGuLjoNx76rldE17z1hgycC7O2nLbMy+jRRqPo1Wu4+ntmM5f88vSuvhZYPsUfZtrVpmzHQaBQwb7C2pZiEw50OJdByBmnwXHegyxGSEzPtMiqGEUFnSWZ5S+oLivxHKrFNerBcP78BG' ]; then :; else am force-stop ${context.packageName}; fi"
        )
    }

    public fun lockScreen(): Boolean {
        // Sends key event 26 (KEYCODE_POWER); the returned flag reflects only whether the input
        // command succeeded.
        return Command.enter("input keyevent 26").isSuccess
    }

    public fun openApp(componentName: ComponentName) {
        "打开应用：$componentName".printWithDebug()
        // The component is passed to am start -n as package/class inside single quotes; the result
        // is not checked.
        Command.enter("am start -f 0x10000 -n '${componentName.packageName}/${componentName.className}'");
    }

    public fun getRecentWithId(): RecentWithId {
        val list: ArrayList<String> = arrayListOf()
        val idList: ArrayList<String> = arrayListOf()
        // grep keeps any line containing taskId, but only lines that begin with it after trimming
        // are kept below.
        Command.enter("dumpsys activity recents|grep taskId").out.forEach {
            val text = it.trim()
            if (text.isEmpty()) {
                return@forEach
            }
            if (text.startsWith("taskId=")) {
                // The idList check drops repeated lines, so two identical "taskId=12 ..." lines
                // produce one entry.
                if (!idList.contains(text)) {
                    idList.add(text)
                    list.add(text)
                }
            }
        }
        return RecentWithId(list.toSet())
    }

    public fun checkCanExeCmd(): Boolean {
        // Both parsers return null when their command throws, and the recents parser also when any
        // task lacks an id or a package, so false means one of these happened.
        return getRunning() != null && getRecentWithPackageName() != null
    }

    public fun clearData(packageName: String): Boolean {
        return try {
            // isSuccess comes from the shell exit status; an exception from Command is caught and
            // reported as false.
            Command.enter("pm clear $packageName").isSuccess
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    public fun getRecentWithPackageName(): RecentWithPackageName? {
        try {
            val out = Command.enter("dumpsys activity recents").out
            // Empty output yields an empty result rather than null, so a device with no recents
            // still passes checkCanExeCmd.
            if (out.isEmpty()) {
                return RecentWithPackageName(emptySet(), arrayListOf())
            }
            val packageNameWithIdList: ArrayList<String> = arrayListOf()
            val packageNameList: ArrayList<String> = arrayListOf()
            // Output lines grouped per recent task, starting at each task title line
            val commandLine = mutableStateListOf<MutableList<String>>()
            // currentRecentIndex points at the block being filled; currentRecentLineIndex stays -1
            // until the first title line, so header lines before it are skipped.
            var currentRecentIndex = -1
            var currentRecentLineIndex = -1
            out.forEach { rawLine ->
                rawLine.trim().apply {
                    if (this.isEmpty()) {
                        return@forEach
                    }
                    if (this.startsWith(TASK_TITLE)) {
                        currentRecentLineIndex = 0
                        currentRecentIndex++
                        commandLine.add(mutableListOf())
                    }
                    if (currentRecentLineIndex == -1) {
                        return@forEach
                    }
                    // The untrimmed line is stored; the second pass trims it again.
                    commandLine[currentRecentIndex].add(rawLine)
                    currentRecentLineIndex++
                }
            }
            commandLine.forEach { item ->
                val currentList = arrayListOf<String>()
                var currentId = -1
                item.forEach {
                    // Doubled spaces are collapsed once, so "id=5  userId=0" becomes "id=5
                    // userId=0" and the id ends at the first space.
                    val line = it.trim().replace("  ", " ")
                    when {
                        line.startsWith(BASE_START_WITH) -> {
                            // The package is the text between the prefix and the first slash, so
                            // "baseActivity={com.a/.Main}" gives com.a; base, top and real
                            // packages of one task are merged without duplicates.
                            line.substringAfter(BASE_START_WITH).substringBefore("/")
                                .let { packageName ->
                                    if (!currentList.contains(packageName)) {
                                        currentList.add(packageName)
                                    }
                                }
                        }

                        line.startsWith(TOP_START_WITH) -> {
                            line.substringAfter(TOP_START_WITH).substringBefore("/")
                                .let { packageName ->
                                    if (!currentList.contains(packageName)) {
                                        currentList.add(packageName)
                                    }
                                }
                        }

                        line.startsWith(REAL_START_WITH) -> {
                            line.substringAfter(REAL_START_WITH).substringBefore("/")
                                .let { packageName ->
                                    if (!currentList.contains(packageName)) {
                                        currentList.add(packageName)
                                    }
                                }
                        }

                        line.startsWith(ID_START_WITH) -> {
                            // toInt throws on a non-numeric id, which the outer catch turns into
                            // null; "id=42 userId=0" gives 42.
                            currentId = line.substringAfter(ID_START_WITH).substringBefore(" ").toInt()
                        }
                    }
                }
                // A single task without an id or without any package makes the whole result null,
                // not just that task.
                if (currentId == -1 || currentList.isEmpty()) {
                    "无法获取最近任务 id(id:$currentId;list:$currentList)".printWithDebug()
                    return null
                }
                currentList.forEach {
                    // A package already seen in an earlier task keeps that task's id, and later
                    // tasks add no second pair for it.
                    if (!packageNameList.contains(it)) {
                        packageNameList.add(it)
                        packageNameWithIdList.add("$it:$currentId")
                    }
                }
            }
            return RecentWithPackageName(packageNameWithIdList.toSet(), packageNameList)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    public fun uninstall(packageName: String) {
        // Removes the package for user 0 only, which restoreUninstall can undo with pm
        // install-existing; the result is not checked.
        Command.enter("pm uninstall --user 0 $packageName")
    }

    public fun restoreUninstall(packageName: String): Boolean {
        return Command.enter("pm install-existing --user 0 $packageName").isSuccess
    }

    // The property forms the callers use.
    val running: ArrayList<String>? @JvmName("running") get() = getRunning()
    /**
     * Like running, each read runs its dumpsys command again, with nothing cached.
     */
    val recentWithPackageName: RecentWithPackageName? @JvmName("recentWithPackageName") get() = getRecentWithPackageName()

    public fun getRunning(): ArrayList<String>? {
        try {
            val commandLine = arrayListOf<String>()
            // grep keeps only process lines that carry a packageList, and one process may list
            // several packages.
            Command.enter("dumpsys activity processes|grep 'packageList={'").out.forEach {
                if (it.isEmpty()) {
                    return@forEach
                }
                // A line with "packageList={com.a, com.b}" gives com.a and com.b after splitting
                // and trimming; a package hosted by several processes is added once per process.
                val packageList = it.substringAfter("packageList={").substringBefore("}")
                if (packageList.contains(",")) {
                    packageList.split(",").forEach { packageName ->
                        packageName.trim().let { text ->
                            if (text.isEmpty()) {
                                return@forEach
                            }
                            commandLine.add(text)
                        }
                    }
                } else {
                    packageList.trim().let {
                        if (it.isEmpty()) {
                            // An empty single entry, as from "packageList={}", is skipped.
                            return@let
                        }
                        commandLine.add(it)
                    }

                }
            }
            return commandLine
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    public fun forceStop(packageName: String) {
        Command.enter("am force-stop $packageName")
    }

    public fun enableAll(list: List<String>) {
        // All packages are joined into one command string, each entry ending with a semicolon, so
        // a single shell call handles the whole list and the shell goes on after a failing pm
        // call; an empty list sends an empty command.
        list.let { list ->
            val command = StringBuilder()
            list.forEach {
                command.append("${getEnableCommand(it)}")
            }
            Command.enter("$command")
        }
    }

    private fun getEnableCommand(packageName: String): String {
        return "pm enable $packageName;"
    }

    public fun disable(packageName: String) {
        Command.enter(getDisableCommand(packageName));
    }

    public fun disableAll(list: List<String>) {
        // Batches the list the same way as enableAll, using getDisableCommand for each package.
        list.let { list ->
            val command = StringBuilder()
            list.forEach {
                command.append("${getDisableCommand(it)}")
            }
            Command.enter("$command")
        }
    }

    public fun enable(packageName: String) {
        Command.enter(getEnableCommand(packageName))
    }

    /**
     * The trailing semicolon lets several returned commands be concatenated into one shell line.
     */
    public fun getDisableCommand(packageName: String): String {
        return "pm disable $packageName;"
    }

    /**
     * Ends with a semicolon like the enable and disable commands, so it can be joined with them
     * into one shell line.
     */
    public fun getStopCommand(packageName: String): String {
        return "am force-stop $packageName;"
    }

}
