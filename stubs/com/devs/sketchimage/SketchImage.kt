// Stand-in for the SketchImage library (not served): gray and pencil-sketch effects by pixel loops.
package com.devs.sketchimage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import kotlin.math.max
import kotlin.math.min

class SketchImage private constructor(private val bitmap: Bitmap) {

    class Builder(@Suppress("UNUSED_PARAMETER") context: Context, private val bitmap: Bitmap) {
        fun build() = SketchImage(bitmap)
    }

    /** [type]: 0 gray, 1 pencil sketch, 2 coloured sketch (tinted by the original, lightened), 3 soft sketch; [value] 0..100: how much effect is mixed over the original. */
    fun getImageAs(type: Int, value: Int): Bitmap {
        val w = bitmap.width
        val h = bitmap.height
        val px = IntArray(w * h).also { bitmap.getPixels(it, 0, w, 0, 0, w, h) }
        val gray = IntArray(px.size) { (Color.red(px[it]) * 299 + Color.green(px[it]) * 587 + Color.blue(px[it]) * 114) / 1000 }
        var effect = gray
        if (type != 0) {
            // Colour dodge of the gray picture with its blurred inverse: flat areas go white, edges stay dark.
            val blurred = blur(IntArray(gray.size) { 255 - gray[it] }, w, h, max(2, min(w, h) / 80))
            effect = IntArray(gray.size) { if (blurred[it] >= 255) 255 else min(255, gray[it] * 255 / (255 - blurred[it])) }
            if (type == 3) effect = blur(effect, w, h, max(1, min(w, h) / 200)).map { 255 - (255 - it) / 2 }.toIntArray()
        }
        val strength = value.coerceIn(0, 100)
        val out = IntArray(px.size) { i ->
            val c = px[i]
            val e = effect[i]
            fun mix(o: Int) = (o * (100 - strength) + (if (type == 2) e * (o + 255) / 510 else e) * strength) / 100
            Color.argb(Color.alpha(c), mix(Color.red(c)), mix(Color.green(c)), mix(Color.blue(c)))
        }
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { setPixels(out, 0, w, 0, 0, w, h) }
    }

    /** Box blur of radius [r], a horizontal then a vertical pass. */
    private fun blur(a: IntArray, w: Int, h: Int, r: Int): IntArray {
        val tmp = IntArray(a.size)
        val out = IntArray(a.size)
        boxPass(a, tmp, h, w, w, 1, r)
        boxPass(tmp, out, w, h, 1, w, r)
        return out
    }

    private fun boxPass(a: IntArray, out: IntArray, lines: Int, len: Int, lineStep: Int, step: Int, r: Int) {
        for (line in 0 until lines) {
            val base = line * lineStep
            var sum = 0
            for (j in -r..r) sum += a[base + j.coerceIn(0, len - 1) * step]
            for (i in 0 until len) {
                out[base + i * step] = sum / (2 * r + 1)
                sum += a[base + min(i + r + 1, len - 1) * step] - a[base + max(i - r, 0) * step]
            }
        }
    }
}
