/*
 * Drives the photo tools reached from CreationActivity: each test puts a picture in the static
 * EditImageActivity.mainBitmap, clicks a tool's button, starts the activity that the click
 * launched, then works the tool's controls and compares shown bitmaps pixel by pixel. The same
 * static field carries the edited result on to the save screen.
 */
package com.example.mycanvas

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import com.example.mycanvas.ui.CreationActivity
import com.example.mycanvas.ui.SaveActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import syrevex.github.io.ananas.editimage.EditImageActivity

/** Opens the tool behind [button] of CreationActivity, with [picture] selected, as the button does. */
fun <T : Activity> AppTest.openTool(button: Int, type: Class<T>, picture: Bitmap): T {
    // The picture goes into this static field before the creation screen starts, so it is already
    // selected when the button is clicked.
    EditImageActivity.mainBitmap = picture
    return openTool(start(CreationActivity::class.java), button, type)
}

/** Opens the tool behind [button] of the already started [creation] screen. */
fun <T : Activity> AppTest.openTool(creation: Activity, button: Int, type: Class<T>): T {
    creation.findViewById<View>(button).performClick()
    // started() gives the intent that the click launched; the !! fails the test when nothing was
    // launched, and the next line fails when another screen was.
    val intent = started(creation)!!
    assertEquals(type.name, intent.component!!.className)
    // The tool starts from that same intent, so it gets the extras the creation screen put in.
    return start(type, intent)
}

/**
 * The cast throws when the view shows no drawable or one that is not a BitmapDrawable.
 */
fun Activity.shownBitmap(id: Int): Bitmap = (findViewById<ImageView>(id).drawable as BitmapDrawable).bitmap

/**
 * All pixels, row by row, as a List, so pictures compare by value in assertEquals and distinct;
 * IntArray equality is identity.
 */
fun Bitmap.pixels() = IntArray(width * height).also { getPixels(it, 0, width, 0, 0, width, height) }.toList()

class ToolsTest : AppTest() {
    /** Blue with a red block, so that every effect has edges to work on. */
    private fun patterned() = picture().apply {
        Canvas(this).drawRect(10f, 10f, 30f, 20f, Paint().apply { color = Color.RED })
    }

    private fun release(activity: Activity, id: Int, progress: Int) {
        val seekBar = activity.findViewById<SeekBar>(id)
        seekBar.progress = progress
        // Setting progress does not call onStopTrackingTouch, so the listener the shadow recorded
        // gets it by hand, as when a finger lifts off the bar.
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
    }

    private fun ticksShown(activity: Activity, ticks: List<Int>) =
        ticks.filter { activity.findViewById<View>(it).visibility == View.VISIBLE }

    private fun savesTheShownResult(activity: Activity) {
        activity.findViewById<View>(R.id.saveTextView).performClick()
        assertEquals(SaveActivity::class.java.name, started(activity)!!.component!!.className)
        // assertSame: the save passes on the bitmap object on screen through
        // EditImageActivity.mainBitmap, not an equal copy.
        assertSame(activity.shownBitmap(R.id.imageView), EditImageActivity.mainBitmap)
    }

    @Test
    fun sketchEffectsShowTheirTickUseTheStrengthAndSave() {
        val original = patterned()
        val sketch = openTool(R.id.sketch_btn, SketchActivity::class.java, original)
        val ticks = listOf(R.id.tick1, R.id.tick2, R.id.tick3, R.id.tick4)
        val results = listOf(R.id.sketch_rel, R.id.gray_rel, R.id.color_rel, R.id.soft_rel).mapIndexed { i, effect ->
            sketch.findViewById<View>(effect).performClick()
            assertEquals(listOf(ticks[i]), ticksShown(sketch, ticks))
            sketch.shownBitmap(R.id.imageView).pixels()
        }
        // Four different pictures, none of them the original.
        assertEquals(5, (results + listOf(original.pixels())).distinct().size)
        // At strength 0 nothing of the effect is mixed in.
        release(sketch, R.id.seekBar, 0)
        assertEquals(original.pixels(), sketch.shownBitmap(R.id.imageView).pixels())
        savesTheShownResult(sketch)

        sketch.findViewById<View>(R.id.back_btn).performClick()
        // Back alone does not close the tool; it finishes only after confirm() answers what it
        // raises.
        assertFalse(sketch.isFinishing)
        confirm()
        assertTrue(sketch.isFinishing)
    }

