/*
 * Keeps one app-wide ad unit ID, which stays null until something assigns it.
 */
package com.example.mycanvas.utils

object GlobalConfig {
    var ADMOB_OPEN_AD_UNIT_ID: String? = null
}
