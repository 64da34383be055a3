/*
 * Stores boolean flags in the private "subscription_prefs" preferences file; apply writes them to
 * disk in the background.
 */
package com.example.mycanvas.subsription.localdatabase

import android.content.Context

object PrefrencesData {
    private const val PREFS_NAME = "subscription_prefs"

    fun putBoolean(context: Context, key: String, value: Boolean) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply()
    }
}
