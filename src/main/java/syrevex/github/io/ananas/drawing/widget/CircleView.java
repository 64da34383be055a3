package syrevex.github.io.ananas.drawing.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Preview of the brush: a circle of the set radius (at most half the view's smaller side), colour and alpha, centred in the view. */
public class CircleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius = 10f;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
    }

    public void setCircleRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    /** Keeps the alpha set by setAlpha(int). */
    public void setColor(int color) {
        int alpha = paint.getAlpha();
        paint.setColor(color);
        paint.setAlpha(alpha);
        invalidate();
    }

    /** The circle's alpha, 0..255 (View.setAlpha(float) fades the whole view). */
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A radius larger than the view is drawn at half its smaller side, so the circle stays whole.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(radius, Math.min(getWidth(), getHeight()) / 2f), paint);
    }
}
