// Stand-in for the Close Pixelate library (not served): redraws a picture as one shape per cell.
package io.uuddlrlrba.closepixelate

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path

class PixelateLayer private constructor(val shape: Shape, val resolution: Float, val size: Float) {
    enum class Shape { Square, Diamond, Circle }

    class Builder(private val shape: Shape) {
        private var resolution = 16f
        private var size = 16f

        fun setResolution(resolution: Float) = apply { this.resolution = resolution }

        fun setSize(size: Float) = apply { this.size = size }

        fun build() = PixelateLayer(shape, resolution, size)
    }
}

object Pixelate {
    /** Cuts [bitmap] into cells of `resolution` px; each cell's centre colour fills a shape of `size` px on a new bitmap. */
    @JvmStatic
    fun fromBitmap(bitmap: Bitmap, layer: PixelateLayer): Bitmap {
        val out = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val path = Path()
        val cell = layer.resolution.coerceAtLeast(1f)
        val half = layer.size / 2
        var y = 0f
        while (y < bitmap.height) {
            var x = 0f
            while (x < bitmap.width) {
                val cx = x + cell / 2
                val cy = y + cell / 2
                paint.color = bitmap.getPixel(cx.toInt().coerceAtMost(bitmap.width - 1), cy.toInt().coerceAtMost(bitmap.height - 1))
                when (layer.shape) {
                    PixelateLayer.Shape.Square -> canvas.drawRect(cx - half, cy - half, cx + half, cy + half, paint)
                    PixelateLayer.Shape.Circle -> canvas.drawCircle(cx, cy, half, paint)
                    PixelateLayer.Shape.Diamond -> {
                        path.reset()
                        path.moveTo(cx, cy - half)
                        path.lineTo(cx + half, cy)
                        path.lineTo(cx, cy + half)
                        path.lineTo(cx - half, cy)
                        path.close()
                        canvas.drawPath(path, paint)
                    }
                }
                x += cell
            }
            y += cell
        }
        return out
    }
}
