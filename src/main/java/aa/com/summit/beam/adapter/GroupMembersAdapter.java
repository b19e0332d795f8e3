/*
 * Binds group message members, held as ContactEntry objects, to RecyclerView rows that show a
 * name, an avatar and call and message buttons. Each row is created as a ContactViewHolder3 from
 * the members layout and is filled again by position. Avatars are loaded through the
 * ContactImageManager given to the constructor.
 */
package aa.com.summit.beam.adapter;

import aa.com.summit.beam.controllers.ContactImageManager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvatix.v4b.R;

import java.util.ArrayList;

public class GroupMembersAdapter extends RecyclerView.Adapter {

    String logTag = "GroupMessageMembersListAdapter";

    ArrayList members;
    private Context context;

    private ContactImageManager avatarLoader;

    public GroupMembersAdapter(Context context, ArrayList users, ContactImageManager loader) {

        this.context = context;
        this.members = users;
        this.avatarLoader = loader;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.aa_group_message_members_list_item, parent, false);

        return new ContactViewHolder3(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {
            // A bad cast or any other failure is printed, and the row is left as it was.
            oblafen.model.ContactEntry entry = (oblafen.model.ContactEntry) members.get(position);

            if (entry != null) {

                ContactViewHolder3 contactViewHolder = (ContactViewHolder3)holder;

                contactViewHolder.contactName.setText(entry.title);

                //
                // Add listener for call and send message buttons
                //
                contactViewHolder.callButton.setOnClickListener(new ContactButtonClickListener(this, position));

                contactViewHolder.messageButton.setOnClickListener(new ContactButtonClickListener(this, position));

                avatarLoader.loadContactImage(entry, contactViewHolder.avatarImage, contactViewHolder.avatarInitials );

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return members == null ? 0 : members.size();
    }
}
