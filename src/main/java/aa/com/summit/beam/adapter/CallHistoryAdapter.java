/*
 * Binds a list of call log entries to a swipeable RecyclerView, with sticky day headers above the
 * rows. getItemViewType picks a temporary layout for entries flagged isTemporary and the regular
 * layout for the rest. onBindViewHolder then fills each row from its entry, choosing text, icons
 * and colors by call state, call type, voicemail or transfer data. The avatar comes from
 * ImageCache, or from AvatarLoader when the cache misses. getHeaderId groups rows by the start of
 * their day, and onBindHeaderViewHolder labels each group Today, Yesterday or a formatted date,
 * collapsing the header for today. The items list is read by index on every call and is not
 * changed here, so whoever changes it must notify the adapter.
 */
package aa.com.summit.beam.adapter;

import aa.com.summit.beam.controllers.AvatarLoader;
import aa.com.summit.beam.images.ImageCache;
import aa.com.summit.beam.utils.AvatarUtils;
import aa.com.summit.beam.viewhelper.CallHistoryItemTouchHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import org.joda.time.DateTime;

import com.daimajia.swipe.a.a_2;
import com.stickyheaders.recycler.StickyHeadersAdapter;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import oblafen.contacts.ContactLookup;
import oblafen.calllog.CallLogEntry;
import oblafen.calllog.CallState;
import oblafen.calllog.CallType;

/**
 * Rows come from items cast to CallLogEntry. An element of another type makes the casts throw; the
 * bind methods catch that, but getItemViewType and getHeaderId do not.
 */
public class CallHistoryAdapter extends a_2 implements StickyHeadersAdapter {

    final CallHistoryItemTouchHelper itemTouchHelper;
    /**
     * Held by reference, not copied, so changes the owner makes show up on the next bind.
     * Positions passed in by RecyclerView index into it directly.
     */
    private final ArrayList items;
    private final Context context;
    /**
     * Used only for headers older than yesterday: the full weekday name, then a two-digit month,
     * day and year, in the default locale.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Highest position that has already faded in. It starts at -1 so that position 0 animates on
     * its first bind.
     */
    private int lastAnimatedPosition = -1;

    public CallHistoryAdapter(Context context, ArrayList items, CallHistoryItemTouchHelper itemTouchHelper) {
        Log.log("CallHistoryAdapter", " CallHistoryAdapter creation ");
        this.context = context;
        this.items = items;
        this.itemTouchHelper = itemTouchHelper;
        b.a(com.daimajia.swipe.d.b_2.Single);
        dateFormat = new SimpleDateFormat("EEEE, MM/dd/yy");
    }

