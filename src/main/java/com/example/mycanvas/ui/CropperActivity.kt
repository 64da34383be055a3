/*
 * Shows a CropImageView and loads into it whatever Uri was stored in the companion's cropImageUri
 * before this activity starts.
 */
package com.example.mycanvas.ui

import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.example.mycanvas.R
import com.theartofdev.edmodo.cropper.CropImageView

class CropperActivity : AppCompatActivity() {

    companion object {
        /**
         * Shared process-wide; a caller must set it before launching this screen, since onCreate
         * reads it once.
         */
        var cropImageUri: Uri? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cropper)
        if (intent != null) {
            val cropImageView = findViewById<CropImageView>(R.id.cropImageView)
            cropImageView.setImageUriAsync(cropImageUri)

        }
    }
}
