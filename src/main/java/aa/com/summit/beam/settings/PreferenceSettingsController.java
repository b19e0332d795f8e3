/*
 * Preferences sub-menu. A toggle row flips a stored boolean preference. A navigate row opens the
 * sound settings child controller, fetched from childControllers by index, at the row's subMenuId.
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

public class PreferenceSettingsController extends SubMenuController {

	/**
	 * Row type values matched against SettingsRowItem.type.
	 */
	public static int NAVIGATE_TYPE = 0;
	public static int TOGGLE_TYPE = 1;

	public PreferenceSettingsController(ProfileSettingsController navigator, Activity activity, ProfileSettingsFragment contentPanel, ViewGroup contentLayout, Stack viewStack, BlockableHorizontalScrollView scrollView, LinearLayout scrollViewContent) {
		super(navigator, activity, contentPanel, contentLayout, viewStack, scrollView, scrollViewContent);
	}

	public void openSettings(String settingsId, boolean giveFocus, ArrayList navList) {
		showSubMenu(settingsId, giveFocus, navList);
	}

	@Override
	public void onCheckedChanged(CompoundButton paramCompoundButton, boolean checked) {
		// Same toggle handling as the main menu, without the do-not-disturb update; the tag must
		// be an Integer position.
		ListView listView = ((SettingsHierarchyEntry) viewStack.peek()).listView;
		if (listView != null) {
			java.lang.Object item = ((SettingsRowAdapter) listView.getAdapter()).getItem((Integer) paramCompoundButton.getTag());
			if (item instanceof SettingsRowItem) {
				SettingsRowItem rowItem = (SettingsRowItem) item;
				if (rowItem.type == TOGGLE_TYPE) {
					boolean isChecked = PreferencesController.getBooleanPreference(this.activity, rowItem.preferenceKey, false);
					// The value written is the inverse of the stored one; the checked argument is
					// not used.
					PreferencesController.setPreference(this.activity, rowItem.preferenceKey, !isChecked);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// Acts only while the navigator's helper is this controller, after the base handler has
		// run.
		if (navigator.getSettingsHelper() instanceof PreferenceSettingsController) {
			ListView listView = ((SettingsHierarchyEntry) viewStack.peek()).listView;
			SettingsRowAdapter adapter = (SettingsRowAdapter) listView.getAdapter();
			java.lang.Object item = adapter.getItem(position);
			if (item instanceof SettingsRowItem) {
				SettingsRowItem rowItem = (SettingsRowItem) item;
				String menuOption = rowItem.subMenuId;
				if (rowItem.type == NAVIGATE_TYPE && menuOption != null) {
					SettingsHierarchyItem settingsItem = navigator.findHierarchyItem(menuOption);
					// The target opens only if the panel is not dirty, the id is known and it is
					// not the menu already on top.
					if (!contentPanel.isDirty() && settingsItem != null && !settingsItem.matches(((SettingsHierarchyEntry) viewStack.peek()).item)) {
						SoundSettingsController soundSettings = (SoundSettingsController) childControllers.get(SettingsHelper.INDEX_VOICEMAIL_SOUND);
						// The sound controller is opened through openSubMenu rather than
						// openSettings.
						soundSettings.openSubMenu(menuOption, false, null);
					}
				}
			}
		}
	}

}
