package com.raltatra.safebox.strategy

/**
 * Strategy for handling a value that has to fall back.
 *
 * @see WARN
 * @see ERROR
 */
enum class ValueFallbackStrategy {

    /**
     * Only these two strategies exist; callers handle both.
     */
    WARN,

    ERROR

}
