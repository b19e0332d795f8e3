/*
 * Coordinates the settings screens. It holds weak references to the host activity and
 * ProfileSettingsFragment, the parsed settings hierarchy, and the telephony service used for call
 * forwarding. Loading work is handed to helper tasks that read these package-private fields back,
 * while forwarding state is queried and changed through isCallForwardingTypeEnabled,
 * getCallForwardingNumber and applyCallForward. Call setActivity and setHostView before anything
 * that reads activityRef or listenerRef. The CALL_FORWARDING_LAST_ACTIVATED_TYPE preference
 * remembers which forwarding type was last seen enabled, so that type can be re-enabled later.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.settings.AddressAdapter;
import aa.com.summit.beam.models.SettingsHierarchyItem;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldevo.beam.views.ProfileSettingsFragment;
import com.meldevo.beam.views.ProfileSetupFragment;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.pelvatix.v4b.R;

import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.utils.AvatarUtils;
import com.meldevo.beam.utils.ScreenType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import oblafen.telephony.TelephonyService;

/**
 * This class takes care of Settings area
 */
public class ProfileSettingsController {

    /**
     * Null until LoadHierarchyTask runs; findHierarchyItem requires it to have been created.
     */
    ArrayList hierarchyItems;           // Settings hierarchy items
    // Portal Profile
    private TelephonyService portalProfile = DeviceController.getInstance().getTelephonyService();
    /**
     * Weak, so the controller does not keep the activity alive; set by setActivity.
     */
    WeakReference activityRef;
    /**
     * The hosting ProfileSettingsFragment, set by setHostView; it is also cast to a switch
     * listener when listeners are reattached.
     */
    WeakReference listenerRef;

    /**
     * Shared with HideProgressTask, which dismisses it.
     */
    ProgressDialog progressDialog;
    private AddressAdapter settingsHelper;

    public void loadHierarchy() {
        // Hands parsing to TaskScheduler; hierarchyItems is filled only when LoadHierarchyTask
        // runs, not necessarily by the time this returns.
        TaskScheduler.schedule(new LoadHierarchyTask(this));
    }

    /**
     * Parse the XML File to populate settings
     * @param settingsFile
     * @param settingsName
     */
    public void loadSettingsList(String settingsFile, String settingsName, ListView listView) {
        XmlResourceParser parser = null;
        Activity activity = (Activity) activityRef.get();
        // settingsFile is a resource name resolved to an XML resource id; when the activity is
        // gone no parser is made and nothing is loaded.
        if(activity != null) {
            int id = activity.getResources().getIdentifier(settingsFile, "xml", activity.getPackageName());
            parser = activity.getResources().getXml(id);
        }
        if (parser != null) {
            // SettingsRowsTask parses off the UI thread and then sets the list adapter.
            new SettingsRowsTask(this, activity, parser, listView, settingsName).execute(new Void[0]);
        }
    }

