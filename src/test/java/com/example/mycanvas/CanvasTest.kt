/*
 * Tests the drawing screen: brush width, opacity and colour, undo and redo, the eraser and
 * clearing. It then replaces the picture through the picker and crop screens and sends the result
 * on. Strokes are faked as a down, move, up touch sequence on draw_view. They are read back by
 * drawing that view alone into a transparent bitmap, so a pixel of 0 means nothing is painted
 * there.
 */
package com.example.mycanvas

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import com.example.mycanvas.ui.SaveActivity
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import syrevex.github.io.ananas.drawing.DrawingActivity
import syrevex.github.io.ananas.editimage.EditImageActivity
import syrevex.github.io.ananas.imagepicker.activity.MyImagePickerActivity

class CanvasTest : AppTest() {
    /**
     * Set by each test before tap, stroke or strokes are used.
     */
    private lateinit var drawing: DrawingActivity

    private fun tap(id: Int) = drawing.findViewById<View>(id).performClick().also { idle() }

    /** A finger stroke along the row y from x0 to x1, in draw_view's coordinates. */
    private fun stroke(x0: Float, x1: Float, y: Float) {
        val view = drawing.findViewById<View>(R.id.draw_view)
        // All three events share one time, and the single move jumps straight from x0 to x1, so
        // each stroke is a straight line along y.
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to x0, MotionEvent.ACTION_MOVE to x1, MotionEvent.ACTION_UP to x1).forEach { (action, x) ->
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        }
    }

    /** The strokes alone: draw_view drawn onto a transparent bitmap. */
    private fun strokes(): Bitmap {
        val view = drawing.findViewById<View>(R.id.draw_view)
        return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    @Test
    fun strokesKeepWidthOpacityAndColourWithUndoRedoEraserAndClear() {
        drawing = openTool(R.id.canvas_btn, DrawingActivity::class.java, picture())
        drawing.findViewById<SeekBar>(R.id.seekBar_width).progress = 30
        drawing.findViewById<SeekBar>(R.id.seekBar_opacity).progress = 128
        drawing.onColorSelected(0, Color.GREEN)
        stroke(50f, 150f, 100f)
        val paint = strokes().getPixel(100, 100)
        // The brush colour is compared without alpha, since the seek bar's opacity of 128 goes
        // into the alpha.
        assertEquals(Color.GREEN and 0xFFFFFF, paint and 0xFFFFFF)
        assertEquals(128, Color.alpha(paint))
        // 30 wide: 12 px off the line is inside, 18 px is not.
        assertEquals(paint, strokes().getPixel(100, 112))
        assertEquals(0, strokes().getPixel(100, 118))

        tap(R.id.image_draw_undo)
        assertEquals(0, strokes().getPixel(100, 100))
        tap(R.id.image_draw_redo)
        assertEquals(paint, strokes().getPixel(100, 100))

        // The eraser stroke starts at x 90, so x 120 is cleared while x 60, left of it, keeps the
        // paint.
        tap(R.id.image_draw_eraser)
        stroke(90f, 150f, 100f)
        assertEquals(0, strokes().getPixel(120, 100))
        assertEquals(paint, strokes().getPixel(60, 100))
        // A long press on the eraser clears every stroke at once.
        drawing.findViewById<View>(R.id.image_draw_eraser).performLongClick()
        assertEquals(0, strokes().getPixel(60, 100))

        // Tapping the eraser again goes back to painting, so the next stroke paints.
        tap(R.id.image_draw_eraser)
        stroke(50f, 150f, 100f)
        tap(R.id.image_draw_remove_lin)
        // Clearing asks first: the stroke stays until the dialog is confirmed.
        assertEquals(paint, strokes().getPixel(100, 100))
        confirm()
        assertEquals(0, strokes().getPixel(100, 100))
    }

    @Test
    fun replacedImageWithStrokesIsSent() {
        drawing = openTool(R.id.canvas_btn, DrawingActivity::class.java, picture().apply { eraseColor(Color.GREEN) })
        tap(R.id.image_draw_replace_lin)
        // Granted before the gallery row is tapped, so the picker starts at once instead of a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.pick_gallery_layout).performClick()
        idle()
        val pick = started(drawing)!!
        assertEquals(MyImagePickerActivity::class.java.name, pick.component!!.className)
        shadowOf(drawing).receiveResult(pick, Activity.RESULT_OK, Intent().putExtra("image_path", pictureFile(content = picture(1280, 960)).path))
        val cropIntent = started(drawing)!!
        assertEquals(CropImageActivity::class.java.name, cropIntent.component!!.className)

        val cropped = runCropScreen(cropIntent)
        shadowOf(drawing).receiveResult(cropIntent, cropped.resultCode, cropped.resultData)
        // The picture loads off the main thread, so this polls until its blue shows.
        waitFor { drawing.shownBitmap(R.id.iv).getPixel(0, 0) == Color.BLUE }
        // Decoded at the size of the view it fills, not at full size.
        assertTrue(drawing.bm!!.width in drawing.findViewById<View>(R.id.bitmap_view).width until 1280)

        drawing.onColorSelected(0, Color.RED)
        // A red stroke along row 20 from x 10 to 100. The sent picture must hold it at (50, 20)
        // and keep the blue replacement at its centre.
        stroke(10f, 100f, 20f)
        tap(R.id.fab_send_drawing)
        assertEquals(SaveActivity::class.java.name, started(drawing)!!.component!!.className)
        val sent = EditImageActivity.mainBitmap
        assertEquals(Color.RED, sent.getPixel(50, 20))
        assertEquals(Color.BLUE, sent.getPixel(sent.width / 2, sent.height / 2))
        // The sent picture outlives the drawing screen, for the tools opened after it; a load
        // still running when the screen goes is dropped.
        val shown = drawing.bm
        // The crop result is handed over again to start a second load. The screen is then
        // destroyed at once and given 300 ms, so bm must still be the bitmap shown before.
        shadowOf(drawing).receiveResult(cropIntent, cropped.resultCode, cropped.resultData)
        destroy(drawing)
        Thread.sleep(300)
        idle()
        assertSame(shown, drawing.bm)
        // Opening another tool with the sent bitmap must leave its strokes in place.
        openTool(R.id.sketch_btn, SketchActivity::class.java, sent)
        assertEquals(Color.RED, sent.getPixel(50, 20))
    }
}
