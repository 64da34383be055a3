/*
 * Builds its whole screen in code: the picture in an ImageView with a hidden DrawView stacked on
 * it, a panel for the control of the feature in use, and a scrolling row with one button per
 * feature named in the intent plus Save. Every feature either draws onto the mutable working
 * bitmap held in picture or replaces it through show. closeControl ends the previous feature
 * before the next one starts, merging any painted strokes into the picture. Sliders recompute from
 * the bitmap as it was when they opened, so moving one never stacks its effect. Crop goes out
 * through a cache file to the cropper activity and comes back in onActivityResult.
 */
package syrevex.github.io.ananas.editimage;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;

import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import syrevex.github.io.ananas.BaseActivity;
import syrevex.github.io.ananas.R;
import syrevex.github.io.ananas.drawing.widget.DrawView;

/**
 * Edits a working copy of mainBitmap with the features the intent enables, one button each.
 * Save writes the copy to the output path and makes it mainBitmap; back leaves mainBitmap as it was.
 */
public class EditImageActivity extends BaseActivity {

    /** The picture the app's screens share. */
    public static Bitmap mainBitmap;

    // Feature names, also the labels (and tags) of their buttons.
    static final String TEXT = "Text";
    static final String PAINT = "Paint";
    static final String FILTER = "Filter";
    static final String ROTATE = "Rotate";
    static final String CROP = "Crop";
    static final String BRIGHTNESS = "Brightness";
    static final String SATURATION = "Saturation";
    static final String BEAUTY = "Beauty";
    static final String STICKER = "Sticker";
    /**
     * Positions 0, 1 and 2 are the which values that filter turns into grayscale, sepia and
     * inverted matrices, so this order must match filter.
     */
    private static final String[] FILTERS = {"Gray", "Sepia", "Invert"};

    /**
     * One slider effect: returns a new bitmap made from base at the seek bar's amount, leaving
     * base itself unchanged.
     */
    private interface Effect {
        Bitmap apply(Bitmap base, int amount);
    }

    /**
     * The working bitmap; it is only assigned in show, which makes it mutable, so features can
     * draw onto it through a Canvas.
     */
    private Bitmap picture;
    private ImageView imageView;
    /**
     * Stroke layer in the same frame as imageView; it is visible only between choosing Paint and
     * the next closeControl.
     */
    private DrawView drawView;
    // Holds the control of the feature in use (a seek bar, or Apply while painting).
    private LinearLayout panel;

