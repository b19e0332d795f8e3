/*
 * Lists devices by name and lets the user start deactivating one through a delete button on each
 * row. The row count comes from the device list passed in, while the names come from
 * DeactivateDevicesSettingsController by position, so both must hold the same devices in the same
 * order. A tap on a delete button stores that row as the selected position and queues a question
 * dialog that names the device. The tapped row can then be read back through getSelectedPosition.
 */
package aa.com.summit.beam.adapter;

import aa.com.summit.beam.settings.DeactivateDevicesSettingsController;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.DialogFragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatix.v4b.R;

import java.util.ArrayList;

public class DeactivatedDeviceAdapter extends BaseAdapter implements View.OnClickListener {

    private final ArrayList devices;

    private DeactivateDevicesSettingsController deviceProvider;

    private final Activity activity;

    private final LayoutInflater inflater;

    /**
     * Starts at 0 until a delete tap or a call to setSelectedPosition changes it.
     */
    private int selectedPosition;

    public DeactivatedDeviceAdapter(Activity activity, ArrayList list, DeactivateDevicesSettingsController deviceProvider) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.devices = list;
        this.deviceProvider = deviceProvider;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int pos) {
        return devices.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View listItem = null;

        // A null list or a position past the end returns null as the row.
        if (devices != null && position < getCount()) {

            DeviceListHolder holder;

            if (convertView == null) {

                listItem = inflater.inflate(R.layout.aa_deactivated_device_list_item, parent, false);

                // creates the viewholder
                holder = new DeviceListHolder(this);
                holder.deleteButton = (ImageView) listItem.findViewById(R.id.delete_button);
                holder.deviceNameText = (TextView) listItem.findViewById(R.id.device_name);

                listItem.setTag(holder);
            } else {
                listItem = convertView;
                holder = (DeviceListHolder) listItem.getTag();
            }

            String displayName = deviceProvider.getDeviceName(position);

            holder.deviceNameText.setText(displayName);

            //
            // Set the onClick listener
            //
            holder.deleteButton.setTag(position);

            // The adapter itself is the listener for every row, so no listener object is created
            // for each row.
            holder.deleteButton.setOnClickListener(this);
        }
        return listItem;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.delete_button) {

            // Unboxes the Integer tag that getView set on the button.
            final int position = (int) view.getTag();

            setSelectedPosition(position);

            // show the confirmation dialog for deactivating the device
            Bundle bundle = DialogFragment.questionArgs(activity.getString(R.string.settings_deactivate_devices_dialog_title), activity.getString(R.string.settings_deactivate_devices_dialog_text, deviceProvider.getDeviceName(getSelectedPosition())));

            HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALOG.name(), bundle, true);

        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedRowPosition) {
        this.selectedPosition = selectedRowPosition;
    }



}
