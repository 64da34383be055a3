/*
 * Wraps one non-null Int image value with no default, so every item must supply it.
 */
package com.example.mycanvas.model

data class SliderItem(
    var image:Int
)
