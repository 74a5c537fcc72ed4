/*
 * The application id, as a constant that other code can read.
 */
package org.daltavio.blackhole

object BuildConfig {
    const val APPLICATION_ID = "org.daltavio.blackhole"
}
