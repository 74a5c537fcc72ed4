package org.daltavio.blackhole.ui

import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import org.daltavio.blackhole.R

// This file shows part 9 of 14 of the class Main, an activity whose Compose UI
// holds the blacklist prompt, the delete-shortcut prompt and the top search bar.
// The members used here but declared in other parts are:
//   private fun search(text: String)
class Main : ComponentActivity() {

    /**UiPromptDeleteShortcut*/
    private val needDeleteShortcut: MutableIntState = mutableIntStateOf(0)

    /**UiTopSearchBar*/
    private val searchText: MutableState<String> = mutableStateOf("")

    @Composable
    fun UiPromptAddBlacklist() {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The button has an empty click handler and no content.
            TextButton(onClick = {}) {

            }
        }
    }

    @Composable
    fun UiPromptDeleteShortcut() {
        TextButton(onClick = {}) {
            Image(
                painter = painterResource(R.drawable.delete_24px),
                contentDescription = null
            )
            // The count comes from needDeleteShortcut, so the message reads 0 until another part
            // sets it, e.g. 3 shows "3 个".
            Text(
                "黑洞无法删除已禁用的快捷方式，请到桌面手动删除 ${needDeleteShortcut.intValue} 个，它们通常是偏灰色的",
                modifier = Modifier.Companion.fillMaxWidth()
            )
        }
    }

    /**
     * Declared on RowScope so the field can use weight(1f) and take the row width left over by its
     * siblings.
     */
    @Composable
    fun RowScope.UiTopSearchBar() {
        val bringIntoViewRequester = remember { FocusRequester() }
        // Tracks whether the field holds focus so the trailing icon can pick between the clear
        // button, the back button, or nothing when empty and unfocused.
        val focused = remember { mutableStateOf(false) }
        val localFocusManager: FocusManager = LocalFocusManager.current
        // Each keystroke updates the shared searchText and runs search at once, so results follow
        // the field with no debounce.
        OutlinedTextField(
            value = searchText.value,
            onValueChange = { text: String ->
                searchText.value = text
                search(text)
            },
            placeholder = { Text(stringResource(R.string.search_appbar_placeholder)) },
            trailingIcon = {
                if (searchText.value.isNotEmpty()) {
                    // Typing text already shows this button, so clearing here resets both the
                    // query and the field without moving focus; the keyboard stays up for new
                    // input.
                    IconButton(onClick = {
                        search("")
                        searchText.value = ""
                    }) {
                        Icon(
                            painter = painterResource(R.drawable.close_24px),
                            contentDescription = "清除输入"
                        )
                    }
                } else if (focused.value) {
                    // Shown only when the field is empty but focused; besides resetting the search
                    // it clears focus, which sets focused to false through onFocusChanged and
                    // hides this icon again.
                    IconButton(onClick = {
                        search("")
                        searchText.value = ""
                        localFocusManager.clearFocus()
                    }) {
                        Icon(
                            painter = painterResource(R.drawable.arrow_back_24px),
                            contentDescription = "结束输入"
                        )
                    }
                }
            },
            singleLine = true,// 设置是否需要单行
            shape = CircleShape,// 设置圆角形状
            modifier = Modifier
                .onFocusChanged { focused.value = it.hasFocus }
                .weight(1f)
                .focusRequester(bringIntoViewRequester)
        )
    }

}
