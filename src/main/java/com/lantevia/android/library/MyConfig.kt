/*
 * Holds the web site address and developer email as app-wide values.
 */
package com.lantevia.android.library

object MyConfig {
    val webSite = "https://app.example"
    const val developerEmail = "developer@app.example"
}
