/*
 * Holds the views shared by every message bubble row and routes taps and long presses on them to
 * the listeners the adapter passes in. The constructor finds the root, bubble, text, timestamp,
 * triangle, status and avatar views by id. It attaches this holder as click handler on the root
 * layout only when a click listener is given, and as long-click handler on the bubble only when a
 * long-click listener is given, so those callbacks never run with a null listener. The touch
 * listener is set on the bubble even when it is null.
 */
package aa.com.summit.beam.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvatix.v4b.R;

public abstract class BaseMessageViewHolder extends MessageViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public RelativeLayout rootLayout;
    public RelativeLayout bubbleLayout;
    public TextView messageText;
    public TextView timestampText;
    public ImageView bubbleTriangle;
    public TextView statusText;
    public RelativeLayout avatarLayout;
    public ImageView avatarImage;
    public TextView avatarInitials;
    public OnMessageLongClickListener longClickListener;
    public OnMessageClickListener clickListener;


    public BaseMessageViewHolder(View itemView, OnMessageClickListener clickListener, OnMessageLongClickListener longClickListener, View.OnTouchListener touchListener) {
        super(itemView);

        rootLayout = itemView.findViewById(R.id.message_root_layout);
        bubbleLayout = itemView.findViewById(R.id.message_bubble_layout);
        messageText = itemView.findViewById(R.id.message_text_view);
        timestampText= itemView.findViewById(R.id.message_timestamp_text_view);
        bubbleTriangle = itemView.findViewById(R.id.message_bubble_triangle);
        statusText = itemView.findViewById(R.id.message_status_text_view);
        // The avatar views may not exist in every layout, in which case these are null;
        // bindBaseMessage checks avatarLayout for null before touching it.
        avatarLayout = itemView.findViewById(R.id.avatar_layout);
        avatarImage = itemView.findViewById(R.id.avatar_image);
        avatarInitials = itemView.findViewById(R.id.avatar_initials);

        this.longClickListener = longClickListener;
        this.clickListener = clickListener;

        if (clickListener != null){
            rootLayout.setOnClickListener(this);
        }

        if (longClickListener != null){
            bubbleLayout.setOnLongClickListener(this);
        }

        bubbleLayout.setOnTouchListener(touchListener);
    }


    @Override
    public boolean onLongClick(View v) {
        // Passes the row view and this holder along with the position, so the listener can tell
        // which layout variant was pressed; returning true consumes the press so no click follows
        // it.
        longClickListener.onItemLongClick(getAdapterPosition(), itemView, this);
        return true;
    }


    @Override
    public void onClick(View v) {
        // Passes the tapped view itself rather than the row, because the listener branches on that
        // view's id.
        clickListener.onItemClick(getAdapterPosition(), v);
    }
}
