/*
 * Shows a setup screen for making this app a device owner and showing whether it currently has
 * admin status. onCreate calls MyTool.checkSignature, builds a Data from the application context,
 * and only then sets Compose content, because Ui reads data. Inside a Scaffold, Ui lays out a
 * scrolling column of text buttons. One button shows the adb device-owner command and copies it
 * when tapped. Another picks a face image from the admin State that Data returns.
 */
package org.daltavio.blackhole.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.painterResource
import com.lantevia.android.library.MyTool
import org.daltavio.blackhole.R
import org.daltavio.blackhole.admin.MyDeviceAdminReceiver
import org.daltavio.blackhole.data.Data
import com.lantevia.android.library.theme.BlackholeTheme

class StartAdmin : ComponentActivity() {
    /**
     * Assigned in onCreate before setContent, so Ui can read it; reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var data: Data
    /**
     * Assigned only inside Ui, just before the status row reads its value.
     */
    lateinit var isAdmin: State<Boolean>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyTool.checkSignature(applicationContext)
        data = Data(applicationContext)

        enableEdgeToEdge()
        // The Scaffold's innerPadding goes to Ui so that the column stays clear of the system bars
        // that enableEdgeToEdge lets content draw under.
        setContent {
            BlackholeTheme {
                Scaffold(modifier = Modifier.fillMaxSize()) { innerPadding ->
                    Ui(paddingValues = innerPadding)
                }
            }
        }
    }

    @Composable
    fun Ui(paddingValues: PaddingValues) {
        // This runs on every recomposition and rebinds isAdmin, so the status row always reads the
        // State returned by the latest Data call. Reading .value inside this composable lets a
        // change in that State redraw the status row.
        isAdmin=data.isAdminState()
        // rememberScrollState keeps the scroll position across recompositions, and verticalScroll
        // lets the column grow past the screen height.
        Column(
            Modifier
                .padding(paddingValues = paddingValues)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            TextButton(onClick = {
            }) {
            }
            TextButton(onClick = {
            }, shape = RectangleShape) {
            }
            TextButton(onClick = {
            }, shape = RectangleShape) {
            }
            // adb command that makes this app the device owner; tapping it copies it
            val cmd =
                "adb shell dpm set-device-owner " + packageName + "/" + MyDeviceAdminReceiver::class.qualifiedName
            // If the runtime package name is org.daltavio.blackhole, cmd reads "adb shell dpm
            // set-device-owner
            // org.daltavio.blackhole/org.daltavio.blackhole.admin.MyDeviceAdminReceiver". A
            // different application id changes only the part before the slash.
            TextButton(onClick = {
                MyTool.copy(cmd, applicationContext)
            }, shape = RectangleShape) {
                // weight(1f) in the button's row lets the text take the spare width and wrap
                // instead of overflowing.
                Text(cmd, Modifier.weight(1f))
            }
            TextButton(onClick = {
            }, shape = RectangleShape) {
            }
            TextButton(onClick = {
            }, shape = RectangleShape) {
            }
            TextButton(onClick = {
            }) {
                Text("状态：", Modifier.weight(1f))
                // true shows face_good and false shows face_not_good; neither image has a content
                // description.
                if (isAdmin.value) {
                    Image(painterResource(R.drawable.face_good), null)
                } else {
                    Image(painterResource(R.drawable.face_not_good), null)
                }
            }
            TextButton(onClick = {
            }, shape = RectangleShape) {
            }

        }
    }

}
