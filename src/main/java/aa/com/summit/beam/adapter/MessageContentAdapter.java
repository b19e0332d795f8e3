/*
 * Feeds a RecyclerView of conversation rows. The items list holds Message2 objects;
 * getItemViewType maps each one to a numeric type by kind and direction, and onCreateViewHolder
 * inflates the matching layout and wires fresh click, long-click and touch listeners that all
 * point back to this adapter. onBindViewHolder then fills the holder through one bind method per
 * kind. The adapter is also shared state for those listeners: the touch listener writes the last
 * touch coordinates here, the long-click listener reads them, and all of them reach the controller
 * through actionListener.
 */
package aa.com.summit.beam.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import aa.com.summit.beam.controllers.MessageController;
import aa.com.summit.beam.images.LruImageCache;
import aa.com.summit.beam.models.DateGroup;
import aa.com.summit.beam.models.Message2;
import aa.com.summit.beam.models.MessageType2;

import com.meldevo.utils.Log;
import com.pelvatix.bvolte.mms.db.Media;
import com.pelvatix.bvolte.mms.db.MediaType;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.v4b.R;

import aa.com.summit.beam.models.CallInfo2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MessageContentAdapter extends RecyclerView.Adapter {

    /**
     * Raw list, cast to Message2 on every read; callers that change it through getItems must use
     * the adapter's notify methods for the list to redraw.
     */
    ArrayList items;
    Context context;
    /**
     * Written by MessageTouchListener on every touch event; touchX and touchY are relative to the
     * touched view, and the raw pair is in screen coordinates.
     */
    int touchX;
    int touchY;
    int touchRawX;
    int touchRawY;
    /**
     * Set through setActionListener; bindBaseMessage, bindMediaMessage and the long-press path
     * call it without a null check, so it must be set before such rows bind or are pressed.
     */
    MessageController actionListener;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the adapter.
     */
    Handler handler;
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat fullDateFormat;
    private SimpleDateFormat dayFormat;


    public MessageContentAdapter(Context context) {
        super();
        this.context = context;
        this.items = new ArrayList();
        // The patterns use the default locale; with English, h:mma gives for example 3:05PM, which
        // the bind methods turn into 3:05pm.
        this.timeFormat = new SimpleDateFormat("h:mma");
        this.fullDateFormat = new SimpleDateFormat("EEEE, MMM d, h:mma");
        this.dayFormat = new SimpleDateFormat("EEEE, h:mma");
        this.handler = new Handler();
    }


    /**
     * Returns the live list itself, not a copy.
     */
    public ArrayList getItems() {
        return this.items;
    }


    public void setActionListener(MessageController listener) {
        this.actionListener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MessageViewHolder result;
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_message_content_left_item, parent, false);
            result = new TextLeftViewHolder(v, new MessageClickListener(this), new MessageLongClickListener(this), new MessageTouchListener(this, false));
        }
        else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_message_content_right_item, parent, false);
            result = new TextRightViewHolder(v, new MessageClickListener(this), new MessageLongClickListener(this), new MessageTouchListener(this, true));
        }
        else if (viewType == 3) {
            // Call rows get only a click listener, so they never start the long-press popup or the
            // touch tracking.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_call_message_content_left_item, parent, false);
            result = new CallLeftViewHolder(v, new MessageClickListener(this));
        }
        else if (viewType == 4) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_call_message_content_right_item, parent, false);
            result = new CallRightViewHolder(v, new MessageClickListener(this));
        }
        else if (viewType == 5) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_message_content_image_video_left_item, parent, false);
            result = new ImageVideoLeftViewHolder(v, new MessageLongClickListener(this), new MessageClickListener(this), new MessageTouchListener(this, false));
        }
        else if (viewType == 6) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_message_content_image_video_right_item, parent, false);
            result = new ImageVideoRightViewHolder(v, new MessageLongClickListener(this), new MessageClickListener(this), new MessageTouchListener(this, true));
        }
        else if (viewType == 7) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_message_content_url_left_item, parent, false);
            result = new UrlLeftViewHolder(v, new MessageLongClickListener(this), new MessageClickListener(this), new MessageTouchListener(this, false));
        }
        else if (viewType == 8) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_message_content_url_right_item, parent, false);
            result = new UrlRightViewHolder(v, new MessageLongClickListener(this), new MessageClickListener(this), new MessageTouchListener(this, true));
        }
        else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_message_content_header_item, parent, false);
            result = new HeaderViewHolder2(v, new MessageClickListener(this));
        }

        return result;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.log("MessageContentAdapter", ": onBindViewHolder: position=", position);
        // The item is read before the null checks; a null item returns without binding and leaves
        // the recycled views as they were.
        Message2 item = (Message2)items.get(position);

        if (holder == null || item == null){
            return;
        }

        ((MessageViewHolder)holder).addAnimationType = item.entryAnimation;
        ((MessageViewHolder)holder).removeAnimationType = item.exitAnimation;
        ((MessageViewHolder)holder).changeAnimationType = item.animation;

        // The animation types are copied before this point, so every holder kind, headers
        // included, carries the item's animations. Dispatch tests the concrete classes, so a new
        // holder class needs its own branch here.
        if (holder instanceof TextLeftViewHolder || holder instanceof TextRightViewHolder) {
            bindBaseMessage(((BaseMessageViewHolder)holder), item);
        }
        else if (holder instanceof CallLeftViewHolder || holder instanceof CallRightViewHolder) {
            bindCallMessage(((BaseMessageViewHolder)holder), item);
        }
        else if (holder instanceof ImageVideoLeftViewHolder || holder instanceof ImageVideoRightViewHolder) {
            bindMediaMessage(((MediaMessageViewHolder)holder), item);
        }
        else if (holder instanceof UrlLeftViewHolder || holder instanceof UrlRightViewHolder) {
            bindUrlMessage(((UrlMessageViewHolder)holder), item);
        }
        else if (holder instanceof HeaderViewHolder2) {
            bindHeaderMessage(((HeaderViewHolder2)holder), item);
        }
    }


    /**
     * Shared by text, media and URL rows, and used by the long-press listener for popup copies; it
     * does nothing when the item has no MessageItem. Visibility and padding are set on both paths
     * because holders are recycled: a row that was collapsed before must get its triangle and
     * timestamp back.
     */
    public void bindBaseMessage(BaseMessageViewHolder holder, Message2 item){
        MessageItem messageItem = item.messageItem;
        if (messageItem != null) {
            holder.bubbleLayout.setVisibility(View.VISIBLE);
            holder.messageText.setText(messageItem.body);
            holder.timestampText.setText(timeFormat.format(new Date(item.timestamp)).replace("AM","am").replace("PM","pm"));

            if (item.showStatus) {
                // The status supplies a string resource id that is resolved against the adapter's
                // context.
                holder.statusText.setText(context.getString(messageItem.status.getStringId()));
            }
            else {
                holder.statusText.setText("");
            }

            // Collapsed bubbles hide the triangle, timestamp, status and avatar
            if (item.collapsed && !item.showStatus) {
                holder.bubbleTriangle.setVisibility(View.GONE);
                // Collapsed rows get bottom padding from message_bubble_padding; the other branch
                // resets it to zero, because a recycled root keeps whatever padding it last had.
                holder.rootLayout.setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.message_bubble_padding));
                holder.timestampText.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.GONE);
                if (holder.avatarLayout != null) {
                    holder.avatarLayout.setVisibility(View.GONE);
                }
            }
            else {
                // Media and URL holders match neither branch, so their triangle keeps whatever
                // drawable it already has.
                if (holder instanceof TextRightViewHolder) {
                    holder.bubbleTriangle.setImageResource(R.drawable.aa_message_triangle_right);
                }
                else if (holder instanceof TextLeftViewHolder) {
                    holder.bubbleTriangle.setImageResource(R.drawable.aa_message_triangle_left);
                }

                holder.bubbleTriangle.setVisibility(View.VISIBLE);
                holder.rootLayout.setPadding(0, 0, 0, 0);

                if (holder.avatarLayout != null) {
                    // In group mode only, the avatar is shown with initials at 11sp and the
                    // controller fills in the sender's picture or initials.
                    if (actionListener.isGroupMode()) {
                        holder.avatarLayout.setVisibility(View.VISIBLE);
                        holder.avatarInitials.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
                        actionListener.bindSenderAvatar(item, holder.avatarImage, holder.avatarInitials);
                    }
                    else {
                        holder.avatarLayout.setVisibility(View.GONE);
                    }
                }

                // INVISIBLE keeps each label's space in the layout, unlike the collapsed branch,
                // which uses GONE.
                if (item.showStatus) {
                    holder.timestampText.setVisibility(View.INVISIBLE);
                    holder.statusText.setVisibility(View.VISIBLE);
                }
                else if (item.showTimestamp) {
                    holder.timestampText.setVisibility(View.VISIBLE);
                    holder.statusText.setVisibility(View.INVISIBLE);
                }
                else {
                    holder.timestampText.setVisibility(View.INVISIBLE);
                    holder.statusText.setVisibility(View.INVISIBLE);
                }
            }
        }
    }


    /**
     * Call rows reuse the base holder views: messageText shows a call label with a leading icon,
     * and the triangle is hidden but keeps its space. Nothing is set when callInfo is null.
     */
    private void bindCallMessage(BaseMessageViewHolder holder, Message2 item) {
        CallInfo2 callInfo = item.callInfo;
        if (callInfo != null)
        {
            holder.bubbleLayout.setVisibility(View.VISIBLE);
            holder.bubbleTriangle.setVisibility(View.INVISIBLE);

            if (item.showCallTimestamp){
                holder.timestampText.setVisibility(View.VISIBLE);
            }
            else {
                holder.timestampText.setVisibility(View.INVISIBLE);
            }

            // callType 3 shows as missed, 2 as placed and 1 as received; any other value leaves
            // the text and icon from the row's earlier binding.
            if (callInfo.callType == 3){
                holder.messageText.setText(context.getString(R.string.messaging_call_missed));
                holder.messageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.aa_message_call_missed, 0, 0, 0);
            }
            else if (callInfo.callType == 2){
                holder.messageText.setText(context.getString(R.string.messaging_called));
                holder.messageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.aa_message_call_placed, 0, 0, 0);
            }
            else if (callInfo.callType == 1) {
                holder.messageText.setText(context.getString(R.string.messaging_call_received));
                holder.messageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.aa_message_call_received, 0, 0, 0);
            }

            holder.timestampText.setText(timeFormat.format(new Date(item.timestamp)).replace("AM","am").replace("PM","pm"));
            holder.rootLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Example: a TODAY item at 09:30 reads as the today string plus " 9:30am"; a THIS_WEEK item
     * reads like "Monday, 9:30am"; any other group adds month and day, as in "Monday, Mar 4,
     * 9:30am".
     */
    private void bindHeaderMessage(HeaderViewHolder2 holder, Message2 item){
        String headerText;
        if (item.dateGroup == DateGroup.TODAY){
            headerText = context.getString(R.string.today) + " " + timeFormat.format(new Date(item.timestamp)).replace("AM","am").replace("PM","pm");
        }
        else if (item.dateGroup == DateGroup.YESTERDAY){
            headerText = context.getString(R.string.yesterday) + " " + timeFormat.format(new Date(item.timestamp)).replace("AM","am").replace("PM","pm");
        }
        else if (item.dateGroup == DateGroup.THIS_WEEK){
            headerText = dayFormat.format(new Date(item.timestamp)).replace("AM","am").replace("PM","pm");
        }
        else {
            headerText = fullDateFormat.format(new Date(item.timestamp)).replace("AM","am").replace("PM","pm");
        }

        holder.headerText.setText(headerText);

        // Exactly one divider line is shown, and its alpha is reset to 1 in case it was changed on
        // this recycled view.
        if (item.showLeftLine){
            holder.leftLine.setVisibility(View.VISIBLE);
            holder.leftLine.setAlpha(1f);
            holder.rightLine.setVisibility(View.GONE);
        }
        else {
            holder.leftLine.setVisibility(View.GONE);
            holder.rightLine.setVisibility(View.VISIBLE);
            holder.rightLine.setAlpha(1f);
        }

        holder.headerLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Binds the shared bubble parts first, then picks the item's media, preferring an image when
     * both an image and a video exist. The controller loads the picture, with the last argument
     * true for video.
     */
    void bindMediaMessage(MediaMessageViewHolder holder, Message2 item){
        bindBaseMessage(holder, item);

        Media media = null;
        if (item.messageItem != null && item.messageItem.media != null) {
            if (item.messageItem.media.hasMedia(MediaType.IMAGE)) {
                media = item.messageItem.media.getMedia(MediaType.IMAGE);
            }
            else if (item.messageItem.media.hasMedia(MediaType.VIDEO)) {
                media = item.messageItem.media.getMedia(MediaType.VIDEO);
            }
        }

        if (media != null && media.type == MediaType.IMAGE) {
            actionListener.setMessageImage(context, item, holder.messageImage, media.uri, false);
        }
        else if (media != null && media.type == MediaType.VIDEO) {
            actionListener.setMessageImage(context, item, holder.messageImage, media.uri, true);
        }
        else {
            holder.messageImage.setVisibility(View.GONE);
        }

        // The play button shows for any item that has media and is not IMAGE, so VIDEO items get
        // it.
        if (item.type != MessageType2.IMAGE && media != null) {
            holder.playButton.setVisibility(View.VISIBLE);
        }
        else {
            holder.playButton.setVisibility(View.GONE);
        }

        // A null or empty body hides the caption, overriding the text that bindBaseMessage set.
        if (item.messageItem != null && item.messageItem.body != null && !item.messageItem.body.equals("")){
            holder.messageText.setVisibility(View.VISIBLE);
            holder.messageText.setText(item.messageItem.body);
        }
        else {
            holder.messageText.setVisibility(View.GONE);
        }
    }


    /**
     * Resets the loading state on each bind: the progress bar is hidden and the loaded section
     * shown. The preview section is shown only when LruImageCache returns an entry for this url.
     */
    void bindUrlMessage(UrlMessageViewHolder holder, Message2 item){
        bindBaseMessage(holder, item);

        holder.url = item.url;
        holder.urlText.setText(item.url);
        holder.progressBar.setVisibility(View.GONE);
        holder.urlLoadedSection.setVisibility(View.VISIBLE);

        com.entries.model.data.cache.CachedEntry urlPreview = LruImageCache.getInstance().getCachedEntry(item.url);
        if (urlPreview != null) {
            holder.urlSection.setVisibility(View.VISIBLE);
            holder.bindUrlPreview(urlPreview);
        }
        else {
            holder.urlSection.setVisibility(View.GONE);
        }

        if (item.messageItem != null && item.messageItem.body != null && !item.messageItem.body.equals("")){
            holder.messageText.setVisibility(View.VISIBLE);
            holder.messageText.setText(item.messageItem.body);
        }
        else {
            holder.messageText.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return this.items.size();
    }


    // 2 = header; odd/even pairs distinguish inbound (left) from outbound (right) items
    @Override
    public int getItemViewType(int i)
    {
        // Examples: an inbound VIDEO gives 5, an outbound URL gives 8, a CALL with callType 2
        // gives 4 and any other call gives 3; TEXT and any other kind fall back to 0 or 1. These
        // branches require a non-null messageItem, or callInfo for calls.
        int viewType;
        Message2 item = (Message2)this.items.get(i);

        if (item.type == MessageType2.HEADER) {
            viewType = 2;
        }
        else if (item.type == MessageType2.IMAGE || item.type == MessageType2.VIDEO) {
            viewType = item.messageItem.isInbound() ? 5 : 6;
        }
        else if (item.type == MessageType2.CALL) {
            // Call direction comes from the call type, not isInbound: only placed calls (type 2)
            // use the right-hand layout.
            viewType = item.callInfo.callType == 2 ? 4 : 3;
        }
        else if (item.type == MessageType2.URL) {
            viewType = item.messageItem.isInbound() ? 7 : 8;
        }
        else {
            viewType = item.messageItem.isInbound() ? 0 : 1;
        }

        return viewType;
    }
}
