/*
 * Turns message store events into notification updates. Each handler first changes the shared
 * unseen-message state while holding notification.lock. It then releases the lock and queues an
 * asynchronous update naming the affected notifications as a bit mask. New inbound unseen messages
 * are added. Deleted, read or seen messages and threads are removed. Changes of status into or out
 * of a failed state refresh the matching failure notification.
 */
package com.pelvatix.bvolte.mms.transaction;

import com.pelvatix.bvolte.mms.db.DeleteMessageResults;
import com.pelvatix.bvolte.mms.db.MessageAddress;
import com.pelvatix.bvolte.mms.db.MessageData;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageStatus;
import com.pelvatix.bvolte.mms.db.MessageStoreListenerStub;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.mms.db.ThreadType;

import java.util.Collection;

/**
 * Follows the message store: new unseen messages, deletions, reads and failures update the
 * notifications.
 */
class MessagingNotification$MessageStoreWatcher extends MessageStoreListenerStub {
    // the notification bits of MessagingNotification
    private static final int ID_UNREAD = 0x01;
    /**
     * These values must match the bits MessagingNotification and its handler test for. ID_UNSEEN
     * is also declared in the handler.
     */
    private static final int ID_UNSEEN = 0x02;
    private static final int ID_FAILED_SEND = 0x04;
    private static final int ID_FAILED_RECEIVE = 0x08;

    final MessagingNotification notification;

    MessagingNotification$MessageStoreWatcher(MessagingNotification notification) {
        this.notification = notification;
    }

    @Override
    public void onAddMessage(MessageData data, Object token) {
        boolean added = false;
        // Only inbound messages not yet seen are added, and one update covers the whole batch. For
        // example, three new inbound messages give three additions but one update with mask 0x03.
        if (data != null && data.messages != null) {
            synchronized (notification.lock) {
                for (Object o : data.messages) {
                    MessageItem item = (MessageItem) o;
                    if (item.isInbound() && !item.seen) {
                        notification.addUnseenMessage(item, true);
                        added = true;
                    }
                }
            }
        }
        // Nothing is queued when no message qualified.
        if (added) {
            notification.asyncUpdate(ID_UNREAD | ID_UNSEEN, true, false, null, false, null);
        }
    }

    @Override
    public void onDeleteMessages(DeleteMessageResults results, Object token) {
        boolean removed;
        synchronized (notification.lock) {
            removed = notification.removeMessages(results.deletedMsgs);
        }
        // The unseen bit is added only when something was removed. For example, a deletion that
        // removed an unseen message gives 0x0F; one that removed nothing gives 0x0D. The failure
        // bits are always included.
        notification.asyncUpdate(ID_UNREAD | (removed ? ID_UNSEEN : 0) | ID_FAILED_SEND | ID_FAILED_RECEIVE,
                false, false, null, false, null);
    }

    @Override
    public void onDeleteThreads(Collection threadIds, boolean deleteMessages, Object token) {
        synchronized (notification.lock) {
            for (Object threadId : threadIds) {
                // Every deleted thread is removed from the unseen state before the single update
                // is queued.
                notification.removeThread((Long) threadId);
            }
        }
        notification.asyncUpdate(ID_UNREAD | ID_UNSEEN | ID_FAILED_SEND | ID_FAILED_RECEIVE, false, false, null,
                false, null);
    }

    @Override
    public void onMarkMessageRead(long messageId, MessageType messageType, boolean isRead, Object token) {
        boolean removed;
        synchronized (notification.lock) {
            // The message is removed whatever the value of isRead. The unseen list is rebuilt only
            // when a removal happened.
            removed = notification.removeMessage(messageId);
            if (removed) {
                notification.buildUnseenMessageList();
            }
        }
        notification.asyncUpdate(ID_UNREAD | (removed ? ID_UNSEEN : 0), false, false, null, false, null);
    }

    @Override
    public void onMarkThreadRead(long threadId, ThreadType threadType, long[] messageIds, boolean isRead, Object token) {
        // Marking a thread read and marking it seen are handled the same way.
        onThreadSeen(threadId);
    }

    @Override
    public void onMarkThreadSeen(long threadId, ThreadType threadType, boolean isSeen, Object token) {
        onThreadSeen(threadId);
    }

    private void onThreadSeen(long threadId) {
        boolean removed;
        synchronized (notification.lock) {
            // Removing the thread decides whether the unseen notification must change as well as
            // the unread one.
            removed = notification.removeThread(threadId);
        }
        notification.asyncUpdate(ID_UNREAD | (removed ? ID_UNSEEN : 0), false, false, null, false, null);
    }

    @Override
    public void onSetMessageStatus(long messageId, MessageType messageType, boolean deliveryReport, MessageStatus status,
            MessageStatus prevStatus, MessageAddress messageAddress, MessageAddress[] messageAddresses, Object token) {
        // A move into or out of FAILED refreshes the failed-send notification. Otherwise a move
        // into or out of FAILED_RECEIVE refreshes the failed-receive one. Other status changes
        // leave both alone.
        if (status == MessageStatus.FAILED || prevStatus == MessageStatus.FAILED) {
            notification.asyncUpdate(ID_FAILED_SEND, false, false, null, false, null);
        } else if (status == MessageStatus.FAILED_RECEIVE || prevStatus == MessageStatus.FAILED_RECEIVE) {
            notification.asyncUpdate(ID_FAILED_RECEIVE, false, false, null, false, null);
        }
        // A delivery report with a known address also shows its status.
        if (deliveryReport && messageAddress != null) {
            notification.showDeliveryStatus(messageAddress.getAddr(), status);
        }
    }
}