    /**
     * View type 1 gets the temporary layout and CallHistoryViewHolder. Every other value gets the
     * regular layout and CallHistoryViewHolder2.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        RecyclerView.ViewHolder vh = null;
        // Only 0 selects the regular layout. getItemViewType returns 1 for temporary entries, and
        // 1 or any other non-zero value falls to the temporary layout.
        if (viewType == 0) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_call_history_list_item, parent, false);
            vh = new CallHistoryViewHolder2(this, v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_call_history_temp_list_item, parent, false);
            vh = new CallHistoryViewHolder(this, v);
        }
        return vh;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // One header layout serves every group; its text and height are set per group in
        // onBindHeaderViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_call_history_list_item_header, parent, false);
        return new TextViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Any exception during binding is printed and swallowed, for example a ClassCastException
        // when the holder type does not match the entry. The row then keeps whatever the recycled
        // holder showed before.
        try {
            final CallLogEntry callLogEntry = (CallLogEntry) items.get(position);

            // Voicemail entries do not make a temporary view type, so they always come here with a
            // CallHistoryViewHolder2.
            if (callLogEntry.isTemporary || callLogEntry.isVoicemail ) { //temporary view or voicemail view
                // The isVoicemail check keeps voicemail entries out of this branch even if a
                // CallHistoryViewHolder arrives. A temporary entry bound to any other holder type
                // matches neither inner branch and is left untouched.
                if ( holder instanceof CallHistoryViewHolder && !callLogEntry.isVoicemail) {
                    CallHistoryViewHolder tempHolder = (CallHistoryViewHolder) holder;
                    tempHolder.nameText.setText(callLogEntry.getDisplayName());
                    // Conference rows hide both personal avatar views and show confAvatar. The
                    // conference circle is still set into avatarImage and a tinted oval into
                    // avatarInitials, although both stay invisible here.
                    if (callLogEntry.isConference) {
                        tempHolder.avatarInitials.setVisibility(View.INVISIBLE);
                        tempHolder.avatarImage.setVisibility(View.INVISIBLE);
                        tempHolder.confAvatar.setVisibility(View.VISIBLE);
                        Drawable conferenceCircle = null;
                        // API 21 and newer use the theme-aware getDrawable overload; older
                        // releases use the single-argument form.
                        if (android.os.Build.VERSION.SDK_INT >= 21) {
                            conferenceCircle = context.getResources().getDrawable(R.drawable.aa_conf_call_avatar, null);
                        } else {
                            conferenceCircle = context.getResources().getDrawable(R.drawable.aa_conf_call_avatar);
                        }

                        tempHolder.avatarImage.setImageBitmap(null);
                        tempHolder.avatarImage.setImageDrawable(conferenceCircle);

                        Drawable ovalShape = null;
                        if (android.os.Build.VERSION.SDK_INT >= 21) {
                            ovalShape = context.getResources().getDrawable(R.drawable.aa_avatar_circle, null);
                        } else {
                            ovalShape = context.getResources().getDrawable(R.drawable.aa_avatar_circle);
                        }
                        // Tints the oval with the color AvatarUtils returns for a null name and a
                        // true flag. SRC_ATOP changes only the pixels the oval paints.
                        ovalShape.setColorFilter(AvatarUtils.getAvatarColor(context, null, true), PorterDuff.Mode.SRC_ATOP);
                        tempHolder.avatarInitials.setBackground(ovalShape);
                    } else {
                        tempHolder.confAvatar.setVisibility(View.GONE);
                        // The photo found by contact id wins over the initials drawable found by
                        // display name. Only when both miss does AvatarLoader load into the two
                        // views, which are hidden first.
                        Bitmap bmap = ImageCache.getInstance().getBitmapById(callLogEntry.contactId, callLogEntry.isCustomContact);
                        Drawable drawable = ImageCache.getInstance().getSmallDrawable(callLogEntry.getDisplayName());
                        if (bmap == null && drawable == null) { //not cached
                            tempHolder.avatarInitials.setVisibility(View.INVISIBLE);
                            tempHolder.avatarImage.setVisibility(View.INVISIBLE);
                            AvatarLoader.getInstance().loadAvatar(callLogEntry, tempHolder.avatarImage, tempHolder.avatarInitials);
                        } else if (bmap != null) { //in cache
                            tempHolder.avatarInitials.setVisibility(View.INVISIBLE);
                            tempHolder.avatarImage.setVisibility(View.VISIBLE);
                            tempHolder.avatarImage.setImageBitmap(bmap);
                        } else if (drawable != null) { //in cache
                            tempHolder.avatarImage.setVisibility(View.INVISIBLE);
                            tempHolder.avatarInitials.setVisibility(View.VISIBLE);
                            tempHolder.avatarInitials.setBackground(drawable);
                            String firstLetter = AvatarUtils.getFirstLetter(callLogEntry.getDisplayName());
                            tempHolder.avatarInitials.setText(firstLetter);
                        }
                    }

                    //display
                    if (callLogEntry.getDisplayName() == null) {
                        if (callLogEntry.isConference) {
                            callLogEntry.preferredName = context.getResources().getString(R.string.dialer_incall_conference);
                        } else if (callLogEntry.isUri) {
                            callLogEntry.preferredName = ContactLookup.toSipUri(callLogEntry.number);
                        } else {
                            callLogEntry.preferredName = ContactLookup.toLocalNumber(callLogEntry.number);
                        }
                    }

                    // INCOMING, ONGOING and OUTGOING build the subtitle from the state text, then
                    // the video or plain in-call suffix, then the display name; substring(0, 1)
                    // plus substring(1) gives back the whole name. The time column shows the bare
                    // state text. HOLD uses its own color and icon and no suffix. Any other
                    // direction leaves the subtitle, time and background as they were.
                    if (callLogEntry.direction == CallState.INCOMING) {
                        String temp = context.getString(R.string.call_history_incoming);
                        if (callLogEntry.isVideo) {
                            temp += " " + context.getString(R.string.call_history_incall_video_suffix) + " " + callLogEntry.getDisplayName().substring(0, 1) + callLogEntry.getDisplayName().substring(1);
                        } else {
                            temp += " " + context.getString(R.string.call_history_incall_suffix) + " " + callLogEntry.getDisplayName().substring(0, 1) + callLogEntry.getDisplayName().substring(1);
                        }
                        tempHolder.subtitleText.setText(temp);
                        tempHolder.subtitleText.setTextColor(context.getResources().getColor(R.color.call_history_subtitle_incall));
                        tempHolder.timeText.setText(context.getString(R.string.call_history_incoming));
                        tempHolder.subtitleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.aa_icon_log_call_ongoing, 0, 0, 0);
                        tempHolder.callHistoryRow.setBackground(context.getResources().getDrawable(R.drawable.aa_call_history_list_new_selector));
                    } else if (callLogEntry.direction == CallState.ONGOING) {
                        String temp = context.getString(R.string.call_history_ongoing);
                        if (callLogEntry.isVideo) {
                            temp += " " + context.getString(R.string.call_history_incall_video_suffix) + " " + callLogEntry.getDisplayName().substring(0, 1) + callLogEntry.getDisplayName().substring(1);
                        } else {
                            temp += " " + context.getString(R.string.call_history_incall_suffix) + " " + callLogEntry.getDisplayName().substring(0, 1) + callLogEntry.getDisplayName().substring(1);
                        }
                        tempHolder.subtitleText.setText(temp);
                        tempHolder.subtitleText.setTextColor(context.getResources().getColor(R.color.call_history_subtitle_incall));
                        tempHolder.timeText.setText(context.getString(R.string.call_history_ongoing));
                        tempHolder.subtitleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.aa_icon_log_call_ongoing, 0, 0, 0);
                        tempHolder.callHistoryRow.setBackground(context.getResources().getDrawable(R.drawable.aa_call_history_list_new_selector));
                    } else if (callLogEntry.direction == CallState.OUTGOING) {
                        String temp = context.getString(R.string.call_history_outgoing);
                        if (callLogEntry.isVideo) {
                            temp += " " + context.getString(R.string.call_history_incall_video_suffix) + " " + callLogEntry.getDisplayName().substring(0, 1) + callLogEntry.getDisplayName().substring(1);
                        } else {
                            temp += " " + context.getString(R.string.call_history_incall_suffix) + " " + callLogEntry.getDisplayName().substring(0, 1) + callLogEntry.getDisplayName().substring(1);
                        }
                        tempHolder.subtitleText.setText(temp);
                        tempHolder.subtitleText.setTextColor(context.getResources().getColor(R.color.call_history_subtitle_incall));
                        tempHolder.timeText.setText(context.getString(R.string.call_history_outgoing));
                        tempHolder.subtitleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.aa_icon_log_call_ongoing, 0, 0, 0);
                        tempHolder.callHistoryRow.setBackground(context.getResources().getDrawable(R.drawable.aa_call_history_list_new_selector));
                    } else if (callLogEntry.direction == CallState.HOLD) {
                        String temp = context.getString(R.string.call_history_hold);
                        temp += " " + callLogEntry.getDisplayName().substring(0, 1) + callLogEntry.getDisplayName().substring(1);
                        tempHolder.subtitleText.setText(temp);
                        tempHolder.subtitleText.setTextColor(context.getResources().getColor(R.color.call_history_subtitle_on_hold));
                        tempHolder.timeText.setText(context.getString(R.string.call_history_hold));
                        tempHolder.subtitleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.aa_icon_log_call_hold, 0, 0, 0);
                        tempHolder.callHistoryRow.setBackground(context.getResources().getDrawable(R.drawable.aa_call_history_list_new_selector));
                    }
                }else if (callLogEntry.isVoicemail) {
                    // A voicemail row replaces the name with a fixed label, and the avatar with
                    // the voicemail drawable and empty initials.
                    CallHistoryViewHolder2 itemlholder = (CallHistoryViewHolder2) holder;
                    itemlholder.nameText.setText(context.getString(R.string.call_history_voice_mail));

                    {
                        itemlholder.avatarInitials.setVisibility(View.VISIBLE);
                        itemlholder.avatarImage.setVisibility(View.INVISIBLE);
                        Drawable temp = null;
                        if (android.os.Build.VERSION.SDK_INT >= 21)
                            temp = context.getResources().getDrawable(R.drawable.aa_avatar_voicemail, null);
                        else
                            temp = context.getResources().getDrawable(R.drawable.aa_avatar_voicemail);
                        itemlholder.avatarInitials.setBackground(temp);
                        itemlholder.avatarInitials.setText("");
                    }

                    String temp = context.getString(R.string.call_history_voice_mail_subtitle);
                    // Pluralizes by appending "s". A messageCount of 3 gives "3 ", then the
                    // subtitle, then "s"; a count of 1 or 0 gives the count and the subtitle
                    // unchanged.
                    if (callLogEntry.messageCount > 1) {
                        temp = callLogEntry.messageCount + " " + temp + "" + "s";
                    }else {
                        temp = callLogEntry.messageCount + " " + temp;
                    }
                    itemlholder.subtitleText.setText(temp);
                    itemlholder.subtitleText.setTextColor(context.getResources().getColor(R.color.call_history_subtitle_voicemail_color));
                    itemlholder.rowContainer.setBackground(context.getResources().getDrawable(R.drawable.aa_call_history_list_selector));
                    itemlholder.subtitleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.aa_call_history_voicemail_sub_icon, 0, 0, 0);
                    // The time comes from AvatarUtils.getDisplayTime, as it does for regular rows.
                    itemlholder.timeText.setText(AvatarUtils.getDisplayTime(context, callLogEntry));
                }
            } else if (holder instanceof CallHistoryViewHolder2) {
                // Regular rows: neither temporary nor voicemail. Both avatar views are hidden
                // first, so a recycled holder does not keep the previous contact's avatar before
                // the cache or loader decides which view to show.
                CallHistoryViewHolder2 itemlholder = (CallHistoryViewHolder2) holder;
                itemlholder.swipeLayout.a(false);
                itemlholder.avatarImage.setVisibility(View.INVISIBLE);
                itemlholder.avatarInitials.setVisibility(View.INVISIBLE);
                String ph = callLogEntry.getDisplayName();
                itemlholder.nameText.setText(ph);
                String displayText = AvatarUtils.getDisplayTime(context, callLogEntry);
                itemlholder.timeText.setText(displayText);
                String temp = "";
                int iconResource = 0;
                // extraContent is read as "kind;value". Only a split into exactly two parts is
                // used, and only the kind "transfer" sets text and icon: "transfer;1001" gives the
                // transfer-to string, a space and 1001. Other kinds keep an empty subtitle and
                // icon 0. Any other part count also leaves the background and the seen state
                // unchanged.
                if (callLogEntry.extraContent != null) {
                    String[] transferInfo = callLogEntry.extraContent.split(";");
                    if (transferInfo != null && transferInfo.length == 2) {
                        if (transferInfo[0].equals("transfer")) {
                            temp = context.getString(R.string.call_history_transfer_to) + " " + transferInfo[1];
                            iconResource = R.drawable.aa_icon_log_call_transfered;
                        }

                        // In the two-part case, new entries get the highlighted background and are
                        // passed to markAsSeen with 5000.
                        if (callLogEntry.isNew) {
                            itemlholder.rowContainer.setBackground(context.getResources().getDrawable(R.drawable.aa_call_history_list_new_selector));
                        } else {
                            itemlholder.rowContainer.setBackground(context.getResources().getDrawable(R.drawable.aa_call_history_list_selector));
                        }

                        if (callLogEntry.isNew) {
                            AvatarLoader.getInstance().markAsSeen(context, callLogEntry.rowId, 5000);
                        }
                    }

                } else {
                    // Without extraContent, the subtitle depends on the call type. The name is
                    // appended unless it is null or equals "unknown" in any letter case. Types
                    // other than the three known ones show the received text with no name.
                    if ( callLogEntry.type == CallType.CALLED) {
                        temp = context.getString(R.string.call_history_called);
                        if (callLogEntry.getDisplayName() != null && !callLogEntry.getDisplayName().toLowerCase().equals("unknown")) {
                            temp += " " + callLogEntry.getDisplayName();
                        }
                        iconResource = R.drawable.aa_icon_log_call_outgoing_old;
                    } else if (callLogEntry.type == CallType.MISSED) {
                        temp = context.getString(R.string.call_history_missed);
                        if (callLogEntry.getDisplayName() != null && !callLogEntry.getDisplayName().toLowerCase().equals("unknown")) {
                            temp += " " + context.getString(R.string.call_history_from) + " " + callLogEntry.getDisplayName();
                        }
                        // Only missed calls have a separate icon for new entries.
                        if (callLogEntry.isNew) {
                            iconResource = R.drawable.aa_icon_log_call_missed_new;
                        } else {
                            iconResource = R.drawable.aa_icon_log_call_missed_old;
                        }
                    } else if (callLogEntry.type == CallType.RECEIVED) {
                        temp = context.getString(R.string.call_history_received);
                        if (callLogEntry.getDisplayName() != null && !callLogEntry.getDisplayName().toLowerCase().equals("unknown")) {
                            temp += " " + context.getString(R.string.call_history_from) + " " + callLogEntry.getDisplayName();
                        }
                        iconResource = R.drawable.aa_icon_log_call_incoming_old;
                    } else {
                        temp = context.getString(R.string.call_history_received);
                        iconResource = R.drawable.aa_icon_log_call_incoming_old;
                    }

                    // The highlight text color and background apply only to new missed calls.
                    // Everything else gets the normal style, which also resets a recycled row.
                    if (callLogEntry.isNew && callLogEntry.type == CallType.MISSED) {
                        itemlholder.subtitleText.setTextColor(context.getResources().getColor(R.color.call_history_subtitle_new_missed_text_color));
                        itemlholder.rowContainer.setBackground(context.getResources().getDrawable(R.drawable.aa_call_history_list_new_selector));
                    } else {
                        itemlholder.subtitleText.setTextColor(context.getResources().getColor(R.color.call_history_subtitle_text_color));
                        itemlholder.rowContainer.setBackground(context.getResources().getDrawable(R.drawable.aa_call_history_list_selector));
                    }

                    // Every new entry reaches markAsSeen, with 5000 for missed calls and 10 for
                    // other types.
                    if (callLogEntry.isNew && callLogEntry.type == CallType.MISSED) {
                        AvatarLoader.getInstance().markAsSeen(context, callLogEntry.rowId, 5000);
                    } else if (callLogEntry.isNew) {
                        AvatarLoader.getInstance().markAsSeen(context, callLogEntry.rowId, 10);
                    }
                }
                // Same cache order as temporary rows: photo by contact id, then the initials
                // drawable keyed by display name, then AvatarLoader. The photo path clears the
                // previous drawable before setting the bitmap.
                Bitmap bmap = ImageCache.getInstance().getBitmapById(callLogEntry.contactId, callLogEntry.isCustomContact);
                Drawable drawable = ImageCache.getInstance().getSmallDrawable(ph);
                if (bmap == null && drawable == null) { //not cached
                    AvatarLoader.getInstance().loadAvatar(callLogEntry, itemlholder.avatarImage, itemlholder.avatarInitials);
                } else if (bmap != null) { //in cache
                    itemlholder.avatarImage.setVisibility(View.VISIBLE);
                    itemlholder.avatarImage.setImageDrawable(null);
                    itemlholder.avatarImage.setImageBitmap(bmap);
                } else if (drawable != null) { //in cache
                    itemlholder.avatarInitials.setVisibility(View.VISIBLE);
                    itemlholder.avatarInitials.setBackground(drawable);
                    String firstLetter = AvatarUtils.getFirstLetter(ph);
                    itemlholder.avatarInitials.setText(firstLetter);
                }
                itemlholder.subtitleText.setText(temp);
                // Icon 0 clears any left drawable the recycled view still carried.
                itemlholder.subtitleText.setCompoundDrawablesWithIntrinsicBounds(iconResource, 0, 0, 0);
                b.a(itemlholder.itemView, position);
                // Fades the row container in only when a new, higher position is reached.
                animateFadeIn(itemlholder.rowContainer, position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {
            // The label comes from the entry's dateMillis. Because getHeaderId is the start of
            // that day, every entry in the group yields the same label.
            final CallLogEntry item = (CallLogEntry) items.get(position);
            ((TextViewHolder) holder).label.setText(getDateGroupTitle(item.dateMillis));
            View view = holder.itemView;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();

            // Today's header is collapsed to zero height, so today's rows show without a title.
            // Other days get 45 dp converted to pixels. The height is set on every bind because
            // header views can be reused across groups.
            if (AvatarUtils.isToday(item.dateMillis)) {
                params.height = 0;
            } else {
                params.height = AvatarUtils.dpToPx(context, 45.0F);
            }
            view.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry counts as a regular row. Only isTemporary selects view type 1, whatever
        // isVoicemail holds.
        final CallLogEntry callLogEntry = (CallLogEntry) items.get(position);
        if (callLogEntry == null) {
            return 0;
        } else {
            if (callLogEntry.isTemporary) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    @Override
    public long getHeaderId(int position) {
        // Positions past the end, and null entries, fall back to header id 0.
        long res = 0;
        if (position > items.size() - 1) {
            res = 0;
        } else {

            final CallLogEntry item = (CallLogEntry) items.get(position);
            if (item != null) {
                // For example, calls at 09:15 and 17:40 on the same day both map to that day's
                // midnight, so they sit under one header.
                res = toStartOfDayMillis(item.dateMillis);
            }
        }
        return res;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int b(int position) {
        // Returns the swipe layout id for every position.
        return R.id.swipe_layout;
    }

    private String getDateGroupTitle(long timestamp) {
        // Today and yesterday get fixed strings; any other timestamp is formatted with dateFormat.
        if (AvatarUtils.isToday(timestamp)) {
            return context.getString(R.string.call_history_date_group_today);
        } else if (AvatarUtils.isYesterday(timestamp)) {
            return context.getString(R.string.call_history_date_group_yesterday);
        }
        return dateFormat.format(new Date(timestamp));
    }

    // Entries of the same day share one header id.
    private long toStartOfDayMillis(long timestamp) {
        // Joda's DateTime(long) uses the default time zone, so the day boundary, and with it the
        // grouping, follows the device zone. withTimeAtStartOfDay also handles days whose midnight
        // does not exist.
        DateTime moment = new DateTime(timestamp);
        return moment.withTimeAtStartOfDay().getMillis();
    }

    private void animateFadeIn(View view, int position) {
        // Positions at or below lastAnimatedPosition are skipped, so scrolling back up does not
        // replay the fade. The counter is never lowered, so after a refresh only rows beyond the
        // old maximum animate.
        if (position > lastAnimatedPosition) {
            Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            view.startAnimation(anim);
            lastAnimatedPosition = position;
        }
    }
}