    /**
     * Gets a hierarchy item that matches res reference
     *
     * @param res resource to find
     * @return
     */
    public SettingsHierarchyItem findHierarchyItem(String res) {
        // Linear search that returns the first item whose key equals res, or null when none
        // matches.
        Iterator iterator = hierarchyItems.iterator();
        SettingsHierarchyItem item = null;
        while (iterator.hasNext()) {
            item = (SettingsHierarchyItem) iterator.next();
            if (item.key.equals(res)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Checks current state of call forwarding and sets up the UI
     *
     * @param forwardSwitch
     * @param numberText
     * @param currentText
     */
    public void refreshForwardingState(SwitchCompat forwardSwitch, SwitchCompat dndSwitch, TextView numberText, TextView currentText) {
        // Forwarding state loads asynchronously, while the do-not-disturb switch is set right away
        // from preferences.
        new ForwardingStateTask(this, forwardSwitch, numberText, currentText).execute(new Void[0]);
        syncDoNotDisturbSwitch(dndSwitch);
    }

    /**
     * Synchronizes a do not disturb setting stored in preferences with a switch component
     * @param dndSwitch
     */
    public void syncDoNotDisturbSwitch(SwitchCompat dndSwitch) {
        boolean dndEnabled = PreferencesController.getBooleanPreference((Context) activityRef.get(), "DO_NOT_DISTURB_ENABLED", false);
        if (dndSwitch != null) {
            // Detaching the listener first keeps setChecked from firing the fragment's change
            // handler; the fragment is reattached afterwards.
            dndSwitch.setOnCheckedChangeListener(null);
            dndSwitch.setChecked(dndEnabled);
            dndSwitch.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) listenerRef.get());
        }
    }
    public void updateCallForwardingNumber(String forwardNumber) {
        new CallForwardingTask(this, forwardNumber).execute(new Void[0]);
    }

    public void loadProfileHeader(ImageView avatarImage, TextView nameText, TextView deviceText, TextView phone2Text, TextView emailText) {
        new ProfileHeaderTask(this, nameText, deviceText, avatarImage, phone2Text, emailText).execute(new Void[0]);
    }

    public AddressAdapter getSettingsHelper() {
        return settingsHelper;
    }

    public void setSettingsHelper(AddressAdapter settingsHelper) {
        this.settingsHelper = settingsHelper;
    }

    public void setActivity(Activity activity) {
        this.activityRef = new WeakReference(activity);
    }

    public void setHostView(ProfileSettingsFragment fragment) {
        this.listenerRef = new WeakReference(fragment);
    }

    public void showProgress() {
        // Requires a live activity. The dialog is non-cancelable and is dismissed by
        // HideProgressTask 2000 ms later, through a Handler bound to the calling thread's looper.
        progressDialog = ProgressDialog.show((Context) activityRef.get(), null,
                ((Activity) activityRef.get()).getString(R.string.main_menu_call_forwarding_progress_desc), true);
        progressDialog.setCancelable(false);
        // Add delay to dismiss
        new Handler().postDelayed(new HideProgressTask(this), 2000);
    }

    public void markProfileSetup() {
        // Open Profile Setup Fragment
        HomeFragmentsViewsController controller = HomeFragmentsViewsController.getInstance();
        controller.queueFragment(ScreenType.PROFILE_SETUP.name(),
                ProfileSetupFragment.createArguments(false), true);
    }

    public void toggleCallForwarding(Context context, SwitchCompat forwardSwitch) {
        // Get readable call forwarding state
        boolean busyEnabled = isCallForwardingTypeEnabled("forwardBusy");
        // Each of these checks may rewrite the last-activated type preference as a side effect of
        // isCallForwardingTypeEnabled.
        boolean noAnswerEnabled = isCallForwardingTypeEnabled("forwardNoAns");
        boolean immediateEnabled = isCallForwardingTypeEnabled("forwardImmediate");
        boolean anyEnabled = busyEnabled || noAnswerEnabled || immediateEnabled;

        // Resolve the target forwarding type
        String commandType = PreferencesController.getPreference((Context) activityRef.get(), "CALL_FORWARDING_LAST_ACTIVATED_TYPE", "forwardImmediate");
        // Busy wins over no-answer, then immediate; with none enabled the remembered type is used,
        // defaulting to forwardImmediate.
        if (busyEnabled) {
            commandType = "forwardBusy";
        } else if (noAnswerEnabled) {
            commandType = "forwardNoAns";
        } else if (immediateEnabled) {
            commandType = "forwardImmediate";
        }

        // Resolve the current phone number
        String forwardNumber = getCallForwardingNumber(commandType);

        // Do the forwarding
        boolean success = false;
        // Inverts the current state for the resolved type. If busy is on, forwardBusy is sent with
        // enabled false; if nothing is on and the remembered type is forwardNoAns, that type is
        // enabled with its number.
        if (anyEnabled) { // Disable all
            success = applyCallForward(commandType, false, forwardNumber);
        } else { // Enable the current one
            success = applyCallForward(commandType, true, forwardNumber);
        }
        // Show progress for refresh UI
        if (success) {
            // On success, HideProgressTask hides the dialog after 2000 ms and then refreshes the
            // fragment's switches.
            showProgress();
        } else {
            Toast.makeText(context, ((Activity) activityRef.get()).getString(R.string.main_menu_call_forwarding_toast), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Toggles a do not disturb setting
     * @param context Application context
     * @param switchComponent Switch component
     */
    public void setDoNotDisturb(Context context, SwitchCompat switchComponent) {
        // Stores the switch's current checked state, so call this after the switch has changed.
        PreferencesController.setPreference(context, "DO_NOT_DISTURB_ENABLED", switchComponent.isChecked());
    }

    /**
     * @param type Forwarding type (Busy, NoAnswer, Immediate)
     * @return Is type enabled
     */
    public boolean isCallForwardingTypeEnabled(String type) {
        Log.log(new Object[]{LOG_TAG, ": isCallForwardingTypeEnabled: type=", type});
        boolean result = false;
        if (portalProfile != null && portalProfile.getBroadworksFeatures() != null) {
            // A type counts as enabled only when its forwardStatus property is exactly "1";
            // without a telephony service or its features, every type reads as disabled.
            result = "1".equals(portalProfile.getBroadworksFeatures().getCallForwardProperty(type, "forwardStatus"));
            if (result) {
                // Checking an enabled type also records it as the last activated type, writing
                // only when it differs. Callers that check several types therefore leave the last
                // enabled one, in call order, stored.
                String lastType = PreferencesController.getPreference((Context) activityRef.get(), "CALL_FORWARDING_LAST_ACTIVATED_TYPE", "");
                if (!lastType.equals(type)) {
                    // store the last command to use for re-enabling without
                    // selecting the type again
                    PreferencesController.setPreference((Context) activityRef.get(), "CALL_FORWARDING_LAST_ACTIVATED_TYPE", type);
                }
            }
        }
        return result;
    }

    public String getCallForwardingNumber(String type) {
        Log.log(new Object[]{LOG_TAG, ": getCallForwardingNumber"});
        String result;
        if (portalProfile != null && portalProfile.getBroadworksFeatures() != null) {
            // Number lookup order is immediate, busy, no-answer, which differs from the busy-first
            // order used to pick a command type; with none enabled, the remembered type's
            // forwardTo is used.
            if (isCallForwardingTypeEnabled("forwardImmediate")) {
                result = portalProfile.getBroadworksFeatures().getCallForwardProperty("forwardImmediate", "forwardTo");
            } else if (isCallForwardingTypeEnabled("forwardBusy")) {
                result = portalProfile.getBroadworksFeatures().getCallForwardProperty("forwardBusy", "forwardTo");
            } else if (isCallForwardingTypeEnabled("forwardNoAns")) {
                result = portalProfile.getBroadworksFeatures().getCallForwardProperty("forwardNoAns", "forwardTo");
            } else {
                result = portalProfile.getBroadworksFeatures().getCallForwardProperty(PreferencesController.getPreference((Context) activityRef.get(), "CALL_FORWARDING_LAST_ACTIVATED_TYPE", "forwardImmediate"), "forwardTo");
            }
        } else {
            // Without the telephony features, the default number from AvatarUtils is returned.
            result = AvatarUtils.getDefaultNumber();
        }
        return result;
    }

    public boolean applyCallForward(String type, boolean enabled, String forwardTo) {
        boolean success = false;
        // Returns false when the telephony service or its features are missing; otherwise returns
        // the result of setCallForward.
        if (portalProfile != null && portalProfile.getBroadworksFeatures() != null) {
            success = portalProfile.getBroadworksFeatures().setCallForward(type, enabled, forwardTo);
        }
        return success;
    }

    private static final String LOG_TAG = "ProfileSettingsController";
}
