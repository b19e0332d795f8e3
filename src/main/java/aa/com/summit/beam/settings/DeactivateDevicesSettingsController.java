/*
 * Drives the settings screen that lists linked devices and removes them. showView inflates the
 * layout, shows a cancelable loading dialog and asks the client for the prid list;
 * handlePridResponse hands the JSON to GetPridListTask, which fills deviceDetailList with [DevId,
 * DevName, PRID] rows and binds a new DeactivatedDeviceAdapter. Removing a device runs
 * RemoveLinkedDeviceTask and then removePrid, and handleRemovedPrids clears the list when this
 * device was removed and requests the list again. deviceDetailList, deviceAdapter, emptyView and
 * the loading dialog are shared with those tasks and runnables.
 */
package aa.com.summit.beam.settings;

import aa.com.summit.beam.adapter.DeactivatedDeviceAdapter;
import aa.com.summit.beam.controllers.ProfileSettingsController;
import aa.com.summit.beam.models.SettingsHierarchyItem;
import aa.com.summit.beam.utils.DeviceType;
import aa.com.summit.beam.viewhelper.BlockableHorizontalScrollView;
import com.meldevo.beam.views.ProfileSettingsFragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.utils.Log;
import com.pelvatix.bvolte.vzmsgs.sync.provisioning.ProvisionManager;
import com.pelvatix.v4b.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import oblafen.OblafenClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The DeactivateDevicesSettingsController show controller for the deactivate devices view, which provides the feature
 * to remove linked devices.
 */

public class DeactivateDevicesSettingsController extends AddressAdapter implements View.OnClickListener {

    /**
     * Used by RemoveLinkedDeviceTask in the background to sync and delete linked devices.
     */
    ProvisionManager provisionManager;
    ListView deviceList;
    DeactivatedDeviceAdapter deviceAdapter;
    View emptyView;
    /**
     * Rows of [device id, name, prid] strings; GetPridListTask refills it and passes this same
     * list to the adapter.
     */
    ArrayList deviceDetailList = new ArrayList();
    /**
     * Null whenever no dialog is up; hideLoading resets it so showLoading builds a fresh dialog
     * with the cancel listener.
     */
    private ProgressDialog loadingDialog;
    /**
     * Cleared each time GetPridListTask applies a list.
     */
    ArrayList pendingDevices = new ArrayList();
    private List pridList;

    public DeactivateDevicesSettingsController(ProfileSettingsController profileSettingsController, Activity activity, ProfileSettingsFragment profileSettingsFragment, ViewGroup viewGroup, Stack stack, BlockableHorizontalScrollView blockableHorizontalScrollView, LinearLayout linearLayout) {
        super(profileSettingsController, activity, profileSettingsFragment, viewGroup, stack, blockableHorizontalScrollView, linearLayout);
        provisionManager = new ProvisionManager(activity);
        pridList = new ArrayList();
    }

    public void showView() {
        navigator.setSettingsHelper(this);
        menuView = LayoutInflater.from(activity).inflate(R.layout.aa_settings_deactivated_devices_view, contentLayout, false);
        if (menuView != null) {
            setupViews(menuView);
            showLoading();
            // setEmptyView has already made the empty view visible because no adapter is set yet;
            // hiding it keeps the empty text off screen until a list or a failure arrives.
            // setupViews must run first, since it assigns emptyView.
            emptyView.setVisibility(View.INVISIBLE);
            requestDeviceList();
            animateIn(menuView, null, false, false);
            pushMenu(menuView, (SettingsHierarchyItem) null, (ListView) null);
        }
    }

    /**
     * A live dialog is only shown again; only a newly built one gets the cancel listener.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(activity);
            loadingDialog.setMessage(activity.getString(R.string.dialog_loading));
            loadingDialog.setCancelable(true);
            loadingDialog.setOnCancelListener(new DeactivateDevicesCancelListener(this));
            loadingDialog.show();
        } else {
            loadingDialog.show();
        }
    }

    /**
     * With no dialog this does nothing; clearing the field lets the next showLoading create a new
     * dialog.
     */
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * In tablet landscape the panel gets the fixed sub-menu width and a left shadow; otherwise it
     * fills the parent width with no shadow. The casts need contentLayout to hand out
     * RelativeLayout.LayoutParams, which inflate with a parent and attachToRoot false takes from
     * that parent.
     */
    private void setupViews(View view) {
        deviceList = (ListView) view.findViewById(R.id.deactivated_devices_list);
        TextView titleTextView = (TextView) view.findViewById(R.id.sub_menu_title);

        if (deviceType == DeviceType.TABLET_LAND) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.width = activity.getResources().getDimensionPixelSize(R.dimen.profile_settings_sub_menu_width);
            view.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(params);
        }

        titleTextView.setOnClickListener(this);

        emptyView = view.findViewById(R.id.empty_text);
        // ListView shows this view whenever its adapter is missing or empty.
        deviceList.setEmptyView(emptyView);

