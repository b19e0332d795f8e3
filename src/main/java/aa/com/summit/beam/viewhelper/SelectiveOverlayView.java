/*
 * Draws a tinted layer over the whole view with one clear rectangle cut out, so content beneath
 * shows only through that rectangle. Each draw rebuilds a transparent bitmap the size of the view,
 * fills it with the overlay color, clears the rectangle with a CLEAR-mode paint, then copies the
 * bitmap onto the view's canvas. setVisibleArea only stores the bounds and requests a redraw,
 * while size changes and draws replace the shared bitmap and canvas fields.
 */
package aa.com.summit.beam.viewhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

public class SelectiveOverlayView extends View {
    private static final String TAG = "SelectiveOverlayView";

    private Paint paint;
    /**
     * Starts empty (0,0,0,0), so until setVisibleArea is called the whole view is tinted with no
     * hole.
     */
    private Rect visibleArea;

    private Bitmap overlay;
    private Canvas overlayCanvas;

    public SelectiveOverlayView(Context context) {
        super(context);
        init();
    }

    public SelectiveOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectiveOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SelectiveOverlayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clearVisibleArea();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Drawing with this paint punches a transparent hole into the overlay
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        visibleArea = new Rect(0, 0, 0, 0);
    }

    /**
     * When width or height is zero, createBitmap throws; the catch prints it and leaves overlay
     * and overlayCanvas holding their previous values.
     */
    private void clearVisibleArea() {
        try {
            overlay = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            overlay.eraseColor(Color.TRANSPARENT);
            overlayCanvas = new Canvas(overlay);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Arguments come as left, right, top, bottom, unlike Rect's left, top, right, bottom order.
     */
    public void setVisibleArea(int left, int right, int top, int bottom) {
        visibleArea.left = left;
        visibleArea.right = right;
        visibleArea.top = top;
        visibleArea.bottom = bottom;

        invalidate();

        Log.log(TAG, " : setVisibleArea : left=", visibleArea.left, ", right=", visibleArea.right, ", top=", visibleArea.top, ", bottom=", visibleArea.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Rebuilding first discards the last frame's hole, so a moved rectangle leaves no old
        // opening behind.
        clearVisibleArea();
        overlayCanvas.drawColor(getResources().getColor(R.color.home_list_overlay));
        overlayCanvas.drawRect(visibleArea, paint);
        canvas.drawBitmap(overlay, 0, 0, null);
    }
}
