/*
 * Tests the bitmap sampler and the picker activity. The picker reads its static camera flag when
 * created and at once starts a gallery or camera intent for a result. Each test answers that
 * intent, then checks how the picker finishes. It must end either with RESULT_OK and an image_path
 * extra naming a readable file, or with RESULT_CANCELED and no data.
 */
package com.example.mycanvas

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import com.example.mycanvas.imagepicker.activity.ImagePickerActivity2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import syrevex.github.io.ananas.editimage.utils.BitmapUtils
import java.io.File

class PickerTest : AppTest() {
    @Test
    fun sampledBitmapHalvesWhileBothSidesStayAtLeastTheRequest() {
        val file = File(app.cacheDir, "big.png")
        file.outputStream().use { picture(400, 300).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // 400x300 / 4 would leave 75 < 100 rows: halved once.
        assertEquals(200, BitmapUtils.getSampledBitmap(file.path, 100, 100).width)
        // 0: the view had no size yet, so no limit.
        assertEquals(400, BitmapUtils.getSampledBitmap(file.path, 0, 0).width)
        // Data that is not an image decodes to null.
        val broken = File(app.cacheDir, "broken.png").apply { writeText("not a picture") }
        assertNull(BitmapUtils.getSampledBitmap(broken.path, 100, 100))
    }

    private fun picker(camera: Boolean): Pair<Activity, Intent> {
        // Set before the picker is built, since the picker reads it at creation.
        ImagePickerActivity2.camera = camera
        val picker = Robolectric.buildActivity(ImagePickerActivity2::class.java).setup().get()
        // The intent the picker started for a result during setup.
        return picker to shadowOf(picker).nextStartedActivityForResult.intent
    }

    private fun pickedPath(picker: Activity): String {
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        return shadowOf(picker).resultIntent.getStringExtra("image_path")!!
    }

    @Test
    fun galleryPickIsCopiedIntoTheCache() {
        val (picker, ask) = picker(camera = false)
        assertEquals(Intent.ACTION_GET_CONTENT, ask.action)
        assertEquals("image/*", ask.type)
        val chosen = Uri.parse("content://media/external/images/media/7")
        // The shadow resolver serves this stream for the chosen content Uri.
        shadowOf(app.contentResolver).registerInputStream(chosen, pictureFile().inputStream())
        shadowOf(picker).receiveResult(ask, Activity.RESULT_OK, Intent().setData(chosen))
        val path = pickedPath(picker)
        // The pick is copied into the app's cache dir, and width 40 is the test picture's.
        assertTrue(path.startsWith(app.cacheDir.path))
        assertEquals(40, BitmapFactory.decodeFile(path).width)
    }

    @Test
    fun cameraShotIsReturnedAndACancelReturnsNothing() {
        val (picker, ask) = picker(camera = true)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ask.action)
        val output = ask.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The shot goes through the app's FileProvider.
        assertEquals("com.example.mycanvas.fileProvider", output.authority)
        // The camera app writes its shot through the Uri.
        app.contentResolver.openOutputStream(output)!!.use { picture(60, 30).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // No data is returned: a camera result comes through EXTRA_OUTPUT, not through the
        // returned intent.
        shadowOf(picker).receiveResult(ask, Activity.RESULT_OK, null)
        assertEquals(60, BitmapFactory.decodeFile(pickedPath(picker)).width)

        val (cancelled, askAgain) = picker(camera = true)
        // A cancelled shot finishes the picker with RESULT_CANCELED and no result data.
        shadowOf(cancelled).receiveResult(askAgain, Activity.RESULT_CANCELED, null)
        assertTrue(cancelled.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).resultCode)
        assertNull(shadowOf(cancelled).resultIntent)
    }
}
