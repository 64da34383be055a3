/*
 * Previews the bitmap held in EditImageActivity.mainBitmap and lets the user save it as a PNG,
 * share it, reopen CreationActivity or close. Save asks for confirmation, then mySaveImage writes
 * into Pictures/NFT_IMAGES through MediaStore on Q and later, or through a plain File before Q. A
 * successful save clears CreationActivity.bitmap and mainBitmap, returns to MainActivity and
 * advances the Prefs ad counter that MainActivity also uses. Sharing writes a fixed cache file and
 * hands it out as a FileProvider content URI. getAppSpecificAlbumStorageDir separately queries
 * MediaStore for images and logs their URIs.
 */
package com.example.mycanvas.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.example.mycanvas.R
import com.example.mycanvas.ads.CustomNativeAds
import com.example.mycanvas.ads.InterstitialAds
import com.pixplicity.easyprefs.library.Prefs

import syrevex.github.io.ananas.BaseActivity
import syrevex.github.io.ananas.editimage.EditImageActivity

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date

class SaveActivity : AppCompatActivity() {

    private var loadingDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_save)
        loadingDialog =
            BaseActivity.getLoadingDialog(this, R.string.syrevex_github_io_ananas_loading, false)
        // The preview is only set when a bitmap exists. The share action reads the same static
        // without this check; save checks it again when confirmed.
        if (EditImageActivity.mainBitmap != null) {
            findViewById<ImageView>(R.id.imageView10).setImageBitmap(EditImageActivity.mainBitmap)
        }
        clickEvent()
        loadAds()
    }

    private fun loadAds() {
        CustomNativeAds.instance.loadCustomNativeAds(this, this, findViewById(R.id.splash_adplaceholder), findViewById(R.id.shimmer))
    }

    private fun clickEvent() {
        // menu_btn3 saves, menu_btn2 shares, menu_btn5 reopens the editor and menu_btn closes this
        // screen.
        findViewById<ImageView>(R.id.menu_btn3).setOnClickListener {
            saveAndExit()
        }

        findViewById<ImageView>(R.id.menu_btn2).setOnClickListener {
            shareImage()
        }

        findViewById<ImageView>(R.id.menu_btn5).setOnClickListener {
            moreEditImage()
        }

        findViewById<ImageView>(R.id.menu_btn).setOnClickListener {
            finish()
        }
    }

    private fun moreEditImage() {
        doSaveEditMoreImage()
    }

    private fun doSaveEditMoreImage() {
        // finish removes this screen, so going back from CreationActivity does not return to the
        // old preview.
        startActivity(Intent(this, CreationActivity::class.java))
        finish()
    }

    private fun shareImage() {
        // An exception from writing the cache file, compressing or resolving the URI is caught and
        // reported with the share_error toast.
        try {
            // The name is fixed, so each share overwrites the previous cached PNG; PNG is
            // lossless, so the quality 100 argument has no effect.
            val cachePath = File(cacheDir, "Share_NFT.png")
            val stream = FileOutputStream(cachePath)
            EditImageActivity.mainBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            stream.close()
            // The authority string has to match the FileProvider declared in the manifest.
            // Otherwise getUriForFile throws, and the catch below ends the share with a message.
            val contentUri = FileProvider.getUriForFile(this, "com.example.mycanvas.fileProvider", cachePath)
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.flags = 0
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
            shareIntent.type = "image/png"
            startActivity(Intent.createChooser(shareIntent, "Share with"))
        } catch (exception: Exception) {
            showToast(R.string.share_error)
        }
    }

    private fun saveAndExit() {
        AlertDialog.Builder(this)
            .setTitle("Save")
            .setMessage("Are you sure you want to save this image")
            .setPositiveButton(android.R.string.yes) { _, _ ->
                val bitmap = EditImageActivity.mainBitmap
                if (bitmap != null) mySaveImage(bitmap) else showToast(R.string.syrevex_github_io_ananas_not_selected)
            }
            .setNegativeButton(android.R.string.no, null)
            .show()
    }

    private fun showToast(resId: Int) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
    }

    private fun doSaveImage() {
    }

    private fun mySaveImage(bitmap: Bitmap) {
        // The stamp has one-second resolution; on the pre-Q path two saves within the same second
        // get the same file name and the second overwrites the first.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HH_mm_ss").format(Date())

        // Q and later write through MediaStore with a relative path; earlier versions write a File
        // straight into the public Pictures directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            val contentValues = ContentValues()
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, timeStamp)
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            // RELATIVE_PATH files the entry under Pictures/NFT_IMAGES, and MediaStore creates that
            // folder as needed.
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/NFT_IMAGES")


            val uri: Uri? =
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)

            val fos: OutputStream? = contentResolver.openOutputStream(uri!!)
            // compress returns false if encoding fails; only true leads to the cleanup below,
            // otherwise the screen stays as it is with no message.
            val result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)

            fos!!.flush()
            fos.close()


            // On success, postValue clears CreationActivity.bitmap (applied later on the main
            // thread), CLEAR_TOP brings up MainActivity and drops activities above an existing
            // instance, this screen finishes, the ad counter advances, and mainBitmap is released
            // last since the PNG is already written.
            if (result) {
                CreationActivity.bitmap.postValue(null)
                Intent(this, MainActivity::class.java).also {
                    it.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(it)
                }
                finish()
                showAds()
                EditImageActivity.mainBitmap = null
            }

        } else {

            val imageFileFolder = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + File.separator + "NFT_IMAGES"
            )

            if (!imageFileFolder.exists()) {
                // mkdir creates only the last folder, so this relies on the public Pictures
                // directory already existing.
                imageFileFolder.mkdir()
            }

            val file = File(imageFileFolder, "$timeStamp.png")
            val fos = FileOutputStream(file)
            val result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)

            fos.flush()
            fos.close()

            // Same success sequence as the MediaStore branch.
            if (result) {
                CreationActivity.bitmap.postValue(null)
                Intent(this, MainActivity::class.java).also {
                    it.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(it)
                }
                finish()
                showAds()
                EditImageActivity.mainBitmap = null
            }
        }
    }

    /**
     * Same logic and "ad_count" key as MainActivity.showAds, so saves and create taps advance one
     * shared count; with nothing stored the first call stores 7, and an interstitial shows once
     * the count exceeds LauncherActivity.adCounter, after which counting restarts at 0.
     */
    fun showAds() {
        val countNew = Prefs.getInt("ad_count", 6) + 1
        Prefs.putInt("ad_count", countNew)

        val count = Prefs.getInt("ad_count", 6)

        val adCounter = LauncherActivity.adCounter
        if (adCounter != null && count > adCounter) {
            Prefs.putInt("ad_count", 0)
            InterstitialAds.instance.showInterstitialAd(this, this)
        }
    }


    /**
     * Collects image content URIs from MediaStore and only logs them; the list is not returned. On
     * Q and later the selection keeps rows whose BUCKET_DISPLAY_NAME equals albumName; before Q
     * the selection is null.
     */
    fun getAppSpecificAlbumStorageDir(context: Context, albumName: String) {
        val collection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        } else {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }

        val urlList = mutableListOf<Uri>()

        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.SIZE
        )

        val selection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) "${MediaStore.Images.Media.BUCKET_DISPLAY_NAME} =? " else null

        val selectionArgs = arrayOf(albumName)

        val sortOrder = MediaStore.Images.Media.DISPLAY_NAME + " ASC"

        val query = applicationContext.contentResolver.query(
            collection,
            projection,
            selection,
            selectionArgs,
            sortOrder
        )

        // moveToFirst is false for an empty cursor, so no matches and a null cursor both end in
        // the "null return" log.
        if (query!= null && query.moveToFirst()){
            Log.d("continue","not null")
            val idCol = query.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
            val nameCol = query.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
            val sizeCol = query.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)

            do {
                val id =query.getLong(idCol)
                val name =query.getString(nameCol)
                val size =query.getInt(sizeCol)

                // Each URI is the base images URI with the row's _ID appended.
                val path = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,id)

                Log.d("continue","path-->$path")
                urlList.add(path)

            }while (query.moveToNext())

            Log.e("TAG","files: $urlList")


        }else{
            Log.d("continue","null return")
        }
        // Reached on both branches; the ?. skips close when query returned null.
        query?.close()
    }
}
