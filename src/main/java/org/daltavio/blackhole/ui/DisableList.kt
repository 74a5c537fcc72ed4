/*
 * Shows package names taken from Data's needClear, either the set still to freeze or the set
 * already frozen, and lets the user open any of them or freeze a listed one. The radio row flips
 * showDisabled and calls load, which rebuilds packageNames. Because packageNames is a snapshot
 * state list, the LazyColumn redraws from it on its own. Opening goes through Tool.openApp and
 * freezing through CommandTool.disable. Both first consult isRoot, which needs the saved root
 * setting and Command.isRoot to agree.
 */
package org.daltavio.blackhole.ui

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.lantevia.android.library.theme.BlackholeTheme
import com.melvovo.android.library.MyAndroidDialog
import org.daltavio.blackhole.R
import org.daltavio.blackhole.command.Command
import org.daltavio.blackhole.command.CommandTool
import org.daltavio.blackhole.data.Data
import org.daltavio.blackhole.tool.Tool

/**
 * The freeze list, opened from its shortcut: the ticked apps or the frozen ones; each can be
 * opened, and a ticked one frozen at once.
 */
class DisableList : ComponentActivity() {
    /**
     * Assigned in onCreate before load runs, because load reads it; reordering those two lines
     * would throw on an uninitialized lateinit.
     */
    private lateinit var data: Data
    /**
     * False lists needClear.needDisable and true lists needClear.disabled; true also hides the
     * per-row freeze button.
     */
    private val showDisabled = mutableStateOf(false)
    private val packageNames = mutableStateListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        data = Data(applicationContext)
        load()
        setContent {
            BlackholeTheme {
                Scaffold { Ui(it) }
            }
        }
    }

    /**
     * Reads data.needClear on every call rather than keeping it, clears the list, then refills it
     * sorted, so a set of {b, a} shows as a, b.
     */
    private fun load() {
        val needClear = data.needClear
        packageNames.clear()
        packageNames.addAll((if (showDisabled.value) needClear.disabled else needClear.needDisable).sorted())
    }

    /**
     * Both must hold: the stored root switch is on and Command.isRoot() returns true. If either is
     * false, disableNow stops and Tool.openApp is told there is no root.
     */
    private fun isRoot() = data.root.value && Command.isRoot()

    /**
     * The MATCH_UNINSTALLED_PACKAGES flag widens the lookup beyond currently installed packages;
     * when the name still cannot be found, the package name itself is shown as the label.
     */
    private fun label(packageName: String): String = try {
        packageManager.getApplicationInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES)
            .loadLabel(packageManager).toString()
    } catch (e: PackageManager.NameNotFoundException) {
        packageName
    }

    private fun open(packageName: String) {
        // Tool.openApp returns a message, where an empty string means it opened and any other text
        // is shown in a dialog.
        val error = Tool.openApp(this, isRoot(), packageName)
        if (error.isNotEmpty()) MyAndroidDialog(this).alert(error)
    }

    private fun disableNow(packageName: String) {
        // Without root no command runs and the list is not reloaded.
        if (!isRoot()) return MyAndroidDialog(this).alert("请授予 root 权限后再试")
        CommandTool.disable(packageName)
        // Reloads so the shown list matches needClear after the freeze.
        load()
    }

    @Composable
    private fun Ui(paddingValues: PaddingValues) {
        Column(Modifier.padding(paddingValues)) {
            Row {
                IconButton(onClick = { finish() }) {
                    Icon(
                        painter = painterResource(R.drawable.baseline_keyboard_backspace_24),
                        contentDescription = null,
                    )
                }
                // Builds two radio entries from (flag, label) pairs. A tap sets showDisabled and
                // reloads; the RadioButton has onClick null, so only the surrounding TextButton
                // reacts.
                listOf(false to "被勾选的", true to "被冻结的").forEach { (disabled, text) ->
                    TextButton(onClick = { showDisabled.value = disabled; load() }, Modifier.weight(1f)) {
                        RadioButton(showDisabled.value == disabled, onClick = null)
                        Text(text)
                    }
                }
                // A manual refresh that re-reads needClear without changing which view is shown.
                TextButton(onClick = { load() }) {
                    Image(painter = painterResource(R.drawable.baseline_refresh_24), contentDescription = null,)
                    Text("刷新")
                }
            }
            // On an empty list, shows a placeholder button whose click does nothing; the
            // LazyColumn below still composes, with no rows.
            if (packageNames.isEmpty()) TextButton(onClick = {}, Modifier.fillMaxWidth()) {
                Text("空空如也，请选择列表打开应用")
            }
            LazyColumn {
                // Hands items a copy of the state list; label queries PackageManager for each row
                // as it composes.
                items(packageNames.toList()) { packageName ->
                    Row {
                        TextButton(onClick = { open(packageName) }, Modifier.weight(1f)) {
                            Text(label(packageName), Modifier.weight(1f))
                        }
                        OutlinedButton(onClick = { open(packageName) }) { Text("打开") }
                        // Only the ticked view offers the freeze button, and the frozen view shows
                        // none.
                        if (!showDisabled.value) IconButton(onClick = { disableNow(packageName) }) {
                            Icon(
                                painter = painterResource(R.drawable.close_24px),
                                contentDescription = null,
                            )
                        }
                    }
                }
            }
        }
    }
}
