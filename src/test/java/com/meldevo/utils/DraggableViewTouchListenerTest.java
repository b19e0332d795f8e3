/*
 * A down touch at (500, 600) moves a 100x100 view: its left margin centres it on the finger's x,
 * and its top margin puts its bottom edge at the finger's y.
 */
package com.meldevo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DraggableViewTouchListenerTest {

	@Test
	public void aTouchMovesTheViewAboveTheFinger() {
		RelativeLayout parent = new RelativeLayout(RuntimeEnvironment.getApplication());
		View view = new View(RuntimeEnvironment.getApplication());
		parent.addView(view, new RelativeLayout.LayoutParams(100, 100));
		// Laying out the parent and view by hand gives known sizes without a measure pass.
		parent.layout(0, 0, 1000, 1000);
		view.layout(0, 0, 100, 100);
		DraggableViewTouchListener drag = new DraggableViewTouchListener(view, parent, new Rect(10, 10, 10, 10), null);

		// onTouch returns true, so the down event is consumed.
		assertTrue(drag.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 600, 0)));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// 500 minus half the width of 50 gives 450. 600 minus the full height of 100 gives 500.
		assertEquals(450, params.leftMargin);
		assertEquals(500, params.topMargin);
	}
}
