/*
 * Robolectric tests that drive the app's background service, boot receiver, floating window,
 * prompt activities and APK installer directly, then check what they start, show or change on the
 * device. Settings are written through a fresh Data before the component under test reads them.
 * The application shadow queues every started activity and service, and each next-started call
 * removes one entry, so the assertions must follow the order of the starts. Sample apps are
 * installed before each test, and every screen is closed after it.
 */
package org.daltavio.blackhole

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.daltavio.blackhole.broadcast.MyBroadcastReceiver
import org.daltavio.blackhole.data.Data
import org.daltavio.blackhole.dialog.SystemAlert
import org.daltavio.blackhole.service.FloatService
import org.daltavio.blackhole.service.MyService
import org.daltavio.blackhole.service.sharedNotifyChannelID
import org.daltavio.blackhole.toast.MyToast
import org.daltavio.blackhole.tool.Tool
import org.daltavio.blackhole.ui.InstallApk
import org.daltavio.blackhole.ui.Prepare
import org.daltavio.blackhole.ui.RestartService
import org.daltavio.blackhole.ui.StartMainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    /**
     * The empty rule launches nothing itself; it finds Compose content in whatever activity
     * ActivityScenario or Robolectric has opened.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun closeScreens() = Device.closeAll()

    /**
     * A new Data is built on each access, so a value written here is the one the service reads on
     * its next update.
     */
    private val data get() = Data(Device.context)
    /**
     * Its nextStartedActivity and nextStartedService calls each remove the entry they return, and
     * return null once the queue is empty.
     */
    private val application get() = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
    private val notifications get() = Device.context.getSystemService(NotificationManager::class.java)

    @Before
    fun setUp() {
        Device.installSamples()
    }

    /**
     * create() runs only onCreate; the tests call onStartCommand themselves, with start ids of
     * their own choosing.
     */
    private fun startService(): MyService = Robolectric.buildService(MyService::class.java).create().get()

    @Test
    fun serviceRunsInTheForegroundOnItsChannel() {
        val service = startService()
        // Recorded when the service goes to the foreground; its channel must be the shared one.
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(sharedNotifyChannelID, notification.channelId)
        // The controller never destroys the service, so each service test ends by calling
        // onDestroy itself.
        service.onDestroy()
    }

    @Test
    fun tickedAppLeavingTheRecentsIsFrozenAndPrompted() {
        val service = startService()
        data.blacklist.value = setOf("com.example.chat")
        // The blacklist is written before the UpdateData command is sent, so the command carries
        // the new set to the service.
        service.onStartCommand(Intent(Device.context, MyService::class.java).setAction("UpdateData"), 0, 1)
        Device.setRecents("com.example.chat", "com.example.shop")
        // The first check sees both packages in recents and the second sees none, so each package
        // leaves the recents between the two checks. Only the blacklisted one ends up disabled.
        service.checkRecents()
        Device.setRecents()
        service.checkRecents()
        assertTrue(!Device.isEnabled("com.example.chat"))
        assertTrue(Device.isEnabled("com.example.shop"))
        val prompt = application.nextStartedActivity
        assertEquals(MyToast::class.java.name, prompt.component?.className)
        // The freeze prompt reaches the user through MyToast, with the count of frozen apps in its
        // message extra.
        assertEquals("已冻结 1 个应用", prompt.getStringExtra("message"))
        service.onDestroy()
    }

    @Test
    fun deletedNotificationComesBackOnlyWithKeepNotify() {
        val service = startService()
        // The receiver answers the delete broadcast by starting the service again with the same
        // action.
        MyBroadcastReceiver().onReceive(Device.context, Intent("OnServiceNoticeDelete"))
        assertEquals("OnServiceNoticeDelete", application.nextStartedService.action)
        // The notifications are cleared first, so the count afterwards is only what this
        // onStartCommand posted: 1 while keepNotify keeps its starting value, 0 after it is set to
        // false.
        notifications.cancelAll()
        service.onStartCommand(Intent("OnServiceNoticeDelete"), 0, 2)
        assertEquals(1, shadowOf(notifications).allNotifications.size)
        data.keepNotify.value = false
        notifications.cancelAll()
        service.onStartCommand(Intent("OnServiceNoticeDelete"), 0, 3)
        assertEquals(0, shadowOf(notifications).allNotifications.size)
        service.onDestroy()
    }

    @Test
    fun floatServiceShowsTheText() {
        // Overlay permission is granted so the service can add its floating view.
        ShadowSettings.setCanDrawOverlays(true)
        val service = Robolectric.buildService(FloatService::class.java).create().get()
        service.onStartCommand(Intent("SetText").putExtra("Text", "已冻结 2 个应用"), 0, 1)
        assertEquals("已冻结 2 个应用", service.getText().toString())
    }

    @Test
    fun bootStartsTheServiceOnlyWithinTenMinutes() {
        // Root is switched on, so the only thing under test is the boot-time window.
        data.root.value = true
        Boot().onReceive(Device.context, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(MyService::class.java.name, application.nextStartedService.component?.className)
        // The clock moves 11 minutes past boot, beyond the ten-minute window, so the second boot
        // broadcast starts nothing.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11))
        Boot().onReceive(Device.context, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertNull(application.nextStartedService)
    }

    @Test
    fun systemAlertShowsTheMessageOrWhyThereIsNone() {
        // Launches the alert, checks that the text is on screen, and closes the scenario when
        // done.
        fun show(intent: Intent, text: String) = ActivityScenario.launch<SystemAlert>(intent).use {
            compose.onNodeWithText(text).assertExists()
        }
        val intent = Intent(Device.context, SystemAlert::class.java)
        // A missing extra, an empty extra and a real message each produce a different text; only
        // the last one is shown as given.
        show(intent, "消息不能为 null")
        show(Intent(intent).putExtra("message", ""), "消息不能为空")
        show(Intent(intent).putExtra("message", "更新：true"), "更新：true")
    }

    @Test
    fun toastShowsTheMessageAndCloses() {
        val toast = Robolectric.buildActivity(MyToast::class.java,
            Intent(Device.context, MyToast::class.java).putExtra("message", "已冻结 1 个应用")).setup().get()
        assertEquals("已冻结 1 个应用", ShadowToast.getTextOfLatestToast())
        assertTrue(toast.isFinishing)
    }

    @Test
    fun installApkNeedsAFileAndReadsIt() {
        Robolectric.buildActivity(InstallApk::class.java).setup().use {
            // Launched with no file URI, so the activity reports that it has no file path. The
            // test polls until the dialog says so.
            Device.waitFor { Device.dialogText().contains("无法获取需要打开的应用文件地址") }
        }
        // An empty temp file with an .apk name is not a valid archive, so installApk returns
        // false.
        assertFalse(Tool.installApk(Device.context, File.createTempFile("broken", ".apk").path))
        // Clears the queue so that the peek below sees only what the install click starts.
        application.clearNextStartedActivities()
        val apk = sampleApk()
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
        ActivityScenario.launch<InstallApk>(intent.setClass(Device.context, InstallApk::class.java)).use {
            // isDisplayedSafely turns the failed assertion into false, so waitFor keeps polling
            // until the package line appears.
            Device.waitFor { compose.onNodeWithText("包名：org.daltavio.sample").isDisplayedSafely() }
            compose.onNodeWithText("版本：2.0(2)").assertExists()
            compose.onNodeWithText("安装").performSemanticsAction(SemanticsActions.OnClick)
            Device.waitFor { application.peekNextStartedActivity()?.component?.className == SystemAlert::class.java.name }
        }
        // The package manager now reports version 2.0 of the sample, which shows the install went
        // through.
        assertEquals("2.0", Device.context.packageManager.getPackageInfo("org.daltavio.sample", 0).versionName)
    }

    /** An apk of a package the device does not have, made by aapt (a build dependency). */
    private fun sampleApk(): File {
        val dir = kotlin.io.path.createTempDirectory("sample-apk").toFile()
        val manifest = File(dir, "AndroidManifest.xml")
        manifest.writeText("""<manifest xmlns:android="http://schemas.android.com/apk/res/android"
            package="org.daltavio.sample" android:versionCode="2" android:versionName="2.0">
            <application android:label="示例"/></manifest>""")
        // ANDROID_FRAMEWORK_RES overrides the default framework path that aapt links against.
        val framework = System.getenv("ANDROID_FRAMEWORK_RES") ?: "/usr/share/android-framework-res/framework-res.apk"
        val apk = File(dir, "sample.apk")
        // waitFor blocks until aapt exits, so the archive is written before the file is returned.
        ProcessBuilder("aapt", "package", "-M", manifest.path, "-I", framework, "-F", apk.path).inheritIO().start().waitFor()
        return apk
    }

    @Test
    fun restartAndStartMainStartAgain() {
        // RestartService starts MyService and finishes at once.
        val restart = Device.start(RestartService::class.java)
        assertEquals(MyService::class.java.name, application.nextStartedService.component?.className)
        assertTrue(restart.isFinishing)
        val start = Device.start(StartMainActivity::class.java)
        // The launch from StartMainActivity is read from that activity's own shadow, not from the
        // application queue.
        assertEquals(Prepare::class.java.name, shadowOf(start).nextStartedActivity.component?.className)
    }

    /**
     * Turns assertExists into a Boolean, so it can serve as a waitFor condition.
     */
    private fun androidx.compose.ui.test.SemanticsNodeInteraction.isDisplayedSafely() = try {
        assertExists(); true
    } catch (e: AssertionError) {
        false
    }
}
