/*
 * Lists the receivers of a group message, where each row shows a name, an avatar and a call
 * button. Each row is inflated once and then recycled through a GroupContactDetailHolder stored as
 * the view's tag. Avatars are set through the MessageController passed in. Each call button gets a
 * GroupContactCallListener that looks up the entry in contacts by position.
 */
package aa.com.summit.beam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatix.v4b.R;

import java.util.ArrayList;

public class ReceiverListAdapter extends BaseAdapter {

    /**
     * Package-private so that GroupContactCallListener can read the entry at its position.
     */
    ArrayList contacts;
    Context context;

    private aa.com.summit.beam.controllers.MessageController avatarLoader;

    private LayoutInflater inflater = null;

    public ReceiverListAdapter(Context context, ArrayList contacts, aa.com.summit.beam.controllers.MessageController loader) {
        this.context = context;
        this.contacts = contacts;
        this.avatarLoader = loader;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GroupContactDetailHolder holder = null;

        // Failures are printed and the row is returned, filled only as far as it got.
        try {
            // if it's not recycled, initialize some attributes
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.aa_group_message_contact_detail_list_item, null);

                // creates the viewholder
                holder = new GroupContactDetailHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.contact_name);
                holder.avatarLayout = convertView.findViewById(R.id.avatar_contact_layout);
                holder.avatarImage = (ImageView) convertView.findViewById(R.id.avatar_image);
                holder.initialsText = (TextView) convertView.findViewById(R.id.avatar_initials);
                holder.callButton = (ImageView) convertView.findViewById(R.id.contact_call_button);
                // set the viewholder
                convertView.setTag(holder);
            } else {
                holder = (GroupContactDetailHolder) convertView.getTag();
            }

            // Contacts must hold oblafen.model.ContactEntry. A null entry leaves the name and avatar
            // from the recycled row.
            oblafen.model.ContactEntry entry = (oblafen.model.ContactEntry) contacts.get(position);
            if (entry != null) {

                holder.nameText.setText(entry.title);

                avatarLoader.bindRecipientAvatar(context, entry, holder.avatarImage, holder.initialsText);

            }

            // The listener is set even when the entry is null, and in that case the tap is
            // ignored. A new listener on each bind keeps the position in step with a recycled row.
            holder.callButton.setOnClickListener(new GroupContactCallListener(this, position));


        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
