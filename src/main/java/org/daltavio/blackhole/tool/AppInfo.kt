package org.daltavio.blackhole.tool

import android.graphics.drawable.Drawable

class AppInfo(
    val packageName: String,
    val name: String,
    val icon: Drawable,
    var blackList: Boolean,
    var whiteList: Boolean,
    val system: Boolean,
    val pinyin: String
) {
    /**
     * A copy, so that a state list sees a changed row as a new item.
     */
    fun new(): AppInfo = AppInfo(packageName, name, icon, blackList, whiteList, system, pinyin)

    /**
     * Used as the row's display text: the label, then the package name in parentheses.
     */
    override fun toString(): String = "$name($packageName)"
}
