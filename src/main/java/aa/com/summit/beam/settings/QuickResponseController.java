/*
 * Opens the quick-response panel, which uses a RecyclerView backed by QuickResponseSettingsAdapter
 * in place of the hierarchy ListView. show() inflates the layout, configures it much as
 * createListView does, slides it in and pushes it onto the shared stack. The pushed entry has a
 * null item and a null list view, so code that reads entry.listView or entry.item for this panel
 * gets null. Toggle callbacks are accepted and ignored.
 */
package aa.com.summit.beam.settings;

import aa.com.summit.beam.adapter.QuickResponseSettingsAdapter;
import aa.com.summit.beam.controllers.ProfileSettingsController;
import aa.com.summit.beam.models.SettingsHierarchyItem;
import aa.com.summit.beam.viewhelper.BlockableHorizontalScrollView;
import aa.com.summit.beam.utils.DeviceType;
import com.meldevo.beam.views.ProfileSettingsFragment;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvatix.v4b.R;

import java.util.Stack;

public class QuickResponseController extends AddressAdapter implements View.OnClickListener {

	public QuickResponseController(ProfileSettingsController navigator, Activity mainActivity,
			ProfileSettingsFragment aboutPanel, ViewGroup menuContainer, Stack viewStack, BlockableHorizontalScrollView scrollContainer, 
			LinearLayout panelContainer) {
		super(navigator, mainActivity, aboutPanel, menuContainer, viewStack, scrollContainer, panelContainer);
	}

	/**
	 * animateIn gets a null item with hitRow false, so SlideInListener never reads the item;
	 * setSettingsHelper is called here and again inside pushMenu.
	 */
	public void show() {
		navigator.setSettingsHelper(this);
		menuView = LayoutInflater.from(activity).inflate(
				R.layout.aa_settings_quick_response_view, contentLayout,
				false);
		if (menuView != null) {
			setupQuickResponseList(menuView);
			animateIn(menuView, null, false, false);
			pushMenu(menuView, (SettingsHierarchyItem) null, (ListView) null);
		}
	}

	/**
	 * Unlike createListView, this gives the panel no depth-based id and shows the left shadow on
	 * every landscape tablet whatever the level.
	 */
	private void setupQuickResponseList(View children) {
		RecyclerView list = (RecyclerView) children.findViewById(R.id.quick_response_list);
		TextView titleView = (TextView) children.findViewById(R.id.sub_menu_title);

		if (deviceType == DeviceType.TABLET_LAND) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) children.getLayoutParams();
			params.width = activity.getResources().getDimensionPixelSize(R.dimen.profile_settings_sub_menu_width);
			children.setLayoutParams(params);
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) children.getLayoutParams();
			params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			children.setLayoutParams(params);
		}

		titleView.setOnClickListener(this);

		// A RecyclerView lays out nothing until it has a layout manager; this gives a vertical
		// list.
		list.setLayoutManager(new LinearLayoutManager(
				this.activity));

		QuickResponseSettingsAdapter adapter = new QuickResponseSettingsAdapter(activity);
		list.setAdapter(adapter);
		if (deviceType == DeviceType.TABLET_LAND) {
			children.findViewById(R.id.left_shadow).setVisibility(View.VISIBLE);
		} else {
			children.findViewById(R.id.left_shadow).setVisibility(View.GONE);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}
}
