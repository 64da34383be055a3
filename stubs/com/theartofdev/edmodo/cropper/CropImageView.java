// Stand-in for the Android Image Cropper library's view (not served): a picture with a movable, resizable crop window.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The library's CropImageView extends FrameLayout and draws its crop window in a separate overlay
 * view, whereas this stub is an ImageView that draws the picture and window itself.
 */
public class CropImageView extends ImageView {
    public enum Guidelines { OFF, ON_TOUCH, ON }

    Guidelines guidelines = Guidelines.ON_TOUCH;
    float paddingRatio;
    private Bitmap bitmap;
    /** The crop window, in the bitmap's pixels. */
    private final RectF window = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean dragging;
    private boolean dragLeft, dragTop, dragRight, dragBottom;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Decodes the picture on Rx's io scheduler and shows it on the main thread; null (or a failed decode) shows nothing. */
    public void setImageUriAsync(Uri uri) {
        if (uri == null) {
            show(null);
            return;
        }
        Context context = getContext();
        Single.fromCallable(() -> decode(context, uri))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show, error -> show(null));
    }

    /**
     * This stub decodes the whole picture at full size and ignores its EXIF orientation, whereas
     * the library samples large pictures down and turns them upright by their EXIF orientation.
     */
    private static Bitmap decode(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap decoded = BitmapFactory.decodeStream(in);
            if (decoded == null) {
                throw new IOException("Cannot decode " + uri);
            }
            return decoded;
        }
    }

    /** Shows {@code picture} with the crop window inset by the padding ratio. */
    private void show(Bitmap picture) {
        bitmap = picture;
        setImageBitmap(picture);
        if (picture != null) {
            float dx = picture.getWidth() * paddingRatio, dy = picture.getHeight() * paddingRatio;
            window.set(dx, dy, picture.getWidth() - dx, picture.getHeight() - dy);
        }
    }

    /** Turns the picture a quarter clockwise. */
    void rotate() {
        // The library's rotateImage is public and takes the angle in degrees, whereas this stub
        // only turns by a fixed 90.
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            show(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
        }
    }

    /** The part of the picture inside the crop window. */
    public Bitmap getCroppedImage() {
        // The library returns null when no picture is loaded, whereas this stub throws.
        if (bitmap == null) {
            throw new IllegalStateException("No picture to crop");
        }
        Rect r = new Rect();
        window.round(r);
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    /** View pixels per bitmap pixel, the picture fitted and centred as FIT_CENTER draws it. */
    private float scale() {
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    private Matrix toView() {
        float s = scale();
        Matrix matrix = new Matrix();
        matrix.setScale(s, s);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * s) / 2, (getHeight() - bitmap.getHeight() * s) / 2);
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || scale() <= 0) {
            return;
        }
        Matrix matrix = toView();
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF r = new RectF();
        matrix.mapRect(image);
        matrix.mapRect(r, window);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(image.left, image.top, image.right, r.top, paint);
        canvas.drawRect(image.left, r.bottom, image.right, image.bottom, paint);
        canvas.drawRect(image.left, r.top, r.left, r.bottom, paint);
        canvas.drawRect(r.right, r.top, image.right, r.bottom, paint);
        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * density);
        canvas.drawRect(r, paint);
        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && dragging)) {
            paint.setStrokeWidth(density);
            for (int i = 1; i < 3; i++) {
                float x = r.left + r.width() * i / 3, y = r.top + r.height() * i / 3;
                canvas.drawLine(x, r.top, x, r.bottom, paint);
                canvas.drawLine(r.left, y, r.right, y, paint);
            }
        }
    }

    /** A drag near a corner moves that corner; a drag inside the window moves the window. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || scale() <= 0) {
            return false;
        }
        Matrix inverse = new Matrix();
        toView().invert(inverse);
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        float x = p[0], y = p[1];
        float reach = 24 * getResources().getDisplayMetrics().density / scale();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragLeft = Math.abs(x - window.left) < reach;
                dragRight = !dragLeft && Math.abs(x - window.right) < reach;
                dragTop = Math.abs(y - window.top) < reach;
                dragBottom = !dragTop && Math.abs(y - window.bottom) < reach;
                if (!(dragLeft || dragRight) || !(dragTop || dragBottom)) {
                    dragLeft = dragRight = dragTop = dragBottom = window.contains(x, y);
                }
                dragging = dragLeft || dragRight;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragLeft && dragRight) {
                    window.offset(Math.max(-window.left, Math.min(bitmap.getWidth() - window.right, x - lastX)),
                            Math.max(-window.top, Math.min(bitmap.getHeight() - window.bottom, y - lastY)));
                } else {
                    if (dragLeft) window.left = Math.max(0, Math.min(window.right - reach, window.left + x - lastX));
                    if (dragRight) window.right = Math.min(bitmap.getWidth(), Math.max(window.left + reach, window.right + x - lastX));
                    if (dragTop) window.top = Math.max(0, Math.min(window.bottom - reach, window.top + y - lastY));
                    if (dragBottom) window.bottom = Math.min(bitmap.getHeight(), Math.max(window.top + reach, window.bottom + y - lastY));
                }
                break;
            default:
                dragging = dragLeft = dragRight = dragTop = dragBottom = false;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
