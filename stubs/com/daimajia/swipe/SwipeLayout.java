/*
 * Replacement for SwipeLayout of the AndroidSwipeLayout library (com.daimajia.swipe), which is
 * not served here. A row whose last child (the surface) can be dragged sideways to reveal the
 * first child (the bottom view) at the chosen edge; released past half way it opens, otherwise it
 * closes. Only the members the app calls; obfuscated names are the ones the app uses.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    /** How the bottom view appears: PullOut moves it in together with the surface. */
    public enum ShowMode {
        /**
         * Only PullOut exists here, unlike the library, which also offers LayDown; the mode is
         * stored, but layoutChildren never reads it, so every row pulls out.
         */
        PullOut
    }

    /** The edge the bottom view is revealed at. */
    public enum DragEdge {
        Left,
        /**
         * Only Left and Right, unlike the library, which also has Top and Bottom edges.
         */
        Right
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private static final int CLOSED = 0;
    private static final int MIDDLE = 1;
    private static final int OPEN = 2;

    private final ViewDragHelper dragHelper;
    private final List<SwipeListener> listeners = new ArrayList<SwipeListener>();
    private ShowMode showMode = ShowMode.PullOut;
    private DragEdge dragEdge = DragEdge.Right;
    private int surfaceLeft;
    private int status = CLOSED;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        requestLayout();
    }

    public void setDragEdge(DragEdge edge) {
        dragEdge = edge;
        requestLayout();
    }

    /** Adds a listener for open/close progress. */
    public void a(SwipeListener listener) {
        listeners.add(listener);
    }

    /** Closes the row, animated when smooth. */
    public void a(boolean smooth) {
        moveSurfaceTo(0, smooth);
    }

    /** Opens the row, animated when smooth. */
    public void open(boolean smooth) {
        moveSurfaceTo(openLeft(), smooth);
    }

    /** The distance the surface travels to open the row: the bottom view's width. */
    public int e() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    public boolean isOpen() {
        return status == OPEN;
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        // Only the first child serves as the bottom view, for whichever edge is set, whereas the
        // library can keep a separate bottom view for each edge.
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    private int openLeft() {
        return dragEdge == DragEdge.Left ? e() : -e();
    }

    private void moveSurfaceTo(int left, boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        if (smooth && dragHelper.smoothSlideViewTo(surface, left, surface.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            dragHelper.abort();
            surfaceLeft = left;
            layoutChildren();
            updateStatus();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChildren();
    }

    private void layoutChildren() {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        surface.layout(surfaceLeft, 0, surfaceLeft + width, height);
        View bottom = getBottomView();
        if (bottom != null) {
            int bottomWidth = bottom.getMeasuredWidth();
            int bottomLeft = dragEdge == DragEdge.Left ? surfaceLeft - bottomWidth : surfaceLeft + width;
            bottom.layout(bottomLeft, 0, bottomLeft + bottomWidth, height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return getBottomView() != null && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getBottomView() == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        super.onTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void updateStatus() {
        int newStatus = surfaceLeft == 0 ? CLOSED : surfaceLeft == openLeft() ? OPEN : MIDDLE;
        if (newStatus == status) {
            return;
        }
        int oldStatus = status;
        status = newStatus;
        for (SwipeListener l : new ArrayList<SwipeListener>(listeners)) {
            if (oldStatus == CLOSED) {
                l.onStartOpen(this);
            } else if (oldStatus == OPEN) {
                l.onStartClose(this);
            }
            if (newStatus == OPEN) {
                l.onOpen(this);
            } else if (newStatus == CLOSED) {
                l.onClose(this);
            }
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getSurfaceView();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return e();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int open = openLeft();
            return Math.max(Math.min(0, open), Math.min(Math.max(0, open), left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            cancelLongPress();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            surfaceLeft = left;
            layoutChildren();
            for (SwipeListener l : new ArrayList<SwipeListener>(listeners)) {
                l.onUpdate(SwipeLayout.this, left, top);
            }
            updateStatus();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            for (SwipeListener l : new ArrayList<SwipeListener>(listeners)) {
                l.onHandRelease(SwipeLayout.this, xvel, yvel);
            }
            int open = openLeft();
            float towardsOpen = open > 0 ? xvel : -xvel;
            boolean opening = towardsOpen > 0 || (towardsOpen == 0 && Math.abs(surfaceLeft) > Math.abs(open) / 2);
            dragHelper.settleCapturedViewAt(opening ? open : 0, releasedChild.getTop());
            ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
        }
    }
}
