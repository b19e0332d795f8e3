/*
 * When the layout's fade-out started by SharingFadeListener finishes, hides that layout and calls
 * b() on the owner's cross view if it is still available.
 */
package aa.com.summit.beam.controllers;

import cdflynn.android.library.crossview.CrossView;
import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.view.View;
import android.view.animation.Animation;

class SharingCloseListener extends AnimationListenerAdapter {
	final SharingFadeListener parent;

	SharingCloseListener(SharingFadeListener parent) {
		this.parent = parent;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		parent.layout.setVisibility(View.GONE);

		if (parent.owner.crossViewRef.get() != null) {
			((CrossView) parent.owner.crossViewRef.get()).b();
		}
	}
}
