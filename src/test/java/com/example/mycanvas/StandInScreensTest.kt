/*
 * Checks two screens: the cropper must show the picture file whose Uri is put on CropperActivity
 * before it starts, and the segmentation screen must paint red circles over its picture once its
 * button is clicked.
 */
package com.example.mycanvas

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.example.mycanvas.ui.CropperActivity
import com.theartofdev.edmodo.cropper.CropImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class StandInScreensTest : AppTest() {
    @Test
    fun cropperShowsThePictureAtItsUri() {
        CropperActivity.cropImageUri = Uri.fromFile(pictureFile())
        val view = start(CropperActivity::class.java).findViewById<CropImageView>(R.id.cropImageView)
        // The picture may arrive after start, so the test waits for a drawable before reading a
        // pixel.
        waitFor { view.drawable != null }
        assertEquals(Color.BLUE, (view.drawable as BitmapDrawable).bitmap.getPixel(20, 15))
    }

    @Test
    fun segmentationDrawsRedCirclesOnTheShownPicture() {
        val screen = start(SegmentationActivity::class.java)
        val view = screen.findViewById<ImageView>(R.id.imageView4)
        fun shown(x: Int = 120, y: Int = 120) = (view.drawable as BitmapDrawable).bitmap.getPixel(x, y)
        // The centre starts non-red, so red found there later can only come from the click.
        assertNotEquals(Color.RED, shown())
        screen.findViewById<View>(R.id.button3).performClick()
        waitFor { shown() == Color.RED }
        // Circles follow the mask (the stand-in's bright cells) over the whole picture.
        assertEquals(Color.RED, shown(300, 20))
    }
}
