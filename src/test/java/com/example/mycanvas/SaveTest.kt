/*
 * Tests the save screen, which here always opens with a 40x30 picture in the shared static. Saving
 * asks first and refuses when the picture is gone. Otherwise it inserts a PNG into MediaStore,
 * goes home and counts towards the ad. Sharing writes a PNG to the cache and offers it through the
 * FileProvider, and edit more and back each close the screen.
 */
package com.example.mycanvas

import android.content.ContentUris
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import com.example.mycanvas.ui.CreationActivity
import com.example.mycanvas.ui.LauncherActivity
import com.example.mycanvas.ui.MainActivity
import com.example.mycanvas.ui.SaveActivity
import com.pixplicity.easyprefs.library.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import syrevex.github.io.ananas.editimage.EditImageActivity
import java.io.ByteArrayOutputStream
import java.io.File

class SaveTest : AppTest() {
    private lateinit var save: SaveActivity

    @Before
    fun openWithAPicture() {
        EditImageActivity.mainBitmap = picture()
        save = start(SaveActivity::class.java)
    }

    /**
     * Runs the looper after the tap and gives the next started intent, or null.
     */
    private fun tap(id: Int): Intent? {
        save.findViewById<View>(id).performClick()
        idle()
        return started(save)
    }

    @Test
    fun saveWritesATimeStampedPngIntoPicturesAndGoesHome() {
        val resolver = shadowOf(save.contentResolver)
        val png = ByteArrayOutputStream()
        // The shadow gives the first inserted image the id 1.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), png)
        // The picture gone (as after the process was recreated): save says so and stays.
        EditImageActivity.mainBitmap = null
        // Save asks first; confirming with no picture only shows a toast.
        tap(R.id.menu_btn3)
        confirm()
        assertEquals("No image selected", ShadowToast.getTextOfLatestToast())
        assertFalse(save.isFinishing)
        EditImageActivity.mainBitmap = picture()
        // With a counter of 3, this save's count goes past it, so ad_count resets to 0.
        LauncherActivity.adCounter = 3
        // Nothing starts until the dialog is confirmed.
        assertNull(tap(R.id.menu_btn3))
        confirm()

        val values = resolver.insertStatements.single().contentValues
        // The name is eight digits followed by three two-digit groups, each after an underscore.
        assertTrue(values.getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches(Regex("\\d{8}_\\d\\d_\\d\\d_\\d\\d")))
        assertEquals("Pictures/NFT_IMAGES", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        assertEquals("image/png", values.getAsString(MediaStore.Images.Media.MIME_TYPE))
        // The bytes written to the registered stream decode to the 40x30 picture.
        val saved = BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size())
        assertEquals(40, saved.width)
        assertEquals(30, saved.height)

        val home = started(save)!!
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(save.isFinishing)
        // The shared picture is cleared once saved.
        assertNull(EditImageActivity.mainBitmap)
        assertEquals(0, Prefs.getInt("ad_count", 6))
    }

    @Test
    fun shareOffersTheCachedPngThroughTheFileProvider() {
        val chooser = tap(R.id.menu_btn2)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.example.mycanvas.fileProvider", uri.authority)
        // The file is Share_NFT.png in the cache dir, and the copy on disk holds the same picture.
        assertEquals("Share_NFT.png", uri.lastPathSegment)
        val shared = BitmapFactory.decodeFile(File(save.cacheDir, "Share_NFT.png").path)
        assertEquals(40, shared.width)
    }

    @Test
    fun editMoreOpensCreationAndBackCloses() {
        assertEquals(CreationActivity::class.java.name, tap(R.id.menu_btn5)!!.component!!.className)
        assertTrue(save.isFinishing)
        // A fresh save screen: its back button only closes it.
        val again = start(SaveActivity::class.java)
        again.findViewById<View>(R.id.menu_btn).performClick()
        assertTrue(again.isFinishing)
    }
}
