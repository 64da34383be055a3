/*
 * Handles one request per launch: onCreate starts the gallery or camera intent, onActivityResult
 * turns the answer into a file path, and the activity finishes. The static camera flag is shared
 * by every instance and is read in onCreate, so it must be set before the launch it is meant for.
 * For the camera the target file is made before the camera app starts, and its path survives
 * recreation through onSaveInstanceState.
 */
package syrevex.github.io.ananas.imagepicker.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets one picture, from the camera app or from the gallery as setCamera chose, and returns its
 * file path in the "image_path" extra with RESULT_OK; anything else returns RESULT_CANCELED.
 */
public class MyImagePickerActivity extends AppCompatActivity {

    /**
     * These codes tell the two flows apart in onActivityResult.
     */
    static final int REQUEST_CAMERA = 101;
    static final int REQUEST_GALLERY = 102;
    private static boolean camera;
    // The file the camera app writes; kept across recreation.
    private File file;

    public static void setCamera(boolean camera) {
        MyImagePickerActivity.camera = camera;
    }

    public static boolean isCamera() {
        return camera;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the request is already under way, so only the file is restored and
        // nothing starts again.
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString("file");
            file = path == null ? null : new File(path);
            return;
        }
        if (!camera) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
                    REQUEST_GALLERY);
            return;
        }
        try {
            // An empty file with a unique name in the cache dir, for the camera app to fill.
            file = File.createTempFile("IMG_", ".jpg", getCacheDir());
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // This authority must match a FileProvider the app declares, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, "com.example.mycanvas.fileProvider", file);
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_CAMERA);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (file != null) outState.putString("file", file.getPath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File picked = null;
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // The result intent is not used; the picture is in the file made in onCreate.
                picked = file;
            } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
                // Gallery answers are content uris, so their bytes are copied to a file that has a
                // plain path.
                picked = copyToCache(data.getData());
            }
        }
        if (picked != null) {
            setResult(RESULT_OK, new Intent().putExtra("image_path", picked.getAbsolutePath()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** Copies the chosen content into a new file in the cache dir; null when it can't be read. */
    private File copyToCache(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            if (in == null) return null;
            File out = File.createTempFile("IMG_", ".jpg", getCacheDir());
            try (OutputStream os = new FileOutputStream(out)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read reports the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) os.write(buffer, 0, n);
            }
            return out;
        } catch (IOException | SecurityException e) {
            // SecurityException covers uris the app may not read; both failures end in
            // RESULT_CANCELED.
            return null;
        }
    }
}
