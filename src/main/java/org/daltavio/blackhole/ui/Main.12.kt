package org.daltavio.blackhole.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.melvovo.android.library.UiWarn
import com.melvovo.android.library.printWithDebug
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.daltavio.blackhole.BuildConfig
import org.daltavio.blackhole.tool.AppInfo

class Main : ComponentActivity() {
    private lateinit var coroutineScope: CoroutineScope
    private lateinit var drawerState: DrawerState
    private lateinit var lazyListState: LazyListState

    private val appInfoSearch = mutableStateListOf<AppInfo>()

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_PACKAGE_ADDED,
                Intent.ACTION_PACKAGE_REMOVED,
                    -> {
                    // Package updates deliver REMOVED and ADDED with EXTRA_REPLACING set, followed
                    // by REPLACED; skipping them here means only true installs and uninstalls
                    // refresh the list, and updates are handled once below.
                    if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                        updateAppList()
                    }
                }

                Intent.ACTION_PACKAGE_REPLACED -> {
                    // Sent through the application context and pinned to this app's own package,
                    // so only receivers inside this app can get the "notification_cancelled"
                    // action.
                    applicationContext.sendBroadcast(Intent().apply {
                        action = "notification_cancelled"
                        `package` = BuildConfig.APPLICATION_ID
                    })
                }
            }
        }
    }

    private fun closeMenu() {
        // Closing is animated and suspends, so it needs a coroutine; the open check avoids
        // launching one when the drawer is already closed.
        if (drawerState.isOpen) coroutineScope.launch { drawerState.close() }
    }

    @Composable
    fun Ui() {
        // These lateinit fields are only set once Ui has been composed, so closeMenu and UiList
        // must not run before the first composition.
        lazyListState = rememberLazyListState()
        coroutineScope = rememberCoroutineScope()
        drawerState = rememberDrawerState(DrawerValue.Closed)

        Scaffold { paddingValues ->
            ModalNavigationDrawer(drawerContent = { UiMenu() }, modifier = Modifier.padding(paddingValues), drawerState = drawerState, content = {
                UiWarn()
                UiContent()
            })
        }
    }

    @Composable
    fun UiContent() {
        Box {
            Column {
                UiTop()
                UiPrompt()
                UiList()
            }
        }
    }

    @Composable
    fun UiList() {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = lazyListState
        ) {
            // appInfoSearch is a snapshot state list, so any add or remove recomposes this list;
            // an empty list shows no rows.
            itemsIndexed(appInfoSearch) { _, appInfo ->
                Text(text = appInfo.toString())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistered on the application context, so it has to match a registration made on that
        // same context; otherwise this call throws IllegalArgumentException.
        applicationContext.unregisterReceiver(broadcastReceiver)
        printWithDebug("注销快捷方式成功广播")
    }
}
