/*
 * Reports a message deletion in up to two phases, both carrying the request token. First the
 * per-message results go out through onDeleteMessages; then, when threads were removed, the
 * per-thread results go out through onDeleteThreads. msgsDeleted decides whether the message
 * results reach every listener from MessageDb.getListeners or only the caller's own dataListener,
 * and threadsDeleted decides whether the thread phase runs at all.
 */
package com.pelvatix.bvolte.mms.db;

import com.shared.util.log.core.Logger;

import java.util.Collection;

/*package*/ class MessageDbDeleteMessagesNotifier implements Runnable {

    /*package*/ final MessageDb messageDb;
    /*package*/ final DeleteMessageResults msgResults;
    /*package*/ final Collection threadResults;
    /*package*/ final boolean notifyAllThreads;
    /*package*/ final MessageDeleteData data;
    /*package*/ final boolean msgsDeleted;
    /*package*/ final MessageStoreListener dataListener;
    /*package*/ final boolean threadsDeleted;

    /*package*/ MessageDbDeleteMessagesNotifier(final MessageDb msgDb,
                                   final DeleteMessageResults resMsgs,
                                   final Collection resThreads,
                                   final boolean threads,
                                   final MessageDeleteData data,
                                   final boolean msgsDeleted,
                                   final MessageStoreListener dataListener,
                                   final boolean threadsDeleted) {
        messageDb = msgDb;
        msgResults = resMsgs;
        threadResults = resThreads;
        notifyAllThreads = threads;
        this.data = data;
        this.msgsDeleted = msgsDeleted;
        this.dataListener = dataListener;
        this.threadsDeleted = threadsDeleted;
    }

    public void run() {
        Logger.debug(MessageDb.cls, "deleteMessages: notifying: msgResults = " +
              msgResults + ", threadResults = " + threadResults +
              ", allThreads = " + notifyAllThreads +
              ", token = " + data.token);

        // Broadcast case: messages were deleted, so the full listener set from getListeners(true,
        // dataListener) receives the results.
        if (msgsDeleted) {
            final Collection listeners =
                messageDb.getListeners(true, dataListener);
            for (final Object obj : listeners) {
                final MessageStoreListener listener =
                    (MessageStoreListener)obj;
                if (listener != null) {
                    try {
                        listener.onDeleteMessages(msgResults, data.token);
                    } catch (final Throwable e) {
                        Logger.error(MessageDb.cls, e);
                    }
                }
            }
        } else {
            // Nothing was deleted: only the requesting listener gets the results, and a null
            // dataListener means no one is told.
            if (dataListener != null) {
                try {
                    dataListener.onDeleteMessages(msgResults, data.token);
                } catch (final Throwable e) {
                    Logger.error(MessageDb.cls, e);
                }
            }
        }

        // This is checked independently of msgsDeleted. For example, msgsDeleted true and
        // threadsDeleted false gives one round of onDeleteMessages and no onDeleteThreads calls.
        if (threadsDeleted) {
            // The listener set is fetched again here rather than reused from the message phase.
            final Collection listeners =
                messageDb.getListeners(true, dataListener);
            for (final Object obj : listeners) {
                final MessageStoreListener listener =
                    (MessageStoreListener)obj;
                if (listener != null) {
                    try {
                        listener.onDeleteThreads
                            (threadResults, notifyAllThreads, data.token);
                    } catch (final Throwable e) {
                        Logger.error(MessageDb.cls, e);
                    }
                }
            }
        }
    }
}
