package com.melvovo.jvm.lib

/**
 * The debug limit is the lower one: 2 apps against 10.
 */
object MyJvmConfig {
    /**
     * How many apps a free user may tick.
     */
    fun getBlackHoleFreeCanCheck(debug: Boolean): Int = if (debug) 2 else 10
}
