/*
 * Single-method callback interface; implementers define what onActionPro does.
 */
package com.lantevia.android.library

interface OnActionWebView {
    fun onActionPro()
}
