/*
 * When a message popup is dismissed, fades the owner's popup container out over 300 ms.
 * DismissAnimationListener then uses this object's owner, touch blocker and view to unblock the
 * list and remove the view.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.viewhelper.RecyclerViewTouchBlocker;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {

	final View view;

	final RecyclerViewTouchBlocker touchBlocker;

	final MessageController owner;

	PopupDismissListener(MessageController owner, RecyclerViewTouchBlocker touchBlocker, View view) {
		this.owner = owner;
		this.touchBlocker = touchBlocker;
		this.view = view;
	}

	@Override
	public void onDismiss() {
		final AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimation.setDuration(300);
		fadeOutAnimation.setInterpolator(new DecelerateInterpolator());
		// Cleanup is tied to the animation's end, so the container stays on screen until the fade
		// completes.
		fadeOutAnimation.setAnimationListener(new DismissAnimationListener(this));
		((View) owner.popupContainerRef.get()).startAnimation(fadeOutAnimation);
		}
}
