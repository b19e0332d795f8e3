/*
 * Feeds a RecyclerView of ConversationGroup summaries, shown as swipeable rows under sticky day
 * headers. getItemViewType returns type 1 for items with multiple messages, and onCreateViewHolder
 * turns that into a GROUP holder. onBindViewHolder then sends each row to the group binder or the
 * single binder. Rows are grouped under a header by getHeaderId, which is the local start-of-day
 * millis. Each header reads Today, Yesterday or a formatted date, and today's header is collapsed
 * to zero height. Avatars come from ImageCache; on a miss, loading is handed to
 * MessageHistoryController along with the target views.
 */
package aa.com.summit.beam.adapter;

import aa.com.summit.beam.controllers.MessageHistoryController;
import aa.com.summit.beam.images.ImageCache;
import aa.com.summit.beam.utils.AvatarUtils;
import aa.com.summit.beam.viewhelper.MessageHistoryItemTouchHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import oblafen.contacts.model.PhoneContact;
import oblafen.model.ConversationGroup;

public class MessageHistoryAdapter extends com.daimajia.swipe.a.a_2 implements com.stickyheaders.recycler.StickyHeadersAdapter {

    /**
     * Shared listener: every row holder registers this one instance for clicks, long clicks and
     * touches, and each single bind sets it on the quick action area.
     */
    final MessageHistoryItemTouchHelper touchHelper;
    /**
     * Used for strings, colors, drawables and animations, and by the holders while they set up
     * their quick action.
     */
    final Context context;
    /**
     * Stored as passed in, not copied, and indexed by adapter position; a null entry gives view
     * type 0 and header id 0.
     */
    private final ArrayList items;
    /**
     * Used only for headers older than yesterday: the full weekday name, then month/day/two-digit
     * year, in the default locale.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Highest position that has already faded in. Starting at -1 lets position 0 animate on its
     * first bind.
     */
    private int lastAnimatedPosition = -1;

