/*
 * Drags a view around a RelativeLayout by rewriting its left and top margins on each touch event.
 * onTouch clears the right and bottom alignment rules, caches the view and parent sizes on the
 * first touch, and hands DOWN, MOVE and UP events to moveView. moveView derives a position from
 * the raw touch point, lets checkIgnoredMotion flag each axis that would cross a margin, and
 * writes either that position or a clamped edge. The result then goes to the optional
 * MotionListener.
 */
package com.meldevo.utils;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

// drags the target view inside its parent layout, keeping it within the margins
public class DraggableViewTouchListener implements View.OnTouchListener {

	private static final String TAG = DraggableViewTouchListener.class.getSimpleName();
	
	private boolean initialized;
	private View targetView;
	private int parentHeight;
	private int parentWidth;
	
	private int viewHeight;
	private int viewWidth;
	private boolean touched;
	/**
	 * Index 0 is the x axis and index 1 the y axis; true means the proposed position for the
	 * current event crosses a margin on that axis.
	 */
	boolean[] ignoredAxes;
	private Rect margins;
	private RelativeLayout parentLayout;
	private MotionListener listener;
	private boolean lastTouchHandled;
	private long lastTouchTime;
	
	public DraggableViewTouchListener(View targetView, RelativeLayout parentLayout, Rect margins, MotionListener listener) {

		this.targetView = targetView;
		this.parentLayout = parentLayout;
		this.margins = margins;
		this.listener = listener;
		ignoredAxes = new boolean[2];
	}

	/**
	 * Sizes are read only once, on onTouch's first event, so later size changes of the view or
	 * parent are not picked up.
	 */
	private void measureViews() {

		viewHeight = targetView.getHeight();
		viewWidth = targetView.getWidth();
		parentHeight = parentLayout.getHeight();
		parentWidth = parentLayout.getWidth();
	}

	public void unbindTouchListener() {

		 try {
			 if (targetView != null) {
			 
				 targetView.setOnTouchListener(null);
			 }

		 } catch (Exception e) {

			 e.printStackTrace();
		 } 
		}

	/**
	 * Worked y example: parent height 1000, view height 100, top and bottom margins 10; top 885
	 * gives 885+100+10+10 = 1005, which reaches 1000, so y is flagged. The left test uses <=, so
	 * left equal to margins.left is already flagged, while the top test uses <.
	 */
	private synchronized void checkIgnoredMotion(int top, int left) {

		Log.log(TAG, " isIgnoreMotion  : topMargin: ", top, " leftMargin : ", left);
		Log.log(TAG, " isIgnoreMotion  : viewHeight: ", viewHeight, " viewWidth : ", viewWidth);
		Log.log(TAG, " isIgnoreMotion  : parentHeight: ", parentHeight, " parentWidth : ", parentWidth);
		Log.log(TAG, " isIgnoreMotion  : margin top: ", margins.top, " margin.left : ", margins.left);
		String message = "pass";
		
		ignoredAxes[1]=false;
		ignoredAxes[0]=false;
		
		if (top < margins.top || top+viewHeight+margins.top+margins.bottom >= parentHeight) {
			
			ignoredAxes[1]=true;
			message = "ignore y action";
		}
		
		if (left <= margins.left || left+viewWidth+margins.left+margins.right >= parentWidth) {

			ignoredAxes[0]=true;
			message = "ignore x action";
		}

		Log.log(TAG, " isIgnoreMotion  : desicion : isIgnore : message ", message);
	}
	
	private boolean moveView(View view, MotionEvent event, RelativeLayout.LayoutParams layoutParams) {

		boolean handled = true;
		
		// The view's bottom edge goes to the finger and the view is centred on it horizontally,
		// with raw screen coordinates used directly as margins; for rawX 500 and width 200, left
		// is 400.
		int top = (int)event.getRawY() - viewHeight;
		int left = (int)event.getRawX() - (viewWidth/2);
		
		checkIgnoredMotion(top, left);
		
		if (!ignoredAxes[0]) {
			
			layoutParams.leftMargin = left;
		}
			
		if (!ignoredAxes[1]) {
			
			layoutParams.topMargin = top;
		}
		
		if ((!ignoredAxes[0]) && (!ignoredAxes[1])) {

			view.setLayoutParams(layoutParams);
			
		} else if (ignoredAxes[0]) {
			
			// X is out of bounds, so it snaps to the left margin or to the rightmost spot that
			// keeps the right margin; the top margin stays as written above, or unchanged when y
			// was flagged too.
			if (left <= margins.left) {
				
				layoutParams.leftMargin = margins.left;	
				
			} else {
				
				layoutParams.leftMargin = parentWidth - viewWidth - margins.right;	
			}
			
			view.setLayoutParams(layoutParams);
			
		} else if (ignoredAxes[1]) {
			
			// Reached only when x was accepted; y snaps to the top margin or to the lowest spot
			// that keeps the bottom margin.
			if (top <= margins.top) {
				
				layoutParams.topMargin = margins.top;
				
			} else {
			
			layoutParams.topMargin = parentHeight - viewHeight - margins.bottom;
			}
			
			view.setLayoutParams(layoutParams);
			
		} else if (ignoredAxes[1] && ignoredAxes[0]) {
			
			if (top <= margins.top) {
				
				layoutParams.topMargin = margins.top;
				
			} else {
			
				layoutParams.topMargin = parentHeight - viewHeight - margins.bottom;
			}
			
			if (left <= margins.left) {
				
				layoutParams.leftMargin = margins.left;	
				
			} else {
				
				layoutParams.leftMargin = parentWidth - viewWidth - margins.right;	
			}
			
			view.setLayoutParams(layoutParams);
			
		} else {
			
			handled = false;
		}
		
		lastTouchHandled = handled;
		return handled;
	}

	@Override
	public synchronized boolean onTouch(View view, MotionEvent event) {

		boolean handled = false;
		
		try {
			
			lastTouchTime = System.currentTimeMillis();
			synchronized(ignoredAxes) {
				
				if (!touched) {
					
					touched = true;
				}
				
				if (view.getId() == targetView.getId()) {
		
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
					
		            // The margins place the view from its top left only once these alignment rules
		            // are cleared; removeRule needs API 17, and on older versions adding a rule
		            // with anchor 0 clears it.
		            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
		                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		            } else {
		                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
		            }
		            
		            if (!initialized) {
		            	
		            	initialized = true;
		            	measureViews();
		            }
		            
					switch (event.getAction()) {
		
						case MotionEvent.ACTION_DOWN:
		
							handled = moveView(view, event, layoutParams);
							break;
		
						case MotionEvent.ACTION_MOVE:
		
							handled = moveView(view, event, layoutParams);
							break;
		
						case MotionEvent.ACTION_UP:
		
							handled = moveView(view, event, layoutParams);
							break;
		
						default:
		
							break;
					}
					
					if (listener != null) {
						
						listener.onMove(handled);
					}
		
					// Any event on the target view is reported as consumed, even when moveView
					// returned false or the action was not DOWN, MOVE or UP; the listener gets the
					// moveView result, or false for other actions.
					handled = true;
				}
			}
		
		} catch (Throwable t) {
			
			t.printStackTrace();
			handled = false;
		}
		
		return handled;
	}

}
