/*
 * Supplies ready-made contents for the rows of a user-info menu: each value is a composable lambda
 * with a RowScope receiver that draws a leading icon and then a text label. Some rows read
 * MyEncryptState values (name, email, isValidAdvanced) each time they compose, so their labels and
 * icons follow that state. Four rows get their values in the init block rather than where they are
 * declared; Kotlin finishes the object's initialization on first access, so all rows are set
 * before any caller can read them.
 */
package com.melvovo.android.library.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

import com.melvovo.android.lib.R
import com.melvovo.android.library.MyEncryptState
import com.melvovo.jvm.lib.MyJvmTransportPayMethod

@Suppress("UnusedReceiverParameter")
object ComposableSingletons_MyAndroidUserInfoKt {
	/**
	 * These four vals have no initializer, so each must be assigned exactly once in the init block
	 * below or the object will not compile.
	 */
	internal val changeAccountRow: @Composable RowScope.() -> Unit
	internal val resetPasswordRow: @Composable RowScope.() -> Unit
	internal val knowAdvancedRow: @Composable RowScope.() -> Unit
	internal val unlockAdvancedRow: @Composable RowScope.() -> Unit
	/**
	 * The label wraps the current MyEncryptState.name value in full-width parentheses, and
	 * weight(1f), available through the RowScope receiver, lets the text take the row width left
	 * after the icon.
	 */
	internal val userCenterRow: @Composable RowScope.() -> Unit = @Composable {

		Image(
			painter = painterResource(id = R.drawable.person_24px),
			contentDescription = null
		)

		Text(
			text = "个人中心（${MyEncryptState.name.value}）",
			modifier = Modifier.weight(1f)
		)

	}
	internal val loginRow: @Composable RowScope.() -> Unit = @Composable {

		Image(painter = painterResource(id = R.drawable.login), contentDescription = null)

		// A non-empty email puts "重新" in front of "登录"; an empty one shows "登录" alone.
		val email = MyEncryptState.email.value

		Text(
			text = "${if(email.isNotEmpty()) "重新" else ""}登录",
			modifier = Modifier.fillMaxWidth()
		)

	}
	internal val registerRow: @Composable RowScope.() -> Unit = @Composable {

		Image(painter = painterResource(id = R.drawable.person_add), contentDescription = null)

		// Unlike loginRow, the prefix here is a separate Text child placed before the weighted
		// "注册" label.
		if(MyEncryptState.email.value.isNotEmpty()) Text("重新")

		Text(
			text = "注册",
			modifier = Modifier.weight(1f)
		)

	}
	internal val logoutRow: @Composable RowScope.() -> Unit = @Composable {

		Image(painter = painterResource(id = R.drawable.logout), contentDescription = null)

		Text(
			text = "退出登录",
			modifier = Modifier.fillMaxWidth()
		)

	}
	internal val newDeviceTipRow: @Composable RowScope.() -> Unit = @Composable {

		Image(painter = painterResource(id = R.drawable.tips), contentDescription = null)

		Text(
			text = "温馨提示：若需在新设备登录（包括恢复出厂设置），请务必在已登录设备进行退出登录",
			modifier = Modifier.fillMaxWidth()
		)

	}
	internal val advancedStatusRow: @Composable RowScope.() -> Unit = @Composable {

		// isValidAdvanced chooses both the icon and the message: true gives the satisfied icon
		// with the normal message, false gives the dissatisfied icon with a message advising the
		// user to log in again.
		Image(
			painter = painterResource(id = when{MyEncryptState.isValidAdvanced.value -> R.drawable.sentiment_satisfied
			else -> R.drawable.sentiment_dissatisfied
		}), contentDescription = null
		)

		when{
			MyEncryptState.isValidAdvanced.value -> Text(
				text = "你的${MyJvmTransportPayMethod.Advanced.alias}一切正常",
				modifier = Modifier.fillMaxWidth()
			)
			else -> Text(
				text = "你的${MyJvmTransportPayMethod.Advanced.alias}授权异常，建议【重新登录】",
				modifier = Modifier.fillMaxWidth()
			)
		}

	}

	init{
		changeAccountRow = @Composable {

			Image(
				painter = painterResource(id = R.drawable.edit_24px),
				contentDescription = null
			)

			Text(
				text = "修改账号",
				modifier = Modifier.weight(1f)
			)

		}
		resetPasswordRow = @Composable {

			Image(
				painter = painterResource(id = R.drawable.lock_reset),
				contentDescription = null
			)

			Text(
				text = "重置密码",
				modifier = Modifier.weight(1f)
			)

		}
		knowAdvancedRow = @Composable {

			Image(painter = painterResource(id = R.drawable.tips), contentDescription = null)

			Text(
				text = "了解${MyJvmTransportPayMethod.Advanced.alias}",
				modifier = Modifier.weight(1f)
			)

		}
		unlockAdvancedRow = @Composable {

			Image(
				painter = painterResource(id = R.drawable.advanced),
				contentDescription = null
			)

			Text(
				text = "解锁${MyJvmTransportPayMethod.Advanced.alias}",
				modifier = Modifier.weight(1f)
			)

		}

	}
}
