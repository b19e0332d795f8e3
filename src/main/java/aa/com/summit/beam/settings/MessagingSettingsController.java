/*
 * Handles the messaging settings submenu. Row clicks can ask to become the default SMS app, open
 * the quick response screen or show an info dialog. Checkbox changes write boolean preferences
 * through PreferencesController, and some are mirrored into the shared ApplicationSettings
 * instance. Enabling the auto signature first queues a signature dialog, and onSignatureSaved then
 * turns the setting on and stores the text. Both handlers read rows from the adapter of the list
 * on top of the view stack.
 */
package aa.com.summit.beam.settings;

import aa.com.summit.beam.adapter.SettingsRowAdapter;
import aa.com.summit.beam.controllers.DialogController;
import aa.com.summit.beam.controllers.ProfileSettingsController;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.models.SettingsRowItem;
import aa.com.summit.beam.utils.AvatarUtils;
import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.viewhelper.BlockableHorizontalScrollView;
import com.meldevo.beam.views.DialogFragment;
import com.meldevo.beam.views.ProfileSettingsFragment;
import com.meldevo.beam.views.SettingsHierarchyEntry;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.Log;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.v4b.R;

import java.util.ArrayList;
import java.util.Stack;

public class MessagingSettingsController extends SubMenuController{
    /**
     * Row type codes matched against SettingsRowItem.type; none of the RESERVED values has a
     * branch here.
     */
    public static int TYPE_DEFAULT_APP = 0;
    public static int TYPE_SUBMENU = 1;
    public static int TYPE_RESERVED_2 = 2;
    public static int TYPE_RESERVED_3 = 3;
    public static int TYPE_RESERVED_4 = 4;
    public static int TYPE_RESERVED_5 = 5;
    public static int TYPE_TOGGLE_A = 6;
    public static int TYPE_INFO_DIALOG = 7;
    public static int TYPE_CHECK_A = 8;
    public static int TYPE_MMS_READ_REPORT = 9;
    public static int TYPE_AUTO_SIGNATURE = 10;
    public static int TYPE_RESERVED_11 = 11;
    public static int TYPE_READ_RECEIPT = 12;
    public static int TYPE_TOGGLE_B = 13;
    public static int TYPE_CHECK_B = 14;

    /**
     * Shared settings instance, updated alongside the stored preferences.
     */
    private ApplicationSettings settings = ApplicationSettings.getInstance();

    public MessagingSettingsController(ProfileSettingsController profileController, Activity activity, ProfileSettingsFragment host, ViewGroup contentPanel, Stack viewStack, BlockableHorizontalScrollView scroller, LinearLayout subMenuLayout) {
        super(profileController, activity, host, contentPanel, viewStack, scroller, subMenuLayout);
    }
    public void openSubMenu(String title, boolean notifyActivity, ArrayList items) {
        showSubMenu(title, notifyActivity, items);
    }

