/*
 * Feeds an image slider from an in-memory list of items. Each item becomes one page, inflated from
 * the slider_item layout, whose image view shows the item's drawable.
 */
package com.example.mycanvas.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.example.mycanvas.R
import com.example.mycanvas.model.SliderItem
import com.smarteist.autoimageslider.SliderViewAdapter

class SliderAdapter : SliderViewAdapter<SliderAdapter.SliderViewHolder>() {
    private val items = mutableListOf<SliderItem>()

    /**
     * Appends at the end and refreshes every page; adding the same item twice gives two pages.
     */
    fun addItem(item: SliderItem) {
        items.add(item)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup): SliderViewHolder =
        SliderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.slider_item, parent, false))

    override fun onBindViewHolder(viewHolder: SliderViewHolder, position: Int) {
        // The item's image field is used as a drawable resource id.
        viewHolder.imageView.setImageResource(items[position].image)
    }

    class SliderViewHolder(itemView: View) : SliderViewAdapter.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.slider_image)
    }
}
