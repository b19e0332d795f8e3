/*
 * After each touch on the dragged view, receives the moveView result, or false for other actions.
 */
package com.meldevo.utils;

public interface MotionListener {

	public void onMove(boolean isHandled);
}