    public MessageHistoryAdapter(Context context, ArrayList items_,MessageHistoryItemTouchHelper mTouchListener) {

        Log.log("MessageHistoryAdapter", " MessageHistoryAdapter creation ");
        this.context = context;
        this.items = items_;
        this.touchHelper = mTouchListener;
        b.a(com.daimajia.swipe.d.b_2.Single);
        dateFormat = new SimpleDateFormat("EEEE, MM/dd/yy");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Both view types inflate the same layout. They differ only in the HistoryItemType given
        // to the holder, which fixes its quick action look and its binding path.
        if (type == 1) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_message_history_list_item, parent, false);
            return new MessageHistoryItemViewHolder(this, itemView, HistoryItemType.GROUP);
        }
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_message_history_list_item, parent, false);
        return new MessageHistoryItemViewHolder(this, itemView, HistoryItemType.ONE_TO_ONE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_message_history_list_item_header, parent, false);
        return new MessageHistoryHeaderViewHolder(this, headerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any failure while binding is printed and swallowed, such as a bad cast, a null item or a
        // missing view. The row is then left partly bound or not rebound at all.
        try {
            ConversationGroup item = (ConversationGroup) items.get(position);
            if (holder instanceof MessageHistoryItemViewHolder) {
                // The holder's fixed type picks the binder, not the item. RecyclerView only hands
                // a holder positions whose view type matched the one it was created with.
                if (((MessageHistoryItemViewHolder) holder).itemType == HistoryItemType.GROUP) {
                    bindGroupItem((MessageHistoryItemViewHolder) holder, item, position);
                } else {
                    bindSingleItem((MessageHistoryItemViewHolder) holder, item, position);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        try {
            ConversationGroup summary = (ConversationGroup) items.get(position);
            MessageHistoryHeaderViewHolder holder = (MessageHistoryHeaderViewHolder) viewholder;
            holder.headerText.setText(formatSectionDate(summary.timestamp));
            View view = viewholder.itemView;
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Today's header gets zero height, so today's rows show no visible section header.
            // Every other day gets a 45dp header.
            if(AvatarUtils.isToday(summary.timestamp)==true){
                lp.height = 0;
            }else{
                lp.height = AvatarUtils.dpToPx(context, 45.0F);
            }
            // Reassigning the params requests a new layout, so the changed height applies to a
            // recycled header as well.
            view.setLayoutParams(lp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // An item with multiple messages gives 1 (GROUP). Anything else, including a null entry,
        // gives 0 (ONE_TO_ONE).
        ConversationGroup item = (ConversationGroup) items.get(position);
        return item == null ?  0 : item.hasMultipleMessages() ?  1 : 0;
    }

    // Header id: items of the same day share the start-of-day millis
    @Override
    public long getHeaderId(int position) {
        // Positions past the end and null entries both give 0 instead of throwing. Example: items
        // at 08:00 and 22:30 on the same day both return that day's local midnight, so they share
        // one header.
        long summaryItemId = 0;
              if(position > items.size() - 1)
                  return  summaryItemId;
               ConversationGroup entry = (ConversationGroup)items.get(position);
                summaryItemId = entry == null ? 0 : dayStartMillis(entry.timestamp);
         return summaryItemId;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the id of the SwipeLayout inside each row, the same for every position.
     */
    @Override
    public int b(int position) {
        return R.id.swipe_layout;
    }

    /**
     * Binds a ONE_TO_ONE row. The first entry of getMessages() must be a PhoneContact, since it is
     * cast to one for the avatar.
     */
    private void bindSingleItem(MessageHistoryItemViewHolder holder, ConversationGroup summary, int position) {
        holder.swipeLayout.a(false);
        holder.nameText.setText(summary.getDisplayName(context));
        holder.quickActionLabel.setText(context.getText(R.string.message_history_call));
        // Setting X to the laid-out left edge clears any horizontal translation left on a recycled
        // label.
        holder.quickActionLabel.setX(holder.quickActionLabel.getLeft());
        holder.timeText.setText(AvatarUtils.formatTimestamp(context, summary));
        holder.subtitleText.setText(summary.title);
        // The badge is made visible first because a recycled row may have hidden it. Example:
        // count 0 hides the badge, 3 shows "3" and 12 shows "9+".
        holder.unreadBadge.setVisibility(View.VISIBLE);
        if(summary.count == 0){
            holder.unreadBadge.setVisibility(View.GONE);
        }else if(9 < summary.count){
            holder.unreadBadge.setText("9+");
        }else{
            holder.unreadBadge.setText(String.valueOf(summary.count));
        }
        holder.quickActionArea.setOnClickListener(touchHelper);

        // Only the first entry's avatar is shown, and an empty list skips avatar binding.
        if(summary.getMessages().size() > 0) {
            bindAvatar((PhoneContact) summary.getMessages().get(0), holder.avatarImage, holder.avatarInitials, 0);
        }
        b.a(holder.itemView, position);
        animateFadeIn(holder.messageRow, position);
    }

    /**
     * Binds a GROUP row, picking avatar slots by the number of entries. Slot 1 is always shown.
     * Two entries use slots 1 and 4; three use slots 1 to 3; four use all four slots. More than
     * four use slots 1 to 3 for the first three contacts and turn slot 4 into a "+N" counter.
     */
    private void bindGroupItem(MessageHistoryItemViewHolder holder, ConversationGroup summary, int position) {
        holder.nameText.setText(summary.getDisplayName(context));
        holder.timeText.setText(AvatarUtils.formatTimestamp(context, summary));
        holder.subtitleText.setText(summary.title);

        int contactCount = summary.getMessages().size();
        ArrayList avatarImages = new ArrayList();
        ArrayList avatarInitials = new ArrayList();
        holder.avatarGroupLayout1.setVisibility(View.VISIBLE);
        avatarImages.add(holder.avatarImageGroup1);
        avatarInitials.add(holder.avatarInitialsGroup1);
        // Slots 2 and 3 are INVISIBLE rather than GONE, so they keep their space in the layout.
        if (contactCount == 2) {
            holder.avatarGroupLayout2.setVisibility(View.INVISIBLE);
            holder.avatarGroupLayout3.setVisibility(View.INVISIBLE);
            holder.avatarGroupLayout4.setVisibility(View.VISIBLE);
            avatarImages.add(holder.avatarImageGroup4);
            avatarInitials.add(holder.avatarInitialsGroup4);
        } else if (contactCount == 3) {
            holder.avatarGroupLayout2.setVisibility(View.VISIBLE);
            holder.avatarGroupLayout3.setVisibility(View.VISIBLE);
            // Unlike the two-entry case, slot 4 is GONE here and takes no space.
            holder.avatarGroupLayout4.setVisibility(View.GONE);
            avatarImages.add(holder.avatarImageGroup2);
            avatarImages.add(holder.avatarImageGroup3);
            avatarInitials.add(holder.avatarInitialsGroup2);
            avatarInitials.add(holder.avatarInitialsGroup3);
        } else if (contactCount == 4) {
            holder.avatarGroupLayout2.setVisibility(View.VISIBLE);
            holder.avatarGroupLayout3.setVisibility(View.VISIBLE);
            holder.avatarGroupLayout4.setVisibility(View.VISIBLE);
            avatarImages.add(holder.avatarImageGroup2);
            avatarImages.add(holder.avatarImageGroup3);
            avatarImages.add(holder.avatarImageGroup4);
            avatarInitials.add(holder.avatarInitialsGroup2);
            avatarInitials.add(holder.avatarInitialsGroup3);
            avatarInitials.add(holder.avatarInitialsGroup4);
        } else if (contactCount > 4) {
            holder.avatarGroupLayout1.setVisibility(View.VISIBLE);
            holder.avatarGroupLayout2.setVisibility(View.VISIBLE);
            holder.avatarGroupLayout3.setVisibility(View.VISIBLE);
            holder.avatarGroupLayout4.setVisibility(View.VISIBLE);
            avatarImages.add(holder.avatarImageGroup2);
            avatarImages.add(holder.avatarImageGroup3);
            avatarInitials.add(holder.avatarInitialsGroup2);
            avatarInitials.add(holder.avatarInitialsGroup3);
            bindOverflowAvatar(holder, contactCount-3);
        }

        holder.unreadBadge.setVisibility(View.VISIBLE);
        if(summary.count == 0){
            holder.unreadBadge.setVisibility(View.GONE);
        }else if(9 < summary.count){
            holder.unreadBadge.setText("9+");
        }else{
            holder.unreadBadge.setText(String.valueOf(summary.count));
        }

        ArrayList contacts;
        // With more than four entries, only the first three go to bindGroupAvatars, matching the
        // three image slots collected above. Otherwise the full list is passed.
        if (contactCount > 4) {
            contacts = new ArrayList();
            for (int i = 0; i < 3; i++) {
                contacts.add(summary.getMessages().get(i));
            }
        } else {
            contacts = summary.getMessages();
        }
        // The combined-image cache key is built from the names of exactly these contacts, so a
        // trimmed list and a full list give different keys.
        bindGroupAvatars(contacts, avatarImages, avatarInitials, holder.groupMessageAvatar, holder.avatarGroupLayout);
        b.a(holder.itemView, position);
        animateFadeIn(holder.messageRow, position);
    }

    private String formatSectionDate(long timestamp) {
        // Today is checked first, so a timestamp from today never reaches the dated label.
        if (AvatarUtils.isToday(timestamp)) {
        return context.getString(R.string.call_history_date_group_today);
    }
        if (AvatarUtils.isYesterday(timestamp)) {
            return context.getString(R.string.call_history_date_group_yesterday);
        }
        return dateFormat.format(new Date(timestamp));
    }

    /**
     * Converts to a Joda DateTime in the default time zone and returns the first valid moment of
     * that local day. Example: 15:30 local maps to that day's 00:00 local in epoch millis.
     */
    private long dayStartMillis (long when) {
        return new org.joda.time.DateTime(when).withTimeAtStartOfDay().getMillis();
    }

    private void bindOverflowAvatar(MessageHistoryItemViewHolder holder, int hiddenContacts) {
        // Turns slot 4 into a text counter: the image is hidden and the initials view shows "+"
        // and the count on a tinted circle.
        holder.avatarImageGroup4.setVisibility(View.INVISIBLE);
        holder.avatarInitialsGroup4.setVisibility(View.VISIBLE);
        holder.avatarInitialsGroup4.setTextColor(context.getResources().getColor(R.color.text_color_group_more_initials));
        String extras = "+" + hiddenContacts;
        Drawable drawable;
        // getDrawable with a theme argument exists only from API 21; older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getResources().getDrawable(R.drawable.aa_avatar_circle, null);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.aa_avatar_circle);
        }
        // The color comes from a string resource parsed by Color.parseColor, which throws if the
        // string is not in a format it accepts. SRC_ATOP tints the circle's pixels and keeps its
        // shape.
        drawable.setColorFilter(Color.parseColor(context.getString(R.string.avatar_circle_group_more)), PorterDuff.Mode.SRC_ATOP);
        holder.avatarInitialsGroup4.setText(extras);
        holder.avatarInitialsGroup4.setBackground(drawable);
    }

    private void bindAvatar(PhoneContact contact, ImageView avatarImage, TextView avatarInitials, int animationId) {
        // Both views are hidden first, so only the one chosen below becomes visible.
        avatarImage.setVisibility(View.INVISIBLE);
        avatarInitials.setVisibility(View.INVISIBLE);
        Bitmap lookupKeyImage = ImageCache.getInstance().getBitmap(contact.key, contact.isCustom);
        Drawable initialImage = ImageCache.getInstance().getSmallDrawable(contact.displayName);
        // If neither a photo nor an initials drawable is cached, the initials color is set and
        // loading passes to MessageHistoryController with both views and animationId.
        if (lookupKeyImage == null && initialImage == null) {
            avatarInitials.setTextColor(context.getResources().getColor(R.color.text_color_avatar_initials));
            MessageHistoryController.getInstance().loadContactImage(contact, avatarImage, avatarInitials, animationId);
        } else {
            // A cached photo wins over a cached initials drawable when both exist.
            if (lookupKeyImage != null) {
                avatarImage.setVisibility(View.VISIBLE);
                avatarImage.setImageBitmap(lookupKeyImage);
            } else if (initialImage != null) {
                avatarInitials.setVisibility(View.VISIBLE);
                avatarInitials.setBackground(initialImage);
                avatarInitials.setTextColor(context.getResources().getColor(R.color.text_color_avatar_initials));
                avatarInitials.setText(AvatarUtils.getInitials(contact.displayName));
            }
        }
    }

    private void bindGroupAvatars(ArrayList contacts, ArrayList avatarImages, ArrayList avatarInitials, ImageView groupAvatar, View layout) {
        ArrayList keys = new ArrayList();
        // Each entry is cast to PhoneContact. The names are collected in list order, so the same
        // names in another order give another key.
        for (PhoneContact contact : (ArrayList<PhoneContact>) contacts) {
            keys.add(contact.displayName);
        }
        // The key is the hashCode of the names list's string form, for example "[X, Y]". Any two
        // lists that print the same share a cached image.
        Bitmap groupImage = ImageCache.getInstance().getLargeBitmap(keys.toString().hashCode());
        if (groupImage == null) {
            // On a miss the views stay as bindGroupItem left them, and loading passes to
            // MessageHistoryController with the names list and all target views.
            MessageHistoryController.getInstance().loadGroupImages(contacts, keys, avatarImages, avatarInitials, groupAvatar, layout);
        } else {
            // On a hit, every slot and the slot container are hidden and the single combined
            // bitmap is shown instead. Both lists have the same length because bindGroupItem adds
            // to them in pairs.
            for (int i = 0; i < avatarImages.size(); i++) {
                ((ImageView) avatarImages.get(i)).setVisibility(View.INVISIBLE);
                ((TextView) avatarInitials.get(i)).setVisibility(View.INVISIBLE);
            }
            layout.setVisibility(View.INVISIBLE);
            groupAvatar.setVisibility(View.VISIBLE);
            groupAvatar.setImageBitmap(groupImage);
        }
    }

    private void animateFadeIn(View v, int position) {
        // Only positions beyond every earlier animated one fade in. Example: binding 0, 1, 2
        // animates each one, but binding 1 again afterwards does not.
        if (position > lastAnimatedPosition) {
            v.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
            lastAnimatedPosition = position;
        }
    }

}
