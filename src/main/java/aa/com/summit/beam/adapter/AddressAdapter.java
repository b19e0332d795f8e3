/*
 * Backs a list of emergency addresses from a fixed array of AddressItem and draws each row with
 * its title, its body and whether it is selected. Each row is inflated once and then reused
 * through an EmergencyAddressHolder stored as the view's tag, so a recycled row only needs its
 * text and selection state set again. The selected flag is read from each AddressItem every time a
 * row is drawn, so the selection is changed by updating the items and redrawing the list.
 */
package aa.com.summit.beam.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvatix.v4b.R;

import oblafen.EmergencyAddress;

public class AddressAdapter extends BaseAdapter {

    /**
     * The caller's array is kept as given, not copied, so getCount and getView read the caller's
     * current contents.
     */
    private final AddressItem addresses[];
    private final Activity activity;
    private final LayoutInflater inflater;

    public AddressAdapter(Activity activity, AddressItem[] addresses) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);

        this.addresses = addresses;
    }

    @Override
    public int getCount() {
        return addresses.length;
    }

    @Override
    public Object getItem(int pos) {
        return addresses[pos];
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
        final View view;

        // A null array or a position past the end returns null as the row instead of binding
        // anything.
        if (addresses != null && position < getCount()) {

            AddressItem item = addresses[position];

            EmergencyAddress address = item.address;

            EmergencyAddressHolder holder;

            if (convertView == null) {

                view = inflater.inflate(R.layout.aa_emergency_address_list_item, parent, false);

                // creates the viewholder
                holder = new EmergencyAddressHolder(this);
                holder.container = (RelativeLayout) view.findViewById(R.id.container);
                holder.selectedImage = (ImageView) view.findViewById(R.id.selected_image);
                holder.titleText = (TextView) view.findViewById(R.id.title);
                holder.bodyText = (TextView) view.findViewById(R.id.body);

                // Storing the holder as the tag lets the recycled branch get the child views back
                // without calling findViewById again.
                view.setTag(holder);
            } else {
                view = convertView;

                holder = (EmergencyAddressHolder) view.getTag();
            }

            holder.titleText.setText(address.getTitle());
            holder.bodyText.setText(address.getBody());

            // Both branches set the background and the icon visibility, because a recycled row may
            // still show the selection of the item it showed before.
            if(item.selected) {
                holder.container.setBackgroundColor(activity.getResources().getColor(R.color.grey_fade));

                holder.selectedImage.setVisibility(View.VISIBLE);
            } else {
                holder.container.setBackgroundColor(activity.getResources().getColor(R.color.white));
                holder.selectedImage.setVisibility(View.INVISIBLE);
            }

        } else {
            view = null;
        }
        return view;
    }
}
