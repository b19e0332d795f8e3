/*
 * ScrollView that draws an elastic overscroll by shifting the canvas before its children are
 * drawn. onTouchEvent turns a drag past the top or bottom into currentScale and bounceDirection,
 * and on release starts a 200 ms return animation. A release without overscroll instead sets
 * pendingBounce. Once the content rests at an edge with no touch, dispatchDraw turns that into a
 * 150 ms stretch to 1.05 followed by the return. dispatchDraw advances these phases from
 * wall-clock time and keeps invalidating until they end.
 */
package com.meldevo.portal.android.views;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.ScrollView;

public class BouncingScrollView extends ScrollView {
	/**
	 * Overscroll amount as 1 plus a fraction; only values above 1 shift the drawing, and 0 is the
	 * reset value.
	 */
	private float currentScale;
	private long lastAnimationTime;
	/**
	 * Peak that the stretch phase rises to and the return phase decays from.
	 */
	private float maxScale;
	private boolean returning;
	private boolean stretching;

	private static final int BOUNCE_DURATION = 200;
	/**
	 * 1 shifts content down past the top edge, -1 shifts it up past the bottom edge.
	 */
	private float bounceDirection;
	private boolean bounceEnabled;
	private boolean touchActive;
	private Interpolator interpolator;
	/**
	 * -1 means not yet recorded in the current gesture; reset to -1 on release.
	 */
	private float touchDownY = -1;
	/**
	 * Y where the drag first entered overscroll; the scale grows from here, not from the
	 * touch-down point.
	 */
	private float overscrollStartY = -1;
	private static final int STRETCH_DURATION = 150;
	/**
	 * Set on a release without overscroll and cleared by dispatchDraw once the content sits at an
	 * edge.
	 */
	private boolean pendingBounce;
	private boolean rangesMeasured;
	private int scrollRange;
	private int scrollExtent;

