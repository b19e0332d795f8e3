/*
 * Lists the devices the client stack reports and lets the user pick some to remove. onResume shows
 * a cancellable loading dialog and asks the client for the device list. showDevices turns the JSON
 * answer into a multiple-choice list, keeping the devices list in step with the rows. onItemClick
 * tracks the checked prids and enables OK, and OK joins them with commas and sends one remove
 * request. onDevicesRemoved asks for the list again, and showDevices closes the shared
 * progressDialog when that answer arrives.
 */
package aa.com.summit.beam.views.serviceui;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.util.ArrayList;

import oblafen.OblafenClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EndPointManagementActivity extends OblafenActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	ProgressDialog progressDialog;

	/**
	 * The PRID of each row, indexed by row position, so onItemClick can map a clicked position to
	 * its prid.
	 */
	ArrayList devices;
	private ListView deviceListView;
	private TextView emptyText;
	private Button okButton;
	private Button cancelButton;

	/**
	 * PRIDs of the currently checked rows, in the order they were checked.
	 */
	private ArrayList prids;
	private StringBuilder pridBuilder;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.aa_end_point_management_setting);

		devices = new ArrayList();

		deviceListView = (ListView) findViewById(R.id.my_devices_listview);
		emptyText = (TextView) findViewById(R.id.empty_text);

		okButton = (Button) findViewById(R.id.button_ok);
		// OK starts disabled and half transparent (alpha 128 of 255), the same pair that
		// setOkEnabled(false) sets.
		okButton.setEnabled(false);
		okButton.getBackground().setAlpha(128);
		okButton.setOnClickListener(this);

		cancelButton = (Button) findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(this);

		prids = new ArrayList();

	}

	@Override
	public void onConfigurationChanged(Configuration c) {
		super.onConfigurationChanged(c);

	}

	@Override
	public void onResume() {
		super.onResume();

		// A new dialog is made on each resume because onPause dismisses the old one and clears the
		// field.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.dialog_loading));
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new ResumeCancelListener(this));
		progressDialog.show();
		OblafenClient client = DeviceController.getOblafenClient();
		Log.log("EndPointManagementActivity: onCreate: client=", client);
		if (client != null) {
			// With no client, no request is sent and the dialog stays until the user cancels it or
			// the screen pauses.
			client.sendGetPridsRequest();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		dismissProgress();
	}

	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field lets onClick tell that it must build a new dialog.
			progressDialog = null;
		}
	}



	/**
	 * The stack's device list (a JSON array of objects with DevId, DevName and PRID): one checkable
	 * row a device, by name. Bad JSON or a missing key stops reading, and the devices read before
	 * that stay.
	 */
	public void showDevices(String deviceList) {
		dismissProgress();
		// Both lists are cleared so that row positions match devices again and no earlier
		// selection survives; OK is disabled at the end for the same reason.
		devices.clear();
		prids.clear();
		ArrayList names = new ArrayList();
		try {
			JSONArray jsonArray = new JSONArray(deviceList);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				String name = json.get("DevName").toString();
				// The name is read before either add, so a missing DevName or PRID throws before
				// anything is added, and devices and names keep the same length.
				devices.add(json.get("PRID").toString());
				names.add(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		deviceListView.setEmptyView(emptyText);
		deviceListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		deviceListView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, names));
		deviceListView.setOnItemClickListener(this);
		setOkEnabled(false);
	}

	/**
	 * The stack removed devices: the list is asked for again, and its answer closes the dialog.
	 */
	public void onDevicesRemoved() {
		OblafenClient client = DeviceController.getOblafenClient();
		if (client != null) {
			client.sendGetPridsRequest();
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// A checked row's prid is to be removed; OK is enabled while at least one is.
		Object prid = devices.get(position);
		if (deviceListView.isItemChecked(position)) {
			prids.add(prid);
		} else {
			// Removes the first entry equal to this prid.
			prids.remove(prid);
		}
		setOkEnabled(!prids.isEmpty());
	}

	private void setOkEnabled(boolean enabled) {
		okButton.setEnabled(enabled);
		okButton.getBackground().setAlpha(enabled ? 255 : 128);
	}

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();

		if (id == okButton.getId()) {

			// Join the selected prids into a comma separated list.
			pridBuilder = new StringBuilder();
			// For example, prids [a, b, c] gives "a,b,c", because the comma is skipped after the
			// last item.
			for (int i = 0; i < prids.size(); i++) {
				pridBuilder.append((String) prids.get(i));

				if (i < prids.size() - 1) {
					pridBuilder.append(",");
				}
			}

			String prid = pridBuilder.toString();

			OblafenClient client = DeviceController.getOblafenClient();

			// toString never returns null, so only a missing client stops the request.
			if (client != null && prid != null) {
				// If the resume dialog is still open, it is shown again and keeps its
				// ResumeCancelListener.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(this);
					progressDialog.setMessage(getResources().getString(R.string.dialog_loading));
					progressDialog.setCancelable(true);
					progressDialog.setOnCancelListener(new RemoveCancelListener(this));
					progressDialog.show();
				} else {
					progressDialog.show();
				}

				client.removePridRequest(prid);
			}

		} else if (id == cancelButton.getId()) {
			finish();
		}
	}

}