    /** Opens the editor; throws when there is no picture to edit. */
    public static void start(ActivityResultLauncher<Intent> launcher, Intent intent, Context context) {
        // Checked here so the caller gets the error at once; otherwise onCreate would just finish
        // with no result.
        if (mainBitmap == null) throw new IllegalStateException("No picture to edit");
        launcher.launch(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A static field starts null in a new process, so there may be nothing to edit; the screen
        // then closes at once.
        if (mainBitmap == null) {
            finish();
            return;
        }
        Intent intent = getIntent();
        if (intent.getBooleanExtra(ImageEditorIntentBuilder.FORCE_PORTRAIT, false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        String title = intent.getStringExtra(ImageEditorIntentBuilder.TITLE);
        // The title view below still receives the title when it is null, and then shows no text.
        if (title != null) setTitle(title);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextSize(20);
        root.addView(titleView);
        FrameLayout stage = new FrameLayout(this);
        imageView = new ImageView(this);
        stage.addView(imageView, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        drawView = new DrawView(this, null);
        drawView.setColor(Color.RED);
        // Hidden until Paint is chosen, so touches reach nothing but the image.
        drawView.setVisibility(View.GONE);
        stage.addView(drawView, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        // Height 0 with weight 1 gives the stage all the height left after the title, the panel
        // and the button strip.
        root.addView(stage, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        panel = new LinearLayout(this);
        root.addView(panel);
        LinearLayout buttons = new LinearLayout(this);
        ArrayList<String> features = intent.getStringArrayListExtra(ImageEditorIntentBuilder.FEATURES);
        if (features != null) {
            // Buttons follow the intent's order; a name onFeature does not handle gets a button
            // that only closes the current control.
            for (String feature : features) buttons.addView(button(feature, v -> onFeature(feature)));
        }
        // Save is always present and always last.
        buttons.addView(button("Save", v -> save()));
        HorizontalScrollView strip = new HorizontalScrollView(this);
        strip.addView(buttons);
        root.addView(strip);
        setContentView(root);

        if (getSupportActionBar() != null) {
            if (intent.getBooleanExtra(ImageEditorIntentBuilder.SHOW_ACTION_BAR, true)) {
                getSupportActionBar().show();
            } else {
                getSupportActionBar().hide();
            }
        }
        // Edits a copy, so mainBitmap stays as it was until save; the copy is already mutable, so
        // show keeps it as it is.
        show(mainBitmap.copy(Bitmap.Config.ARGB_8888, true));
    }

    private Button button(String label, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(label);
        // The tag equals the label, so a feature's button can be found with findViewWithTag by its
        // name.
        button.setTag(label);
        button.setOnClickListener(listener);
        return button;
    }

    /** Makes the bitmap the working picture (a mutable one, since features draw onto it). */
    private void show(Bitmap bitmap) {
        // Bitmaps from createBitmap with a matrix or from BitmapFactory may be immutable, and a
        // Canvas on an immutable bitmap throws.
        picture = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        imageView.setImageBitmap(picture);
    }

    private void onFeature(String feature) {
        // Ends the previous feature first, merging pending strokes and emptying the panel, so only
        // one control is shown at a time.
        closeControl();
        switch (feature) {
            case TEXT:
                askText();
                break;
            case PAINT:
                drawView.setVisibility(View.VISIBLE);
                // Apply, or any other feature button or Save, merges the strokes through
                // closeControl.
                panel.addView(button("Apply", v -> closeControl()), MATCH_PARENT, WRAP_CONTENT);
                break;
            case FILTER:
                // Each choice filters the current picture, so choices stack; for example Invert
                // twice gives back the original colours, since 255 minus (255 minus x) is x.
                new AlertDialog.Builder(this).setTitle(FILTER)
                        .setItems(FILTERS, (dialog, which) -> show(filtered(picture, filter(which))))
                        .show();
                break;
            case ROTATE:
                // A quarter turn clockwise.
                Matrix matrix = new Matrix();
                matrix.setRotate(90);
                // Returns a new bitmap with its sides swapped, so 800x600 becomes 600x800; the
                // final true smooths the rotated pixels.
                show(Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true));
                break;
            case CROP:
                // The cropper reads a file, so the picture is first written here; the .png name
                // makes write choose PNG.
                File file = new File(getCacheDir(), "edit_crop.png");
                // If the write fails, no crop starts and the picture stays as it is.
                if (write(file)) CropImage.activity(Uri.fromFile(file)).start(this);
                break;
            case BRIGHTNESS:
                // Range 0..200 starting at 100, which leaves the picture unchanged.
                slider(200, 100, (base, amount) -> {
                    // Adds the same offset to R, G and B and keeps alpha: 0 gives -255 (all
                    // black), 100 gives 0 and 200 gives +255 (all white).
                    float offset = (amount - 100) * 2.55f;
                    return filtered(base, new ColorMatrix(new float[]{
                            1, 0, 0, 0, offset, 0, 1, 0, 0, offset, 0, 0, 1, 0, offset, 0, 0, 0, 1, 0}));
                });
                break;
            case SATURATION:
                slider(200, 100, (base, amount) -> {
                    ColorMatrix saturation = new ColorMatrix();
                    // A factor of amount/100: 0 is grayscale, 100 leaves colours as they are, 200
                    // doubles the saturation.
                    saturation.setSaturation(amount / 100f);
                    return filtered(base, saturation);
                });
                break;
            case BEAUTY:
                // Range 0..100 starting at 0, which is no blur; the value is the blur's opacity in
                // percent.
                slider(100, 0, EditImageActivity::smoothed);
                break;
            case STICKER:
                Drawable sticker = ContextCompat.getDrawable(this, R.drawable.sticker);
                // A centred square a third of the shorter side; for a 900x600 picture, size 200 at
                // left 350 and top 200.
                int size = Math.min(picture.getWidth(), picture.getHeight()) / 3;
                int left = (picture.getWidth() - size) / 2;
                int top = (picture.getHeight() - size) / 2;
                sticker.setBounds(left, top, left + size, top + size);
                // Drawn into the picture's own pixels; since the bitmap object is unchanged, the
                // view is invalidated to show it.
                sticker.draw(new Canvas(picture));
                imageView.invalidate();
                break;
        }
    }

    /** Ends the feature in use; strokes still being painted are merged into the picture. */
    private void closeControl() {
        // Only Paint shows drawView, and this method hides it again, so a visible drawView is the
        // only case with strokes to merge.
        if (drawView.getVisibility() == View.VISIBLE) {
            // The strokes are in view coordinates; the image matrix maps the picture onto the view.
            Matrix toPicture = new Matrix();
            // For a 2000-pixel-wide picture fitted into a 1000-pixel view the image matrix scales
            // by 0.5, and the inverse scales the strokes by 2, so they land on the same pixels.
            imageView.getImageMatrix().invert(toPicture);
            Canvas canvas = new Canvas(picture);
            canvas.concat(toPicture);
            // Runs DrawView's own onDraw on the picture, so eraser strokes clear only other
            // strokes inside its separate layer, never the picture beneath.
            drawView.draw(canvas);
            // Clearing also drops the redo history, so the next Paint starts empty.
            drawView.clearCanvas();
            drawView.setVisibility(View.GONE);
            imageView.invalidate();
        }
        // Removes the Apply button or seek bar; a slider's last value stays in the picture.
        panel.removeAllViews();
    }

    private void askText() {
        EditText input = new EditText(this);
        new AlertDialog.Builder(this).setTitle(TEXT).setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(Color.RED);
                    // Text size is an eighth of the picture's width; the y given to drawText is
                    // the baseline, so the text sits just above the middle, centred across.
                    paint.setTextSize(picture.getWidth() / 8f);
                    paint.setTextAlign(Paint.Align.CENTER);
                    new Canvas(picture).drawText(input.getText().toString(),
                            picture.getWidth() / 2f, picture.getHeight() / 2f, paint);
                    imageView.invalidate();
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** A seek bar whose value re-applies the effect to the picture as it was when it opened. */
    private void slider(int max, int start, Effect effect) {
        // Captured once: every progress change starts from this bitmap instead of the last result,
        // so moving brightness to 150 and back to 100 restores the original.
        Bitmap base = picture;
        SeekBar seekBar = new SeekBar(this);
        seekBar.setMax(max);
        // Set before the listener is added, so opening the slider does not apply the effect.
        seekBar.setProgress(start);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each step replaces picture with a new full-size bitmap, whether or not the user
                // moved the bar.
                show(effect.apply(base, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        panel.addView(seekBar, MATCH_PARENT, WRAP_CONTENT);
    }

    /**
     * which 0 gives grayscale through zero saturation, 1 sepia, and any other value inverts each
     * colour as 255 minus its value, with alpha kept.
     */
    private static ColorMatrix filter(int which) {
        ColorMatrix matrix = new ColorMatrix();
        if (which == 0) {
            matrix.setSaturation(0);
        } else if (which == 1) {
            // Each output channel is a weighted sum of R, G and B; white gives red 0.393 + 0.769 +
            // 0.189 = 1.351 times 255, which is clamped to 255.
            matrix.set(new float[]{.393f, .769f, .189f, 0, 0, .349f, .686f, .168f, 0, 0,
                    .272f, .534f, .131f, 0, 0, 0, 0, 0, 1, 0});
        } else {
            matrix.set(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
        }
        return matrix;
    }

    private static Bitmap filtered(Bitmap source, ColorMatrix matrix) {
        // A new mutable ARGB_8888 bitmap of the same size; source is only read.
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(source, 0, 0, paint);
        return out;
    }

    /** The picture with a blur (scaled down by 8 and back up) drawn over it at amount percent. */
    private static Bitmap smoothed(Bitmap source, int amount) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Scaling to an eighth with filtering averages away detail, so 800x600 passes through
        // 100x75; Math.max keeps a side under 8 pixels from becoming 0, which createScaledBitmap
        // rejects.
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, width / 8), Math.max(1, height / 8), true);
        Bitmap blur = Bitmap.createScaledBitmap(small, width, height, true);
        Bitmap out = source.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Percent to alpha with integer division: 100 gives 255, 50 gives 127.
        paint.setAlpha(amount * 255 / 100);
        new Canvas(out).drawBitmap(blur, 0, 0, paint);
        return out;
    }

    /** Writes the picture as PNG or, unless the name ends in .png, as JPEG. */
    private boolean write(File file) {
        // The stream is closed even when compress fails; an unopenable file returns false.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100; PNG is lossless and ignores it.
            return picture.compress(file.getName().endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    private void save() {
        // Merges pending strokes first, so they are saved too.
        closeControl();
        String path = getIntent().getStringExtra(ImageEditorIntentBuilder.OUTPUT_PATH);
        // Without an output path, or when the write fails, the editor stays open with mainBitmap
        // unchanged.
        if (path == null || !write(new File(path))) {
            Toast.makeText(this, "Could not save the picture", Toast.LENGTH_SHORT).show();
            return;
        }
        // Shares the working bitmap itself, so the caller sees the edits once RESULT_OK arrives.
        mainBitmap = picture;
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, a cancelled crop included, leaves the picture unchanged.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri uri = CropImage.getActivityResult(data).getUri();
            // Reads the cropper's result from the uri's path; when the uri or the decoded bitmap
            // is null, the picture stays.
            Bitmap cropped = uri == null ? null : BitmapFactory.decodeFile(uri.getPath());
            if (cropped != null) show(cropped);
        }
    }
}