	@Override
	public void dispatchDraw(Canvas c) {
		if (!bounceEnabled) {
			super.dispatchDraw(c);
			return;
		}

		// Return phase: scale falls from maxScale to 1 over BOUNCE_DURATION; halfway with a linear
		// interpolator and maxScale 1.1 gives 1 + 0.5 * 0.1 = 1.05.
		if (returning) {
			long currentTime = System.currentTimeMillis() - lastAnimationTime;
			if (currentTime < BOUNCE_DURATION) {
				float ratio = currentTime / (float) BOUNCE_DURATION;
				currentScale = 1 + ((1 - interpolator.getInterpolation(ratio)) * (maxScale - 1));
			} else {
				currentScale = 0;
				returning = false;
			}
		} else if (stretching) {

			long currentTime = System.currentTimeMillis() - lastAnimationTime;

			if (currentTime < STRETCH_DURATION) {
				float ratio = currentTime / (float) STRETCH_DURATION;
				currentScale = 1 + (interpolator.getInterpolation(ratio) * (maxScale - 1));

			} else {
				// At the end of the stretch the return phase starts from the same maxScale with a
				// fresh start time.
				stretching = false;
				returning = true;
				lastAnimationTime = System.currentTimeMillis();
			}
		} else if (!touchActive) {
			// Checked only while no finger is down, so a fling released earlier bounces once
			// scrolling lands on an edge.
			if (pendingBounce && isAtEdge()) {
				pendingBounce = false;
				startBounce();
			}
		}

		if (currentScale > 1) { // we are overdrawing edge
			// Shift is direction * ((scale - 1) / 0.2) * 200 px, so scale 1.05 moves the content
			// 50 px and 1.2 moves it 200 px.
			Matrix transform = c.getMatrix();
			// This one extends the total distance you can pull the view as you approach the end. 200 here means
			// 200 pixels. You can choose to implement other way to calculate the translation
			transform.postTranslate(0f, bounceDirection
				* ((currentScale - 1) / 0.2f)
					* 200);

			c.setMatrix(transform);
		}

		super.dispatchDraw(c);

		if (currentScale > 0) {
			Matrix transform = c.getMatrix();
			transform.postTranslate(0f, 0f);
			c.setMatrix(transform);
		}

		// Requesting another frame while a timed phase runs is what drives the animation forward.
		if (returning || stretching) {
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			if (!bounceEnabled) {
				return super.onTouchEvent(event);
			}

			// Extent and range are read at the start of each bounce-enabled gesture, and reused
			// for the rest of it.
			if (!rangesMeasured || event.getAction() == MotionEvent.ACTION_DOWN) {
				// Read on the first event or on each DOWN, then reused for the rest of the
				// gesture.
				scrollExtent = computeVerticalScrollExtent();
				scrollRange = computeVerticalScrollRange();
				rangesMeasured = true;
			}

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				if (touchDownY < 0) {
					touchDownY = event.getY();
				}
				touchActive = true;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Covers a MOVE that arrives with no recorded start.
				if (touchDownY < 0) {
					touchDownY = event.getY();
				}

				int offset = computeVerticalScrollOffset();
				float distanceY = event.getY() - touchDownY;
				boolean partialDrag = distanceY > 0;

				// At the top and dragging down: scale rises 0.2 per 800 px past overscrollStartY.
				// So 400 px gives 1.1, drawn as a 100 px shift, a quarter of the finger's travel.
				if (offset == 0 && partialDrag) {
					if (overscrollStartY < 0) {
						overscrollStartY = event.getY();
					}

					currentScale = (float) (1.0 + ((event.getY() - overscrollStartY) / 800) * 0.2f);
					bounceDirection = 1;
					invalidate();
				} else if (offset + Math.max(scrollExtent, computeVerticalScrollExtent()) >= scrollRange
					&& distanceY < 0) {
					if (overscrollStartY < 0) {
						overscrollStartY = event.getY();
					}

					currentScale = (float) (1.0 + (Math.abs(event.getY() - overscrollStartY) / 800) * 0.2f);
					bounceDirection = -1;
					invalidate();
				} else {
					// Away from an edge the overscroll is cleared, so the event goes to normal
					// scrolling below.
					currentScale = 0;
				}

				break;
			}
			// Any other action (UP, CANCEL and the rest) ends the gesture. With overscroll, the
			// return starts from the current scale; otherwise a bounce is armed for when scrolling
			// reaches an edge.
			default:
				touchActive = false;
				touchDownY = -1;
				overscrollStartY = -1;
				if (currentScale > 1) {
					returning = true;
					lastAnimationTime = System.currentTimeMillis();
					maxScale = currentScale;
					invalidate();
				} else {
					pendingBounce = true;
				}
				break;
			}
			if (!(currentScale > 1)) { // we don't want to use our touch handler but pass the event to the superclass
				return super.onTouchEvent(event);
			}

			return true; // we use pull and bounce on edge helpers
		} catch (Throwable ex) {
			// Any failure is printed and the event is reported as not handled.
			ex.printStackTrace();
			return false;
		}
	}

	private boolean isAtEdge() {
		// True at the top offset or when the visible extent reaches the end of the scroll range.
		int offset = computeVerticalScrollOffset();
		return offset == 0 || offset + computeVerticalScrollExtent() >= computeVerticalScrollRange();
	}

	private void startBounce() {
		// Fixed 1.05 peak; direction is down at the top and up anywhere else, which isAtEdge has
		// already limited to the bottom.
		stretching = true;
		lastAnimationTime = System.currentTimeMillis();
		maxScale = 1.05f;

		// Set if we are overdrawing top or bottom edge
		int offset = computeVerticalScrollOffset();
		if (offset == 0) {
			bounceDirection = 1;
		} else {
			bounceDirection = -1;
		}
	}

	protected BouncingScrollView() {
		super(null);
	}
}
