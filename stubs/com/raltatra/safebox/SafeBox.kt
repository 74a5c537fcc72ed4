// Stand-in for the SafeBox encrypted preferences library (not served by a registry): the same
// SharedPreferences interface over a plain preferences file of its own, one instance per name.
package com.raltatra.safebox

import android.content.Context
import android.content.SharedPreferences

class SafeBox private constructor(preferences: SharedPreferences) : SharedPreferences by preferences {
    companion object {
        private val instances = HashMap<String, SafeBox>()

        @Synchronized
        fun create(context: Context, fileName: String): SafeBox = instances.getOrPut(fileName) {
            SafeBox(context.applicationContext.getSharedPreferences("safebox_$fileName", Context.MODE_PRIVATE))
        }
    }
}