    /**
     * Does nothing unless the top stack entry has a list view. Otherwise it refreshes that list,
     * turns signatures on both in ApplicationSettings and in the enable_signatures preference,
     * stores the text and shows a confirmation toast.
     */
    public void onSignatureSaved(String signature) {
        Log.log("MessagingSettingsController", ": onMessageSignatureSaved");
        if (viewStack != null) {
            if (viewStack.peek() != null) {
                ListView listView = ((SettingsHierarchyEntry) viewStack.peek()).listView;
                if (listView != null) {
                    ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
                    settings.setAutoSignatureEnabled(true);
                    PreferencesController.setPreference(activity, "enable_signatures", true);
                    settings.setAutoSignatureText(signature);
                    Toast.makeText(activity, activity.getString(R.string.message_signature_saved_toast), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View target, int position, long id) {
        super.onItemClick(parent, target, position, id);
        // Row clicks act only while this controller is the navigator's current helper.
        if (navigator.getSettingsHelper() instanceof MessagingSettingsController) {
            ListView listview = ((SettingsHierarchyEntry) viewStack.peek()).listView;
            BaseAdapter adapter = (SettingsRowAdapter) listview.getAdapter();
            Object selectedItem = adapter.getItem(position);
            if (selectedItem instanceof SettingsRowItem) {
                SettingsRowItem item = (SettingsRowItem) selectedItem;
                if (item.type == MessagingSettingsController.TYPE_DEFAULT_APP) {
                    // If the app is already the default, only a toast is shown.
                    if (AvatarUtils.isDefaultSmsApp(activity)) {
                        Toast.makeText(activity, activity.getString(R.string.settings_make_default_messaging_app_toast), Toast.LENGTH_LONG).show();
                    } else {
                        // Standard Telephony action that asks the user to make this package the
                        // default SMS app; its result comes back with request code 1122.
                        Intent intent = new Intent("android.provider.Telephony.ACTION_CHANGE_DEFAULT");
                        intent.putExtra("package", activity.getPackageName());
                        activity.startActivityForResult(intent, 1122);
                    }
                } else if (item.type == MessagingSettingsController.TYPE_SUBMENU) {
                    ((QuickResponseController) childControllers.get(SettingsHelper.INDEX_QUICK_RESPONSE)).show();
                } else if (item.type == MessagingSettingsController.TYPE_INFO_DIALOG) {
                    // Records the list id and hands the adapter to DialogController before
                    // queueing the dialog. The dialog text comes from the item's infoDialog string
                    // resource and its cancelability from the item.
                    contentPanel.setListViewToRefreshId(listview.getId());
                    DialogController.getInstance().setAdapter(adapter);
                    HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALOG.name(), DialogFragment.infoArgs(activity.getString(item.infoDialog), R.string.dialog_ok, item.cancelable), true);
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
        // Unlike onItemClick, there is no current-helper check here; the row is found through the
        // Integer position stored in the checkbox tag.
        ListView listview = ((SettingsHierarchyEntry) viewStack.peek()).listView;
        if (listview != null) {
            BaseAdapter adapter = (SettingsRowAdapter) listview.getAdapter();
            Object selectedItem = adapter.getItem((Integer) checkbox.getTag());
            if (selectedItem instanceof SettingsRowItem) {
                SettingsRowItem item = (SettingsRowItem) selectedItem;
                // These toggles ignore isChecked and invert the stored value; an unset key counts
                // as true, so the first change stores false.
                if (item.type == MessagingSettingsController.TYPE_TOGGLE_A || item.type == MessagingSettingsController.TYPE_TOGGLE_B) {
                    boolean flip = PreferencesController.getBooleanPreference(activity, item.preferenceKey, true);
                    PreferencesController.setPreference(activity, item.preferenceKey, !flip);
                } else if ((item.type == MessagingSettingsController.TYPE_CHECK_A || item.type == MessagingSettingsController.TYPE_CHECK_B)) {
                    // Same inversion, but an unset key counts as false, so the first change stores
                    // true.
                    boolean flip = PreferencesController.getBooleanPreference(activity, item.preferenceKey, false);
                    PreferencesController.setPreference(activity, item.preferenceKey, !flip);
                } else if (item.type == MessagingSettingsController.TYPE_AUTO_SIGNATURE) {
                    // The inverted stored value is overwritten by isChecked just below, so the new
                    // state follows the checkbox.
                    boolean flip = PreferencesController.getBooleanPreference(activity, item.preferenceKey, false);
                    if (flip) {
                        flip = false;
                    } else {
                        flip = true;
                    }
                    flip = isChecked;
                    // Turning the signature on only queues the dialog with the current signature
                    // and returns; nothing is stored until onSignatureSaved runs.
                    if (flip) {
                        String signature = ApplicationSettings.getInstance().getAutoSignature();
                        HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALOG.name(), DialogFragment.signatureArgs(signature), true);
                        return;
                    }
                    // Turning it off is stored at once and mirrored into ApplicationSettings.
                    PreferencesController.setPreference(activity, item.preferenceKey, flip);
                    settings.setAutoSignatureEnabled(flip);
                } else if (item.type == MessagingSettingsController.TYPE_READ_RECEIPT) {
                    // Read receipts invert the stored value (unset counts as false) and mirror it
                    // through setRequestReadReciept.
                    boolean flip = PreferencesController.getBooleanPreference(activity, item.preferenceKey, false);
                    if (flip) {
                        flip = false;
                    } else {
                        flip = true;
                    }
                    PreferencesController.setPreference(activity, item.preferenceKey, flip);
                    settings.setRequestReadReciept(flip);
                } else if (item.type == MessagingSettingsController.TYPE_MMS_READ_REPORT) {
                    // Same inversion for MMS read reports, mirrored through setSendMMSReadReport.
                    boolean flip = PreferencesController.getBooleanPreference(activity, item.preferenceKey, false);
                    if (flip) {
                        flip = false;
                    } else {
                        flip = true;
                    }
                    PreferencesController.setPreference(activity, item.preferenceKey, flip);
                    settings.setSendMMSReadReport(flip);
                }
            }
        }
    }

}
