/*
 * Collects everything EditImageActivity reads into one intent. The output path is set at
 * construction, and the title, orientation and action bar flags are set as their methods are
 * called. The feature names gather in a list that build attaches.
 */
package syrevex.github.io.ananas.editimage;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/** Builds the intent that opens EditImageActivity with the chosen features, in the order chosen. */
public class ImageEditorIntentBuilder {

    /**
     * Keys of the extras EditImageActivity reads; both sides use these constants, so a key changed
     * here changes in both.
     */
    static final String OUTPUT_PATH = "output_path";
    static final String FEATURES = "features";
    static final String TITLE = "editor_title";
    static final String FORCE_PORTRAIT = "force_portrait";
    static final String SHOW_ACTION_BAR = "show_action_bar";

    private final Intent intent;
    /**
     * Kept in order and free of repeats; this order becomes the order of the editor's buttons.
     */
    private final ArrayList<String> features = new ArrayList<>();

    public ImageEditorIntentBuilder(Context context, String outputPath) {
        intent = new Intent(context, EditImageActivity.class).putExtra(OUTPUT_PATH, outputPath);
    }

    private ImageEditorIntentBuilder with(String feature) {
        // A repeated feature keeps its first place, so paint, crop, paint gives Paint then Crop.
        if (!features.contains(feature)) features.add(feature);
        return this;
    }

    public ImageEditorIntentBuilder withAddText() {
        return with(EditImageActivity.TEXT);
    }

    public ImageEditorIntentBuilder withPaintFeature() {
        return with(EditImageActivity.PAINT);
    }

    public ImageEditorIntentBuilder withFilterFeature() {
        return with(EditImageActivity.FILTER);
    }

    public ImageEditorIntentBuilder withRotateFeature() {
        return with(EditImageActivity.ROTATE);
    }

    public ImageEditorIntentBuilder withCropFeature() {
        return with(EditImageActivity.CROP);
    }

    public ImageEditorIntentBuilder withBrightnessFeature() {
        return with(EditImageActivity.BRIGHTNESS);
    }

    public ImageEditorIntentBuilder withSaturationFeature() {
        return with(EditImageActivity.SATURATION);
    }

    public ImageEditorIntentBuilder withBeautyFeature() {
        return with(EditImageActivity.BEAUTY);
    }

    public ImageEditorIntentBuilder withStickerFeature() {
        return with(EditImageActivity.STICKER);
    }

    /**
     * A later call replaces the earlier title; the same holds for the two flags below.
     */
    public ImageEditorIntentBuilder withEditorTitle(String title) {
        intent.putExtra(TITLE, title);
        return this;
    }

    public ImageEditorIntentBuilder forcePortrait(boolean forcePortrait) {
        intent.putExtra(FORCE_PORTRAIT, forcePortrait);
        return this;
    }

    public ImageEditorIntentBuilder setSupportActionBarVisibility(boolean visible) {
        intent.putExtra(SHOW_ACTION_BAR, visible);
        return this;
    }

    public Intent build() {
        // Returns the same intent object on each call, with the feature list attached under
        // FEATURES.
        return intent.putStringArrayListExtra(FEATURES, features);
    }
}
