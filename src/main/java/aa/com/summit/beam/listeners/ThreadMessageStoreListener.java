/*
 * Reacts to message store callbacks for one open conversation: each callback is logged, and those
 * touching messages of the controller's current thread are pushed into the controller. The thread
 * id is read from the controller at every callback, so switching conversations changes what is
 * accepted without re-registering. Added messages are converted to items and appended, status and
 * media changes look the item up by row id through the controller's message sender, and deletions
 * are filtered by affected thread and passed on as row id lists. The remaining callbacks only log.
 */
package aa.com.summit.beam.listeners;

import aa.com.summit.beam.controllers.MessageController;
import aa.com.summit.beam.utils.AvatarUtils;

import android.content.ContentValues;
import android.net.Uri;

import com.meldevo.utils.Log;
import com.pelvatix.bvolte.mms.db.DeleteMessageResults;
import com.pelvatix.bvolte.mms.db.MessageAddress;
import com.pelvatix.bvolte.mms.db.MessageContent;
import com.pelvatix.bvolte.mms.db.MessageData;
import com.pelvatix.bvolte.mms.db.MessageId;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageMedia;
import com.pelvatix.bvolte.mms.db.MessageStatus;
import com.pelvatix.bvolte.mms.db.MessageStoreListenerStub;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.mms.db.ThreadType;
import com.pelvatix.bvolte.mms.db.UpdateThreadResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Extends the listener stub so only the needed callbacks are overridden; every override logs its
 * arguments under TAG before doing anything else.
 */
public class ThreadMessageStoreListener extends MessageStoreListenerStub {

    private static final String TAG = "V4BMessageStoreInThreadListener";

    /**
     * Source of the current thread id, the message sender and the activity at each callback;
     * within this class it is assigned only in the constructor.
     */
    private MessageController controller;

    public ThreadMessageStoreListener(MessageController controller) {
        this.controller = controller;
    }

    @Override
    public void onAddMessage(MessageData messageData, Object token) {
        Log.logMessage(TAG, ": onAddMessage: messageData=", messageData);
        // A null payload is only logged, and messages belonging to any other thread are dropped by
        // the thread id check below.
        if (messageData != null) {
            if(controller.getThreadId()==messageData.threadId) {
                // The helper's raw list may be null or empty, and either case leaves the
                // controller untouched.
                List newMessageList = AvatarUtils.getMessageItems(messageData.messages);
                if (newMessageList != null && newMessageList.size() > 0) {
                    Log.logMessage(TAG, ": onAddMessage: addNewMessagesInList");
                    controller.addNewMessagesInList(newMessageList);
                }
            }
        }
    }

    @Override
    public void onSetMessageStatus(long rowId, MessageType type, boolean success, MessageStatus oldStatus, MessageStatus newStatus, MessageAddress updatedRecip, MessageAddress[] recips, Object token) {
        Log.logMessage(TAG, ": onSetMessageStatus: rowId=", rowId, ", type=", type, ", success=", success, ", oldStatus=", oldStatus, ", newStatus=", newStatus, ", updatedRecip=", updatedRecip, ", recips=", Arrays.toString(recips), ", token=", token);
        // Both status strings are resolved through the controller's activity before any thread
        // check, so the activity and both statuses must be present even for messages of other
        // threads; only the new string reaches the controller.
        String oldStatusString=controller.getActivity().getResources().getString(oldStatus.getStringId());
        String newStatusString=controller.getActivity().getResources().getString(newStatus.getStringId());
        Log.logMessage(TAG, ": onSetMessageStatus: oldStatus=", oldStatusString, " newStatusString=", newStatusString);
        // Without a message sender the row id cannot be mapped to an item, so the status update is
        // skipped.
        if (controller.getMessageSender() != null) {
            MessageItem messageItem = controller.getMessageSender().getMessageItem(rowId);
            if (messageItem != null) {
                if (messageItem.threadId == controller.getThreadId()) {
                    // update status of message
                    controller.updateStatusMessage(messageItem, newStatusString);
                }
            }
        }
    }

    /**
     * Like onUpdateMessage, onDeleteThreads, onMarkMessageRead, onMarkThreadRead,
     * onMarkThreadSeen, onSetThreadMuted, onChangeThreadRecipients and onSetMessagesStatus, this
     * only logs and leaves the controller's list untouched.
     */
    @Override
    public void onUpdateThread(UpdateThreadResults results, Object token) {
        Log.logMessage(TAG, ": onUpdateThread: results=", results, ", token=", token);
    }

