package syrevex.github.io.ananas.drawing.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws finger strokes, each with the colour, width and alpha set when it began. Eraser strokes
 * clear what was drawn under them, so whatever lies beneath this view shows through.
 */
public class DrawView extends View {

    private static final class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> undone = new ArrayList<>();
    private Stroke current;
    private int color = Color.BLACK;
    private int alpha = 255;
    private float strokeWidth = 10f;
    private boolean eraserOn;

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    /** The alpha of the next strokes, 0..255 (View.setAlpha(float) fades the whole view). */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setEraserOn(boolean eraserOn) {
        this.eraserOn = eraserOn;
    }

    public void toggleEraser() {
        eraserOn = !eraserOn;
    }

    public boolean isEraserOn() {
        return eraserOn;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            invalidate();
        }
    }

    /** Removes every stroke, and with them what redo could bring back. */
    public void clearCanvas() {
        strokes.clear();
        undone.clear();
        current = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke(newPaint());
                current.path.moveTo(x, y);
                current.path.lineTo(x, y);
                strokes.add(current);
                // A new stroke ends the redo history.
                undone.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) current.path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                if (current != null) current.path.lineTo(x, y);
                current = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                current = null;
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        paint.setAlpha(alpha);
        if (eraserOn) paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Strokes go on a layer of their own, so an eraser clears strokes only, not what the
        // canvas already holds beneath this view.
        int layer = canvas.saveLayer(null, null);
        for (Stroke stroke : strokes) canvas.drawPath(stroke.path, stroke.paint);
        canvas.restoreToCount(layer);
    }
}
