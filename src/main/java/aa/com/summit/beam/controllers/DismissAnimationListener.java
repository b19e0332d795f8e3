/*
 * Handles the fade-out that PopupDismissListener starts when a message popup closes, reaching the
 * owner, touch blocker and popup view through that parent.
 */
package aa.com.summit.beam.controllers;

import android.widget.RelativeLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;

class DismissAnimationListener implements Animation.AnimationListener {
	final PopupDismissListener parent;

	DismissAnimationListener(PopupDismissListener parent) {
		this.parent = parent;
	}

	/**
	 * Touch blocking on the list ends as soon as the fade begins, so the list responds during the
	 * fade.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
		((RecyclerView) parent.owner.recyclerViewRef.get()).removeOnItemTouchListener(parent.touchBlocker);
	}

	/**
	 * Removing the view and hiding the container waits for the end, so the fade stays visible
	 * until it finishes.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		((RelativeLayout) parent.owner.popupContainerRef.get()).removeView(parent.view);
		((RelativeLayout) parent.owner.popupContainerRef.get()).setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}
