// Stand-in for the Auto Image Slider library's view (not served): one adapter page at a time, cycled on the main looper.
package com.smarteist.autoimageslider

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType

enum class SliderAnimations { SIMPLETRANSFORMATION }

/**
 * Pages change only by the timer: there is no swiping and no page indicator, unlike the library's
 * SliderView, which offers both.
 */
class SliderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var adapter: SliderViewAdapter<*>? = null
    private var position = 0
    private var direction = 0
    private var forward = true
    private val cycler = Handler(Looper.getMainLooper())
    private val cycle = object : Runnable {
        override fun run() {
            nextPage()
            cycler.postDelayed(this, CYCLE_MILLIS)
        }
    }

    fun setSliderAdapter(adapter: SliderViewAdapter<*>) {
        this.adapter?.sliderView = null
        this.adapter = adapter
        adapter.sliderView = this
        position = 0
        showPage()
    }

    /** Animations are accepted; pages change without one. */
    fun setIndicatorAnimation(@Suppress("UNUSED_PARAMETER") type: IndicatorAnimationType) {}

    fun setSliderTransformAnimation(@Suppress("UNUSED_PARAMETER") animation: SliderAnimations) {}

    /** 0 to the right, 1 to the left, 2 back and forth. */
    fun setAutoCycleDirection(direction: Int) {
        this.direction = direction
    }

    fun setAutoCycle(autoCycle: Boolean) {
        if (!autoCycle) cycler.removeCallbacks(cycle)
    }

    fun startAutoCycle() {
        cycler.removeCallbacks(cycle)
        cycler.postDelayed(cycle, CYCLE_MILLIS)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cycler.removeCallbacks(cycle)
    }

    /** Shows the current page as this view's only child. */
    internal fun showPage() {
        removeAllViews()
        val count = adapter?.getCount() ?: 0
        if (count == 0) return
        position = position.coerceIn(0, count - 1)
        addView(adapter!!.pageView(this, position))
    }

    private fun nextPage() {
        val count = adapter?.getCount() ?: 0
        if (count < 2) return
        if (direction == 2 && position + (if (forward) 1 else -1) !in 0 until count) forward = !forward
        val step = if (direction == 1 || (direction == 2 && !forward)) -1 else 1
        position = (position + step + count) % count
        showPage()
    }

    private companion object {
        const val CYCLE_MILLIS = 4000L
    }
}
