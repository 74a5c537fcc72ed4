package org.daltavio.blackhole.ui

import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import com.melvovo.android.library.MyAndroidDialog
import com.melvovo.android.library.MyAndroidEncryptedData
import com.melvovo.android.library.MyAndroidInterface
import com.melvovo.android.library.MyAndroidInterfaceTool
import com.melvovo.android.library.MyAndroidTool
import com.melvovo.android.library.MyAndroidTransportSend
import com.melvovo.android.library.MyEncryptState
import com.melvovo.android.library.printWithDebug
import com.melvovo.jvm.lib.MyJvmTransportToClientData
import com.melvovo.jvm.lib.MyJvmTransportToServerData
import org.daltavio.blackhole.command.CommandTool
import org.daltavio.blackhole.data.Data
import org.daltavio.blackhole.tool.AppInfo
import org.daltavio.blackhole.tool.Tool
import org.daltavio.blackhole.ui.ui.theme.BlackholeTheme

class Main : ComponentActivity() {

    private lateinit var whiteList: MutableState<Set<String>>
    private lateinit var blackList: MutableState<Set<String>>
    private lateinit var globalMode: MutableState<Boolean>
    private lateinit var globalModePrepare: MutableState<Boolean>
    private val appInfoAll = arrayListOf<AppInfo>()

    private val broadcastReceiver = MainBroadcastReceiver()

    private val statusBackgroundRunningList = mutableStateListOf<String>()
    private val statusRootDisabledList = mutableStateListOf<String>()
    private val statusAdminDisabledList = mutableStateListOf<String>()
    private val statusUninstallDisabledList = mutableStateListOf<String>()
    private val statusUsingList = mutableStateListOf<String>()

    private var isUse = false

    private var isAgainEnter = false
    private var isFirstEnter = true

    private val deviceInfo = mutableStateOf("")

    private lateinit var myData: Data

    private lateinit var systemBlackList: MutableState<Set<String>>

    private lateinit var root: MutableState<Boolean>

    private lateinit var needRootServiceUpdateData: MutableState<Boolean>

    private lateinit var autoRefreshAppStatus: MutableState<Boolean>

    private lateinit var workFloatPrompt: MutableState<Boolean>

    private fun updateStatus() {
        Thread {
            // The loop polls once a second and ends only when the activity is destroyed; while
            // idle it still wakes every second to recheck the flags.
            while (!isDestroyed) {

                // 未使用时停止刷新
                if (!isUse) {
                    Thread.sleep(1000)
                    continue
                }

                // 没有 root 权限时停止刷新
                if (!root.value) {
                    Thread.sleep(1000)
                    continue
                }

                // 没有开启自动刷新时停止刷新
                if (!autoRefreshAppStatus.value) {
                    Thread.sleep(1000)
                    continue
                }

                // 根据 root 权限决定使用的方案
                if (root.value) {
                    // Entered only when root is true, since the loop skips rooted-off iterations
                    // above; this branch splits running packages into in-use and background sets.
                    val recentOriginList = CommandTool.getRecentWithPackageName()
                    if (recentOriginList == null) {
                        // Runs on the polling thread, not the UI thread, so the dialog helper must
                        // tolerate being called off the main thread.
                        MyAndroidDialog(this).alert("抱歉，无法获取最近任务")
                        // Returning ends the polling thread for good; status lists stop refreshing
                        // until the activity is recreated.
                        return@Thread
                    }

                    val recentList = recentOriginList.packageNameSet
                    val dumpList = CommandTool.running
                    if (dumpList == null) {
                        MyAndroidDialog(this).alert("抱歉，无法正常运行命令。黑洞无法在此设备上正常运行，黑洞支持的设备有限")
                        return@Thread
                    }
                    // The process dump can list a package more than once; deduplicating keeps each
                    // package in exactly one of the two status lists.
                    val dumpList2 = dumpList.distinct()
                    val recentList2Tmp = mutableListOf<String>() //最近任务且正在运行
                    val recentList3Tmp = mutableListOf<String>() //位于后台正在运行
                    // A running package in the recent-task set counts as in use, every other
                    // running package as background, so the two lists never overlap.
                    for (everyDump in dumpList2)
                        if (recentList.contains(everyDump)) recentList2Tmp.add(everyDump)
                        else recentList3Tmp.add(everyDump)
                    // Both lists are Compose state, so they are replaced on the UI thread;
                    // clearing and refilling in one block avoids a frame showing a half-updated
                    // list.
                    runOnUiThread {
                        statusUsingList.clear()
                        statusBackgroundRunningList.clear()
                        statusUsingList.addAll(recentList2Tmp)
                        statusBackgroundRunningList.addAll(recentList3Tmp)
                    }
                }

                // 查询停用与卸载状态
                val disabled = Tool.getDisabled(applicationContext)

                // 更新界面
                runOnUiThread {
                    statusRootDisabledList.clear()
                    statusRootDisabledList.addAll(disabled.rootDisabled)

                    statusAdminDisabledList.clear()
                    statusAdminDisabledList.addAll(disabled.adminDisabled)

                    statusUninstallDisabledList.clear()
                    statusUninstallDisabledList.addAll(disabled.uninstalled)
                }

                // 等待一秒
                Thread.sleep(1000)
            }
        }.start()
    }

