/*
 * Handles the ringtone submenu. A value row stores its value under the row's key, refreshes the
 * list and clears the hold music URI in VoiceCallHandler. A pick row opens the system audio picker
 * and records on the content panel which item and list the result belongs to. Clicks act only
 * while the navigator's current helper is this controller.
 */
package aa.com.summit.beam.settings;

import aa.com.summit.beam.adapter.SettingsRowAdapter;
import aa.com.summit.beam.controllers.ProfileSettingsController;
import aa.com.summit.beam.models.SettingsRowItem;
import aa.com.summit.beam.viewhelper.BlockableHorizontalScrollView;
import com.meldevo.beam.views.ProfileSettingsFragment;
import com.meldevo.beam.views.SettingsHierarchyEntry;
import com.meldevo.portal.controllers.VoiceCallHandler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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

public class RingtoneSettingsController extends SubMenuController {
    public RingtoneSettingsController(ProfileSettingsController profileController, Activity activity, ProfileSettingsFragment host, ViewGroup contentPanel, Stack viewStack, BlockableHorizontalScrollView scroller, LinearLayout subMenuLayout) {
        super(profileController, activity, host, contentPanel, viewStack, scroller, subMenuLayout);
    }

    /**
     * Row type codes matched against SettingsRowItem.type in onItemClick.
     */
    public static int TYPE_PREFERENCE_VALUE = 0;
    public static int TYPE_PICK_RINGTONE = 1;

    public void openSubMenu(String title, boolean notifyActivity, ArrayList items) {
        showSubMenu(title, notifyActivity, items);
    }

    @Override
    public void onItemClick(AdapterView parent, View target, int position, long id) {
        super.onItemClick(parent, target, position, id);
        if (navigator.getSettingsHelper() instanceof RingtoneSettingsController) {
            ListView listview = ((SettingsHierarchyEntry) viewStack.peek()).listView;
            BaseAdapter adapter = (SettingsRowAdapter) listview.getAdapter();
            // Rows come from the adapter of the list on top of the view stack, so position must
            // index into that list.
            Object selectedItem = adapter.getItem(position);
            if (selectedItem instanceof SettingsRowItem) {
                SettingsRowItem item = (SettingsRowItem) selectedItem;
                if (item.type == RingtoneSettingsController.TYPE_PREFERENCE_VALUE) {
                    // The list is refreshed after storing so its rows are rebuilt from the new
                    // preference value.
                    PreferencesController.setPreference(activity, item.valueKey, item.value);
                    adapter.notifyDataSetChanged();
                    // A null URI is passed on every value choice, so any hold music URI set
                    // earlier is cleared.
                    VoiceCallHandler.getInstance().setHoldMusicUri((Uri) null);
                } else if (item.type == RingtoneSettingsController.TYPE_PICK_RINGTONE) {
                    // Picker over external audio media, started through the content panel with
                    // request code 3; the item, list and list id saved next identify where the
                    // chosen ringtone belongs.
                    Intent pickRingtone = new Intent("android.intent.action.PICK", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                    contentPanel.startActivityForResult(pickRingtone, 3);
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
