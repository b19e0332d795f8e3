/*
 * Handles clicks on the top-level settings list. Each row's SettingsRowItem.type picks a child
 * controller to open a submenu, a settings page, the emergency address form, the account view or
 * the about page, or it queues the import contacts screen. Clicks are handled only while the
 * navigator's current helper is this controller. The clicked row is remembered so its background
 * can be reset on the next click.
 */
package aa.com.summit.beam.settings;

import aa.com.summit.beam.adapter.SettingsRowAdapter;
import aa.com.summit.beam.controllers.ProfileSettingsController;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.models.SettingsHierarchyItem;
import aa.com.summit.beam.models.SettingsRowItem;
import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.viewhelper.BlockableHorizontalScrollView;
import com.meldevo.beam.views.ImportContactsFragment;
import com.meldevo.beam.views.ProfileSettingsFragment;
import com.meldevo.beam.views.SettingsHierarchyEntry;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.pelvatix.v4b.R;

import java.util.ArrayList;
import java.util.Stack;

public class MainSettingsController2 extends SubMenuController {
    /**
     * The row clicked last; the next handled click resets its background to the white selector and
     * then replaces it with the new target.
     */
    private View selectedRow;

    public MainSettingsController2(ProfileSettingsController profileController, Activity activity, ProfileSettingsFragment host, ViewGroup contentPanel, Stack viewStack, BlockableHorizontalScrollView scroller, LinearLayout subMenuLayout) {
        super(profileController, activity, host, contentPanel, viewStack, scroller, subMenuLayout);
    }

    /**
     * Row type codes that onItemClick compares with SettingsRowItem.type.
     */
    public static int TYPE_MESSAGING_MENU = 0;
    public static int TYPE_DISPLAY_MENU = 1;
    public static int TYPE_PRIVACY_MENU = 2;
    public static int TYPE_EMERGENCY_ADDRESS = 3;
    public static int TYPE_ACCOUNT = 4;
    public static int TYPE_IMPORT_CONTACTS = 5;
    public static int TYPE_GENERAL_MENU = 6;

    public void openSubMenu(String title, boolean notifyActivity, ArrayList items) {
        showSubMenu(title, notifyActivity, items);
    }

    @Override
    public void onItemClick(AdapterView parent, View target, int position, long id) {

        super.onItemClick(parent, target, position, id);
        try {
            // Ignores the click unless this controller is the navigator's current helper.
            if(navigator.getSettingsHelper() instanceof MainSettingsController2) {
                if(selectedRow != null) {
                    // getDrawable with a Theme argument exists from API 21 onward; older versions
                    // use the one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        selectedRow.setBackground(activity.getResources().getDrawable(R.drawable.aa_menu_list_white_selector, null));
                    } else {
                        selectedRow.setBackground(activity.getResources().getDrawable(R.drawable.aa_menu_list_white_selector));
                    }
                }
                // The item is read from the adapter of the list on top of the view stack, so
                // position must index into that list.
                Object selectedItem = ((SettingsRowAdapter) ((SettingsHierarchyEntry) viewStack.peek()).listView.getAdapter()).getItem(position);

                if (selectedItem instanceof SettingsRowItem) {
                    SettingsRowItem item = (SettingsRowItem) selectedItem;
                    String subId = item.subMenuId;
                    if (item.type == MainSettingsController2.TYPE_MESSAGING_MENU) {
                        if (subId != null) {
                            SettingsHierarchyItem subItem = navigator.findHierarchyItem(subId);
                            // The same three guards apply to each submenu row: the content panel
                            // is not dirty, the id resolves to a hierarchy item, and that item is
                            // not the one already on top. Clicking the row that is already open
                            // therefore does nothing.
                            if (!contentPanel.isDirty() && subItem != null && !subItem.matches(((SettingsHierarchyEntry) viewStack.peek()).item))
                                ((SettingsRowController) childControllers.get(SettingsHelper.INDEX_CALL)).openHierarchyItem(subId, false, null);
                        }
                    }
                    else if (item.type == MainSettingsController2.TYPE_DISPLAY_MENU) {
                        if (subId != null) {
                            SettingsHierarchyItem subItem = navigator.findHierarchyItem(subId);
                            if (!contentPanel.isDirty() && subItem != null && !subItem.matches(((SettingsHierarchyEntry) viewStack.peek()).item))
                                ((MainSettingsController) childControllers.get(SettingsHelper.INDEX_CALL_FEATURES)).openSettings(subId, false, null);
                        }
                    }
                    else if (item.type == MainSettingsController2.TYPE_PRIVACY_MENU) {
                        if (subId != null) {
                            SettingsHierarchyItem subItem = navigator.findHierarchyItem(subId);
                            if (!contentPanel.isDirty() && subItem != null && !subItem.matches(((SettingsHierarchyEntry) viewStack.peek()).item))
                                ((MessagingSettingsController) childControllers.get(SettingsHelper.INDEX_MESSAGING)).openSubMenu(subId, false, null);
                        }
                    }
                    else if (item.type == MainSettingsController2.TYPE_EMERGENCY_ADDRESS) {
                        ((EmergencyAddressAdapter) childControllers.get(SettingsHelper.INDEX_PROFILE)).showEmergencyForm();
                    }
                    else if (item.type == MainSettingsController2.TYPE_ACCOUNT) {
                        ((DeactivateDevicesSettingsController) childControllers.get(SettingsHelper.INDEX_DO_NOT_DISTURB)).showView();
                    }
                    else if (item.type == MainSettingsController2.TYPE_IMPORT_CONTACTS) {
                        // Import contacts is queued as its own screen through
                        // HomeFragmentsViewsController rather than opened by a child controller.
                        HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.IMPORT_CONTACTS.name(), ImportContactsFragment.createArguments(true), true);
                    }
                    else if (item.type == MainSettingsController2.TYPE_GENERAL_MENU) {
                        ((AboutSettingsController) childControllers.get(SettingsHelper.INDEX_ABOUT)).loadAboutPage();
                    }

                    // Recorded for every SettingsRowItem click, even when a guard kept the submenu
                    // closed.
                    selectedRow = target;
                }
            }
        } catch (Exception e) {
            // Any exception from the lookup, the casts or the opening call is printed and
            // swallowed; if it happens before the assignment above, selectedRow keeps the previous
            // row.
            e.printStackTrace();
        }

    }

    /**
     * No checkable rows are handled by this controller.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

    }
}