    /**
     * Must run after myData is assigned and before updateStatus or Ui read these lateinit fields,
     * otherwise access throws.
     */
    fun initVar() {
        needRootServiceUpdateData = myData.needRootServiceUpdateData
        workFloatPrompt = myData.workFloatPrompt
        systemBlackList = myData.systemBlacklist
        whiteList = myData.whitelist
        blackList = myData.blacklist
        globalMode = myData.globalMode
        globalModePrepare = myData.globalModePrepare
        root = myData.root
        autoRefreshAppStatus = myData.isAutoRefreshAppStatus
    }

    private fun onReceiveWebViewData() {
        MyAndroidInterfaceTool.setListener(object : MyAndroidInterface {
            override fun onUserDataReceived(myJavaTransportToClientData: MyJvmTransportToClientData) {
                when (myJavaTransportToClientData.appConfig) {
                    is MyJvmTransportToClientData.AppConfig.BlackHoleConfig -> {
                        // Only this app's config is stored as the login; data for the other config
                        // type is rejected with an alert.
                        MyAndroidEncryptedData(applicationContext).setLogin(myJavaTransportToClientData.userData, myJavaTransportToClientData.androidInfoHash)
                        // Refreshes the shared login state right after storing it so the screen
                        // reflects the new user.
                        MyEncryptState.update(applicationContext)
                    }

                    is MyJvmTransportToClientData.AppConfig.GoConfig -> {
                        MyAndroidDialog(this@Main).alert("错误：黑洞仅可接收黑洞数据")
                    }
                }
            }

            override fun onOpenQueryPay() {
                MyAndroidTransportSend.goQueryPay(this@Main, Tool.getAppConfig(applicationContext) as MyJvmTransportToServerData.AppConfig)
            }

            override fun onKnowPrice() {
                MyAndroidTransportSend.goKnowPrice(this@Main)
            }

            override fun onGoPay() {
                // Payment requires a logged-in email; without one the flow stops after the alert.
                if (MyEncryptState.email.value.isEmpty()) {
                    MyAndroidDialog(this@Main).alert("")
                    return
                }
                MyAndroidTransportSend.goPay(this@Main, Tool.getAppConfig(applicationContext) as MyJvmTransportToServerData.AppConfig)
            }

            override fun onGoLogin() {
                MyAndroidTransportSend.goLogin(this@Main, Tool.getAppConfig(applicationContext) as MyJvmTransportToServerData.AppConfig)
            }

            override fun onGoRegister() {
                MyAndroidTransportSend.goRegister(this@Main, Tool.getAppConfig(applicationContext) as MyJvmTransportToServerData.AppConfig)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Login state is loaded before anything reads it, such as the email check when paying.
        MyEncryptState.update(applicationContext)

        MyAndroidTool.checkSignature(applicationContext)

        printWithDebug("开始创建主界面")

        myData = Data(applicationContext)
        initVar()

        // The listener is installed before the UI is shown, so callbacks from the web view have a
        // handler.
        onReceiveWebViewData()

        // 设置参数
        deviceInfo.value = MyAndroidTool.getModel()
        if (workFloatPrompt.value) Tool.startFloatPromptService(this) // 开始浮动

        // 更新状态
        updateStatus()

        // 注册广播
        val intentFilter = IntentFilter("AddShortcutFinish")
        intentFilter.addAction("NeedQueryUserInfo") // 请求更新用户数据
        // Registered on the application context as not exported, so only broadcasts from inside
        // this app reach the receiver.
        println("注册添加快捷方式成功广播：${ContextCompat.registerReceiver(applicationContext, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)}")

        setContent {
            BlackholeTheme {
                Ui()
            }
        }

        //尝试开启服务
        Tool.tryStartService(this, myData)

        //加载应用列表
        if (appInfoAll.isEmpty()) loadAllAppInfo {}

        printWithDebug("主界面已创建完毕")

    }

    /**
     * Back closes the task outright instead of returning to a previous screen.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishAndRemoveTask()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onStop() {
        super.onStop()
        isUse = false
    }

    override fun onPause() {
        super.onPause()
        printWithDebug("调用了 onPause")
    }

    override fun onResume() {
        super.onResume()
        printWithDebug("调用 onResume")

        // The first resume comes right after onCreate; every later resume marks a return to the
        // screen.
        if (isFirstEnter) isFirstEnter = false
        else isAgainEnter = true
        isUse = true

        updatePrompt()
    }
}
