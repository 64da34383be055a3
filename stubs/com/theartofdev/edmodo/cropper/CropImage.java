// Stand-in for the Android Image Cropper library (not served): opens the crop screen and reads its result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String GUIDELINES = "guidelines";
    static final String ALLOW_ROTATION = "allowRotation";
    static final String BUTTON_TITLE = "cropButtonTitle";
    static final String PADDING_RATIO = "paddingRatio";
    static final String RESULT_URI = "resultUri";
    static final String ERROR = "error";

    private CropImage() {
    }

    /** The crop screen for the picture at {@code uri} (the intent's data). */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The crop screen's result, or null when it gave none (cancelled). */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult(data.getParcelableExtra(RESULT_URI), (Exception) data.getSerializableExtra(ERROR));
    }

    public static final class ActivityBuilder {
        private final Intent intent = new Intent();

        ActivityBuilder(Uri uri) {
            intent.setData(uri);
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            intent.putExtra(GUIDELINES, guidelines.name());
            return this;
        }

        public ActivityBuilder setAllowRotation(boolean allowRotation) {
            intent.putExtra(ALLOW_ROTATION, allowRotation);
            return this;
        }

        /** Accepted: the stand-in crop screen always fits the whole picture. */
        public ActivityBuilder setAutoZoomEnabled(boolean autoZoomEnabled) {
            return this;
        }

        public ActivityBuilder setCropMenuCropButtonTitle(CharSequence title) {
            intent.putExtra(BUTTON_TITLE, title);
            return this;
        }

        /**
         * Any ratio is stored unchecked; the library rejects one below 0 or from 0.5 up with an
         * IllegalArgumentException.
         */
        public ActivityBuilder setInitialCropWindowPaddingRatio(float ratio) {
            intent.putExtra(PADDING_RATIO, ratio);
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(intent.setClass(activity, CropImageActivity.class), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * Carries only the result Uri and error, where the library's result also gives the original
     * Uri, crop rectangle and rotation.
     */
    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
