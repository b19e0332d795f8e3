package aa.com.summit.beam.controllers;

import com.meldevo.beam.views.HomeActivity;
import com.meldevo.beam.views.MessageFragment;

import aa.com.summit.beam.images.ImageCache;
import aa.com.summit.beam.utils.AvatarUtils;
import oblafen.contacts.BroadworksClient;
import oblafen.contacts.model.ContactEntry;
import oblafen.contacts.model.PhoneContact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevo.utils.Log;
import com.pelvatix.bvolte.mms.data.Contact;
import com.pelvatix.bvolte.mms.data.ContactList;
import com.pelvatix.bvolte.mms.data.Conversation;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MsgThreadQuery;
import com.pelvatix.bvolte.mms.ui.MessageDisplayItem;
import com.pelvatix.v4b.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Builds the new message notification bar. Must be built within a background thread to get the
 * contacts associated with the message recipients.
 * 
 *
 */
public class NewMessageNotificationTask extends AsyncTask<Void, Void, Void> {
    
    final NotificationBarController owner;
    String title = "";
    String body = "";
    Bitmap icon = null;
    boolean playAlert;
    NotificationType notificationType = null;
    // Recipients to reply to
    ArrayList <PhoneContact> recipients = new ArrayList<PhoneContact>();
    ArrayList <Bitmap> avatars = new ArrayList<Bitmap>();
    ArrayList <String> contactNames = new ArrayList<String>();

    private boolean isGroup;
    private int avatarSize;
    Context context;
    int contactCount;
    private ArrayList<ContactList> contactLists = new ArrayList<ContactList>();

    final static private String TAG = "NotificationBarController";

    /**
     * The avatar size is resolved here on the calling thread, before doInBackground runs.
     */
    public NewMessageNotificationTask(NotificationBarController owner, Context context, boolean playAlert) {
        this.owner = owner;
        this.context = context;
        this.playAlert = playAlert;
        avatarSize = (int) context.getResources().getDimension(R.dimen.message_history_group_size);
    }

