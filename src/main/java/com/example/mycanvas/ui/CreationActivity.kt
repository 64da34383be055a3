/*
 * Runs the creation screen. The user picks an image through a dialog, passes a runtime permission
 * check where needed, chooses a file in ImagePickerActivity2 and crops it, and the cropped file is
 * then decoded off the main thread and shown. The decoded bitmap lives in the static
 * EditImageActivity.mainBitmap, and that field is the state this screen shares with others:
 * onCreate restores from it, the editor result re-reads it, and back-press either clears it or
 * finishes. Four tool buttons open other screens, and each launch feeds a persisted counter that
 * decides when an interstitial ad appears. Decoding is sized by the image card's dimensions, which
 * are captured after the first layout.
 */
package com.example.mycanvas.ui

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.lifecycle.MutableLiveData

import com.bumptech.glide.Glide
import com.example.mycanvas.PixelateActivity
import com.example.mycanvas.R
import com.example.mycanvas.SketchActivity
import com.example.mycanvas.ads.CustomNativeAds
import com.example.mycanvas.ads.InterstitialAds
import com.example.mycanvas.imagepicker.activity.ImagePickerActivity2
import com.pixplicity.easyprefs.library.Prefs
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import syrevex.github.io.ananas.BaseActivity
import syrevex.github.io.ananas.drawing.DrawingActivity
import syrevex.github.io.ananas.editimage.EditImageActivity
import syrevex.github.io.ananas.editimage.ImageEditorIntentBuilder
import syrevex.github.io.ananas.editimage.utils.BitmapUtils
import syrevex.github.io.ananas.imagepicker.utils.generateEditFile

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_creation.*

import java.io.File

