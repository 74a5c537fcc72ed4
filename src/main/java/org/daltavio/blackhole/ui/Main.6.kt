package org.daltavio.blackhole.ui

import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.melvovo.android.library.MyAndroidDialog
import com.melvovo.android.library.MyAndroidTool
import com.melvovo.android.library.MyAndroidTransportSend
import org.daltavio.blackhole.R
import org.daltavio.blackhole.command.Command
import org.daltavio.blackhole.command.CommandTool
import org.daltavio.blackhole.tool.Tool

class Main : ComponentActivity() {
	/**
	 * 当前是否已经获取到 root 权限(申请过了并且不一定成功)
	 */
	private lateinit var root: MutableState<Boolean>
	/**
	 * Held in Compose state so the drawer row redraws when the value changes.
	 */
	private val deviceInfo = mutableStateOf("")

	/**
	 * 跳转到用户信息管理界面
	 */
	private fun goLogin() {
		MyAndroidTool.goUserInfo(this, Tool.getAppConfig(applicationContext))
	}

	/**
	 * 跳转到设置界面
	 */
	private fun goSettings() {
		startActivity(Intent(this, Setup::class.java))
	}

	/**
	 * 跳转到主题切换界面
	 */
	private fun goTheme() {
		startActivity(Intent(applicationContext, ChangeTheme::class.java))
	}

	@Composable
	fun UiDebug() {
	}

	/**
	 * 显示一个浮动提示文字
	 */
	private fun showFloatPrompt() {
		Tool.setFloatPromptServiceText(this, "这是一个提示 sss")
	}

	@Composable
	fun UiMenu() {
		ModalDrawerSheet {
			Column(Modifier.verticalScroll(rememberScrollState())) {
				NavigationDrawerItem(label = {
					Text(
						text = stringResource(R.string.main_menu_user_info)
					)
				}, selected = false, onClick = { goLogin(); closeMenu() })
				// Closes the drawer before opening the setup screen; the user info and theme items
				// open their screen first and then close the drawer.
				NavigationDrawerItem(label = {
					Text(
						text = stringResource(R.string.main_menu_setup)
					)
				}, selected = false, onClick = {
					closeMenu()
					goSettings()
				})
				NavigationDrawerItem(label = {
					Text(
						text = stringResource(R.string.main_menu_change_theme)
					)
				}, selected = false, onClick = {
					goTheme(); closeMenu()
				})
				NavigationDrawerItem(label = {
					Text(
						text = stringResource(R.string.main_server_info)
					)
				}, selected = false, onClick = {
					closeMenu()
					MyAndroidTool.goUserInfo(this@Main, Tool.getAppConfig(applicationContext))
				})
				NavigationDrawerItem(label = { Text(text = stringResource(R.string.main_check_update)) },
					selected = false,
					onClick = {
						closeMenu()
						MyAndroidTool.checkUpdate(this@Main)
					})
				NavigationDrawerItem(
					label = { Text(text = stringResource(R.string.main_about_author)) },
					selected = false,
					onClick = { closeMenu(); goAbout() }
				)
				// Shows build info only; the empty onClick and the unselected RadioButton make
				// this row display-only.
				NavigationDrawerItem(
					label = { Text(text = MyAndroidTool.getBuildInfo(applicationContext)) },
					selected = false,
					onClick = {},
					icon = {
						RadioButton(selected = false, onClick = {})
					}
				)
				// Displays deviceInfo, which starts as an empty string, so the row shows only the
				// icon until the value is set.
				NavigationDrawerItem(
					label = {
						Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
							Image(
								painter = painterResource(id = R.drawable.phone_android_24px),
								contentDescription = null
							)
							// weight(1F) lets long device text take the space left after the icon.
							Text(deviceInfo.value, Modifier.weight(1F))
						}
					},
					selected = false,
					onClick = {}
				)
				// UiDebug has an empty body, so it adds nothing to the drawer.
				UiDebug()
			}
		}
	}

	/**
	 * 跳转本程序某个界面，概括本程序的作者
	 */
	private fun goAbout() {
		MyAndroidTransportSend.goAbout(this)
	}

	/**
	 * 获取 root 权限，如果没有 root 权限请求暂时不能运行
	 */
	private fun getRootPermission() {
		// Stops at the first failing check: no root shows a dialog and returns before root is set,
		// so root.value only ever becomes true here, even if later checks fail.
		if (!Command.isRoot()) {
			MyAndroidDialog(this).alert("很抱歉，未授予黑洞 root 权限，无法以 root 方式运行。但你可以授予黑洞 admin 权限，并以 admin 方式运行。")
			return
		}
		root.value = true

		// Runs only after root is granted; if commands cannot run, the service is not started,
		// though root stays true.
		if (!CommandTool.checkCanExeCmd()) {
			MyAndroidDialog(this).alert("抱歉，无法正常运行命令。黑洞无法在此设备上正常运行，黑洞支持的设备有限")
			return
		}
		// Prevents a second start when the service is already running; only when all three checks
		// pass is Tool.startService reached.
		if (Tool.isServiceRunning(applicationContext)) {
			MyAndroidDialog(this).alert("黑洞服务已在运行，无需启动")
			return
		}
		Tool.startService(this)
	}

}