    @Test
    fun pixelateShapesShowTheirTickUseBothSeekBarsAndSave() {
        val original = patterned()
        val pixelate = openTool(R.id.pixelate_btn, PixelateActivity::class.java, original)
        val ticks = listOf(R.id.tick1, R.id.tick2, R.id.tick3)
        val results = listOf(R.id.square_linear, R.id.diamond_linear, R.id.circle_linear).mapIndexed { i, shape ->
            pixelate.findViewById<View>(shape).performClick()
            assertEquals(listOf(ticks[i]), ticksShown(pixelate, ticks))
            pixelate.shownBitmap(R.id.imageView).pixels()
        }
        // Three shape results plus the original make 4 distinct lists only if each shape gives its
        // own picture and none leaves it unchanged.
        assertEquals(4, (results + listOf(original.pixels())).distinct().size)
        // 1 px squares in 1 px cells give the picture back.
        pixelate.findViewById<View>(R.id.square_linear).performClick()
        release(pixelate, R.id.seekBar, 1)
        release(pixelate, R.id.size_seekBar, 1)
        assertEquals(original.pixels(), pixelate.shownBitmap(R.id.imageView).pixels())
        savesTheShownResult(pixelate)
    }

    @Test
    fun editorRotatesAndFiltersThenSavesForTheSaveScreen() {
        EditImageActivity.mainBitmap = picture(40, 30)
        val creation = start(CreationActivity::class.java)
        val editor = openTool(creation, R.id.photo_btn, EditImageActivity::class.java)
        // Editor features are found by view tag; idle() after each tap lets work posted by the
        // click run before the next step.
        fun tap(feature: String) = editor.window.decorView.findViewWithTag<View>(feature).performClick().also { idle() }
        tap("Rotate")
        tap("Filter")
        shadowOf(latestDialog()).clickOnItem(0) // Gray
        idle()
        tap("Save")
        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)

        val edited = EditImageActivity.mainBitmap
        // The edit is checked twice: the bitmap left in mainBitmap and the file at the intent's
        // output_path extra.
        val saved = BitmapFactory.decodeFile(editor.intent.getStringExtra("output_path"))
        for (picture in listOf(edited, saved)) {
            // One quarter turn of the 40 x 30 picture swaps its sides to 30 wide and 40 high.
            assertEquals(30, picture.width)
            assertEquals(40, picture.height)
            val pixel = picture.getPixel(5, 5)
            // Not blue, and red, green and blue equal, so the gray filter was applied on top of
            // the rotation.
            assertTrue(pixel != Color.BLUE && Color.red(pixel) == Color.blue(pixel) && Color.green(pixel) == Color.blue(pixel))
        }

        // The creation screen that opened the editor shows the edited picture, upright now.
        shadowOf(creation).receiveResult(editor.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        // Taller than wide is the rotated 30 x 40 shape; waiting allows the screen to load it
        // after the result arrives.
        waitFor { creation.findViewById<ImageView>(R.id.selected_image).drawable?.let { it.intrinsicHeight > it.intrinsicWidth } == true }
        creation.findViewById<View>(R.id.saveTextView).performClick()
        val save = start(SaveActivity::class.java, started(creation))
        assertSame(edited, save.shownBitmap(R.id.imageView10))
    }

    @Test
    fun editorWithoutAPictureShowsNotSelected() {
        val creation = start(CreationActivity::class.java)
        creation.findViewById<View>(R.id.photo_btn).performClick()
        assertNull(started(creation))
        assertEquals(app.getString(R.string.syrevex_github_io_ananas_not_selected), ShadowToast.getTextOfLatestToast())
    }
}
