// Stand-in for the EasyPrefs library (not served): ints kept in the app's default SharedPreferences.
package com.pixplicity.easyprefs.library

import android.content.Context
import android.content.SharedPreferences

object Prefs {
    private lateinit var prefs: SharedPreferences

    fun getInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    class Builder {
        private var context: Context? = null

        fun setContext(context: Context) = apply { this.context = context }

        fun build() {
            // Calling build without setContext makes !! throw NullPointerException here, not
            // EasyPrefs's own context-not-set error.
            val context = context!!
            prefs = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
        }
    }
}
