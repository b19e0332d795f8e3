/*
 * Base for controllers whose panels use the standard settings menu layout. showSubMenu inflates
 * that layout, finds the hierarchy item by name and builds its list. It trims the stack down to
 * the item's level, then slides the panel in and pushes it. An unknown name shows nothing and
 * drops the inflated view.
 */
package aa.com.summit.beam.settings;

import aa.com.summit.beam.controllers.ProfileSettingsController;
import aa.com.summit.beam.models.SettingsHierarchyItem;
import aa.com.summit.beam.viewhelper.BlockableHorizontalScrollView;
import com.meldevo.beam.views.ProfileSettingsFragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelvatix.v4b.R;

import java.util.ArrayList;
import java.util.Stack;

public abstract class SubMenuController extends AddressAdapter {

	public SubMenuController(ProfileSettingsController mMenuNavigator, Activity mMainActivity,
			ProfileSettingsFragment aMessagePanel, ViewGroup mMenuContainer, Stack mViewStack,
			BlockableHorizontalScrollView mScrollContainer, LinearLayout mPanelContainer) {
		super(mMenuNavigator, mMainActivity, aMessagePanel, mMenuContainer,
				mViewStack, mScrollContainer, mPanelContainer);
	}

	/**
	 * instant skips the slide-in, and with it the SlideInListener that would load the list's
	 * contents.
	 */
	public void showSubMenu(String menuName, boolean instant,
			ArrayList customMenuItems) {
		menuView = LayoutInflater.from(activity).inflate(
				R.layout.aa_settings_menu_view, contentLayout,
				false);
		if (menuView != null) {
			final SettingsHierarchyItem menuItem = navigator.findHierarchyItem(menuName);

			if (menuItem != null) {
				ListView listView = createListView(menuView, menuItem, customMenuItems);

				// Pops any panels at or below this item's level. Example: stack size 3 and item
				// level 1 pops two, so the new panel becomes the entry at index 1. The ids were
				// taken from the pre-pop size (here 103 and 203), and the delay flag makes the
				// slide-in wait for the pop animation.
				if (viewStack.size() > menuItem.level) {
					popMenus(menuItem.level);
					delayNextAnimation = true;
				}

				// hitRow is true, so an animated open asks the navigator to load this panel's list
				// when the slide ends.
				animateIn(menuView, menuItem, instant, true);
				pushMenu(menuView, menuItem, listView);
			}
		}
	}
}
