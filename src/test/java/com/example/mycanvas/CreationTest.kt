/*
 * Tests the creation screen's path from a source in the pick dialog to a shown picture. openPicker
 * grants the permission, opens the screen and picks the source. answerPicker hands the picker's
 * image_path back and returns the crop intent, runCropScreen runs the crop, and answerCrop passes
 * its result back. Other tests cover a cancelled pick, crop errors, a denied permission, the tool
 * buttons with their ad count, and removing the picture.
 */
package com.example.mycanvas

import android.Manifest
import android.app.Activity
import android.app.Instrumentation
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import com.example.mycanvas.imagepicker.activity.ImagePickerActivity2
import com.example.mycanvas.ui.CreationActivity
import com.example.mycanvas.ui.LauncherActivity
import com.example.mycanvas.ui.MainActivity
import com.pixplicity.easyprefs.library.Prefs
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import syrevex.github.io.ananas.editimage.EditImageActivity
import java.io.File

class CreationTest : AppTest() {
    private lateinit var creation: CreationActivity

    private fun view(id: Int): View = creation.findViewById(id)

    /** Picks [source] in the pick dialog; gives what that starts. */
    private fun choose(source: Int): Intent? {
        // Taps the image card, then the source row in the dialog that opens. It returns null when
        // nothing was started, as when a permission is asked for instead.
        view(R.id.image_pick_card).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(source).performClick()
        idle()
        return started(creation)
    }

    /** Opens the picker from the pick dialog's [source], with [permission] granted. */
    private fun openPicker(source: Int, permission: String): Intent {
        // Granted before the screen starts, so choosing the source opens the picker directly.
        shadowOf(app).grantPermissions(permission)
        creation = start(CreationActivity::class.java)
        val pick = choose(source)!!
        assertEquals(ImagePickerActivity2::class.java.name, pick.component!!.className)
        return pick
    }

    /** Answers the picker with [path]; gives the crop screen's intent that follows. */
    private fun answerPicker(pick: Intent, path: String): Intent {
        shadowOf(creation).receiveResult(pick, Activity.RESULT_OK, Intent().putExtra("image_path", path))
        val crop = started(creation)!!
        assertEquals(CropImageActivity::class.java.name, crop.component!!.className)
        // The crop screen is given the picked file as a file Uri.
        assertEquals(Uri.fromFile(File(path)), crop.data)
        return crop
    }

    private fun answerCrop(crop: Intent, result: Instrumentation.ActivityResult) {
        shadowOf(creation).receiveResult(crop, result.resultCode, result.resultData)
        // Only the main looper is run; decoding may go on elsewhere, so callers wait for its
        // effect.
        idle()
    }

    @Test
    fun galleryPictureIsCroppedAndShown() {
        val pick = openPicker(R.id.pick_gallery_layout, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The picker's static flag is false for the gallery.
        assertFalse(ImagePickerActivity2.camera)
        val crop = answerPicker(pick, pictureFile(content = picture(1280, 960)).path)
        answerCrop(crop, runCropScreen(crop))
        // Waits until the decoded picture replaces the pick card.
        waitFor { view(R.id.selected_image).visibility == View.VISIBLE }
        // Decoded at the size of the card it replaces, not at full size.
        assertTrue(EditImageActivity.mainBitmap.width in view(R.id.image_pick_card).width until 1280)
        assertEquals(View.GONE, view(R.id.image_pick_card).visibility)
        // The tool row and the save and done actions show once a picture is in.
        for (id in listOf(R.id.horizontalScrollView2, R.id.saveTextView, R.id.done_tv)) {
            assertEquals(View.VISIBLE, view(id).visibility)
        }
    }

    @Test
    fun cancelledPickDoesNothingAndCropErrorShowsItsMessage() {
        val pick = openPicker(R.id.pick_gallery_layout, Manifest.permission.READ_EXTERNAL_STORAGE)
        // A cancelled pick starts nothing.
        shadowOf(creation).receiveResult(pick, Activity.RESULT_CANCELED, null)
        assertNull(started(creation))

        // A second gallery pick, now of a file that does not exist, so the crop fails.
        val crop = answerPicker(choose(R.id.pick_gallery_layout)!!, File(app.cacheDir, "gone.png").path)
        val failed = runCropScreen(crop, decodes = false)
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, failed.resultCode)
        answerCrop(crop, failed)
        // The toast shows the error's own message, and no picture is kept.
        assertEquals(CropImage.getActivityResult(failed.resultData).error.message, ShadowToast.getTextOfLatestToast())
        assertNull(EditImageActivity.mainBitmap)
    }

    @Test
    fun cameraPhotoGoesThroughThePickerInCameraModeToTheCrop() {
        val pick = openPicker(R.id.camera_layout, Manifest.permission.CAMERA)
        assertTrue(ImagePickerActivity2.camera)
        // answerPicker's checks are the test here: the camera shot reaches the crop screen just as
        // a gallery pick does.
        answerPicker(pick, pictureFile("photo.png").path)
    }

    @Test
    fun deniedPermissionOffersThisAppsSettingsPage() {
        creation = start(CreationActivity::class.java)
        for ((source, permission) in listOf(R.id.pick_gallery_layout to Manifest.permission.READ_EXTERNAL_STORAGE,
                R.id.camera_layout to Manifest.permission.CAMERA)) {
            choose(source) // asks for the permission first
            val request = shadowOf(creation).lastRequestedPermission
            assertEquals(listOf(permission), request.requestedPermissions.toList())
            // The request is answered as denied, which brings up a dialog. Confirming that dialog
            // opens this app's details page in settings.
            creation.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                intArrayOf(PackageManager.PERMISSION_DENIED))
            confirm()
            val settings = started(creation)!!
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
            assertEquals("package:com.example.mycanvas", settings.dataString)
        }
    }

    @Test
    fun toolsOpenTheirScreensAndCountTowardsTheAd() {
        EditImageActivity.mainBitmap = picture()
        creation = start(CreationActivity::class.java)
        LauncherActivity.adCounter = 2
        val expected = listOf(R.id.canvas_btn to "DrawingActivity", R.id.pixelate_btn to "PixelateActivity",
            R.id.sketch_btn to "SketchActivity", R.id.canvas_btn to "DrawingActivity")
        // Counts: 6 + 1 = 7 is past 2 (ad, reset), then 1, 2, and 3 past 2 again.
        for ((tool, count) in expected.zip(listOf(0, 1, 2, 0))) {
            view(tool.first).performClick()
            assertEquals(tool.second, started(creation)!!.component!!.shortClassName.substringAfterLast('.'))
            assertEquals(count, Prefs.getInt("ad_count", 6))
        }
    }

    @Test
    fun removingThePictureAsksThenGoesHome() {
        creation = start(CreationActivity::class.java)
        // With no picture, back closes the screen without asking.
        view(R.id.back_btn).performClick()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertTrue(creation.isFinishing)

        EditImageActivity.mainBitmap = picture()
        creation = start(CreationActivity::class.java)
        assertEquals(View.VISIBLE, view(R.id.selected_image).visibility)
        // With a picture, back asks first. Confirming clears the shared picture and opens the main
        // screen with the back stack above it cleared.
        view(R.id.back_btn).performClick()
        confirm()
        assertNull(EditImageActivity.mainBitmap)
        val home = started(creation)!!
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(creation.isFinishing)
    }
}
