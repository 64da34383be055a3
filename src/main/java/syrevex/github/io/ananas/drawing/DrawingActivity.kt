/*
 * Runs a drawing screen where strokes are made in a DrawView laid over an ImageView, with a tools
 * panel that slides in and out for eraser, stroke width, opacity, colour, undo and redo. A new
 * background image comes from a pick dialog: a permission check, MyImagePickerActivity started
 * through an activity-result launcher, then the crop library, whose result comes back in
 * onActivityResult and is decoded off the main thread with RxJava. The size of bitmap_view, read
 * after its first layout, bounds that decode. The send button snapshots the same view into the
 * static EditImageActivity.mainBitmap. enableBrushTool is the shared reset of panel, icon tint and
 * eraser state after most actions.
 */
package syrevex.github.io.ananas.drawing

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import syrevex.github.io.ananas.BaseActivity
import syrevex.github.io.ananas.R
import syrevex.github.io.ananas.drawing.widget.CircleView
import syrevex.github.io.ananas.drawing.widget.DrawView
import syrevex.github.io.ananas.editimage.EditImageActivity
import syrevex.github.io.ananas.editimage.utils.BitmapUtils
import syrevex.github.io.ananas.imagepicker.activity.MyImagePickerActivity

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File

/**
 * Receives colour choices from ColorPickerDialog through ColorPickerDialogListener, because the
 * dialog is shown with this activity as its host.
 */
