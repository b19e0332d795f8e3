/*
 * Reports the outcome of a thread update that mutes, marks read or marks seen, picking exactly one
 * path from the request. A non-null data.muted sends onSetThreadMuted and, when messages were also
 * changed, onMarkThreadRead and onMarkThreadSeen. Otherwise markRead selects onMarkThreadRead
 * alone, and failing that onMarkThreadSeen alone. Every callback carries the thread id and type,
 * the success flag and the request token, and each listener call is wrapped so a Throwable is
 * logged without stopping the loop.
 */
package com.pelvatix.bvolte.mms.db;

import com.shared.util.log.core.Logger;

import java.util.Arrays;
import java.util.Collection;

/*package*/ class MessageDbThreadMuteReadSeenNotifier implements Runnable {

    /*package*/ final MessageDb messageDb;
    /*package*/ final ThreadUpdateData data;
    /*package*/ final boolean notifySuccess;
    /*package*/ final long[] notifyUpdatedMsgs;
    /*package*/ final boolean notify;
    /*package*/ final MessageStoreListener dataListener;
    /*package*/ final long threadId;
    /*package*/ final ThreadType type;
    /*package*/ final boolean notifyMsgsUpdated;
    /*package*/ final boolean markRead;

    /*package*/ MessageDbThreadMuteReadSeenNotifier(final MessageDb msgDb,
                                   final ThreadUpdateData data,
                                   final boolean success,
                                   final long[] updatedMsgs,
                                   final boolean msgNotify,
                                   final MessageStoreListener msgDataListener,
                                   final long threadId, final ThreadType type,
                                   final boolean msgsUpdated,
                                   final boolean markRead) {
        // All ten values are stored as final fields, and run reads only these, so the
        // notifications reflect the state at construction.
        messageDb = msgDb;
        this.data = data;
        this.notifySuccess = success;
        this.notifyUpdatedMsgs = updatedMsgs;
        this.notify = msgNotify;
        this.dataListener = msgDataListener;
        this.threadId = threadId;
        this.type = type;
        this.notifyMsgsUpdated = msgsUpdated;
        this.markRead = markRead;
    }

    public void run() {
       // Arrays.toString logs the updated message ids; a null array prints as "null".
       Logger.debug(MessageDb.cls, "updateThread: notifying: data = " + data +
              ", success = " + notifySuccess + ", updatedMsgs = " +
              Arrays.toString(notifyUpdatedMsgs) + ", token = " + data.token);

        // The mute check comes first, so a request with muted set never reaches the markRead
        // branch, even if markRead is true.
        if (data.muted != null) {
            // notify about mute change
            final Collection listeners =
                messageDb.getListeners(notify, dataListener);
            for (final Object obj : listeners) {
                final MessageStoreListener listener =
                    (MessageStoreListener)obj;
                if (listener != null) {
                    try {
                        // data.muted is a Boolean unboxed here; the branch guard above keeps it
                        // non-null.
                        listener.onSetThreadMuted
                            (threadId, type, data.muted.booleanValue(),
                             notifySuccess, data.token);
                    } catch (final Throwable e) {
                        Logger.error(MessageDb.cls, e);
                    }
                }
            }
            // When muting also changed messages, the read and seen callbacks follow the mute
            // callback, in that order.
            if (notifyMsgsUpdated) {
                // These fetches pass null rather than dataListener, unlike the mute fetch above,
                // and the set is fetched separately for read and for seen.
                final Collection readListeners =
                    messageDb.getListeners(notify, null);
                for (final Object obj : readListeners) {
                    final MessageStoreListener listener =
                        (MessageStoreListener)obj;
                    if (listener != null) {
                        try {
                            listener.onMarkThreadRead
                                (threadId, type, notifyUpdatedMsgs, notifySuccess,
                                 data.token);
                        } catch (final Throwable e) {
                            Logger.error(MessageDb.cls, e);
                        }
                    }
                }
                final Collection seenListeners =
                    messageDb.getListeners(notify, null);
                for (final Object obj : seenListeners) {
                    final MessageStoreListener listener =
                        (MessageStoreListener)obj;
                    if (listener != null) {
                        try {
                            listener.onMarkThreadSeen
                                (threadId, type, notifySuccess, data.token);
                        } catch (final Throwable e) {
                            Logger.error(MessageDb.cls, e);
                        }
                    }
                }
            }
        } else if (markRead) {
            // Example: muted null and markRead true gives one onMarkThreadRead per listener with
            // the updated message ids, and no seen callback.
            final Collection listeners =
                messageDb.getListeners(notify, dataListener);
            for (final Object obj : listeners) {
                final MessageStoreListener listener =
                    (MessageStoreListener)obj;
                if (listener != null) {
                    try {
                        listener.onMarkThreadRead
                            (threadId, type, notifyUpdatedMsgs, notifySuccess,
                             data.token);
                    } catch (final Throwable e) {
                        Logger.error(MessageDb.cls, e);
                    }
                }
            }
        } else {
            // Reached when muted is null and markRead is false; the updated message ids are not
            // passed to onMarkThreadSeen.
            final Collection listeners =
                messageDb.getListeners(notify, dataListener);
            for (final Object obj : listeners) {
                final MessageStoreListener listener =
                    (MessageStoreListener)obj;
                if (listener != null) {
                    try {
                        listener.onMarkThreadSeen
                            (threadId, type, notifySuccess, data.token);
                    } catch (final Throwable e) {
                        Logger.error(MessageDb.cls, e);
                    }
                }
            }
        }
    }
}
