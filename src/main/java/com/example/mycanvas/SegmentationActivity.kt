/*
 * Runs ML Kit selfie segmentation on a bundled drawable and marks the foreground by drawing red
 * circles onto that same picture. onCreate decodes the drawable, copies it into a mutable
 * ARGB_8888 bitmap that a Canvas can draw on, and wraps it as an InputImage. The button starts
 * segmentation. The success callback walks the mask row by row, draws circles through the canvas
 * and then shows the bitmap again.
 */
package com.example.mycanvas

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.segmentation.Segmentation
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions

class SegmentationActivity : AppCompatActivity() {
    var bmp: Bitmap? = null
    var paint: Paint? = null

    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_segmentation)

        paint = Paint()
        paint?.setAntiAlias(true)
        paint?.setColor(Color.RED)

        // Single-image mode suits one still picture. The raw-size mask keeps the model's own
        // output size, so its width and height can differ from the bitmap's, which is why the loop
        // below scales coordinates.
        val options = SelfieSegmenterOptions.Builder()
            .setDetectorMode(SelfieSegmenterOptions.SINGLE_IMAGE_MODE)
            .enableRawSizeMask()
            .build()
        val segmenter = Segmentation.getClient(options)

        var bitmap = BitmapFactory.decodeResource(resources, R.drawable.cute)
        // Canvas only accepts a mutable bitmap, and decodeResource can return an immutable one,
        // hence the copy.
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888,true)
        findViewById<ImageView>(R.id.imageView4).setImageBitmap(bitmap)
        val canvas = Canvas(bitmap)
        val image = InputImage.fromBitmap(bitmap, 0)

        findViewById<Button>(R.id.button3).setOnClickListener {
            segmenter.process(image)
                .addOnSuccessListener { mask ->
                    val data = mask.buffer
                    val maskWidth = mask.width
                    val maskHeight = mask.height
                    var i = 0
                    var j = 0
                    while (i < maskHeight) {
                        j = 0
                        while (j < maskWidth) {
                            // Each read takes the next float from the buffer. The outer loop over
                            // rows and the inner loop over columns must follow the mask's
                            // row-major layout.
                            val confidence = data.float
                            Log.e("TAG", "onCreate: " + confidence)
                            Log.e("TAG", "onCreate: " + j)
                            Log.e("TAG", "onCreate: " + i)

                            // Only cells that the mask takes as foreground get a circle, placed on
                            // the bitmap's scale.
                            if (confidence > 0.5f)
                                // A mask cell maps to a bitmap pixel by scaling. With a 256-wide
                                // mask and a 1024-wide bitmap, column j = 10 gives x = 10 * 1024 /
                                // 256 = 40.
                                canvas.drawCircle(j * bitmap.width / maskWidth.toFloat(), i * bitmap.height / maskHeight.toFloat(), 100F,paint!!)
                            j++
                        }
                        i++
                    }
                    // Setting the same bitmap again makes the view show the circles just drawn
                    // into it.
                    findViewById<ImageView>(R.id.imageView4).setImageBitmap(bitmap)


                }
                .addOnFailureListener { e ->
                    Log.e("TAG", "exception: " +e )

                }

        }

    }

}
