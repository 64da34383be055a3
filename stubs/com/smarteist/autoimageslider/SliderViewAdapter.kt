// Stand-in for the Auto Image Slider library's adapter (not served): makes the page views of a SliderView.
package com.smarteist.autoimageslider

import android.view.View
import android.view.ViewGroup

abstract class SliderViewAdapter<VH : SliderViewAdapter.ViewHolder> {
    internal var sliderView: SliderView? = null

    abstract fun getCount(): Int

    abstract fun onCreateViewHolder(parent: ViewGroup): VH

    abstract fun onBindViewHolder(viewHolder: VH, position: Int)

    fun notifyDataSetChanged() {
        sliderView?.showPage()
    }

    internal fun pageView(parent: ViewGroup, position: Int): View =
        onCreateViewHolder(parent).also { onBindViewHolder(it, position) }.itemView

    open class ViewHolder(val itemView: View)
}