class CreationActivity : AppCompatActivity() {
    /**
     * Path of the latest chosen file. It is first set from the picker's extra, then overwritten
     * with the crop output path, and cleared when the image is removed.
     */
    private var path: String? = null
    /**
     * The two request codes let onRequestPermissionsResult tell the storage request from the
     * camera request, so they only have to differ from each other.
     */
    private val REQUEST_PERMISSION_STORAGE = 5
    private val REQUEST_PERMISSION_CAMERA = 56
    /**
     * Holds the image-loading subscriptions so that onDestroy can dispose them together.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Created in onCreate and dereferenced with !! in loadImage, so it must exist before any load
     * starts.
     */
    private var loadingDialog: Dialog? = null
    /**
     * Target size for sampled decoding. Both values stay 0 until the card's first layout has run,
     * so a load before then passes 0 x 0 to BitmapUtils.getSampledBitmap.
     */
    private var imageWidth = 0
    private var imageHeight = 0
    private var adsCount = 3
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_creation)

        loadAds()

        loadingDialog = BaseActivity.getLoadingDialog(
            this,
            R.string.syrevex_github_io_ananas_loading,
            false
        )
        clickEvent()
        // The card has its size only once it is laid out, so it is read after the first layout.
        image_pick_card.post {
            imageWidth = image_pick_card.width
            imageHeight = image_pick_card.height
        }
        // A bitmap left in the shared static field is shown right away, so the selection survives
        // when this screen is recreated.
        if (EditImageActivity.mainBitmap != null) {
            setMainBitmap(EditImageActivity.mainBitmap)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear() disposes any decode still running, so its success or error callback is no longer
        // delivered once the screen is destroyed.
        compositeDisposable.clear()
    }

    private fun loadAds() {
        CustomNativeAds.getInstance()
            .loadCustomNativeAds(this, this, adplaceholder,shimmer)
    }

    private fun clickEvent() {
        saveTextView.setOnClickListener {
            startActivity(Intent(this, SaveActivity::class.java))
        }
        image_pick_card.setOnClickListener { showPickDialog() }
        back_btn.setOnClickListener { onBackPressed() }
        // Hide the scroll hint once the end of the tool strip is visible
        horizontalScrollView2.getViewTreeObserver().addOnScrollChangedListener {
            if (horizontalScrollView2 != null) {
                // The end of the strip is on screen when the single child's right edge is no
                // further than the visible width plus the scroll offset. For example, right 1200,
                // width 400 and scrollX 800 give 1200 <= 1200, so the hint is hidden.
                if (horizontalScrollView2.getChildAt(0).right <= horizontalScrollView2.getWidth() + horizontalScrollView2.getScrollX()) {
                    animationView.visibility = View.GONE
                } else {
                    animationView.visibility = View.VISIBLE
                }
            }
        }
        photo_btn.setOnClickListener { openEditor() }
        sketch_btn.setOnClickListener { openSketch() }
        pixelate_btn.setOnClickListener { openPixelate() }
        canvas_btn.setOnClickListener { openCanvas() }
    }

    private fun showAd() {
        // Increments a persisted counter. With no stored value the default of 6 is read, so the
        // first call stores 7.
        Prefs.putInt("ad_count", Prefs.getInt("ad_count", 6) + 1)
        val adCount = Prefs.getInt("ad_count", 6)
        // The threshold is read from LauncherActivity. While it is null no ad is shown, but the
        // counter keeps growing.
        val adCounter = LauncherActivity.adCounter
        if (adCounter != null) {
            // The comparison is strict: with a threshold of 7 the counter must reach 8 before the
            // ad shows. It then restarts at 0, so the next ad needs eight more calls.
            if (adCount > adCounter) {
                Prefs.putInt("ad_count", 0)
                InterstitialAds.getInstance().showInterstitialAd(this, this)
            }
        }
    }

    private fun openCanvas() {
        // Each tool launch counts once toward the interstitial counter.
        startActivity(Intent(this, DrawingActivity::class.java))
        showAd()
    }

    private fun openPixelate() {
        startActivity(Intent(this, PixelateActivity::class.java))
        showAd()
    }

    private fun openSketch() {
        startActivity(Intent(this, SketchActivity::class.java))
        showAd()
    }

    private fun openEditor() {
        // generateEditFile supplies the editor's output path. The !! sits outside the try below,
        // so a null result throws here rather than showing the toast.
        val imageFile: File = generateEditFile()!!
        try {
            val intent = ImageEditorIntentBuilder(this, imageFile.path)
                .withAddText() // Add text features
                .withPaintFeature() // Paint features
                .withFilterFeature() // Filter features
                .withRotateFeature()
                .withCropFeature()
                .withBrightnessFeature()
                .withSaturationFeature()
                .withBeautyFeature()
                .withStickerFeature()
                .withEditorTitle("Photo Editor")
                .forcePortrait(true)
                .setSupportActionBarVisibility(false)
                .build()

            intent.putExtra("from", false)
            // The editor is started through editorResultLauncher, so its result reaches that
            // callback rather than onActivityResult. The ad counter is bumped only when the start
            // did not throw.
            EditImageActivity.start(editorResultLauncher, intent, this)
            showAd()
        } catch (e: Exception) {
            // Any exception from building or starting the editor ends here as a short toast.
            Toast.makeText(
                this,
                R.string.syrevex_github_io_ananas_not_selected,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private val editorResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // On RESULT_OK the image is re-read from the shared static bitmap. Any other result leaves
        // the current image unchanged.
        if (it.resultCode == Activity.RESULT_OK) setMainBitmap(EditImageActivity.mainBitmap)
    }

    private fun removeSelectedImage() {
        // Only a positive answer changes anything. It resets the views to the empty state, drops
        // path and the shared bitmap, restarts MainActivity with CLEAR_TOP and finishes this
        // screen; the negative button only dismisses the dialog.
        AlertDialog.Builder(this)
            .setTitle("Remove")
            .setMessage("Are you sure you want to remove this image?")
            .setPositiveButton(android.R.string.yes) { dialog, which ->
                selected_image.visibility = View.GONE
                image_pick_card.visibility = View.VISIBLE
                horizontalScrollView2.visibility = View.GONE
                animationView.visibility = View.GONE
                saveTextView.visibility = View.GONE
                done_tv.visibility = View.GONE
                path = null
                // Clearing the static bitmap matters because onCreate and onBackPressed both read
                // it; if it stayed set, the old image would reappear on the next visit.
                EditImageActivity.mainBitmap = null
                val intent = Intent(this, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(intent)
                finish()
            }
            .setNegativeButton(android.R.string.no, null).show()
    }

    private fun showPickDialog() {
        val pickDialog = Dialog(this)
        pickDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        pickDialog.setContentView(R.layout.pick_image_dialog)
        // Back and outside touches are both disabled, so the dialog closes only through one of its
        // three buttons.
        pickDialog.setCanceledOnTouchOutside(false)
        pickDialog.setCancelable(false)

        val lWindowParams = WindowManager.LayoutParams()
        // The attributes are copied from the window and then edited, so settings not touched here
        // are kept while the width fills the screen.
        lWindowParams.copyFrom(pickDialog.window!!.getAttributes())
        lWindowParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        lWindowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lWindowParams.gravity = Gravity.CENTER
        pickDialog.window!!.setAttributes(lWindowParams)
        pickDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val closeBtn: TextView = pickDialog.findViewById(R.id.close_btn)
        closeBtn.setOnClickListener { pickDialog.dismiss() }

        val pickFromGalleryButton: ConstraintLayout =
            pickDialog.findViewById(R.id.pick_gallery_layout)
        pickFromGalleryButton.setOnClickListener {
            pickDialog.dismiss()
            // The choice is written to the picker's static field before launch, because the launch
            // intent itself carries no source extra.
            ImagePickerActivity2.camera = false
            selectFromAlbum()
        }

        val pickFromCameraButton: ConstraintLayout = pickDialog.findViewById(R.id.camera_layout)
        pickFromCameraButton.setOnClickListener {
            pickDialog.dismiss()
            ImagePickerActivity2.camera = true
            selectFromCamera()
        }
        pickDialog.show()
    }

    private fun selectFromAlbum() {
        // Runtime permissions exist from API 23 (M), so older devices go straight to the picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            openAlbumWithPermissionsCheck()
        } else {
            openAlbum()
        }
    }

    private fun selectFromCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            openCameraWithPermissionsCheck()
        } else {
            // Below M this path opens the same picker as the album button, and only the static
            // flag set earlier differs.
            openAlbum()
        }
    }

    private fun openAlbum() {
        val intent = Intent(this, ImagePickerActivity2::class.java)
        // The result comes back through pickResultLauncher, whose callback handles the picked
        // path.
        pickResultLauncher.launch(intent)
    }

    private val pickResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == Activity.RESULT_OK) {
            // On RESULT_OK the intent is asserted non-null. Cancellation or any other code is
            // ignored.
            handleSelectFromAlbum(it.data!!)
        }
    }

    private fun handleSelectFromAlbum(intent: Intent) {
        // The picker returns a file path in the "image_path" extra. If the extra is missing,
        // nothing further happens and path stays null.
        path = intent.getStringExtra("image_path")
        Log.e("TAG", "handleSelectFromAlbum: $path")
        if (path != null) {
            // The cropper is started with the older startActivityForResult mechanism, so its
            // result arrives in onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE. A padding
            // ratio of 0 makes the initial crop window cover the whole image.
            CropImage.activity(Uri.fromFile(File(path!!)))
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAllowRotation(true)
                .setAutoZoomEnabled(true)
                .setCropMenuCropButtonTitle("Crop")
                .setInitialCropWindowPaddingRatio(0f)
                .start(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only the cropper's request code is handled here, because the picker and the editor
        // return through result launchers.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(intent)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri
                if (resultUri != null) {
                    // From here on, path points to the cropped file instead of the picker's source
                    // file.
                    path = resultUri.path
                    Log.e("TAG", "onActivityResult: $resultUri")
                    loadImage(resultUri.path!!)
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A cancelled crop matches neither branch and changes nothing.
                val error = result.error
                Toast.makeText(this, error.message.toString(), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun loadImage(imagePath: String) {
        // The decode runs on the io scheduler and delivers on the main thread, where the views and
        // dialog can be touched. The dialog opens on subscribe and closes in doFinally, whether
        // the decode succeeds, fails or is disposed.
        val loadDisposable = loadBitmapFromFile(imagePath)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loadingDialog!!.show() }
            .doFinally { loadingDialog!!.dismiss() }
            .subscribe({ bitmap: Bitmap? -> setMainBitmap(bitmap) },
                { throwable: Throwable ->
                    throwable.printStackTrace()
                    Toast.makeText(
                        this@CreationActivity,
                        R.string.syrevex_github_io_ananas_load_error,
                        Toast.LENGTH_SHORT
                    )
                        .show()
                })
        // Adding the subscription here ties it to the clear() call in onDestroy.
        compositeDisposable.add(loadDisposable)
    }

    private fun setMainBitmap(sourceBitmap: Bitmap?) {
        // A null bitmap leaves the screen unchanged.
        if (sourceBitmap != null) {
            image_pick_card.visibility = View.GONE
            selected_image.visibility = View.VISIBLE
            animationView.visibility = View.VISIBLE
            saveTextView.visibility = View.VISIBLE
            done_tv.visibility = View.VISIBLE
            // Storing the bitmap in the static field is what later lets onCreate restore it and
            // lets onBackPressed decide between asking and finishing.
            EditImageActivity.mainBitmap = sourceBitmap
            Glide.with(this).load(sourceBitmap).into(selected_image)
            startViewAnimation()
        }
    }

    private fun startViewAnimation() {

        horizontalScrollView2.visibility = View.VISIBLE
        val slideAnimation = AnimationUtils.loadAnimation(
            getApplicationContext(),
            R.anim.bottom_to_original
        )
        // setAnimation attaches the slide-in to run when the now visible strip is next drawn,
        // rather than starting it immediately as startAnimation would.
        horizontalScrollView2.setAnimation(slideAnimation)
    }

    private fun loadBitmapFromFile(filePath: String): Single<Bitmap> {
        // fromCallable defers the decode until subscription, so it runs on the scheduler chosen in
        // loadImage. Anything thrown inside, or a null result, arrives as the error callback.
        return Single.fromCallable {
            BitmapUtils.getSampledBitmap(
                filePath,
                imageWidth,
                imageHeight
            )
        }
    }

    companion object {
        var bitmap = MutableLiveData<Bitmap>()
    }

    private fun openAlbumWithPermissionsCheck() {
        // The request is made only when the permission is not already granted. A grant then
        // arrives in onRequestPermissionsResult, which opens the picker.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                REQUEST_PERMISSION_STORAGE
            )
        } else {
            openAlbum()
        }
    }

    private fun openCameraWithPermissionsCheck() {
        // The camera permission gates the same picker launch that the album path uses.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA),
                REQUEST_PERMISSION_CAMERA
            )
        } else {
            openAlbum()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Each request code gets its own dialog. A denied or empty result offers a button to the
        // app's details screen in system settings.
        if (requestCode == REQUEST_PERMISSION_STORAGE) {
            // grantResults is empty when the request was interrupted, so its size is checked
            // before indexing.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openAlbum()
            } else {
                AlertDialog.Builder(this)
                    .setTitle("Gallery Permission Required")
                    .setMessage("Permission denied, go to app setting allow permission to use this app")
                    .setPositiveButton("Settings") { dialog, which ->
                        startActivity(
                            Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse(
                                    "package:$packageName"
                                )
                            )
                        )
                    }
                    .setNegativeButton("Cancel", null) //Do nothing on no
                    .show()
            }
        } else if (requestCode == REQUEST_PERMISSION_CAMERA) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openAlbum()
            } else {
                AlertDialog.Builder(this)
                    .setTitle("Camera Permission Required")
                    .setMessage("Permission denied, go to app setting allow permission to use this app")
                    .setPositiveButton("Settings") { dialog, which ->
                        startActivity(
                            Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse(
                                    "package:$packageName"
                                )
                            )
                        )
                    }
                    .setNegativeButton("Cancel", null) //Do nothing on no
                    .show()
            }
        }
    }

    override fun onBackPressed() {
        // With an image shown, back asks whether to remove it; with none, the screen simply
        // finishes.
        if (EditImageActivity.mainBitmap != null) {
            removeSelectedImage()
        } else {
            finish()
        }
    }
}