    @Override
    public void onUpdateMessage(long rowId, int result, ContentValues msgValues, ContentValues textPartValues, Object token) {
        Log.logMessage(TAG, ": onUpdateMessage: rowId=", rowId, ", updated=", result, ", msgValues=", msgValues, ", textValues=", textPartValues, ", token=", token);
    }

    @Override
    public void onDeleteMessages(DeleteMessageResults results, Object token) {
        Log.logMessage(TAG, ": onDeleteMessages: results=", results, ", token=", token);
        if (results != null) {
            // Both collections must be present, and row ids are collected only when the current
            // thread is among the affected threads.
            if (results.affectedThreads != null && results.deletedMsgs != null) {
                if (results.affectedThreads.contains(controller.getThreadId())) {
                    // Sized to the deleted count; each MessageId contributes its rowId, so ids
                    // with rows 5 and 9 become [5, 9]. Every deleted row id is passed, including
                    // any from other affected threads, and each element must be a MessageId for
                    // the cast to hold.
                    ArrayList<Long> deletedId=new ArrayList<Long>(results.deletedMsgs.size());
                    for (MessageId messageId : (Collection<MessageId>) results.deletedMsgs) {
                        deletedId.add(messageId.rowId);
                    }
                    controller.deleteMessagesFromList(deletedId);
                }
            }
        }
    }

    @Override
    public void onDeleteThreads(Collection threadIds, boolean didDeleteAll, Object token) {
        Log.logMessage(TAG, ": onDeleteThreads: results=", threadIds, ", allThreads=", didDeleteAll, ", token=", token);
    }

    @Override
    public void onMarkMessageRead(long rowId, MessageType type, boolean success, Object token) {
        Log.logMessage(TAG, ": onMarkMessageRead: rowId=", rowId, ", type=", type, ", success=", success, ", token=", token);
    }

    @Override
    public void onMarkThreadRead(long threadId, ThreadType type, long[] updatedMsgs, boolean success, Object token) {
        Log.logMessage(TAG, ": onMarkThreadRead: threadId=", threadId, ", type=", type, ", updatedMsgs=", Arrays.toString(updatedMsgs), ", success=", success, ", token=", token);
    }

    @Override
    public void onMarkThreadSeen(long threadId, ThreadType type, boolean success, Object token) {
        Log.logMessage(TAG, ": onMarkThreadSeen: threadId=", threadId, ", type=", type, ", success=", success, ", token=", token);
    }

    @Override
    public void onSetThreadMuted(long threadId, ThreadType type, boolean muted, boolean success, Object token) {
        Log.logMessage(TAG, ": onSetThreadMuted: threadId=", threadId, ", type=", type, ", muted=", muted, ", success=", success, ", token=", token);
    }

    @Override
    public void onChangeThreadRecipients(long threadId, ThreadType type, Collection addrs, boolean success, Object token) {
        Log.logMessage(TAG, ": onChangeThreadRecipients: threadId=", threadId, ", type=", type, ", addrs=", addrs, ", token=", token);
    }

    @Override
    public void onSetMessagesStatus(boolean success, Object token) {
        Log.logMessage(TAG, ": onSetMessagesStatus: success=", success, ", token=", token);
    }

    @Override
    public void onUpdateMedia(long rowId, MessageType messageType, MessageContent messageContent, String contentId, Uri oldPartUri, Uri newPartUri, MessageMedia messageMedia, Object token) {
        Log.logMessage(TAG, ": onUpdateMedia:  rowId=", rowId
                , ", messageType=", messageType
                , ", messageContent=", messageContent
                , ", " + " contentId=", contentId
                , ", oldPartUri=", oldPartUri
                , ", newPartUri=", newPartUri
                , " messageMedia=", messageMedia
                , ", token=", token);
        // Same lookup as the status path: the row id is resolved through the message sender, and
        // the media refresh applies only to items in the current thread.
        if (controller.getMessageSender() != null) {
            MessageItem messageItem = controller.getMessageSender().getMessageItem(rowId);
            if (messageItem != null) {
                if (messageItem.threadId == controller.getThreadId()) {
                    // update mediaitem of message
                    controller.updateMediaMessage(messageItem);
                }
            }
        }
    }
}
