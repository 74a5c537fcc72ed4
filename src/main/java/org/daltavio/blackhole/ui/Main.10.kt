package org.daltavio.blackhole.ui

import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.painterResource
import org.daltavio.blackhole.R

class Main : ComponentActivity() {
    /**
     * Holds the label of the last chosen scope, which every menu item writes after starting its
     * search; it starts empty before any choice.
     */
    private val searchText = mutableStateOf("")
    /**
     * Backs the visibility of the running-app filter entries; it is a MutableState so that a
     * change re-renders the menu.
     */
    private lateinit var root: MutableState<Boolean> // 是否有root权限

    // Filter button in the top bar: opens a menu of search scopes; the running-app
    // scopes are only offered with root.
    @Composable
    fun UiTopFilter() {
        // Remembered per composition so the menu stays open across recompositions until an item or
        // a dismissal closes it.
        val expanded = remember { mutableStateOf(false) }
        IconButton(onClick = { expanded.value = true }) {
            Image(painterResource(id = R.drawable.filter_list_24px), contentDescription = null)
            // The menu sits inside the IconButton content so it anchors to the button; closing by
            // dismissal only resets expanded and leaves searchText untouched.
            DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
                // Each item follows the same order: run the scoped search, copy the item's own
                // label into searchText, then close the menu. Keeping the label string identical
                // to the Text shown keeps the displayed filter in step with the menu.
                DropdownMenuItem(text = {
                    Text("用户应用")
                }, onClick = {
                    searchWithUser()
                    searchText.value = "用户应用"
                    expanded.value = false
                })
                DropdownMenuItem(text = {
                    Text("系统应用")
                }, onClick = {
                    searchWithSystem()
                    searchText.value = "系统应用"
                    expanded.value = false
                })
                DropdownMenuItem(text = {
                    Text("已卸载的系统应用")
                }, onClick = {
                    searchWithSystemUninstall()
                    searchText.value = "已卸载的系统应用"
                    expanded.value = false
                })
                DropdownMenuItem(text = {
                    Text("已冻结的所有应用")
                }, onClick = {
                    searchWithDisabled()
                    searchText.value = "已冻结的所有应用"
                    expanded.value = false
                })
                DropdownMenuItem(text = {
                    Text("已冻结的用户应用")
                }, onClick = {
                    searchWithDisabledAndUser()
                    searchText.value = "已冻结的用户应用"
                    expanded.value = false
                })
                DropdownMenuItem(text = {
                    Text("已冻结的系统应用")
                }, onClick = {
                    searchWithDisabledAndSystem()
                    searchText.value = "已冻结的系统应用"
                    expanded.value = false
                })
                // Read on every recomposition, so the three running-app scopes appear or vanish as
                // soon as root.value changes; root is lateinit, so it must be assigned before this
                // menu is first composed or the read throws.
                if (root.value) {
                    DropdownMenuItem(text = {
                        Text("前台运行")
                    }, onClick = {
                        searchWithForegroundRunning()
                        searchText.value = "前台运行"
                        expanded.value = false
                    })
                    DropdownMenuItem(text = {
                        Text("后台运行")
                    }, onClick = {
                        searchWithBackgroundRunning()
                        searchText.value = "后台运行"
                        expanded.value = false
                    })
                    DropdownMenuItem(text = {
                        Text("正在运行")
                    }, onClick = {
                        searchWithRunning()
                        searchText.value = "正在运行"
                        expanded.value = false
                    })
                }
                DropdownMenuItem(text = {
                    Text("已勾选的用户应用")
                }, onClick = {
                    searchBlacklistWithUser()
                    searchText.value = "已勾选的用户应用"
                    expanded.value = false
                })
                DropdownMenuItem(text = {
                    Text("已勾选的系统应用")
                }, onClick = {
                    searchBlacklistWithSystem()
                    searchText.value = "已勾选的系统应用"
                    expanded.value = false
                })
                DropdownMenuItem(text = {
                    Text("已勾选的所有应用")
                }, onClick = {
                    searchBlacklist()
                    searchText.value = "已勾选的所有应用"
                    expanded.value = false
                })
            }
        }
    }
}
