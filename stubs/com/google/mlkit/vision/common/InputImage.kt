// Stand-in for ML Kit's InputImage (not served): holds the bitmap to analyse.
package com.google.mlkit.vision.common

import android.graphics.Bitmap

class InputImage private constructor(internal val bitmap: Bitmap) {
    companion object {
        /** The stand-in segmenter reads the bitmap as it is, so only rotation 0 is meaningful. */
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, @Suppress("UNUSED_PARAMETER") rotationDegrees: Int) = InputImage(bitmap)
    }
}
