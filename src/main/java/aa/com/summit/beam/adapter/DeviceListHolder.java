/*
 * Keeps a device row's delete button and name view, together with the adapter that created the
 * holder.
 */
package aa.com.summit.beam.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class DeviceListHolder {
    public ImageView deleteButton;
    public TextView deviceNameText;

    final DeactivatedDeviceAdapter adapter;

    DeviceListHolder(DeactivatedDeviceAdapter deactivatedDeviceAdapter) {
        this.adapter = deactivatedDeviceAdapter;
    }
}
