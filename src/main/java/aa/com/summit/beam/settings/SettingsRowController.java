/*
 * Handles clicks and switch changes on the rows of the settings list at the top of viewStack. A
 * click first goes through SubMenuController's handling, then, while this controller is the
 * navigator's helper, opens the row's target through a child controller; a switch change flips the
 * row's stored boolean preference. Both read the adapter of the top stack entry, so that entry
 * must hold a SettingsRowAdapter.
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

/**
 * Opens the submenus of settings rows and toggles the preferences of toggle rows.
 */
public class SettingsRowController extends SubMenuController {

    /**
     * Type codes compared with SettingsRowItem.type; toggle rows are handled in onCheckedChanged,
     * the other two in onItemClick.
     */
    public static int ROW_TYPE_SUBMENU = 0;
    public static int ROW_TYPE_TOGGLE = 1;
    public static int ROW_TYPE_ACTION = 2;

    public SettingsRowController(ProfileSettingsController profileSettingsController, Activity activity, ProfileSettingsFragment profileSettingsFragment, ViewGroup viewGroup, Stack stack, BlockableHorizontalScrollView blockableHorizontalScrollView, LinearLayout linearLayout) {
        super(profileSettingsController, activity, profileSettingsFragment, viewGroup, stack, blockableHorizontalScrollView, linearLayout);
    }

    /**
     * Open sub menu hierarchy child view for item
     *
     * @param current key of the hierarchy item to open
     */
    public void openHierarchyItem(String current, boolean forward, ArrayList data) {
        showSubMenu(current, forward, data);
    }


    @Override
    public void onItemClick(AdapterView<?> list, View view, int position, long id) {
        super.onItemClick(list,view,position,id);
        // Row handling runs only while a SettingsRowController is the navigator's current helper.
        if (navigator.getSettingsHelper() instanceof SettingsRowController) {
            SettingsRowAdapter adapter = (SettingsRowAdapter) ((SettingsHierarchyEntry) viewStack.peek()).listView.getAdapter();
            Object item = adapter.getItem(position);
            if (item instanceof SettingsRowItem) {
                SettingsRowItem row = (SettingsRowItem) item;
                String current = row.subMenuId;
                // Submenu and action rows pass the same checks: a non-null subMenuId, a
                // contentPanel that is not dirty, a known hierarchy item, and one not already
                // shown at the top of the stack. They differ only in the child controller used;
                // toggle rows do nothing here.
                if (row.type == ROW_TYPE_SUBMENU) {
                    if (current != null) {
                        SettingsHierarchyItem sHierarchyItem = navigator.findHierarchyItem(current);
                        if (!contentPanel.isDirty() && sHierarchyItem != null && !sHierarchyItem.matches(((SettingsHierarchyEntry) viewStack.peek()).item)) {
                            // The child at INDEX_RINGTONE must be a RingtoneController or the cast
                            // throws.
                            RingtoneController controller = (RingtoneController) childControllers.get(SettingsHelper.INDEX_RINGTONE);
                            controller.openSubMenu(current, false, null);
                        }
                    }
                } else if (row.type == ROW_TYPE_ACTION) {
                    if (current != null) {
                        SettingsHierarchyItem sHierarchyItem = navigator.findHierarchyItem(current);
                        if (!contentPanel.isDirty() && sHierarchyItem != null && !sHierarchyItem.matches(((SettingsHierarchyEntry) viewStack.peek()).item)) {
                            // The child at INDEX_MUSIC_ON_HOLD must be a
                            // RingtoneSettingsController or the cast throws.
                            RingtoneSettingsController controller = (RingtoneSettingsController) childControllers.get(SettingsHelper.INDEX_MUSIC_ON_HOLD);
                            controller.openSubMenu(current, false, null);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The button's tag must be the Integer row position.
        ListView list = ((SettingsHierarchyEntry) viewStack.peek()).listView;
        if (list != null) {
            SettingsRowAdapter adapter = (SettingsRowAdapter)list.getAdapter();
            Object item = adapter.getItem(((Integer)button.getTag()).intValue());
            if (item instanceof SettingsRowItem) {
                SettingsRowItem row = (SettingsRowItem) item;
                if (row.type == ROW_TYPE_TOGGLE){
                    // isChecked is not used: the stored value, read with default true, is
                    // inverted. Example: no stored value reads true, so false is saved, and the
                    // next change saves true.
                    boolean current = PreferencesController.getBooleanPreference(activity, row.preferenceKey, true);
                    PreferencesController.setPreference(activity, row.preferenceKey, !current);
                }
            }
        }
    }
}
