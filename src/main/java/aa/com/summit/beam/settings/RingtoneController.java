/*
 * Drives the ringtone submenu, where each row either saves a preference at once or opens the
 * system audio picker. Panels are built through SubMenuController.showSubMenu. Row clicks are
 * acted on only while a RingtoneController is the navigator's current helper.
 */
package aa.com.summit.beam.settings;

import aa.com.summit.beam.adapter.SettingsRowAdapter;
import aa.com.summit.beam.controllers.ProfileSettingsController;
import aa.com.summit.beam.models.SettingsRowItem;
import aa.com.summit.beam.viewhelper.BlockableHorizontalScrollView;
import com.meldevo.beam.views.ProfileSettingsFragment;
import com.meldevo.beam.views.SettingsHierarchyEntry;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.meldevo.oblafen.settings.PreferencesController;

import java.util.ArrayList;
import java.util.Stack;

public class RingtoneController extends SubMenuController {
	/**
	 * Codes compared against SettingsRowItem.type to pick the action for a clicked row.
	 */
	public static int ROW_TYPE_PREFERENCE = 0;
	public static int ROW_TYPE_RINGTONE = 1;

	public RingtoneController(ProfileSettingsController navigator, Activity mainActivity, ProfileSettingsFragment aboutPanel,
			ViewGroup menuContainer, Stack viewStack, BlockableHorizontalScrollView scrollContainer, 
			LinearLayout panelContainer) {
		super(navigator, mainActivity, aboutPanel, menuContainer, viewStack, scrollContainer, panelContainer);
	}

	public void openSubMenu(String menuName, boolean skipAnimation,
			ArrayList menuItems) {
		super.showSubMenu(menuName, skipAnimation, menuItems);
	}

	@Override
	public void onItemClick(AdapterView parent, View childView, int position,
			long id) {
		// The base handler stores the clicked row as contentView before the row action runs.
		super.onItemClick(parent, childView, position, id);

		// The adapter comes from the top stack entry rather than the clicked list, so this needs
		// the top panel to be this list. The cast throws ClassCastException if that list has
		// another adapter type.
		if (navigator.getSettingsHelper() instanceof RingtoneController) {
			ListView lastView = ((SettingsHierarchyEntry)viewStack.peek()).listView;
			BaseAdapter adapter = (SettingsRowAdapter) lastView.getAdapter();
			Object item = adapter.getItem(position);

			if (item instanceof SettingsRowItem) {
				SettingsRowItem row = (SettingsRowItem) item;

				// A preference row writes its valueKey and value straight away, then refreshes the
				// list so the new selection is redrawn.
				if (row.type == ROW_TYPE_PREFERENCE) {
					PreferencesController.setPreference(activity, row.valueKey, row.value);
					adapter.notifyDataSetChanged();
				} else if(row.type == ROW_TYPE_RINGTONE) {
					// A ringtone row starts a pick from external audio with request code 1, and
					// the fragment keeps the row, list view and list id to apply the chosen sound
					// when the result arrives.
					Intent intent =	new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
					contentPanel.startActivityForResult(intent, 1);
					contentPanel.setExpandedItemForResult(row);
					contentPanel.setResultListView(lastView);
					contentPanel.setResultListViewId(lastView.getId());
				}
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}
}
