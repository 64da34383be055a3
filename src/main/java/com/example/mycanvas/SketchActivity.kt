/*
 * Shows the shared editor picture with one of four SketchImage effects and a strength slider.
 * initSketchImage builds one SketchImage from EditImageActivity.mainBitmap. Every effect tap or
 * slider release calls updateFilter with a numeric effect type and the slider value, and each
 * result comes from that same SketchImage instance. Four tick helpers keep one mark visible to
 * match the tapped row. Saving puts processBitmap into mainBitmap and opens SaveActivity, while
 * the back button asks for confirmation before closing.
 */
package com.example.mycanvas

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar

import androidx.appcompat.app.AppCompatActivity

import com.devs.sketchimage.SketchImage
import com.example.mycanvas.ads.CustomNativeAds
import com.example.mycanvas.ui.SaveActivity

import syrevex.github.io.ananas.editimage.EditImageActivity

class SketchActivity : AppCompatActivity() {
    var sketchImage: SketchImage? = null
    var processBitmap :Bitmap? = null
    /**
     * Effect type handed to SketchImage. The rows map sketch to 1, gray to 0, color to 2 and soft
     * to 3, and it is null only until onCreate sets it.
     */
    var selectedFilter : Int ?=null
    /**
     * Effect strength, 80 at the start. Each slider release replaces it with the slider's
     * progress, and the value is kept across effect changes.
     */
    var selectedProgress = 80

    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sketch)

        // This must run before the first updateFilter. Otherwise sketchImage is still null, the
        // safe call yields null and nothing is shown.
        initSketchImage()
        clickEvents()
        selectedFilter = 1
        updateFilter(selectedFilter!!,selectedProgress)
        updateTick1()
        loadAds()
    }

    private fun loadAds() {
        CustomNativeAds.getInstance().loadCustomSmallNativeAds(
            this, this,
            findViewById(R.id.adplaceholder),
            findViewById(R.id.small_shimmer)
        )
    }

    private fun initSketchImage() {
        findViewById<ImageView>(R.id.saveTextView).setOnClickListener{
            if (processBitmap != null){
                // The result goes to SaveActivity through the shared mainBitmap field, not through
                // the Intent.
                EditImageActivity.mainBitmap = processBitmap
                startActivity(Intent(this, SaveActivity::class.java))
            }
        }

        findViewById<ImageView>(R.id.imageView).setImageBitmap(EditImageActivity.mainBitmap)
        // Built once from the picture present when the screen opens, and every later effect or
        // strength change reuses it.
        sketchImage = SketchImage.Builder(this,EditImageActivity.mainBitmap).build()
    }



    private fun clickEvents() {
        findViewById<ImageView>(R.id.back_btn).setOnClickListener{
              // Back does not close the screen at once: removePic asks first and finishes only on
              // the positive button.
              removePic()
          }

        findViewById<RelativeLayout>(R.id.sketch_rel).setOnClickListener{
            selectedFilter = 1
            updateFilter(selectedFilter!!,selectedProgress)
            updateTick1()
        }
        findViewById<RelativeLayout>(R.id.gray_rel).setOnClickListener{
            selectedFilter = 0
            updateFilter(selectedFilter!!,selectedProgress)
            updateTick2()
        }
        findViewById<RelativeLayout>(R.id.color_rel).setOnClickListener{
            selectedFilter = 2
            updateFilter(selectedFilter!!,selectedProgress)
            updateTick3()
        }
        findViewById<RelativeLayout>(R.id.soft_rel).setOnClickListener{
            selectedFilter = 3
            updateFilter(selectedFilter!!,selectedProgress)
            updateTick4()
        }
        findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            // The image is rendered only when the thumb is released, and the chosen effect stays
            // the same. Only the strength changes.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                selectedProgress = seekBar?.progress!!
                if (selectedFilter != null) {
                    updateFilter(selectedFilter!!,selectedProgress)
                }
            }
        })
    }

    /**
     * Each tick helper shows one of four marks and hides the rest. The click handlers pair tick1
     * with sketch, tick2 with gray, tick3 with color and tick4 with soft.
     */
    private fun updateTick4() {
        findViewById<ImageView>(R.id.tick1).visibility = View.GONE
        findViewById<ImageView>(R.id.tick2).visibility = View.GONE
        findViewById<ImageView>(R.id.tick3).visibility = View.GONE
        findViewById<ImageView>(R.id.tick4).visibility = View.VISIBLE
    }

    private fun updateTick3() {
        findViewById<ImageView>(R.id.tick1).visibility = View.GONE
        findViewById<ImageView>(R.id.tick2).visibility = View.GONE
        findViewById<ImageView>(R.id.tick3).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.tick4).visibility = View.GONE
    }

    private fun updateTick2() {
        findViewById<ImageView>(R.id.tick1).visibility = View.GONE
        findViewById<ImageView>(R.id.tick2).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.tick3).visibility = View.GONE
        findViewById<ImageView>(R.id.tick4).visibility = View.GONE
    }

    private fun updateTick1() {
        findViewById<ImageView>(R.id.tick1).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.tick2).visibility = View.GONE
        findViewById<ImageView>(R.id.tick3).visibility = View.GONE
        findViewById<ImageView>(R.id.tick4).visibility = View.GONE
    }





    private fun removePic() {
        // The negative button has no listener, so it only closes the dialog and the screen stays
        // open.
        AlertDialog.Builder(this)
            .setTitle("Remove")
            .setMessage("Are you sure you don't want to save this image?, Changes can't be reverted")
            .setPositiveButton(android.R.string.yes, DialogInterface.OnClickListener { dialog, which ->

                finish()
            })
            .setNegativeButton(android.R.string.no, null).show()
    }

    fun updateFilter(filterType:Int, value:Int) {

        // If sketchImage is null the safe call yields null. The image view is then cleared, and
        // the save button does nothing because processBitmap is null.
        processBitmap = sketchImage?.getImageAs(filterType, value)

        findViewById<ImageView>(R.id.imageView).setImageBitmap(processBitmap)
    }

}
