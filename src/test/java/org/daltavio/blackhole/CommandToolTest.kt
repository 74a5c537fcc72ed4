/*
 * Robolectric tests for CommandTool against shadowed system services. Recent tasks and running
 * processes come from a shadowed ActivityManager. Package commands are checked against the package
 * manager after they run. An APK install goes through the superuser Shell library. Device helpers
 * seed the recents and the sample packages.
 */
package org.daltavio.blackhole

import android.app.ActivityManager
import org.daltavio.blackhole.command.CommandTool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppTask

@RunWith(RobolectricTestRunner::class)
class CommandToolTest {
    @Test
    fun recentTasksGiveEachPackageOnceWithItsTask() {
        // Recents list chat twice. packageNameSet keeps first-seen order and drops the repeat,
        // while packageNameWithIdSet pairs each package with the task id Device.setRecents gave
        // it.
        Device.setRecents("com.example.chat", "com.example.video", "com.example.chat")
        val recent = CommandTool.getRecentWithPackageName()!!
        assertEquals(listOf("com.example.chat", "com.example.video"), recent.packageNameSet)
        assertEquals(setOf("com.example.chat:10", "com.example.video:11"), recent.packageNameWithIdSet)
    }

    @Test
    fun noRecentTasksIsEmptyAndATaskWithoutActivityAbortsTheParse() {
        // With no tasks, the result is non-null and empty.
        assertTrue(CommandTool.getRecentWithPackageName()!!.packageNameSet.isEmpty())
        val activityManager = Device.context.getSystemService(ActivityManager::class.java)
        // A task whose info has an id but no activity makes getRecentWithPackageName return null,
        // and checkCanExeCmd then reports false.
        shadowOf(activityManager).setAppTasks(listOf(ShadowAppTask.newInstance().also {
            shadowOf(it).setTaskInfo(ActivityManager.RecentTaskInfo().apply { taskId = 3 })
        }))
        assertNull(CommandTool.getRecentWithPackageName())
        assertFalse(CommandTool.checkCanExeCmd())
    }

    @Test
    fun runningProcessesListEveryPackageOfEachProcess() {
        val activityManager = Device.context.getSystemService(ActivityManager::class.java)
        // A process with two packages contributes both, in order, followed by the next process's
        // package.
        shadowOf(activityManager).setProcesses(listOf(
            ActivityManager.RunningAppProcessInfo("shared", 1, arrayOf("com.example.a", "com.example.b")),
            ActivityManager.RunningAppProcessInfo("one", 2, arrayOf("com.example.c"))
        ))
        assertEquals(listOf("com.example.a", "com.example.b", "com.example.c"), CommandTool.getRunning())
    }

    @Test
    fun packageCommandsActOnTheDevice() {
        Device.installSamples()
        CommandTool.disable("com.example.chat")
        assertFalse(Device.isEnabled("com.example.chat"))
        CommandTool.enable("com.example.chat")
        assertTrue(Device.isEnabled("com.example.chat"))
        CommandTool.uninstall("com.example.shop")
        assertFalse(Device.context.packageManager.getInstalledApplications(0).any { it.packageName == "com.example.shop" })
        // restoreUninstall brings the package back and returns true; clearData returns false for a
        // package that does not exist.
        assertTrue(CommandTool.restoreUninstall("com.example.shop"))
        assertTrue(Device.context.packageManager.getInstalledApplications(0).any { it.packageName == "com.example.shop" })
        assertFalse(CommandTool.clearData("com.example.unknown"))
    }

    @Test
    fun installingAnApkAddsItsPackage() {
        // Installs the test build's own resource package with a pm install shell command and reads
        // its version back; installing a missing file must fail.
        val apk = java.io.File("target/aapt/resources.ap_").absolutePath
        val installer = com.topjohnwu.superuser.Shell.cmd("pm install $apk").exec()
        assertTrue(installer.isSuccess)
        assertEquals("1.0.0", Device.context.packageManager.getPackageInfo("org.daltavio.blackhole", 0).versionName)
        assertFalse(com.topjohnwu.superuser.Shell.cmd("pm install /nowhere.apk").exec().isSuccess)
    }
}
