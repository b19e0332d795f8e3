/*
 * Top-level settings menu. A toggle row flips a stored boolean preference and asks the content
 * panel to update its do-not-disturb state. The other rows open child controllers for call
 * forwarding, anonymous call rejection or preferences. Each child is fetched from childControllers
 * by its SettingsHelper index, and the row's subMenuId tells it which menu to show.
 */
package aa.com.summit.beam.settings;

import aa.com.summit.beam.adapter.SettingsRowAdapter;
import aa.com.summit.beam.controllers.ProfileSettingsController;
import aa.com.summit.beam.models.SettingsHierarchyItem;
import aa.com.summit.beam.models.SettingsRowItem;
import aa.com.summit.beam.viewhelper.BlockableHorizontalScrollView;
import com.meldevo.beam.views.ProfileSettingsFragment;
import com.meldevo.beam.views.SettingsHierarchyEntry;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.meldevo.oblafen.settings.PreferencesController;

import java.util.ArrayList;
import java.util.Stack;

public class MainSettingsController extends SubMenuController {

	/**
	 * Row type values matched against SettingsRowItem.type.
	 */
	public static int TYPE_OPEN_FORWARDING = 0;
	public static int TYPE_TOGGLE = 1;
	public static int TYPE_OPEN_REJECTION = 2;
	public static int TYPE_OPEN_PREFERENCES = 3;

	public MainSettingsController(ProfileSettingsController navigator, Activity activity, ProfileSettingsFragment contentPanel, ViewGroup contentLayout, Stack viewStack, BlockableHorizontalScrollView scrollView, LinearLayout scrollViewContent) {
		super(navigator, activity, contentPanel, contentLayout, viewStack, scrollView, scrollViewContent);
	}

	public void openSettings(String settingsId, boolean giveFocus, ArrayList navList) {
		showSubMenu(settingsId, giveFocus, navList);
	}

	@Override
	public void onCheckedChanged(CompoundButton paramCompoundButton, boolean checked) {
		// The button's tag must be an Integer row position in the top list's adapter; a missing or
		// non-Integer tag throws.
		ListView listView = ((SettingsHierarchyEntry) viewStack.peek()).listView;
		if (listView != null) {
			java.lang.Object item = ((SettingsRowAdapter) listView.getAdapter()).getItem((Integer) paramCompoundButton.getTag());
			if (item instanceof SettingsRowItem) {
				SettingsRowItem rowItem = (SettingsRowItem) item;
				if (rowItem.type == TYPE_TOGGLE) {
					// The stored value is inverted and the checked argument is ignored; for
					// example, a stored false becomes true whatever the switch shows.
					boolean isChecked = PreferencesController.getBooleanPreference(this.activity, rowItem.preferenceKey, false);
					PreferencesController.setPreference(this.activity, rowItem.preferenceKey, !isChecked);
					if (rowItem.type == TYPE_TOGGLE) {
						// The content panel updates its do-not-disturb state after every
						// toggle-row change.
						contentPanel.updateDndState();
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> paramAdapterView, View view, int position, long id) {
		super.onItemClick(paramAdapterView, view, position, id);
		// Acts only while the navigator's helper is this controller, after the base handler has
		// run.
		if (navigator.getSettingsHelper() instanceof MainSettingsController) {
			ListView listView = ((SettingsHierarchyEntry) viewStack.peek()).listView;
			SettingsRowAdapter adapter = (SettingsRowAdapter) listView.getAdapter();
			java.lang.Object item = adapter.getItem(position);
			if (item instanceof SettingsRowItem) {
				SettingsRowItem rowItem = (SettingsRowItem) item;
				String menuOption = rowItem.subMenuId;
				if (rowItem.type == TYPE_OPEN_FORWARDING) {
					if (menuOption != null) {
						SettingsHierarchyItem settingsItem = navigator.findHierarchyItem(menuOption);
						// Each open branch needs a subMenuId, a known hierarchy item and a panel
						// that is not dirty, and the target must differ from the menu on top, so a
						// repeated click does not push the same menu twice.
						if (!contentPanel.isDirty() && settingsItem != null && !settingsItem.matches(((SettingsHierarchyEntry) viewStack.peek()).item)) {
							// The cast expects the call forwarding slot of childControllers to
							// hold that controller type.
							CallForwardingSettingsController callForwarding = (CallForwardingSettingsController) childControllers.get(SettingsHelper.INDEX_CALL_FORWARDING);
							callForwarding.openSettings(menuOption, false, null);
						}
					}
				} else if (rowItem.type == TYPE_OPEN_REJECTION) {
					if (menuOption != null) {
						SettingsHierarchyItem settingsItem = navigator.findHierarchyItem(menuOption);
						if (!contentPanel.isDirty() && settingsItem != null && !settingsItem.matches(((SettingsHierarchyEntry) viewStack.peek()).item)) {
							AnonymousCallRejectController anonymousCallReject = (AnonymousCallRejectController) childControllers.get(SettingsHelper.INDEX_ANONYMOUS_REJECTION);
							anonymousCallReject.openSettings(menuOption, false, null);
						}
					}
				} else if (rowItem.type == TYPE_OPEN_PREFERENCES) {
					if (menuOption != null) {
						SettingsHierarchyItem settingsItem = navigator.findHierarchyItem(menuOption);
						if (!contentPanel.isDirty() && settingsItem != null && !settingsItem.matches(((SettingsHierarchyEntry) viewStack.peek()).item)) {
							// The preferences row opens the controller kept in the voicemail slot.
							PreferenceSettingsController preferenceController = (PreferenceSettingsController) childControllers.get(SettingsHelper.INDEX_VOICEMAIL);
							preferenceController.openSettings(menuOption, false, null);
						}
					}
				}
			}
		}
	}

}
