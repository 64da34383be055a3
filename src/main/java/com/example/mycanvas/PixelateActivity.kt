/*
 * Applies a pixelation effect to the shared editor picture and lets the user choose the cell shape
 * and two slider values, resolution and size. Every shape tap or slider release calls
 * updateFilter, which builds a PixelateLayer from the three selected fields, renders a new
 * processBitmap and shows it. The tick helpers keep one of three check marks visible to match the
 * chosen shape. Saving writes processBitmap into EditImageActivity.mainBitmap, the same shared
 * state this screen reads when it opens, and then starts SaveActivity.
 */
package com.example.mycanvas

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar

import androidx.appcompat.app.AppCompatActivity

import com.example.mycanvas.ads.CustomNativeAds
import com.example.mycanvas.ui.SaveActivity

import syrevex.github.io.ananas.editimage.EditImageActivity

import io.uuddlrlrba.closepixelate.Pixelate
import io.uuddlrlrba.closepixelate.PixelateLayer

class PixelateActivity : AppCompatActivity() {
    /**
     * Current cell shape. onCreate sets it to Square before the first render, so the first image
     * and the first visible tick always agree.
     */
    var selectedFilter: PixelateLayer.Shape = PixelateLayer.Shape.Square
    /**
     * These are the starting resolution and size for the first render. A slider release replaces
     * its value with the slider's whole-number progress, so progress 30 becomes 30F.
     */
    var selectedResolution = 48F
    var selectedSize = 50F
    /**
     * Last rendered result. It stays null until updateFilter runs, and the save button does
     * nothing while it is null.
     */
    var processBitmap :Bitmap? = null
    /** The picture this screen opened with; a save replaces mainBitmap, not this. */
    private val sourceBitmap: Bitmap? = EditImageActivity.mainBitmap

    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pixelate)

        // The unfiltered picture shows for a moment and is then replaced by updateFilter's output
        // below.
        findViewById<ImageView>(R.id.imageView).setImageBitmap(EditImageActivity.mainBitmap)
        selectedFilter = PixelateLayer.Shape.Square
        // updateFilter reads the source (mainBitmap at creation) with !!, so opening this screen
        // with no shared bitmap throws here.
        updateFilter()
        updateTick1()

        loadAds()

        findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.saveTextView).setOnClickListener{
            if (processBitmap != null){
                // The result goes to SaveActivity through the shared mainBitmap field, not as an
                // Intent extra.
                EditImageActivity.mainBitmap = processBitmap
              startActivity(Intent(this, SaveActivity::class.java))
            }
        }

        findViewById<LinearLayout>(R.id.square_linear).setOnClickListener{
            selectedFilter = PixelateLayer.Shape.Square
            updateFilter()
            updateTick1()
        }
        findViewById<LinearLayout>(R.id.diamond_linear).setOnClickListener{
            selectedFilter = PixelateLayer.Shape.Diamond
            updateFilter()
            updateTick2()
        }
        findViewById<LinearLayout>(R.id.circle_linear).setOnClickListener{
            selectedFilter = PixelateLayer.Shape.Circle
            updateFilter()
            updateTick3()
        }

        findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            // The image is rebuilt only when the user lets go of the thumb, not on every progress
            // step, so dragging does not render many bitmaps.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                selectedResolution = seekBar?.progress!!.toFloat()
                updateFilter()
            }
        })

        findViewById<SeekBar>(R.id.size_seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Size follows the same rule as resolution: it is read and rendered only on
                // release.
                selectedSize = seekBar?.progress!!.toFloat()
                updateFilter()
            }
        })
    }

    private fun loadAds() {
        CustomNativeAds.getInstance().loadCustomSmallNativeAds(
            this, this,
            findViewById(R.id.adplaceholder),
            findViewById(R.id.small_shimmer)
        )    }

    private fun updateFilter() {
        // With Diamond picked and neither slider moved, this builds a Diamond layer with
        // resolution 48 and size 50.
        val layer = PixelateLayer.Builder(selectedFilter).setResolution(selectedResolution).setSize(selectedSize).build()
        // The source is always the opening picture, never the previous or a saved result, so
        // changing shape, resolution or size does not stack effects.
        processBitmap = Pixelate.fromBitmap(sourceBitmap!!, layer)
        findViewById<ImageView>(R.id.imageView).setImageBitmap(processBitmap)
    }

    /**
     * Each tick helper shows one mark and hides the other two. The click handlers pair
     * updateTick1, 2 and 3 with Square, Diamond and Circle.
     */
    private fun updateTick3() {
        findViewById<ImageView>(R.id.tick1).visibility = View.GONE
        findViewById<ImageView>(R.id.tick2).visibility = View.GONE
        findViewById<ImageView>(R.id.tick3).visibility = View.VISIBLE
    }
    private fun updateTick2() {
        findViewById<ImageView>(R.id.tick1).visibility = View.GONE
        findViewById<ImageView>(R.id.tick2).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.tick3).visibility = View.GONE
    }
    private fun updateTick1() {
        findViewById<ImageView>(R.id.tick1).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.tick2).visibility = View.GONE
        findViewById<ImageView>(R.id.tick3).visibility = View.GONE
    }

}
