/*
 * Shows a warning dialog, with no way out but its close button, while the shared MyEncryptState
 * flags mark the user as not advanced or as advanced but not valid. The body comes from one of two
 * caller-supplied composables. needShowWarn is a one-shot switch that the button turns off, and
 * shouldShowWarn combines it with the live flags so the dialog recomposes away when either
 * changes.
 */
package com.lantevia.android.library

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf

/**
 * Seeded from the flags as they stand when this property is first initialized; it does not follow
 * later flag changes.
 */
val needShowWarn = mutableStateOf(MyEncryptState.isAdvanced.value && !MyEncryptState.isValidAdvanced.value)

val shouldShowWarn = derivedStateOf {
    // Equals needShowWarn and (not advanced or not valid): for example, advanced and valid gives
    // false, and not advanced gives needShowWarn.
    needShowWarn.value && if (MyEncryptState.isAdvanced.value) !MyEncryptState.isValidAdvanced.value else needShowWarn.value
}

@Composable
fun UiWarnImp(notAdvanced: @Composable () -> Unit, invalidAdvanced: @Composable () -> Unit) {
    if (shouldShowWarn.value) {
        // Dismiss is a no-op; the only way out is the close button, which clears needShowWarn.
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                OutlinedButton(onClick = {
                    needShowWarn.value = false
                }) {
                    Text(text = "关闭")
                }
            },
            text = {
                Column {
                    if (MyEncryptState.isAdvanced.value) {
                        if (!MyEncryptState.isValidAdvanced.value) {
                            invalidAdvanced()
                        }
                    }
                    if (!MyEncryptState.isAdvanced.value) {
                        notAdvanced()
                    }
                }
            }
        )
    }
}