    @Override
    protected Void doInBackground(Void... params) {

        // With nothing unread, any shown notification is cancelled and no new one is built.
        List <MessageDisplayItem> unreadMessages = MsgThreadQuery.getUnreadMessages(context, 0);
        if (unreadMessages == null || unreadMessages.size() == 0) {
            owner.cancelNewMessagesNotification(context);
            return null;
        }
        
        //Get first relevantMessage from each distinct thread
        List <MessageDisplayItem> threadResult = new ArrayList <MessageDisplayItem>();
        
        List <Long> threadIds = new ArrayList <Long>();

        boolean multiMessages = false;
        // Keeps only the first unread message of each thread. contactLists gets an entry only when
        // the conversation resolves, so its indices can drift from threadResult.
        for(MessageDisplayItem item : unreadMessages){
            if(item == null || threadIds.contains(item.threadId)) continue;

            Conversation con = Conversation.get(context, item.threadId, false);
            if(con != null){
                contactLists.add(con.getRecipients());
            }

            // A second distinct thread is enough to make this a multi-thread notification.
            if(threadIds.size() != 0)
                multiMessages = true;

            threadIds.add(item.threadId);
            threadResult.add(item);
        }
        
        //Determine the type of notification bar to build
        if(multiMessages){
            notificationType = NotificationType.MULTI_THREAD;
        } else {
            if(!contactLists.isEmpty()){
                // Group status comes from the recipient count of the first, and here only, thread.
                contactCount = contactLists.get(0).size();
                isGroup  = contactCount > 1;
            }

	        // The unread count chooses between showing the message body and an "N new messages"
	        // summary.
	        if(unreadMessages.size() == 1) {
	            if(isGroup) {
	                notificationType = NotificationType.SINGLE_THREAD_GROUP;
	            } else {
	                notificationType = NotificationType.SINGLE_THREAD_1_TO_1;
	            }
	        } else if(unreadMessages.size() > 1) {
	            if(isGroup) {
	                notificationType = NotificationType.SINGLE_THREAD_GROUP_MULTIPLE_MSG;
	            } else {
	                notificationType = NotificationType.SINGLE_THREAD_1_TO_1_MULTIPLE_MSG;
	            }
	        }else{
	            return null;
	        }
        }
        Log.log(TAG,": NewMessageNotificationTask: doInBackground: contactLists=",contactLists,", contactListSize=",contactCount);
        Log.log(TAG,": NewMessageNotificationTask: doInBackground: notifType=",notificationType,", isGroupMessage=",isGroup);
        
        BroadworksClient b = new BroadworksClient(context);
        if(notificationType == NotificationType.SINGLE_THREAD_1_TO_1 || notificationType == NotificationType.SINGLE_THREAD_1_TO_1_MULTIPLE_MSG){
            MessageItem msg =  (MessageItem) unreadMessages.get(0);
            ContactEntry savedContact = b.getContactById(msg.from);
            if(savedContact != null) {
                title = AvatarUtils.formatName(savedContact.displayName);
            }else if(msg.from != null){
                title = msg.from;
            }else{
                title = context.getString(R.string.unknown_str);
            }
            
            if(notificationType == NotificationType.SINGLE_THREAD_1_TO_1_MULTIPLE_MSG){
                body = unreadMessages.size() + " " + context.getString(R.string.notification_new_single_thread_messages_title);
            }else{
                body = msg.body;
            }

            // The recipient is resolved even for an unknown sender, so the reply target and
            // default avatar always have a contact object.
            PhoneContact recipient = resolveRecipient(savedContact, msg.from, context.getString(R.string.unknown_str));
            if(savedContact != null)
                icon = owner.loadContactBitmap(b,savedContact);
            if(icon == null){
                icon = owner.createDefaultAvatar(context, recipient);
            }
            recipients.add(recipient);
            
        }else if(notificationType == NotificationType.SINGLE_THREAD_GROUP || notificationType == NotificationType.SINGLE_THREAD_GROUP_MULTIPLE_MSG){
            ContactList list = contactLists.get(0);
            //Get contactName and view for First or group of recipients for the title and avatar
            for (int i = 0; i < contactCount; i++) {
                Contact c = list.get(i);
                
                PhoneContact recipient = resolveRecipient(b.getContactById(c.getNumber()), c.getNumber(), c.getName());
                contactNames.add(recipient.displayName);
                recipients.add(recipient);
            }
        
            if(contactCount == 1) {
                title = AvatarUtils.formatName(contactNames.get(0));
            } else if(contactCount == 2) {
                title = AvatarUtils.joinNames(contactNames.get(0), contactNames.get(1));
            } else if(contactCount > 2) {
                title = AvatarUtils.joinNames(contactNames.get(0), contactNames.get(1));
                // For example, five members give "A, B, 3 more".
                title += ", " + (contactCount - 2) + " more";
            }
            
            if(notificationType == NotificationType.SINGLE_THREAD_GROUP_MULTIPLE_MSG){
                body = unreadMessages.size() + " " + context.getString(R.string.notification_new_single_thread_messages_title);
            }else{
                MessageItem msg = (MessageItem) unreadMessages.get(0);
                body = msg.body;
            }
            
            //Group Icon attempt to find it in the cache if it is null build the single avatars to be combined later
            int iconHashCode = contactNames.toString().hashCode();
            icon = ImageCache.getInstance().getLargeBitmap(iconHashCode);
            if (icon == null) {
                // At most four avatars are built (positions 0 to 3), one for each slot of the
                // group layout.
                for (int i = 0; i < contactCount; i++) {
                    avatars.add(buildAvatar(b,i));
                    if(i == 3){
                        break;
                    }
                }
            }
        }else if(notificationType == NotificationType.MULTI_THREAD){
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.aa_message_notification_icon);
            title = context.getString(R.string.notification_new_multiple_thread_messages_title);
            
            // The body names at most two threads; a third thread appends "N more", where N counts
            // every thread after the first two, then the loop stops.
            for (int ii = 0; ii < threadResult.size(); ii++) {
                ContactEntry savedContact = b.getContactById(threadResult.get(ii).from);
                String nextName = savedContact != null ? AvatarUtils.formatName(savedContact.displayName) : threadResult.get(ii).from != null ? threadResult.get(ii).from : context.getString(R.string.unknown_str);
                
                if(ii == 0) {
                    // Assumes contactLists holds an entry for every thread in threadResult; a
                    // thread uses the group label when it has more than one recipient.
                    if (contactLists.get(0).size() > 1) {
                        body = context.getString(R.string.notification_multiple_group_message_title);
                    } else {
                        body = nextName;
                    }
                } else if(ii == 1) {
                    if (contactLists.get(1).size() > 1) {
                        body += ", " + context.getString(R.string.notification_multiple_group_message_title);
                    } else {
                        body += ", " + nextName;
                    }
                } else {
                    int restCount = threadResult.size() - 2;
                    body += ", " + restCount + " more";
                    break;
                }

                PhoneContact recipient = resolveRecipient(savedContact, threadResult.get(ii).from, context.getString(R.string.unknown_str));
                recipients.add(recipient);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        Intent intent = null;

        // Only show the notification if we have at least one recipient to reply to
        if (recipients.size() > 0) {
            if(notificationType == NotificationType.SINGLE_THREAD_1_TO_1 || notificationType == NotificationType.SINGLE_THREAD_1_TO_1_MULTIPLE_MSG) {
                Bundle extras = MessageFragment.createOneToOneBundle(recipients.get(0), null);
                intent = HomeActivity.createConversationIntent(context, extras, true);
            }else if(notificationType == NotificationType.SINGLE_THREAD_GROUP || notificationType == NotificationType.SINGLE_THREAD_GROUP_MULTIPLE_MSG) {
                Bundle extras = MessageFragment.createGroupBundle(recipients, null);
                intent = HomeActivity.createConversationIntent(context, extras, true);
            }else if(notificationType == NotificationType.MULTI_THREAD) {
                intent = HomeActivity.createHomeIntent(context);
            }
            // An uncached group icon is composited by GroupAvatarBitmapTask, which then posts the
            // notification itself.
            if (icon == null && isGroup) {
            	//Will add all the avatars together an show the notification on post execute
                new GroupAvatarBitmapTask(this, intent).execute();
            } else {
                owner.showNewMessagesNotification(context, body, title, icon, intent, playAlert, notificationType, recipients);
            }
        }
    }

    /**
     * With more than four members, the fourth slot becomes a "+N" badge in place of that contact's
     * avatar; for example, seven members give "+4".
     */
    private Bitmap buildAvatar(BroadworksClient b, int position) {
        Bitmap avatar = null;
        
        PhoneContact recipient = recipients.get(position);
        avatar = owner.loadContactAvatar(b, recipient, false,avatarSize);
        
        
        if (contactCount > 4 && position == 3) {
            String number = "+"  + (contactCount - 3);
            avatar = createAvatarBitmap(context, null, number, avatarSize, 14, isGroup, context.getResources().getColor(R.color.text_color_group_more_initials), Color.parseColor(context.getString(R.string.avatar_circle_group_more)));
        } else {
            if(avatar == null){
                avatar = createAvatarBitmap(context, recipients.get(position), null, avatarSize, 14, isGroup, context.getResources().getColor(R.color.text_color_avatar_initials), -1);
            }
        }
        return avatar;
    }
    
    /**
     * Falls back in this order: saved contact, then the raw number with initials taken from its
     * normalized form, then a contact with only the default name.
     */
    private PhoneContact resolveRecipient(ContactEntry savedContact, String number, String defaultName){
        PhoneContact phoneContact = null;
        if(savedContact != null) {
            phoneContact = savedContact.createPhoneEntry();
        }else if(!TextUtils.isEmpty(number)){
            //Save off the info for use when replying
            phoneContact = new PhoneContact();
            phoneContact.unformattedNumber = number;
            phoneContact.normalizedNumber = AvatarUtils.normalizeNumber(phoneContact.unformattedNumber);
            phoneContact.displayName = AvatarUtils.getNumberInitials(phoneContact.normalizedNumber);
        }else{
            phoneContact = new PhoneContact();
            phoneContact.displayName = defaultName;
        }
        return phoneContact;
    }
    
    /**
     * Renders initials on a tinted circle. A color2 of -1 means the tint is derived from the name,
     * and a null initials argument means initials are taken from the contact's name.
     */
    private Bitmap createAvatarBitmap(Context context, PhoneContact pcontact, String initials, int size, int fontSize, boolean isGroup, int color1, int color2) {
        String name = null;
        TextView avatarText = new TextView(context);
        avatarText.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        avatarText.setTextColor(color1);
        avatarText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        avatarText.setTypeface(Typeface.DEFAULT_BOLD);
        avatarText.setGravity(Gravity.CENTER);
        // Only one-to-one avatars are padded, pushing the text down by a sixth of the size.
        if(!isGroup) {
            avatarText.setPadding(0, size / 6, 0, 0);
        }

        if(pcontact != null){
            name = pcontact.displayName;
        }

        if(initials == null){
            initials = AvatarUtils.getInitials(name);
        }
        
        Drawable drawable = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getResources().getDrawable(R.drawable.aa_avatar_circle, null);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.aa_avatar_circle);
        }
        
        int color = color2;
        if (color == -1) {
            color = AvatarUtils.getAvatarColor(context, name, false);
        }
        
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        avatarText.setBackground(drawable);
        avatarText.setText(initials);
        
        return AvatarUtils.createBitmapFromView(avatarText, size, size, false);
    }
    
}
