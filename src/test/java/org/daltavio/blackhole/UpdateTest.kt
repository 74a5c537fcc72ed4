/*
 * Runs the update check against an HttpServer on a free local port. The server builds app.json
 * from the test's mutable fields at request time and serves the served bytes as app.apk. The
 * JSON's sha256 is always computed over apk, so replacing served gives a download that does not
 * match. Each test sets its fields, then calls check(), which starts an activity, begins the
 * update check and accepts the first confirmation. Each test then waits for the dialog text that
 * ends its case.
 */
package org.daltavio.blackhole

import androidx.activity.ComponentActivity
import com.lantevia.android.library.MyData
import com.melvovo.android.library.MyAndroidTool
import com.sun.net.httpserver.HttpServer
import org.apache.commons.codec.digest.DigestUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

/** Check update against a local update server, which the UpdateHost setting points at. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    /**
     * Port 0 lets the system pick a free port, which is read back from server.address when the
     * host setting is written.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val apk = "new version".toByteArray()
    /**
     * These fields are read when a request arrives, so a test only needs to change them before
     * calling check().
     */
    private var versionCode = 1
    private var packageName = "org.daltavio.blackhole"
    private var served = apk

    @Before
    fun setUp() {
        // Each request gives a time two minutes in the past and the versionName "1.0." plus
        // versionCode, so versionCode 2 gives "1.0.2".
        server.createContext("/org.daltavio.blackhole/app.json") { exchange ->
            val json = """{"packageName":"$packageName","debug":false,"versionCode":$versionCode,
                "sha256":"${DigestUtils.sha256Hex(apk)}","versionName":"1.0.$versionCode",
                "time":${System.currentTimeMillis() - 120_000},"apkSize":${apk.size}}""".toByteArray()
            // The declared length is the exact byte count, so the body is sent with a fixed
            // length.
            exchange.sendResponseHeaders(200, json.size.toLong())
            exchange.responseBody.use { it.write(json) }
        }
        server.createContext("/org.daltavio.blackhole/app.apk") { exchange ->
            exchange.sendResponseHeaders(200, served.size.toLong())
            exchange.responseBody.use { it.write(served) }
        }
        server.start()
        // The host is written before any check, so checkUpdate's requests go to this server.
        MyData(Device.context).setStringValue("UpdateHost", "http://127.0.0.1:${server.address.port}")
        // Package installs are allowed, so a newer version can go on to the installer.
        shadowOf(Device.context.packageManager).setCanRequestPackageInstalls(true)
    }

    @After
    fun tearDown() {
        Device.closeAll()
        // A delay of 0 closes the server at once.
        server.stop(0)
    }

    /**
     * Returns the activity so a caller can inspect what it starts later.
     */
    private fun check(): ComponentActivity {
        val activity = Device.start(ComponentActivity::class.java)
        MyAndroidTool.checkUpdate(activity)
        Device.waitFor { Device.dialogText().contains("希望继续吗") }
        Device.answerDialog()
        return activity
    }

    @Test
    fun sameVersionIsCurrent() {
        // The JSON reports versionCode 1.
        check()
        Device.waitFor { Device.dialogText().contains("已是最新版本") }
    }

    @Test
    fun otherPackageIsRefused() {
        // The JSON names a package other than this app's.
        packageName = "com.example.other"
        check()
        Device.waitFor { Device.dialogText().contains("包名不一致") }
    }

    @Test
    fun newerVersionDownloadsAndOpensTheInstaller() {
        versionCode = 2
        val activity = check()
        // The dialog shows the version change, ending in "1.0.2" from versionCode 2.
        Device.waitFor { Device.dialogText().contains("发现新版本") && Device.dialogText().contains("[1.0.0]->[1.0.2]") }
        Device.answerDialog()
        // Waits until the download finishes and an activity is started, then takes it from the
        // queue.
        Device.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val install = shadowOf(activity).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        // The installer receives the APK through the app's FileProvider authority, with the APK
        // MIME type.
        assertEquals("org.daltavio.blackhole.fileprovider", install.data?.authority)
    }

    @Test
    fun corruptDownloadIsRefused() {
        versionCode = 2
        // The hash in the JSON still matches apk, so these bytes fail the content check after
        // download.
        served = "broken".toByteArray()
        check()
        Device.waitFor { Device.dialogText().contains("发现新版本") }
        Device.answerDialog()
        Device.waitFor { Device.dialogText().contains("下载错误，文件内容不一致") }
    }
}
