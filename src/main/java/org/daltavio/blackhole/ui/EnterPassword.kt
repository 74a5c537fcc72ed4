/*
 * Shows a password entry screen that opens Main once the typed text equals a stored password.
 * onCreate calls MyAndroidTool.checkSignature, builds a Data from the application context, reads
 * the stored password into enterPassword, and only then sets the Compose content. The typed text
 * lives in prepareEnterPassword, which the text field reads and writes. Each composition compares
 * it with enterPassword, and on a match a one-shot effect starts Main and finishes this activity.
 */
package org.daltavio.blackhole.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import com.melvovo.android.library.MyAndroidTool
import com.melvovo.android.library.printWithDebug
import org.daltavio.blackhole.R
import org.daltavio.blackhole.data.Data
import com.lantevia.android.library.theme.BlackholeTheme

class EnterPassword : ComponentActivity() {
    /**
     * Assigned in onCreate and must exist before initVar runs. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var data: Data
    /**
     * Kept as a State rather than a plain String, so the comparison in Ui reads the current value
     * each time it runs.
     */
    private lateinit var enterPassword: State<String>
    /**
     * Holds the text typed so far and starts empty. It is a property of the activity, not
     * remembered inside Ui.
     */
    private val prepareEnterPassword = mutableStateOf("")

    private fun initVar() {
        // Depends on data being set first, which is why onCreate creates Data before calling this.
        enterPassword = data.getEnterPassword()
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Ui() {
        // Read here because composition locals are only reachable in composable scope. The click
        // lambda of the back icon uses it later.
        val focusManger = LocalFocusManager.current

        Scaffold { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start

            ) {
                // The click handler does nothing, so this button serves only as a header showing
                // the key icon and the prompt.
                TextButton(onClick = {}, modifier = Modifier.fillMaxWidth()) {
                    Image(painter = painterResource(com.melvovo.android.lib.R.drawable.key_24px), contentDescription = null,)
                    Text(text = "请输入密码")
                }
                // Tracks whether the field has focus, and together with the field's text it
                // decides which trailing icon appears.
                var focusState by remember { mutableStateOf(false) }
                val focusRequester = remember { FocusRequester() }
                // With a Unit key this runs once when the screen first composes, moving focus into
                // the password field.
                LaunchedEffect(key1 = Unit) {
                    focusRequester.requestFocus()
                }
                OutlinedTextField(
                    value = prepareEnterPassword.value,
                    onValueChange = { prepareEnterPassword.value = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(focusRequester)
                        .onFocusChanged {
                            focusState = it.isFocused
                        },
                    textStyle = TextStyle(
                        textAlign = TextAlign.Center
                    ),
                    trailingIcon = {
                        if (prepareEnterPassword.value.isNotEmpty()) {
                            // Shown only while text is present, and it empties the field.
                            IconButton(onClick = { prepareEnterPassword.value = "" }) {
                                Image(
                                    painter = painterResource(org.daltavio.blackhole.R.drawable.close_24px),
                                    contentDescription = null,
                                )
                            }
                        }

                        if (focusState && prepareEnterPassword.value.isEmpty()) {
                            // Shown only when the field is focused and empty, so this icon and the
                            // clear icon never appear together. It drops focus through
                            // focusManger.
                            IconButton(onClick = { focusManger.clearFocus() }) {
                                Image(
                                    painter = painterResource(org.daltavio.blackhole.R.drawable.baseline_keyboard_backspace_24),
                                    contentDescription = null,
                                )
                            }
                        }
                    },
                    shape = CircleShape,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    visualTransformation = PasswordVisualTransformation(),
                    singleLine = true,
                )

                // Open the main screen once the entered password matches the stored one
                if (prepareEnterPassword.value == enterPassword.value) {
                    // The key is the MutableState object itself, not its text, so it stays
                    // constant. The effect launches once when this branch enters composition and
                    // is cancelled if a later edit makes the texts differ.
                    LaunchedEffect(prepareEnterPassword) {
                        printWithDebug("密码正确，执行跳转")
                        val intent =
                            Intent(this@EnterPassword, Main::class.java)
                        startActivity(intent)
                        // Finishing removes this screen, so Back from Main does not return to it.
                        finish()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any data is loaded or any UI is set.
        MyAndroidTool.checkSignature(applicationContext)
        this.data = Data(this.applicationContext)
        this.initVar()
        // Must come after initVar, because Ui reads enterPassword during its first composition.
        setContent {
            BlackholeTheme {
                Ui()
            }
        }
    }
}
