/*
 * Keeps the child views of one emergency address row, including the container whose background
 * shows selection, together with the adapter that created it.
 */
package aa.com.summit.beam.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class EmergencyAddressHolder {

    public ImageView selectedImage;
    public TextView titleText;
    public TextView bodyText;
    public RelativeLayout container;

    final AddressAdapter adapter;

    EmergencyAddressHolder(AddressAdapter addressAdapter) {
        this.adapter = addressAdapter;
    }

}
