package com.pelvatix.bvolte.mms.db;

import com.shared.util.log.core.Logger;

import java.util.Iterator;

/**
 * Sends one delete pass's results to the store listeners, first the thread deletes and then the
 * message deletes, each only if its flag is set.
 */
class MessageDbNativeSyncDeleteNotifier
    implements Runnable
{
    final MessageDb messageDb;
    final DeleteResults deleteResults;
    final boolean threadsDeleted;
    final boolean allThreads;
    final boolean msgsDeleted;

    MessageDbNativeSyncDeleteNotifier(MessageDb db, DeleteResults deleteResults, boolean threadsDeleted, boolean allThreads, boolean msgsDeleted)
    {
        messageDb = db;
        this.deleteResults = deleteResults;
        this.threadsDeleted = threadsDeleted;
        this.allThreads = allThreads;
        this.msgsDeleted = msgsDeleted;
    }

    public void run()
    {
        Logger.debug(MessageDb.cls, "syncFromNative: notifying: msgResults = " + deleteResults.msgResults + ", threadResults = " + deleteResults.threadResults);
        if (threadsDeleted) {
            // Each loop fetches the listener collection afresh, so listeners added between the two
            // loops also get the message call.
            Iterator i = messageDb.getListeners(true, null).iterator();
            do {
                if (!i.hasNext())
                    break;
                MessageStoreListener listener = (MessageStoreListener)i.next();
                // Null entries are skipped, and a listener that throws is logged so the rest still
                // get the call.
                if (listener != null)
                    try {
                        listener.onDeleteThreads(deleteResults.threadResults, allThreads, null);
                    } catch (Throwable t) {
                        Logger.error(MessageDb.cls, t);
                    }
            } while (true);
        }
        if (msgsDeleted) {
            Iterator i = messageDb.getListeners(true, null).iterator();
            do {
                if (!i.hasNext())
                    break;
                MessageStoreListener listener = (MessageStoreListener)i.next();
                if (listener != null)
                    try {
                        listener.onDeleteMessages(deleteResults.msgResults, null);
                    } catch (Throwable t) {
                        Logger.error(MessageDb.cls, t);
                    }
            } while (true);
        }
    }

}
