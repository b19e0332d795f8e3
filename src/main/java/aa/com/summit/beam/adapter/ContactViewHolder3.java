/*
 * Looks up and exposes the views of one contact row: the name, an avatar layout with image and
 * initials, and call and message buttons. It sets no listeners itself; ContactButtonClickListener
 * dispatches on the same two button ids.
 */
package aa.com.summit.beam.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatix.v4b.R;

public class ContactViewHolder3 extends RecyclerView.ViewHolder {
    public TextView contactName;
    public View avatarLayout;
    public ImageView avatarImage;
    public TextView avatarInitials;
    public ImageView callButton;
    public ImageView messageButton;

    public ContactViewHolder3(View view) {
        super(view);
        contactName = (TextView) view.findViewById(R.id.contact_name);
        avatarLayout = view.findViewById(R.id.avatar_contact_layout);
        avatarImage = (ImageView) view.findViewById(R.id.avatar_image);
        avatarInitials = (TextView) view.findViewById(R.id.avatar_initials);
        callButton = (ImageView) view.findViewById(R.id.contact_call_button);
        messageButton = (ImageView) view.findViewById(R.id.contact_message_button);
    }
}
