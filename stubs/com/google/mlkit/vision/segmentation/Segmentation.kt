// Stand-in for ML Kit selfie segmentation (not served, no model): each mask cell's confidence is the brightness under it.
package com.google.mlkit.vision.segmentation

import android.graphics.Bitmap
import android.graphics.Color
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions
import io.reactivex.schedulers.Schedulers
import java.nio.ByteBuffer
import java.nio.ByteOrder

object Segmentation {
    @JvmStatic
    fun getClient(options: SelfieSegmenterOptions) = Segmenter(options)
}

class Segmenter internal constructor(private val options: SelfieSegmenterOptions) {
    /** Computes the mask on Rx's io scheduler; listeners added without an executor run on the main thread. */
    fun process(image: InputImage): Task<SegmentationMask> {
        val source = TaskCompletionSource<SegmentationMask>()
        Schedulers.io().scheduleDirect {
            try {
                source.setResult(mask(image.bitmap))
            } catch (e: Exception) {
                source.setException(e)
            }
        }
        return source.task
    }

    /** A raw-size mask is 256 x 256 cells; otherwise one cell a pixel. */
    private fun mask(bitmap: Bitmap): SegmentationMask {
        val w = if (options.rawSizeMask) RAW_SIZE else bitmap.width
        val h = if (options.rawSizeMask) RAW_SIZE else bitmap.height
        val buffer = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder())
        for (y in 0 until h) {
            for (x in 0 until w) {
                val c = bitmap.getPixel(x * bitmap.width / w, y * bitmap.height / h)
                buffer.putFloat((Color.red(c) * 0.299f + Color.green(c) * 0.587f + Color.blue(c) * 0.114f) / 255f)
            }
        }
        buffer.rewind()
        return SegmentationMask(buffer, w, h)
    }

    private companion object {
        const val RAW_SIZE = 256
    }
}

class SegmentationMask internal constructor(val buffer: ByteBuffer, val width: Int, val height: Int)
