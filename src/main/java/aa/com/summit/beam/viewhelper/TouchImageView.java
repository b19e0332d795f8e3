/*
 * A ScaleGestureDetector and a GestureDetector share the zoom factor and zoomMatrix: pinching
 * scales the matrix around the fingers, dragging moves it, and a double tap resets both. After
 * each change applyZoom rebuilds the image matrix as the fitted picture followed by zoomMatrix. At
 * 1x the view falls back to plain FIT_CENTER.
 */
package aa.com.summit.beam.viewhelper;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView the user can zoom with two fingers (1x to 4x) and pan with one while zoomed; a
 * double tap goes back to the whole picture.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix zoomMatrix = new Matrix();
    private float zoom = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The step is clamped so zoom stays within 1 to MAX_ZOOM: at zoom 3 a pinch factor
                // of 2 is cut to 4 / 3, giving zoom 4; at zoom 1 a factor of 0.5 is raised to 1.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                zoom *= factor;
                // Scaling around the focus point keeps the spot between the fingers still on
                // screen while the rest grows or shrinks.
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyZoom();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At 1x a drag does not move the picture; the event is still reported as handled.
                if (zoom > 1f) {
                    // The detector gives distance as previous minus current position, so it is
                    // negated to move the picture with the finger.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyZoom();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoom = 1f;
                zoomMatrix.reset();
                applyZoom();
                return true;
            }
        });
    }

    private void applyZoom() {
        // Reaching 1x clears any pan left in zoomMatrix and hands layout back to FIT_CENTER.
        if (zoom <= 1f) {
            zoom = 1f;
            zoomMatrix.reset();
            setScaleType(ScaleType.FIT_CENTER);
            return;
        }
        // the picture zooms from its fitted size
        Matrix fitted = new Matrix(getImageMatrix());
        if (getScaleType() != ScaleType.MATRIX) {
            setScaleType(ScaleType.MATRIX);
        }
        // The fitted part maps the drawable's own size into the view centred, as FIT_CENTER would,
        // falling back to the view size without a drawable; zoomMatrix is appended after it, so
        // zoom and pan act in view pixels.
        fitted.setRectToRect(new android.graphics.RectF(0, 0, getDrawable() != null ? getDrawable().getIntrinsicWidth() : getWidth(),
                getDrawable() != null ? getDrawable().getIntrinsicHeight() : getHeight()),
                new android.graphics.RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        fitted.postConcat(zoomMatrix);
        setImageMatrix(fitted);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the view receiving the rest of each gesture, so the detectors see
        // the move and up events.
        return true;
    }
}
