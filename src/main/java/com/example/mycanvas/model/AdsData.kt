/*
 * Holds ad settings as mutable, nullable properties: on/off flags, two counters that default to 1,
 * empty priority strings, and two nested ID holders.
 */
package com.example.mycanvas.model

/**
 * Every property has a default except googleIds and applovinIds, so callers must pass both, though
 * either may be null.
 */
data class AdsData(
    var shouldShowSplashInterstitialAds:Boolean?=true,
    var shouldShowSplashNative:Boolean?=true,
    var splashInterstitialCounter:Int?=1,
    var shouldShowNativeAds:Boolean?=true,
    var shouldShowOtherInterstitialAds:Boolean?=true,
    var splashInterstitialPriority:String?="",
    var otherInterstitialPriority:String?="",
    var nativeAdsPriority:String?="",
    var otherInterstitialCounter:Int?=1,
    var appAdsIds:String?="",
    var googleIds:GoogleIds?,
    var applovinIds : ApplovinIds?
)