class DrawingActivity : AppCompatActivity(),
    ColorPickerDialogListener{

    /**
     * The two request codes tell onRequestPermissionsResult which request came back; both lead to
     * the same picker.
     */
    private val REQUEST_PERMISSION_STORAGE = 55
    private val REQUEST_PERMISSION_CAMERA = 564
    /**
     * Holds the last path seen, first from the picker and then from the cropped file, but loading
     * works from the argument it is passed, not from this field.
     */
    private var path: String? = null
    /**
     * Set to the last bitmap decoded by loadImage; it stays null until an image is picked.
     */
    var bm: Bitmap? = null
    /**
     * Created in onCreate and dereferenced with !! in loadImage, so loadImage must not run before
     * onCreate.
     */
    private var loadingDialog: Dialog? = null
    /**
     * Collects the image-load subscriptions so onDestroy can drop them and a late result does not
     * reach a finished activity.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Both sizes are 0 until the posted layout callback in onCreate has run, and they are the
     * target size passed to BitmapUtils.getSampledBitmap.
     */
    private var imageWidth: Int = 0
    private var imageHeight: Int = 0

    /**
     * Tools are set up before the colour, alpha and width listeners, and setImageView runs last so
     * the incoming EditImageActivity.mainBitmap shows on a cleared canvas.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.activity_drawing)
        // The view has its size only once it is laid out, so it is read after the first layout.
        findViewById<ConstraintLayout>(R.id.bitmap_view).post {
            imageWidth = findViewById<ConstraintLayout>(R.id.bitmap_view).width
            imageHeight = findViewById<ConstraintLayout>(R.id.bitmap_view).height
        }
        // Made non-cancelable (false), so it stays up until loadImage's doFinally dismisses it.
        loadingDialog =
            BaseActivity.getLoadingDialog(this, R.string.syrevex_github_io_ananas_loading, false)
        findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            finish()
        }
        // Clearing asks for confirmation first, and a confirmed clear also resets the tools
        // through enableBrushTool.
        findViewById<LinearLayout>(R.id.image_draw_remove_lin).setOnClickListener {
            AlertDialog.Builder(this)
                .setMessage("Are you sure you want to delete all changes?")
                .setPositiveButton(android.R.string.yes) { dialog, which ->
                    findViewById<DrawView>(R.id.draw_view).clearCanvas()
                    enableBrushTool()
                }
                .setNegativeButton("Cancel", null).show()
        }

        // Opens the dialog that chooses between gallery and camera for a new background.
        findViewById<LinearLayout>(R.id.image_draw_replace_lin).setOnClickListener {
            showPickDialog()
        }

        findViewById<ImageView>(R.id.fab_send_drawing).setOnClickListener {
            try {
                // The drawing cache must be enabled and built before getDrawingCache is read, or
                // there is nothing to copy.
                findViewById<ConstraintLayout>(R.id.bitmap_view).setDrawingCacheEnabled(true)
                findViewById<ConstraintLayout>(R.id.bitmap_view).buildDrawingCache()
                // The drawing cache belongs to the view and is recycled when the view is detached,
                // so a copy of it is passed to the next screen through this static field.
                EditImageActivity.mainBitmap = findViewById<ConstraintLayout>(R.id.bitmap_view).getDrawingCache().copy(Bitmap.Config.ARGB_8888, false)
                // The target class is looked up by name at run time. If it cannot be loaded, the
                // exception is caught below and its message is shown.
                startActivity(Intent(this, Class.forName("com.example.mycanvas.ui.SaveActivity")))
            }catch (e: Exception){
                // Any failure in the capture or the class lookup leaves the user on this screen
                // with the exception message as a toast.
                Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
            }
        }
        // setUpDrawTools calls enableBrushTool, so the panel starts shown with both sliders
        // visible and the opacity icon highlighted.
        setUpDrawTools()
        // Applies the starting selectedColor, red unless the colour picker has changed it, to the
        // DrawView.
        findViewById<DrawView>(R.id.draw_view).setColor(selectedColor)
        setPaintAlpha()
        setPaintWidth()
        setImageView()

    }




    /**
     * Clearing the composite disposes the pending decode, so its callbacks, which touch the dialog
     * and the views, do not run after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
    }

    /** A granted request goes on to the picker that the tap asked for. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only grantResults[0] is checked, which for the storage request is READ_EXTERNAL_STORAGE;
        // the CAMERA result sent with it does not affect the outcome.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Both request codes end in openAlbum, and a denied or empty result does nothing, so the
        // user must tap again to retry.
        if ((requestCode == REQUEST_PERMISSION_STORAGE || requestCode == REQUEST_PERMISSION_CAMERA)
            && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openAlbum()
        }
    }

    /**
     * The field is initialised when the activity is constructed, before onCreate reads it; the
     * onColorSelected parameter shadows it, which is why that method writes through this.
     */
    private var selectedColor = Color.RED
    /**
     * Stores the picked colour so the next picker opens on it, and applies it to the DrawView; the
     * CircleView previews are not recoloured here.
     */
    override fun onColorSelected(dialogId: Int, selectedColor: Int) {
        this.selectedColor = selectedColor
        findViewById<DrawView>(R.id.draw_view).setColor(this.selectedColor)
    }

    override fun onDialogDismissed(dialogId: Int) {
        // Dialog dismissed
    }


    /**
     * The dialog cannot be dismissed by back or an outside touch, only by its close button or by
     * choosing a source, and each choice dismisses it before moving on.
     */
    private fun showPickDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.pick_image_dialog)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        // Copies the window's current attributes first so only width, height and gravity change;
        // the transparent background then lets the layout's own shape show.
        val param = WindowManager.LayoutParams()
        param.copyFrom(dialog.window!!.attributes)
        param.width = WindowManager.LayoutParams.MATCH_PARENT
        param.height = WindowManager.LayoutParams.WRAP_CONTENT
        param.gravity = Gravity.CENTER
        dialog.window!!.attributes = param
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.findViewById<TextView>(R.id.close_btn).setOnClickListener { dialog.dismiss() }

        dialog.findViewById<ConstraintLayout>(R.id.pick_gallery_layout).setOnClickListener {
            dialog.dismiss()
            // The static camera flag on MyImagePickerActivity is set before launch, and the same
            // picker activity is opened for both sources.
            MyImagePickerActivity.setCamera(false)
            selectFromAlbum()
        }

        dialog.findViewById<ConstraintLayout>(R.id.camera_layout).setOnClickListener {
            dialog.dismiss()
            MyImagePickerActivity.setCamera(true)
            selectFromCamera()
        }

        dialog.show()
    }


    /**
     * Below API 23 permissions are granted at install time, so the picker opens directly.
     */
    private fun selectFromAlbum() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            openAlbumWithPermissionsCheck()
        } else {
            openAlbum()
        }
    }

    /**
     * The camera path also ends in openAlbum; the camera flag set in showPickDialog is what
     * separates it from the gallery path.
     */
    private fun selectFromCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            openCameraWithPermissionsCheck()
        } else {
            openAlbum()
        }
    }

    /**
     * When CAMERA is missing the method asks for it and returns; the picker then opens from
     * onRequestPermissionsResult if it is granted.
     */
    private fun openCameraWithPermissionsCheck() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_PERMISSION_CAMERA)
            return
        }
        openAlbum()
    }

    private fun openAlbum() {
        val intent = Intent(this, MyImagePickerActivity::class.java)
        pickResultLauncher.launch(intent)
    }

    /**
     * Registered as a property initializer, so registration happens during construction, before
     * the activity is started, as registerForActivityResult requires.
     */
    private val pickResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            // On RESULT_OK the returned intent is taken as non-null; a cancelled pick skips this
            // branch and nothing happens.
            handleSelectFromAlbum(result.data!!)
        }
    }

    /**
     * Reads the chosen file from the "image_path" extra; a missing extra ends the flow here with
     * no message.
     */
    private fun handleSelectFromAlbum(data: Intent) {
        path = data.getStringExtra("image_path")
        Log.e("TAG", "handleSelectFromAlbum: $path" )
        if (path != null) {
            // The crop screen is started with start(this), so its result arrives in
            // onActivityResult with CROP_IMAGE_ACTIVITY_REQUEST_CODE, not in pickResultLauncher.
            CropImage.activity(Uri.fromFile(File(path!!)))
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAllowRotation(true)
                .setAutoZoomEnabled(true)
                .setCropMenuCropButtonTitle("Crop")
                .setInitialCropWindowPaddingRatio(0f)
                .start(this)
        }
    }


    /**
     * Handles only the crop library's request code; other request codes fall through after the
     * super call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                val result = CropImage.getActivityResult(data)
                // Result codes other than RESULT_OK and the crop error code, such as a cancelled
                // crop, are ignored without a message.
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        val resultUri = result.uri
                        if (resultUri != null) {
                            path = resultUri.path
                            Log.e("TAG", "onActivityResult: $resultUri")
                            // The cropped file's path, not the picked original, is what gets
                            // decoded and shown.
                            loadImage(resultUri.path!!)
                        }
                    }
                    CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE -> {
                        val error = result.error
                        Toast.makeText(this, error.message.toString() , Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }


    /**
     * The decode runs on the IO scheduler and the result is delivered on the main thread, since it
     * updates views.
     */
    private fun loadImage(imagePath: String) {
        compositeDisposable.add(loadBitmapFromFile(imagePath)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loadingDialog!!.show() }
            .doFinally {
                // doFinally runs after both success and error, so the dialog is always closed and
                // the tools reset whatever the decode did.
                loadingDialog!!.dismiss()
                enableBrushTool()
            }
            .subscribe({ this.setMainBitmap(it) },
                {
                    // On failure the current background and strokes stay as they were and only a
                    // toast is shown.
                    it.printStackTrace()
                    Toast.makeText(
                        this,
                        R.string.syrevex_github_io_ananas_load_error,
                        Toast.LENGTH_SHORT
                    )
                        .show()
                })
        )
    }

    /**
     * A null bitmap leaves everything unchanged, and a non-null one also clears the strokes, which
     * were drawn over the previous background.
     */
    private fun setMainBitmap(sourceBitmap: Bitmap?) {
        if (sourceBitmap != null) {
            bm = sourceBitmap
            findViewById<ImageView>(R.id.iv).setImageBitmap(bm)
            findViewById<DrawView>(R.id.draw_view).clearCanvas()
        }
    }

    /**
     * fromCallable defers the work until subscription, so imageWidth and imageHeight are read at
     * that moment, after layout has measured bitmap_view.
     */
    private fun loadBitmapFromFile(filePath: String): Single<Bitmap> {
        return Single.fromCallable {
            BitmapUtils.getSampledBitmap(filePath, imageWidth, imageHeight)
        }
    }

    /**
     * Only READ_EXTERNAL_STORAGE is checked, but CAMERA is requested with it; when the check
     * passes, the picker opens without asking for CAMERA.
     */
    private fun openAlbumWithPermissionsCheck() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA), REQUEST_PERMISSION_STORAGE)
            return
        }
        openAlbum()
    }

    /**
     * Shows the bitmap left in the static EditImageActivity.mainBitmap on entry, on an empty
     * drawing layer.
     */
    private fun setImageView() {
        findViewById<ImageView>(R.id.iv).setImageBitmap(EditImageActivity.mainBitmap)
        findViewById<DrawView>(R.id.draw_view).clearCanvas()
    }

    /**
     * The opacity preview circle starts at radius 100 until the opacity slider changes its alpha.
     */
    private fun setUpDrawTools() {
        enableBrushTool()
        findViewById<CircleView>(R.id.circle_view_opacity).setCircleRadius(100f)
        findViewById<ImageView>(R.id.image_draw_eraser).setOnClickListener {
            // The eraser icon's selected state is read back from the DrawView after the toggle, so
            // the icon follows the view and not a local flag.
            findViewById<DrawView>(R.id.draw_view).toggleEraser()
            findViewById<ImageView>(R.id.image_draw_eraser).isSelected =  findViewById<DrawView>(R.id.draw_view).isEraserOn

            // Choosing the eraser hides the panel and tints only the eraser icon with the selected
            // colour; the other seven icons get the pressed colour.
            findViewById<ConstraintLayout>(R.id.draw_tools).toggleDrawTools(false)
            findViewById<ImageView>(R.id.image_draw_replace).setColorFilter(
                ContextCompat.getColor(
                    this,
                    R.color.icon_pressed_color
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            findViewById<ImageView>(R.id.image_draw_remove).setColorFilter(
                ContextCompat.getColor(
                    this,
                    R.color.icon_pressed_color
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            findViewById<ImageView>(R.id.image_draw_eraser).setColorFilter(
                ContextCompat.getColor(
                    this,
                    R.color.icon_selected_color
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            findViewById<ImageView>(R.id.image_draw_width).setColorFilter(
                ContextCompat.getColor(
                    this,
                    R.color.icon_pressed_color
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            findViewById<ImageView>(R.id.image_draw_color).setColorFilter(
                ContextCompat.getColor(
                    this,
                    R.color.icon_pressed_color
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            findViewById<ImageView>(R.id.image_draw_opacity).setColorFilter(
                ContextCompat.getColor(
                    this,
                    R.color.icon_pressed_color
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            findViewById<ImageView>(R.id.image_draw_undo).setColorFilter(
                ContextCompat.getColor(
                    this,
                    R.color.icon_pressed_color
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            findViewById<ImageView>(R.id.image_draw_redo).setColorFilter(
                ContextCompat.getColor(
                    this,
                    R.color.icon_pressed_color
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
        }
        // Returning true consumes the long press, so the eraser click handler does not also run
        // and flip the eraser.
        findViewById<ImageView>(R.id.image_draw_eraser).setOnLongClickListener {
            findViewById<DrawView>(R.id.draw_view).clearCanvas()
            findViewById<ConstraintLayout>(R.id.draw_tools).toggleDrawTools(false)
            true
        }
        findViewById<ImageView>(R.id.image_draw_width).setOnClickListener {
            // Both tests compare exactly with toggleDrawTools' end positions, 56dp down and 0, so
            // a tap during an animation matches neither branch and leaves the slide running.
            if (findViewById<ConstraintLayout>(R.id.draw_tools).translationY == getToPx(56)) {
                findViewById<ConstraintLayout>(R.id.draw_tools).toggleDrawTools(true)
            } else if (findViewById<ConstraintLayout>(R.id.draw_tools).translationY == getToPx(0) && findViewById<SeekBar>(R.id.seekBar_width).visibility == View.VISIBLE) {
                findViewById<ConstraintLayout>(R.id.draw_tools).toggleDrawTools(false)
            }
            // After either branch, only the width preview and slider are shown, and the opacity
            // controls and palette are hidden.
            findViewById<CircleView>(R.id.circle_view_width).visibility = View.VISIBLE
            findViewById<CircleView>(R.id.circle_view_opacity).visibility = View.GONE
            findViewById<SeekBar>(R.id.seekBar_width).visibility = View.VISIBLE
            findViewById<SeekBar>(R.id.seekBar_opacity).visibility = View.GONE
            findViewById<View>(R.id.draw_color_palette).visibility = View.GONE
        }
        // Opacity has no separate view; enableBrushTool shows both sliders and highlights this
        // icon.
        findViewById<ImageView>(R.id.image_draw_opacity).setOnClickListener {
            enableBrushTool()
        }
        findViewById<ImageView>(R.id.image_draw_color).setOnClickListener {
            // The chosen colour comes back through onColorSelected, because this activity
            // implements ColorPickerDialogListener; the tools reset runs right away, not after a
            // choice.
            ColorPickerDialog.newBuilder()
                .setColor(selectedColor).show(this@DrawingActivity)
            enableBrushTool()
        }
        findViewById<ImageView>(R.id.image_draw_undo).setOnClickListener {
            // After undo the panel is hidden and the eraser state is reset with the same
            // set-then-toggle steps enableBrushTool ends with.
            findViewById<DrawView>(R.id.draw_view).undo()
            findViewById<ConstraintLayout>(R.id.draw_tools).toggleDrawTools(false)

            findViewById<DrawView>(R.id.draw_view).setEraserOn(true)
            findViewById<DrawView>(R.id.draw_view).toggleEraser()
            findViewById<ImageView>(R.id.image_draw_eraser).isSelected =  findViewById<DrawView>(R.id.draw_view).isEraserOn
        }
        findViewById<ImageView>(R.id.image_draw_redo).setOnClickListener {
            // Redo follows undo's steps: the panel is hidden and the eraser state is reset in the
            // same way.
            findViewById<DrawView>(R.id.draw_view).redo()
            findViewById<ConstraintLayout>(R.id.draw_tools).toggleDrawTools(false)

            findViewById<DrawView>(R.id.draw_view).setEraserOn(true)
            findViewById<DrawView>(R.id.draw_view).toggleEraser()
            findViewById<ImageView>(R.id.image_draw_eraser).isSelected =  findViewById<DrawView>(R.id.draw_view).isEraserOn
        }
    }

    /**
     * Shared reset after clearing, loading and several tool taps: panel up, both sliders and
     * previews visible, palette hidden, opacity icon highlighted, the rest in the pressed colour.
     */
    private fun enableBrushTool() {
        findViewById<ConstraintLayout>(R.id.draw_tools).toggleDrawTools(true)
        findViewById<CircleView>(R.id.circle_view_width).visibility = View.VISIBLE
        findViewById<CircleView>(R.id.circle_view_opacity).visibility = View.VISIBLE
        findViewById<SeekBar>(R.id.seekBar_width).visibility = View.VISIBLE
        findViewById<SeekBar>(R.id.seekBar_opacity).visibility = View.VISIBLE
        findViewById<View>(R.id.draw_color_palette).visibility = View.GONE
        findViewById<ImageView>(R.id.image_draw_replace).setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.icon_pressed_color
            ), android.graphics.PorterDuff.Mode.SRC_IN
        )
        findViewById<ImageView>(R.id.image_draw_remove).setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.icon_pressed_color
            ), android.graphics.PorterDuff.Mode.SRC_IN
        )
        findViewById<ImageView>(R.id.image_draw_eraser).setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.icon_pressed_color
            ), android.graphics.PorterDuff.Mode.SRC_IN
        )
        findViewById<ImageView>(R.id.image_draw_width).setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.icon_pressed_color
            ), android.graphics.PorterDuff.Mode.SRC_IN
        )
        findViewById<ImageView>(R.id.image_draw_color).setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.icon_pressed_color
            ), android.graphics.PorterDuff.Mode.SRC_IN
        )
        findViewById<ImageView>(R.id.image_draw_opacity).setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.icon_selected_color
            ), android.graphics.PorterDuff.Mode.SRC_IN
        )
        findViewById<ImageView>(R.id.image_draw_undo).setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.icon_pressed_color
            ), android.graphics.PorterDuff.Mode.SRC_IN
        )
        findViewById<ImageView>(R.id.image_draw_redo).setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.icon_pressed_color
            ), android.graphics.PorterDuff.Mode.SRC_IN
        )


        // Sets the eraser on and then toggles it, so the final state is whatever
        // DrawView.toggleEraser makes of an eraser that is on; the icon is then synced from
        // isEraserOn.
        findViewById<DrawView>(R.id.draw_view).setEraserOn(true)
        findViewById<DrawView>(R.id.draw_view).toggleEraser()
        findViewById<ImageView>(R.id.image_draw_eraser).isSelected =  findViewById<DrawView>(R.id.draw_view).isEraserOn
    }


    // Slides the tools panel into view, or 56dp down out of view
    private fun ConstraintLayout.toggleDrawTools(showTools: Boolean = true) {
        // translationY 0 is the shown position; the hidden offset comes from getToPx(56), so with
        // density 2.0 the panel ends 112px down.
        if (showTools)
            this.animate().translationY(0f)
        else
            this.animate().translationY(getToPx(56))
    }

    /**
     * Each palette swatch sets the same colour on the DrawView and on both preview circles, then
     * enlarges its own swatch through scaleColorView.
     */
    private fun colorSelector() {

        findViewById<ImageView>(R.id.image_color_black).setOnClickListener{
            // Colours are read from resources with a null theme, so the values come straight from
            // the colour resources.
            val color = ResourcesCompat.getColor(resources, R.color.color_black,null)
            findViewById<DrawView>(R.id.draw_view).setColor(color)
            findViewById<CircleView>(R.id.circle_view_opacity).setColor(color)
            findViewById<CircleView>(R.id.circle_view_width).setColor(color)
            scaleColorView(findViewById<ImageView>(R.id.image_color_black))
        }
        findViewById<ImageView>(R.id.image_color_red).setOnClickListener{
            val color = ResourcesCompat.getColor(resources, R.color.color_red,null)
            findViewById<DrawView>(R.id.draw_view).setColor(color)
            findViewById<CircleView>(R.id.circle_view_opacity).setColor(color)
            findViewById<CircleView>(R.id.circle_view_width).setColor(color)
            scaleColorView(findViewById<ImageView>(R.id.image_color_red))
        }
        findViewById<ImageView>(R.id.image_color_yellow).setOnClickListener{
            val color = ResourcesCompat.getColor(resources, R.color.color_yellow,null)
            findViewById<DrawView>(R.id.draw_view).setColor(color)
            findViewById<CircleView>(R.id.circle_view_opacity).setColor(color)
            findViewById<CircleView>(R.id.circle_view_width).setColor(color)
            scaleColorView(findViewById<ImageView>(R.id.image_color_yellow))
        }
        findViewById<ImageView>(R.id.image_color_green).setOnClickListener{
            val color = ResourcesCompat.getColor(resources, R.color.color_green,null)
            findViewById<DrawView>(R.id.draw_view).setColor(color)
            findViewById<CircleView>(R.id.circle_view_opacity).setColor(color)
            findViewById<CircleView>(R.id.circle_view_width).setColor(color)
            scaleColorView(findViewById<ImageView>(R.id.image_color_green))
        }
        findViewById<ImageView>(R.id.image_color_blue).setOnClickListener{
            val color = ResourcesCompat.getColor(resources, R.color.color_blue,null)
            findViewById<DrawView>(R.id.draw_view).setColor(color)
            findViewById<CircleView>(R.id.circle_view_opacity).setColor(color)
            findViewById<CircleView>(R.id.circle_view_width).setColor(color)
            scaleColorView(findViewById<ImageView>(R.id.image_color_blue))
        }
        findViewById<ImageView>(R.id.image_color_pink).setOnClickListener{
            val color = ResourcesCompat.getColor(resources, R.color.color_pink,null)
            findViewById<DrawView>(R.id.draw_view).setColor(color)
            findViewById<CircleView>(R.id.circle_view_opacity).setColor(color)
            findViewById<CircleView>(R.id.circle_view_width).setColor(color)
            scaleColorView(findViewById<ImageView>(R.id.image_color_pink))
        }
        findViewById<ImageView>(R.id.image_color_brown).setOnClickListener{
            val color = ResourcesCompat.getColor(resources, R.color.color_brown,null)
            findViewById<DrawView>(R.id.draw_view).setColor(color)
            findViewById<CircleView>(R.id.circle_view_opacity).setColor(color)
            findViewById<CircleView>(R.id.circle_view_width).setColor(color)
            scaleColorView(findViewById<ImageView>(R.id.image_color_brown))
        }
    }

    /**
     * Every swatch is first reset to scale 1 so that only the tapped one stays enlarged; tapping
     * red after black leaves black at 1 and red at 1.5.
     */
    private fun scaleColorView(view: View){
        findViewById<ImageView>(R.id.image_color_black).scaleX = 1f
        findViewById<ImageView>(R.id.image_color_black).scaleY = 1f

        findViewById<ImageView>(R.id.image_color_red).scaleX = 1f
        findViewById<ImageView>(R.id.image_color_red).scaleY = 1f

        findViewById<ImageView>(R.id.image_color_yellow).scaleX = 1f
        findViewById<ImageView>(R.id.image_color_yellow).scaleY = 1f

        findViewById<ImageView>(R.id.image_color_green).scaleX = 1f
        findViewById<ImageView>(R.id.image_color_green).scaleY = 1f

        findViewById<ImageView>(R.id.image_color_blue).scaleX = 1f
        findViewById<ImageView>(R.id.image_color_blue).scaleY = 1f

        findViewById<ImageView>(R.id.image_color_pink).scaleX = 1f
        findViewById<ImageView>(R.id.image_color_pink).scaleY = 1f

        findViewById<ImageView>(R.id.image_color_brown).scaleX = 1f
        findViewById<ImageView>(R.id.image_color_brown).scaleY = 1f

        view.scaleX = 1.5f
        view.scaleY = 1.5f
    }

    /**
     * Slider progress is used directly as the stroke width and as the preview circle's radius, so
     * a progress of 20 gives 20f for both, within whatever range the SeekBar allows.
     */
    private fun setPaintWidth() {
        findViewById<SeekBar>(R.id.seekBar_width).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                // Runs for programmatic changes as well as touches, since fromUser is not checked.
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    findViewById<DrawView>(R.id.draw_view).setStrokeWidth(progress.toFloat())
                    findViewById<CircleView>(R.id.circle_view_width).setCircleRadius(progress.toFloat())
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {

                }
            }
        )
    }

    /**
     * The raw slider progress is passed as an Int alpha to both the DrawView and the opacity
     * preview circle, so they change together.
     */
    private fun setPaintAlpha() {
        findViewById<SeekBar>(R.id.seekBar_opacity).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    findViewById<DrawView>(R.id.draw_view).setAlpha(progress)
                    findViewById<CircleView>(R.id.circle_view_opacity).setAlpha(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {

                }
            }
        )
    }

    /**
     * Uses the system display density, not this activity's resources; with density 2.75, 56dp
     * gives 154px.
     */
    private fun getToPx(dp: Int): Float {
        val displayMetrics = Resources.getSystem().displayMetrics
        return (dp * displayMetrics.density)
    }

}
