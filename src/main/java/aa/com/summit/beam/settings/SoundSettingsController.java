/*
 * Handles the sound submenu. A value row stores its value under the row's key and refreshes the
 * list, and a pick row opens the system audio picker and records on the content panel the item and
 * list the result is for. Clicks act only while the navigator's current helper is this controller,
 * and rows are read from the adapter of the list on top of the view stack.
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

public class SoundSettingsController extends SubMenuController {
    public SoundSettingsController(ProfileSettingsController profileController, Activity activity, ProfileSettingsFragment host, ViewGroup contentPanel, Stack viewStack, BlockableHorizontalScrollView scroller, LinearLayout subMenuLayout) {
        super(profileController, activity, host, contentPanel, viewStack, scroller, subMenuLayout);
    }

    /**
     * Row type codes matched against SettingsRowItem.type in onItemClick.
     */
    public static int TYPE_PREFERENCE_VALUE = 0;
    public static int TYPE_PICK_SOUND = 1;

    public void openSubMenu(String title, boolean notifyActivity, ArrayList items) {
        showSubMenu(title, notifyActivity, items);
    }

    @Override
    public void onItemClick(AdapterView parent, View target, int position, long id) {
        super.onItemClick(parent, target, position, id);
        if (navigator.getSettingsHelper() instanceof SoundSettingsController) {
            ListView listview = ((SettingsHierarchyEntry) viewStack.peek()).listView;
            BaseAdapter adapter = (SettingsRowAdapter) listview.getAdapter();
            Object selectedItem = adapter.getItem(position);
            if (selectedItem instanceof SettingsRowItem) {
                SettingsRowItem item = (SettingsRowItem) selectedItem;
                if (item.type == SoundSettingsController.TYPE_PREFERENCE_VALUE) {
                    // The value is stored and the list redrawn; unlike the ringtone controller,
                    // the hold music URI is left alone.
                    PreferencesController.setPreference(activity, item.valueKey, item.value);
                    adapter.notifyDataSetChanged();
                } else if (item.type == SoundSettingsController.TYPE_PICK_SOUND) {
                    // Request code 2 keeps this picker's result distinct from the ringtone
                    // picker's code 3; the saved item, list and list id tell the content panel
                    // where the chosen sound goes.
                    Intent pickSount = new Intent("android.intent.action.PICK", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                    contentPanel.startActivityForResult(pickSount, 2);
                    contentPanel.setExpandedItemForResult(item);
                    contentPanel.setResultListView(listview);
                    contentPanel.setResultListViewId(listview.getId());
                }
            }
        }
    }

    /**
     * No checkable rows are handled by this controller.
     */
    @Override
    public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {

    }
}