        if (deviceType == DeviceType.TABLET_LAND) {
            view.findViewById(R.id.left_shadow).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.left_shadow).setVisibility(View.GONE);
        }
    }

    /**
     * Nothing is returned here; with no client, no request goes out and the loading dialog stays
     * until cancelled.
     */
    private void requestDeviceList() {
        OblafenClient oblafenClient = DeviceController.getOblafenClient();
        Log.log("DeactivateDevicesSettingsController", ": requestDeviceList: oblafenClient=", oblafenClient);
        if (oblafenClient != null) {
            oblafenClient.sendGetPridsRequest();
        }
    }

    /**
     * Checked changes are ignored on this screen.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {}

    /**
     * The empty-state runnable also closes the loading dialog.
     */
    public void onPridFailure(int respCode, int errorCode, String errorTitle, String errorDescription) {
        Log.log("DeactivateDevicesSettingsController", " : onPridResponseFail: responseCode=", respCode, " errorCode=",
                errorCode, " title=", errorTitle, " message=", errorDescription);

        // show the empty view instead of the device list
        activity.runOnUiThread(new DeactivateDevicesEmptyStateRunnable(this));
    }

    /**
     * Handles the list of removed prids and requests the device list again.
     * @param removedDeviceList JSON array of the removed devices
     */
    public void handleRemovedPrids(String removedDeviceList) {
        Log.log("DeactivateDevicesSettingsController", " : onRemovedPridResponse: removedDeviceList=", removedDeviceList);

        // Each row is [first 15 characters of privateUserId, StatusCode, errorId, errorMessage].
        ArrayList removedDeviceList2 = new ArrayList();
        String prid;

        // each entry holds privateUserId, StatusCode, errorId and errorMessage

        try {
            // loop through the prid
            JSONArray jsonArray = new JSONArray(removedDeviceList);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                ArrayList deviceRemovedDetailList = new ArrayList();
                // substring(0, 15) needs an id of at least 15 characters.
                deviceRemovedDetailList.add(json.get("privateUserId").toString().substring(0, 15));
                deviceRemovedDetailList.add(json.get("StatusCode").toString());
                deviceRemovedDetailList.add(json.get("errorId").toString());
                deviceRemovedDetailList.add(json.get("errorMessage").toString());
                removedDeviceList2.add(deviceRemovedDetailList);
            }
        } catch (JSONException e) {
            // Bad JSON or a missing key ends parsing; rows read before it are still checked below.
            e.printStackTrace();
        }

        String ownPrid;
        ownPrid = DeviceController.getInstance().getConfig("Verizon.SPC.ownPrid");

        // if this device is among them, clear the device list
        for (int i = 0; i < removedDeviceList2.size(); i++) {
            prid = (String) ((ArrayList) removedDeviceList2.get(i)).get(0);
            // Only the last character of the 15-character prefix is compared with the whole
            // configured value. Example: prid 123456789012345 gives "5", which matches only when
            // ownPrid is "5".
            String lastDigit = prid.substring(prid.length() - 1);
            Log.log("DeactivateDevicesSettingsController", " : onRemovedPridResponse: ownprid=", ownPrid, " prid=", prid);
            if (lastDigit.equals(ownPrid)) {
                // The first match posts a single clear and ends the scan.
                activity.runOnUiThread(new DeactivateDevicesClearRunnable(this, ownPrid));
                break;
            }
        }
        OblafenClient oblafenClient = DeviceController.getOblafenClient();
        Log.log("DeactivateDevicesSettingsController", " : onRemovedPridResponse: client=", oblafenClient);
        if (oblafenClient != null) {
            // The list is requested again whether or not this device matched; deviceAdapter stays
            // null until GetPridListTask binds a new one, and removeSelectedDevice needs it
            // non-null.
            if (deviceAdapter != null) {
                deviceAdapter = null;
            }
            oblafenClient.sendGetPridsRequest();
        }
    }

    /**
     * Invoked when the phone gets prid response from spc
     * @param prIdList prid response from spc
     */
    public void handlePridResponse(String prIdList) {
        Log.log(new Object[]{"DeactivateDevicesSettingsController", " : onPridResponse: devices=", prIdList});
        // GetPridListTask clears deviceDetailList when the parsed rows arrive, so each response
        // replaces the list.
        new GetPridListTask(this, prIdList).execute(new Void[0]);
    }

    /**
     * Removes the linked device the user selected.
     */
    public void removeSelectedDevice() {
        // Index 2 is the prid and index 0 the device id, following GetPridListTask's row order;
        // the loading dialog stays up until a later list or cancel closes it.
        showLoading();
        ArrayList selectedItem = (ArrayList) deviceAdapter.getItem(deviceAdapter.getSelectedPosition());
        String prid = (String) selectedItem.get(2);
        String deviceId = (String) selectedItem.get(0);
        deactivateDevice(prid, deviceId);
    }

    /**
     * Run AsyncTask to remove linked device
     * @param prid selected linked device
     * @param deviceId selected linked device
     */
    private void deactivateDevice(String prid, String deviceId) {
        // Runs in the background; its result code decides whether removePrid is called.
        new RemoveLinkedDeviceTask(this, deviceId, prid).execute(new Void[0]);
    }

    public void removePrid(Context context, String prid) {
        OblafenClient oblafenClient = DeviceController.getOblafenClient();
        Log.log("DeactivateDevicesSettingsController", ": removePrid: oblafenClient=", oblafenClient);
        // Sends the removal only when a client exists and prid is non-null.
        if (oblafenClient != null && prid != null) {
            oblafenClient.removePridRequest(prid);
        }
    }

    /**
     * Returns the row's name, adding two spaces and the this-device label when the last character
     * of the prid's 15-character prefix equals the configured own prid. Any exception, such as a
     * short prid or a null adapter, yields null.
     */
    public String getDeviceName(int position) {
        String deviceName = null;
        try {
            ArrayList selectedItem = (ArrayList) deviceAdapter.getItem(position);
            String prid = (String) selectedItem.get(2);
            String privateUserName = prid.substring(0, 15);
            deviceName = (String) selectedItem.get(1);
            String user = ((DeviceController.getInstance()).getConfig("Verizon.SPC.ownPrid"));
            if (privateUserName.substring(privateUserName.length() - 1).equals(user)) {
                deviceName = deviceName + "  " + activity.getString(R.string.beam_settings_end_point_management_this_device);
            }
        } catch (Exception e) {
            e.printStackTrace();
            deviceName = null;
        }
        return deviceName;
    }

}
