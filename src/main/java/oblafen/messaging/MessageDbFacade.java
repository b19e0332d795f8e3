/*
 * Wraps a single message thread. It resolves a Conversation and its recipients, requests message
 * pages through a MessagesManager built around the query callback, sends text or media messages,
 * and reads or deletes stored messages through the MessageDb singleton. initConversation must run
 * before the send and load methods, because they read the conversation and recipients it sets.
 * Until then, loads do nothing and sends fail inside their catch blocks. A
 * ThreadMessageStoreListener can be attached to MessageDb, and startSync and stopSync toggle the
 * callback.
 */
package oblafen.messaging;

import aa.com.summit.beam.listeners.MessagesQueryListener;
import aa.com.summit.beam.listeners.ThreadMessageStoreListener;
import oblafen.model.ContactAvatar;

import android.content.Context;
import android.net.Uri;

import com.meldevo.utils.Log;
import com.pelvatix.VMASDK;
import com.pelvatix.bvolte.mms.data.ContactList;
import com.pelvatix.bvolte.mms.data.Conversation;
import com.pelvatix.bvolte.mms.data.WorkingMessage;
import com.pelvatix.bvolte.mms.db.DeleteMessageResults;
import com.pelvatix.bvolte.mms.db.MessageDb;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.ThreadType;
import com.pelvatix.bvolte.mms.ui.MessagesManager;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MessageDbFacade {

    private final Context context;
    private final MessageDb messageDb;
    /**
     * Starts as the id passed in. A negative value makes initConversation look the thread up by
     * recipients, and the field is then overwritten with the resolved conversation's id.
     */
    private long threadId;
    private Conversation conversation;
    private ContactList recipients;
    private final MessagesManager messagesManager;
    /**
     * Must be non-null for startSync and stopSync, which call it directly; the MessagesManager is
     * also built with it.
     */
    private MessagesQueryListener callback;
    /**
     * Replaced with a fresh empty message on every send, so no text or attachments carry over from
     * one send to the next.
     */
    private WorkingMessage workingMessage;
    /**
     * Only the most recently attached listener is kept here, so detachListener can remove only
     * that one from MessageDb.
     */
    private ThreadMessageStoreListener listener;
    private ApplicationSettings settings;

    /**
     * As a side effect, every construction writes vma.xtype.enabled = false into the
     * ApplicationSettings instance returned for this context.
     */
    public MessageDbFacade(Context context, long threadId, MessagesQueryListener callback) {
        Log.logMessage("MessageDBFacade",": create facade");
        this.context = context;
        messageDb = MessageDb.getInstance();
        this.callback = callback;
        messagesManager = new MessagesManager(callback);
        this.threadId = threadId;
        workingMessage = WorkingMessage.createEmpty(null);
        settings = ApplicationSettings.getInstance(context);
        settings.put("vma.xtype.enabled", false);
    }

    /**
     * Resolves the conversation in this order: by id when threadId is 0 or more, else by the given
     * numbers, else a new conversation of ThreadType.UNKNOWN. Either lookup may return null, which
     * also falls through to creation. For example, threadId -1 with a null list skips both lookups
     * and creates a new conversation. threadId and recipients are then taken from whichever
     * conversation was chosen.
     */
    public void initConversation(ArrayList recipiesNumbers) {
        Log.logMessage("MessageDBFacade",": initConversation");
        if (threadId >= 0){
            Log.logMessage("MessageDBFacade", ": initConversation: conversation threadId=", threadId);
            conversation = Conversation.get(context, threadId, false);
        } else if (recipiesNumbers != null) {
            Log.logMessage("MessageDBFacade",": initConversation: getConversation from recipients");
            ContactList numbers = ContactList.getByNumbers(recipiesNumbers, true);
            conversation = Conversation.get(context,numbers, false);
        }
        if (conversation == null) {
            Log.logMessage("MessageDBFacade",": initConversation: create new conversation");
            conversation = Conversation.createNew(context, ThreadType.UNKNOWN);
        }
        threadId = conversation.getThreadId();
        recipients = conversation.getRecipients();
    }

    public long getThreadId(){
        return threadId;
    }

    /**
     * Pair each call with detachListener before attaching another, since only the latest listener
     * is kept for removal.
     */
    public void attachListener(ThreadMessageStoreListener listener) {
        this.listener = listener;
        messageDb.addListener(this.listener);
    }

    /**
     * Passes the stored listener to removeListener and then clears the field.
     */
    public void detachListener() {
        messageDb.removeListener(this.listener);
        listener = null;
    }

    public void startSync(){
        callback.enable();
    }

    public void stopSync(){
        callback.disable();
    }


    /**
     * Reads the thread id from the conversation rather than from the field. Does nothing before
     * initConversation or when that id is negative. Offset and limit go to getMessages unchanged,
     * together with 1000, through the manager built with the query callback.
     */
    public void loadMessagesByOffset(int offset, int limit){
        Log.logMessage("MessageDBFacade", ": loadChunkOfMessages: offset=", offset, " limit=", limit);
        if (conversation != null) {
            long threadId = conversation.getThreadId();
            if (threadId > -1) {
                messagesManager.getMessages(threadId, 1000, offset, limit);
            }
        }
    }

    /**
     * Has the same guards as loadMessagesByOffset; the long timestamp selects the getMessages
     * overload that takes a long.
     */
    public void loadMessagesByTimestamp(long timestamp, int limit) {
        Log.logMessage("MessageDBFacade", ": loadChunkOfMessages: timeStamp=", timestamp, " limit=", limit);
        if (conversation != null) {
            long threadId = conversation.getThreadId();
            if (threadId > -1) {
                messagesManager.getMessages(threadId, 1000, timestamp, limit);
            }
        }
    }


    /**
     * Builds a new working message from the text with the signature appended by
     * ApplicationSettings, addressed to every recipient of the conversation. Any exception is
     * printed and swallowed, so the caller gets no sign of failure. That includes the one raised
     * when initConversation has not run and recipients is null.
     */
    public void sendTextMessage(String msg){
        Log.logMessage("MessageDBFacade", ": sendMessageText: msg=", msg);
        try {
            workingMessage = WorkingMessage.createEmpty(null);
            workingMessage.setText(settings.appendSignature(msg));
            workingMessage.setWorkingRecipients(recipients.getNumbersList());
            workingMessage.setConversation(conversation);
            // Runs only when the conversation has more than one recipient; a send to one recipient
            // skips this state change.
            if (recipients.size() > 1){
                workingMessage.updateState(32, true, false);
            }
            VMASDK.sendWorkingMessage(workingMessage, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like sendTextMessage, but first resets the email flags and recomputes email-to-MMS
     * from the recipients and the signed text, then adds attachments. Each element of attachments
     * must be a ContactAvatar. Any other type throws ClassCastException, which the outer catch
     * swallows, so nothing is sent.
     */
    public void sendMediaMessage(ArrayList attachments, String msg) {
        Log.logMessage("MessageDBFacade", ": sendMediaMessage: msg=", msg);
        try {
            workingMessage = WorkingMessage.createEmpty(null);
            workingMessage.setText(settings.appendSignature(msg));
            workingMessage.setWorkingRecipients(recipients.getNumbersList());
            workingMessage.setHasEmail(false, false);
            // Uses getText() so the check sees the text with the signature already appended.
            workingMessage.updateContainsEmailToMms(recipients.getNumbersList(), workingMessage.getText());
            workingMessage.setConversation(conversation);
            // setAttachments is called once per avatar, under that avatar's size field as the key.
            for (Iterator i = attachments.iterator(); i.hasNext();){
                ContactAvatar avatar = (ContactAvatar) i.next();
                // Uris grouped by attachment key
                HashMap sizesMap = new HashMap<>();
                if (sizesMap.containsKey(avatar.size)) {
                    ArrayList<Uri> list = (ArrayList<Uri>) sizesMap.get(avatar.size);
                    list.add(avatar.uri);
                } else {
                    ArrayList<Uri> list = new ArrayList();
                    list.add(avatar.uri);
                    sizesMap.put(avatar.size, list);
                }
                ArrayList<Uri> list = (ArrayList<Uri>) sizesMap.get(avatar.size);
                Uri[] uris = list.toArray(new Uri[sizesMap.keySet().size()]);
                workingMessage.setAttachments(avatar.size, uris, true);
            }
            if (recipients.size() > 1){
                workingMessage.updateState(32, true, false);
            }
            VMASDK.sendWorkingMessage(workingMessage, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when MessageDb throws, so callers must check for null before using the item.
     */
    public MessageItem getMessageItem(long rowId) {
        Log.logMessage("MessageDBFacade", ": getMessageItemFromRowId: rowId=", rowId);
        MessageItem messageItem = null;
        try {
            messageItem = messageDb.getMessage(rowId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageItem;
    }

    /**
     * Returns null when the delete throws, so a null result says nothing about which rows were
     * removed.
     */
    public DeleteMessageResults deleteMessages(Long[] rowIds) {
        Log.logMessage("MessageDBFacade",": deleteMessagesByRowIds");
        DeleteMessageResults res = null;
        try {
            res = messageDb.deleteMessages(rowIds, false, null, rowIds);
        } catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }
}
