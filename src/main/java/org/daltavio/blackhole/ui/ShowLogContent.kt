/*
 * Shows the stored log list, cut to a count the user chooses. Content turns the limit and the list
 * held in the activity's data into Compose state, stores both on the activity, and renders the
 * first limit entries. changeLimit writes a new limit back into the data, and the flow then
 * redraws the screen.
 */
package org.daltavio.blackhole.ui

import android.text.InputType
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.lantevia.android.library.theme.BlackholeTheme
import com.melvovo.android.library.MyAndroidDialog
import data.DataKey
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

fun setShowLogContent(activity: ShowLog) {
    activity.setContent { BlackholeTheme { Scaffold { Content(activity, it) } } }
}

/**
 * The button that changes the limit, then the newest entries up to that limit.
 */
@Composable
private fun Content(activity: ShowLog, paddings: PaddingValues) {
    val appData = activity.data
    // Keying remember on appData keeps one flow across recompositions. Before the stored value
    // arrives (default 5 when unset) the state holds -1.
    activity.logLimit = remember(appData) { appData.intFlow(DataKey.LogListLimit, 5) }.collectAsState(-1)
    activity.logList = remember(appData) { appData.listFlow(DataKey.LogList) }.collectAsState(emptyList())
    val limit = activity.logLimit.value
    Column(Modifier.padding(paddings)) {
        TextButton({ changeLimit(activity) }, Modifier.fillMaxWidth()) {
            // coerceAtLeast(0) turns the early -1 into 0, so the text and the list both show 0
            // until the limit loads.
            Text("显示最近 ${limit.coerceAtLeast(0)} 条日志（点此修改）")
        }
        LazyColumn {
            // take returns the first limit entries. For example, 8 entries with limit 5 give the
            // first 5, and a limit above the size shows them all.
            items(activity.logList.value.take(limit.coerceAtLeast(0))) {
                Text(it, Modifier.padding(8.dp))
                HorizontalDivider()
            }
        }
    }
}



private fun changeLimit(activity: ShowLog) {
    MyAndroidDialog(activity).inputText(InputType.TYPE_CLASS_NUMBER, "请输入显示的日志条数：") { text ->
        val limit = text.toIntOrNull()
        // Rejects non-numbers and negatives with a message; 0 is accepted and hides every entry.
        if (limit == null || limit < 0) return@inputText MyAndroidDialog(activity).alert("请输入正确的值")
        activity.lifecycleScope.launch { activity.data.setInt(DataKey.LogListLimit, limit) }
    }
}
