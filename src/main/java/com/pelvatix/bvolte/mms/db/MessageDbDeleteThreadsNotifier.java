/*
 * Reports the result of deleting threads. run passes the collection of thread results, the
 * all-threads flag and the request token to onDeleteThreads on every non-null listener from
 * MessageDb.getListeners, called with true and the request's listener from data.listener.
 */
package com.pelvatix.bvolte.mms.db;

import com.shared.util.log.core.Logger;

import java.util.Collection;

/*package*/ class MessageDbDeleteThreadsNotifier implements Runnable {

    /*package*/ final MessageDb messageDb;
    /*package*/ final Collection notifyResults;
    /*package*/ final boolean notifyAllThreads;
    /*package*/ final MessageDb$ThreadDeleteData data;

    /*package*/ MessageDbDeleteThreadsNotifier(final MessageDb msgDb,
                                   final Collection resThreads,
                                   final boolean threads,
                                   final MessageDb$ThreadDeleteData data) {
        messageDb = msgDb;
        notifyResults = resThreads;
        notifyAllThreads = threads;
        this.data = data;
    }

    public void run() {
       // The all-threads flag is logged alongside the results, so both can be matched to the token
       // in the log.
       Logger.debug(MessageDb.cls, "deleteThreads: notifying: results = " + notifyResults +
              ", allThreads = " + notifyAllThreads + ", token = " + data.token);

        final Collection listeners =
            messageDb.getListeners(true, data.listener);
        for (final Object obj : listeners) {
            final MessageStoreListener listener = (MessageStoreListener)obj;
            if (listener != null) {
                // Each listener call is isolated; a Throwable is logged and the loop moves on to
                // the next listener.
                try {
                    listener.onDeleteThreads
                        (notifyResults, notifyAllThreads, data.token);
                } catch (final Throwable e) {
                    Logger.error(MessageDb.cls, e);
                }
            }
        }
    }
}
