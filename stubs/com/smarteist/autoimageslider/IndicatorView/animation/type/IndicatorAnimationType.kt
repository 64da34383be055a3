// Stand-in for the Auto Image Slider library's indicator animations (not served): accepted, not animated.
package com.smarteist.autoimageslider.IndicatorView.animation.type

enum class IndicatorAnimationType { WORM }
