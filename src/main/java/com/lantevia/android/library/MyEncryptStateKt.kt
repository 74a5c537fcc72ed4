/*
 * Declares an empty main function that does nothing when run.
 */
package com.lantevia.android.library

fun main() {
}
