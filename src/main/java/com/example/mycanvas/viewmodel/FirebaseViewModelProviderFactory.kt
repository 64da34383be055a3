/*
 * Hands the lifecycle library a FirebaseViewModel built with the application, whatever ViewModel
 * class is requested.
 */
package com.example.mycanvas.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class FirebaseViewModelProviderFactory(private val application: Application) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = FirebaseViewModel(application) as T
}
