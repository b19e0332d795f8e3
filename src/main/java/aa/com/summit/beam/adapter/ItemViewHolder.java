/*
 * Caches the views of one contact card field row: the icon, title, description and the video call,
 * call and message buttons. The lookups run once per inflated row, and ContactCardAdapter then
 * sets their visibility, text and listeners on every bind. findViewById gives null for any id
 * missing from the layout.
 */
package aa.com.summit.beam.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatix.v4b.R;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView titleText;
    public TextView description;
    public ImageView videoCallButton;
    public ImageView callButton;
    public ImageView messageButton;

    public ItemViewHolder(View view) {
        super(view);

        icon = (ImageView) view.findViewById(R.id.contact_card_item_icon);
        titleText = (TextView) view.findViewById(R.id.contact_card_item_title);
        description = (TextView) view.findViewById(R.id.contact_card_item_description);
        videoCallButton = (ImageView) view.findViewById(R.id.contact_card_item_video_call);
        callButton = (ImageView) view.findViewById(R.id.contact_card_item_call);
        messageButton = (ImageView) view.findViewById(R.id.contact_card_item_message);
    }
}
