/*
 * A test activity that builds an empty Compose screen inside a navigation drawer and, on creation,
 * reads a system property through a child process and shows the output in a dialog. onCreate runs
 * the signature check, creates Data, sets the content, then calls startTest, so the dialog opens
 * right after the UI is set. Resume and pause each show a toast. stopTest asks libsu to stop the
 * daemon-mode MyRootService, and prepareTest times startTest.
 */
package org.daltavio.blackhole.ui.test

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.melvovo.android.library.MyAndroidDialog
import com.melvovo.android.library.MyAndroidTool
import com.topjohnwu.superuser.ipc.RootService
import org.daltavio.blackhole.data.Data
import org.daltavio.blackhole.service.MyRootService

class Test : ComponentActivity() {

    /**
     * Assigned in onCreate, so reading it before onCreate runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var data: Data

    private var name: String? = null

    private val currentIndex = mutableStateOf("无")

    private val TAG = "CertificateHelper"

    @Composable
    fun UiContent() {
        // The column has no children, so the drawer's main area stays blank.
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {


        }
    }

    // Reads the verified boot state property and shows it in a dialog
    fun startTest() {
        try {
            // exec splits this string on whitespace and runs getprop directly, without a shell.
            val process = Runtime.getRuntime().exec("getprop ro.boot.verifiedbootstate")
            val inputStream = process.inputStream
            // The output is read fully before waitFor so the child cannot stall on a full pipe,
            // and use closes the stream; any trailing newline from getprop stays in the text.
            val ruText = inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
            // This blocks the calling thread, which is the main thread when reached from onCreate.
            process.waitFor()
            MyAndroidDialog(this).alert("结果：$ruText")
        } catch(e: Throwable) {
            throw e
        }
    }

    fun stopTest() {
        val intent = Intent(applicationContext, MyRootService::class.java)
        // The daemon-mode category makes the intent refer to the daemon instance of the service.
        intent.addCategory("com.topjohnwu.superuser.DAEMON_MODE")
        RootService.stop(intent)
    }

    override fun onResume() {
        super.onResume()
        MyAndroidTool.showToast(applicationContext, "恢复")
    }

    override fun onPause() {
        super.onPause()
        MyAndroidTool.showToast(applicationContext, "暂停")
    }

    @Composable
    fun UiMenu() {
        ModalDrawerSheet {
            NavigationDrawerItem(label = { Text("hello") }, selected = false, onClick = {
                MyAndroidDialog(this@Test).alert("hello")
            })
        }
    }

    @Composable
    fun Ui() {
        Scaffold { innerPadding ->
            ModalNavigationDrawer(drawerContent = {
                UiMenu()
            }, modifier = Modifier.padding(innerPadding)) {
                UiContent()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyAndroidTool.checkSignature(applicationContext)
        data = Data(applicationContext)
        setContent {

            Ui()

        }
        startTest()
    }

    fun prepareTest() {
        val start = System.currentTimeMillis()
        startTest()
        val endTime = "完成用时：${System.currentTimeMillis() - start} 毫秒"
        println(endTime)
    }

    fun clickTest() {
    }

    fun getInstallApps(): ArrayList<String> {
        val list = arrayListOf<String>()
        val packageManager = packageManager
        // On Android 11 and later, package visibility rules limit this list unless the app
        // declares wider visibility.
        val applicationList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
        applicationList.forEach {
            // Only package names are kept, in the order the package manager returns them.
            list.add(it.packageName)
        }
        return list
    }

}
