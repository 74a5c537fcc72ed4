package com.melvovo.android.library

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * beta lives only in memory. It starts false in every process and nothing here saves it.
 */
object MyAndroidData {
    private val beta = mutableStateOf(false)

    /**
     * The update channel: true for the test channel. One state for the whole process.
     */
    fun isBeta(): MutableState<Boolean> = beta
}
