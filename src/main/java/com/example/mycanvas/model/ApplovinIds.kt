/*
 * Groups three nullable, mutable ID strings that each default to empty, so the class can be built
 * with no arguments.
 */
package com.example.mycanvas.model

data class ApplovinIds(
    var splashInterstitialID:String?="",
    var nativeID:String?="",
    var otherInterstitialID:String?=""
)
