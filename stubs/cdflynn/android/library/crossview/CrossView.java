/*
 * Replacement for CrossView of the crossview library (cdflynn.android.library.crossview), which is
 * not served here: a plus sign that turns into a cross (and back) with a short rotation. The
 * short method names are the ones the app calls.
 */
package cdflynn.android.library.crossview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CrossView extends View {

    private static final long ANIMATION_DURATION = 250;
    private static final float CROSS_DEGREES = 45f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float degrees;
    private ValueAnimator animator;

    public CrossView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Sets the colour of the lines. */
    public void a(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Turns into a cross. */
    public void a() {
        animateTo(CROSS_DEGREES);
    }

    /** Turns back into a plus. */
    public void b() {
        animateTo(0f);
    }


    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(degrees, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                degrees = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float half = size / 2f;
        paint.setStrokeWidth(size / 10f);
        canvas.save();
        canvas.rotate(degrees, cx, cy);
        canvas.drawLine(cx - half, cy, cx + half, cy, paint);
        canvas.drawLine(cx, cy - half, cx, cy + half, paint);
        canvas.restore();
    }
}
