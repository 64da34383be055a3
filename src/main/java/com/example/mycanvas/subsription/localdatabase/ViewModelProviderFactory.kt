/*
 * Hands the lifecycle library a BillingViewModel built with the application. The requested
 * modelClass is ignored, so the result is the same for any class asked for.
 */
package com.example.mycanvas.subsription.localdatabase

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.mycanvas.subsription.BillingViewModel

class ViewModelProviderFactory(private val application: Application) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = BillingViewModel(application) as T
}
