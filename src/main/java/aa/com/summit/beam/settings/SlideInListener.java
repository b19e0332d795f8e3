/*
 * Watches the animator that animateIn attaches to an incoming panel. At the start it shows the
 * panel, scrolls forward by the panel width and marks the content panel dirty. At the end, for
 * opens triggered by a row, it asks the navigator to load the list into the top stack entry's list
 * view, then clears the dirty flag.
 */
package aa.com.summit.beam.settings;

import aa.com.summit.beam.models.SettingsHierarchyItem;
import com.meldevo.beam.views.SettingsHierarchyEntry;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class SlideInListener extends AnimatorListenerAdapter {

	SlideInListener(AddressAdapter adapter, View pNewMenu, int pOffset,
			boolean pHitRow, SettingsHierarchyItem pMenuItem) {
		owner = adapter;
		newMenu = pNewMenu;
		offset = pOffset;
		hitRow = pHitRow;
		menuItem = pMenuItem;
	}

	@Override
	public void onAnimationStart(Animator animation) {
		newMenu.setVisibility(View.VISIBLE);
		if (owner.scrollView != null) {
			owner.scrollView.smoothScrollBy(offset, 0);
		}

		// While dirty, goBack skips popping, so a back press cannot start a pop during the
		// slide-in.
		owner.contentPanel.setDirty(true);
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// The peek relies on pushMenu having run right after animateIn, well before the start
		// delay ends. hitRow true also implies a non-null menuItem.
		if (hitRow) {
			owner.navigator.loadSettingsList(menuItem.key, menuItem.title,
					((SettingsHierarchyEntry) owner.viewStack.peek()).listView);
		}

		owner.contentPanel.setDirty(false);
	}

	View newMenu;
	AddressAdapter owner;

	int offset;
	boolean hitRow;
	SettingsHierarchyItem menuItem;
}
