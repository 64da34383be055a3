// Stand-in for the Android Image Cropper library's crop screen (not served): crop window, rotate, and a crop button.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Back finishes with RESULT_CANCELED (Activity's default). */
public class CropImageActivity extends Activity {
    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        cropImageView = new CropImageView(this, null);
        String guidelines = intent.getStringExtra(CropImage.GUIDELINES);
        cropImageView.guidelines = guidelines == null ? CropImageView.Guidelines.ON_TOUCH : CropImageView.Guidelines.valueOf(guidelines);
        cropImageView.paddingRatio = intent.getFloatExtra(CropImage.PADDING_RATIO, 0.1f);

        // Rotate and crop are plain buttons under the picture; the library puts them in the action
        // bar menu.
        LinearLayout buttons = new LinearLayout(this);
        if (intent.getBooleanExtra(CropImage.ALLOW_ROTATION, true)) {
            addButton(buttons, "Rotate", v -> cropImageView.rotate());
        }
        CharSequence title = intent.getCharSequenceExtra(CropImage.BUTTON_TITLE);
        addButton(buttons, title == null ? "Crop" : title, v -> crop());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(cropImageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons);
        setContentView(root);
        cropImageView.setImageUriAsync(intent.getData());
    }

    private void addButton(LinearLayout parent, CharSequence text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        parent.addView(button);
    }

    /** Writes the picture inside the crop window to a new PNG in the cache dir and returns its file Uri. */
    private void crop() {
        Intent result = new Intent();
        try {
            Bitmap cropped = cropImageView.getCroppedImage();
            // Always PNG at full quality, whereas the library by default writes JPEG at quality
            // 90.
            File file = File.createTempFile("cropped", ".png", getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (!cropped.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("Cannot write " + file);
                }
            }
            setResult(RESULT_OK, result.putExtra(CropImage.RESULT_URI, Uri.fromFile(file)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result.putExtra(CropImage.ERROR, e));
        }
        finish();
    }
}
