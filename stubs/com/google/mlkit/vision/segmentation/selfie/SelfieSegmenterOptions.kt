// Stand-in for ML Kit's selfie segmenter options (not served).
package com.google.mlkit.vision.segmentation.selfie

class SelfieSegmenterOptions private constructor(internal val rawSizeMask: Boolean) {
    class Builder {
        private var rawSizeMask = false

        /** Accepted: the stand-in treats every image on its own either way. */
        fun setDetectorMode(@Suppress("UNUSED_PARAMETER") detectorMode: Int) = this

        fun enableRawSizeMask() = apply { rawSizeMask = true }

        fun build() = SelfieSegmenterOptions(rawSizeMask)
    }

    companion object {
        const val SINGLE_IMAGE_MODE = 2
    }
}
