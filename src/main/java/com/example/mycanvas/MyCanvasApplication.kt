/*
 * Initialises the Prefs and Paper libraries with the application context when the process starts.
 */
package com.example.mycanvas

import android.app.Application
import com.pixplicity.easyprefs.library.Prefs
import io.paperdb.Paper

class MyCanvasApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Prefs.Builder().setContext(this).build()
        Paper.init(this)
    }
}
