/*
 * Holds the subscription's string constant for the whole subscription package.
 */
package com.example.mycanvas.subsription

object Constants {
    const val SUBSCRIBE_MONTHLY_PACKAGE = "mycanvas_monthly"
}
