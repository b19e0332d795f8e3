/*
 * Slides a popup's arrow image sideways so it sits under the touch point, once the popup's content
 * view has a measured height, then stops listening so the adjustment runs only once.
 */
package aa.com.summit.beam.controllers;

import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;

class ArrowOffsetListener implements ViewTreeObserver.OnGlobalLayoutListener{

	final PopupWindow popup;
	final ImageView arrowView;
	final int touchX;

	final MessageController owner;
	ArrowOffsetListener(MessageController owner, PopupWindow popup, ImageView arrowView, int touchX) {
		this.owner = owner;
		this.popup = popup;
		this.arrowView = arrowView;
		this.touchX = touchX;
	}


	@Override
	public void onGlobalLayout() {

		if (popup.getContentView().getMeasuredHeight() > 0) {
			final int[] loc = new int[2];
			popup.getContentView().getLocationOnScreen(loc);

			int screenX = loc[0];
			// Turns the screen x of the touch into the content view's own x and centers the arrow
			// there: touch 300, content left edge 100, arrow width 40 gives 300 - 100 - 20 = 180.
			arrowView.setX(touchX - screenX - arrowView.getWidth() / 2);

			popup.getContentView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}

	}
}
