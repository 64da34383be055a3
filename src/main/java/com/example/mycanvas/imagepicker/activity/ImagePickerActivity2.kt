package com.example.mycanvas.imagepicker.activity

import syrevex.github.io.ananas.imagepicker.activity.MyImagePickerActivity

/**
 * The app's name for the library's picker: one implementation and one camera flag for both.
 */
class ImagePickerActivity2 : MyImagePickerActivity() {
    companion object {
        var camera: Boolean
            get() = MyImagePickerActivity.isCamera()
            set(value) = MyImagePickerActivity.setCamera(value)
    }
}
