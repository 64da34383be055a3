package com.example.mycanvas.model

/**
 * Groups four nullable, mutable ID strings that all default to empty, so any of them may be left
 * out.
 */
data class GoogleIds(
    var splashInterstitialID:String?="",
    var nativeID:String?="",
    var openAdsID:String?="",
    var otherInterstitialAdsID:String?=""
)
