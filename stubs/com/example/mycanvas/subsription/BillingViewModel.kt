// Stand-in for the store's billing (not served): offers the monthly subscription, unpaid unless a test marks it bought.
package com.example.mycanvas.subsription

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

data class SubscriptionSku(val sku: String, val canPurchase: Boolean)

class BillingViewModel(application: Application) : AndroidViewModel(application) {
    private val skus = MutableLiveData(listOf(SubscriptionSku(Constants.SUBSCRIBE_MONTHLY_PACKAGE, true)))
    val subSkuDetailsListLiveData: LiveData<List<SubscriptionSku>> = skus

    /** Only tests call this: records [sku] as bought and delivers the list again. */
    fun markPurchased(sku: String) {
        skus.value = skus.value!!.map { if (it.sku == sku) it.copy(canPurchase = false) else it }
    }
}
