/*
 * Looks up every view of a message history row once, when the row is created, and wires the
 * adapter's shared touchHelper to the row and its SwipeLayout. The HistoryItemType fixed at
 * creation decides the quick action. GROUP rows get the message icon and label; ONE_TO_ONE rows
 * get the call icon and label. The adapter reads these public fields on each bind, and nothing
 * here depends on the bound item. On API 21 and later, the row container also gets a
 * MessageRowTouchListener built from this holder and the adapter.
 */
package aa.com.summit.beam.adapter;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.pelvatix.v4b.R;

public class MessageHistoryItemViewHolder extends RecyclerView.ViewHolder {

    public ImageView avatarImage;
    public ImageView groupMessageAvatar;
    public ImageView avatarImageGroup1;
    public ImageView avatarImageGroup2;
    public ImageView avatarImageGroup3;
    public ImageView avatarImageGroup4;
    public RelativeLayout avatar1to1Layout;
    public TextView timeText;
    public TextView nameText;
    public TextView avatarInitials;
    public TextView avatarInitialsGroup1;
    public TextView avatarInitialsGroup2;
    public TextView avatarInitialsGroup3;
    public TextView avatarInitialsGroup4;
    public TextView unreadBadge;
    public TextView subtitleText;
    public SwipeLayout swipeLayout;
    /**
     * Read from swipeLayout once, before the show mode and drag edge are set further down.
     */
    public int swipeMode;
    public RelativeLayout quickActionArea;
    public RelativeLayout messageRow;
    public ImageView quickActionImage;
    public LinearLayout avatarGroupLayout;
    public RelativeLayout avatarGroupLayout1;
    public RelativeLayout avatarGroupLayout2;
    public RelativeLayout avatarGroupLayout3;
    public RelativeLayout avatarGroupLayout4;
    /**
     * Fixed at creation; onBindViewHolder uses it, not the item, to choose the binder.
     */
    public HistoryItemType itemType;
    public TextView quickActionText;
    public TextView quickActionLabel;
    /**
     * The owning adapter, which supplies touchHelper and context.
     */
    final MessageHistoryAdapter adapter;

    public MessageHistoryItemViewHolder(MessageHistoryAdapter adapter_, View itemView, HistoryItemType itemType_) {
        super(itemView);
        this.adapter = adapter_;
        itemType = itemType_;
        // Both view types inflate the same layout, so all the single and group ids below must
        // exist in it. An id that is absent leaves its field null.
        unreadBadge = (TextView) itemView.findViewById(R.id.unread_badges);
        swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe_layout);
        nameText = (TextView) itemView.findViewById(R.id.name_text);
        timeText = (TextView) itemView.findViewById(R.id.time_text);
        subtitleText = (TextView) itemView.findViewById(R.id.subtitle_text);
        quickActionArea = (RelativeLayout) itemView.findViewById(R.id.quick_action_area);
        quickActionImage = (ImageView) itemView.findViewById(R.id.quick_action_image);
        quickActionText = (TextView) itemView.findViewById(R.id.quick_action_text);

        messageRow = (RelativeLayout) itemView.findViewById(R.id.message_history_row_container);

        // Looks up the same id as quickActionText, so both fields refer to one TextView, and text
        // set through either replaces the other's.
        quickActionLabel = (TextView) itemView.findViewById(R.id.quick_action_text);
        avatar1to1Layout = (RelativeLayout) itemView.findViewById(R.id.avatar_1to1_layout);
        avatarImage = (ImageView) itemView.findViewById(R.id.avatar_image);
        avatarInitials = (TextView) itemView.findViewById(R.id.avatar_initials);
        avatarGroupLayout = (LinearLayout) itemView.findViewById(R.id.avatar_group_layout);
        avatarGroupLayout1 = (RelativeLayout) itemView.findViewById(R.id.avatar_group_layout_1);
        avatarImageGroup1 = (ImageView) itemView.findViewById(R.id.avatar_image_group_1);
        avatarInitialsGroup1 = (TextView) itemView.findViewById(R.id.avatar_initials_group_1);
        avatarGroupLayout2 = (RelativeLayout) itemView.findViewById(R.id.avatar_group_layout_2);
        avatarImageGroup2 = (ImageView) itemView.findViewById(R.id.avatar_image_group_2);
        avatarInitialsGroup2 = (TextView) itemView.findViewById(R.id.avatar_initials_group_2);
        avatarGroupLayout3 = (RelativeLayout) itemView.findViewById(R.id.avatar_group_layout_3);
        avatarImageGroup3 = (ImageView) itemView.findViewById(R.id.avatar_image_group_3);
        avatarInitialsGroup3 = (TextView) itemView.findViewById(R.id.avatar_initials_group_3);
        avatarGroupLayout4 = (RelativeLayout) itemView.findViewById(R.id.avatar_group_layout_4);
        avatarImageGroup4 = (ImageView) itemView.findViewById(R.id.avatar_image_group_4);
        avatarInitialsGroup4 = (TextView) itemView.findViewById(R.id.avatar_initials_group_4);
        groupMessageAvatar = (ImageView) itemView.findViewById(R.id.group_message_avatar_image);

        // Every row registers the same touchHelper instance, for clicks on the whole row and for
        // long clicks and touches on the swipe layout.
        itemView.setOnClickListener(adapter.touchHelper);
        swipeLayout.setOnLongClickListener(adapter.touchHelper);
        swipeLayout.setOnTouchListener(adapter.touchHelper);
        swipeLayout.a(adapter.touchHelper);
        swipeMode = swipeLayout.e();
        // PullOut with the right drag edge pulls the hidden view in from the right, alongside the
        // surface as it is dragged.
        swipeLayout.setShowMode(com.daimajia.swipe.SwipeLayout.ShowMode.PullOut);
        swipeLayout.setDragEdge(com.daimajia.swipe.SwipeLayout.DragEdge.Right);

        // The two types differ only in the quick action background, icon and label text.
        if (itemType_ == HistoryItemType.GROUP) {
            // The themed getDrawable overload needs API 21; older versions fall back to the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                quickActionArea.setBackground(adapter.context.getResources().getDrawable(R.drawable.aa_call_history_quick_action_call_background, null));
            } else {
                quickActionArea.setBackground(adapter.context.getResources().getDrawable(R.drawable.aa_call_history_quick_action_call_background));
            }
            quickActionImage.setImageResource(R.drawable.aa_icon_quick_action_message);
            quickActionText.setText(adapter.context.getString(R.string.call_history_message));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                quickActionArea.setBackground(adapter.context.getResources().getDrawable(R.drawable.aa_message_history_quick_action_call_background, null));
            } else {
                quickActionArea.setBackground(adapter.context.getResources().getDrawable(R.drawable.aa_message_history_quick_action_call_background));
            }
            quickActionImage.setImageResource(R.drawable.aa_icon_quick_action_call);
            quickActionText.setText(adapter.context.getString(R.string.message_history_call));
        }

        // Below API 21, the row container gets no touch listener of its own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            messageRow.setOnTouchListener(new MessageRowTouchListener(this, adapter_));
        }

    }

}
