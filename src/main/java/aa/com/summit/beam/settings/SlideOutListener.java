/*
 * When a popped panel's slide-out ends, removes its view from the content layout and scrolls back
 * by the width that its slide-in scrolled forward.
 */
package aa.com.summit.beam.settings;

import com.meldevo.beam.views.SettingsHierarchyEntry;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class SlideOutListener extends AnimatorListenerAdapter {

	@Override
	public void onAnimationEnd(Animator animation) {
		// The entry was already popped in popMenus; only its view is still attached at this point.
		owner.contentLayout.removeView(level.view);

		if (owner.scrollView != null)
			owner.scrollView.smoothScrollBy(-offset, 0);
	}

	SlideOutListener(AddressAdapter adapter, SettingsHierarchyEntry pLevel,
			int pOffset) {
		owner = adapter;
		level = pLevel;
		offset = pOffset;
	}

	AddressAdapter owner;
	SettingsHierarchyEntry level;
	int offset;
}
