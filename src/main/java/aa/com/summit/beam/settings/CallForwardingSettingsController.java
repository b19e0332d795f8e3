/*
 * Call forwarding sub-menu. Clicking the activate row queues a dialog fragment prefilled with the
 * navigator's current forwarding number. It also records the list view and its id on the content
 * panel. Each of the other three rows starts a ToggleCallForwardingTask with its own fixed key.
 */
package aa.com.summit.beam.settings;

import aa.com.summit.beam.adapter.SettingsForwardAdapter;
import aa.com.summit.beam.controllers.ProfileSettingsController;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.models.SettingsRowItem;
import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.viewhelper.BlockableHorizontalScrollView;
import com.meldevo.beam.views.DialogFragment;
import com.meldevo.beam.views.ProfileSettingsFragment;
import com.meldevo.beam.views.SettingsHierarchyEntry;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Controller for the Call Forwarding settings.
 */

public class CallForwardingSettingsController extends SubMenuController {

	/**
	 * Row type values matched against SettingsRowItem.type; unmatched types do nothing.
	 */
	public static int TYPE_ACTIVATE = 0;
	public static int TYPE_FORWARD_IMMEDIATE = 1;
	public static int TYPE_FORWARD_BUSY = 2;
	public static int TYPE_FORWARD_NO_ANSWER = 3;

	public CallForwardingSettingsController(ProfileSettingsController navigator, Activity activity, ProfileSettingsFragment contentPanel, ViewGroup contentLayout, Stack viewStack, BlockableHorizontalScrollView scrollView, LinearLayout scrollViewContent) {
		super(navigator, activity, contentPanel, contentLayout, viewStack, scrollView, scrollViewContent);
	}

	public void openSettings(String settingsId, boolean giveFocus, ArrayList navList) {
		showSubMenu(settingsId, giveFocus, navList);
	}

	@Override
	public void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int paramInt, long paramLong) {
		super.onItemClick(parent, view, paramInt, paramLong);
		// Rows are handled only while the navigator's helper is this controller, after the base
		// handler has run.
		if (navigator.getSettingsHelper() instanceof CallForwardingSettingsController) {
			ListView listView = ((SettingsHierarchyEntry) viewStack.peek()).listView;
			SettingsForwardAdapter adapter = (SettingsForwardAdapter) listView.getAdapter();
			java.lang.Object item = adapter.getItem(paramInt);
			if (item instanceof SettingsRowItem) {
				SettingsRowItem rowItem = (SettingsRowItem) item;
				if (rowItem.type == TYPE_ACTIVATE) {
					// The dialog is queued through HomeFragmentsViewsController; the content panel
					// then keeps the list view and its id.
					HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALOG.name(), DialogFragment.forwardNumberArgs(navigator.getCallForwardingNumber(null)), true);
					contentPanel.setResultListView(listView);
					contentPanel.setResultListViewId(listView.getId());
				} else if (rowItem.type == TYPE_FORWARD_IMMEDIATE) {
					// Each forwarding row maps to a fixed key string passed to the task.
					startForwardingTask("forwardImmediate");
				} else if (rowItem.type == TYPE_FORWARD_BUSY) {
					startForwardingTask("forwardBusy");
				} else if (rowItem.type == TYPE_FORWARD_NO_ANSWER) {
					startForwardingTask("forwardNoAns");
				}
			}
		}
	}

	private void startForwardingTask(String type) {
		// A new task is created and run for every click, with no arguments.
		new ToggleCallForwardingTask(this, type).execute(new Void[0]);
	}
}
