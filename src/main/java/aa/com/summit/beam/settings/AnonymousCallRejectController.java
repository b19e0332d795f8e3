/*
 * Settings sub-menu for turning anonymous call rejection on or off. A row click dials the matching
 * star code. If dialing reports success, a non-cancelable progress dialog appears, and a Handler
 * posts AnonymousCallRejectDismisser to close it after five seconds and go back.
 */
package aa.com.summit.beam.settings;

import aa.com.summit.beam.adapter.SettingsRowAdapter;
import aa.com.summit.beam.controllers.ProfileSettingsController;
import aa.com.summit.beam.models.SettingsRowItem;
import com.meldevo.beam.utils.StarCodeDialer;
import com.meldevo.beam.utils.StarCodeType;
import aa.com.summit.beam.viewhelper.BlockableHorizontalScrollView;
import com.meldevo.beam.views.ProfileSettingsFragment;
import com.meldevo.beam.views.SettingsHierarchyEntry;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelvatix.v4b.R;

import java.util.ArrayList;
import java.util.Stack;

public class AnonymousCallRejectController extends SubMenuController {

	/**
	 * Row type values compared with SettingsRowItem.type in onItemClick; any other type is
	 * ignored.
	 */
	public static int ENABLE_ACTION= 0;
	public static int DISABLE_ACTION = 1;

	public AnonymousCallRejectController(ProfileSettingsController navigator, Activity activity, ProfileSettingsFragment contentPanel, ViewGroup contentLayout, Stack viewStack, BlockableHorizontalScrollView scrollView, LinearLayout scrollViewContent) {
		super(navigator, activity, contentPanel, contentLayout, viewStack, scrollView, scrollViewContent);
	}

	public void openSettings(String settingsId, boolean giveFocus, ArrayList navList) {
		showSubMenu(settingsId, giveFocus, navList);
	}

	@Override
	public void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// The base handler runs first; rows are handled only while the navigator's helper is this
		// controller.
		if (navigator.getSettingsHelper() instanceof AnonymousCallRejectController) {
			// The top of viewStack holds the list now on screen, and position indexes its adapter.
			ListView listView = ((SettingsHierarchyEntry) viewStack.peek()).listView;
			java.lang.Object item = ((SettingsRowAdapter) listView.getAdapter()).getItem(position);
			if (item instanceof SettingsRowItem) {
				SettingsRowItem rowItem = (SettingsRowItem) item;
				if (rowItem.type == ENABLE_ACTION) {
					boolean isSuccessful = StarCodeDialer.makeStarCodeCall(this.activity, StarCodeType.ANONYMOUS_CALL_REJECT_ENABLE);
					// A failed star-code call shows no progress and stays on this menu.
					if (isSuccessful) {
						showRejectProgress(5000);
					}
				} else if (rowItem.type == DISABLE_ACTION) {
					boolean isSuccessful = StarCodeDialer.makeStarCodeCall(this.activity, StarCodeType.ANONYMOUS_CALL_REJECT_DISABLE);
					if (isSuccessful) {
						showRejectProgress(5000);
					}
				}
			}
		}
	}

	private void showRejectProgress(int timeOut) {
		ProgressDialog progressDialog = ProgressDialog.show(this.activity, null, this.activity.getString(R.string.settings_anonymous_call_rejection_progress), true);
		progressDialog.setCancelable(false);
		// The Handler is created on the calling thread's looper, which for a click is the UI
		// thread; timeOut is in milliseconds.
		new Handler().postDelayed(new AnonymousCallRejectDismisser(this, progressDialog), timeOut);
	}
}
