/*
 * Announces a change to a thread's recipient list. The constructor stores the thread id and type,
 * the address list, whether anything was updated and the caller's token, and run forwards them
 * unchanged to onChangeThreadRecipients on each non-null listener. It carries no per-request
 * listener and calls MessageDb.getListeners with true and null.
 */
package com.pelvatix.bvolte.mms.db;

import com.shared.util.log.core.Logger;

import java.util.ArrayList;
import java.util.Collection;

/*package*/ class MessageDbChangeRecipientsNotifier implements Runnable {

    /*package*/ final MessageDb messageDb;
    /*package*/ final boolean notifyUpdated;
    /*package*/ final ArrayList notifyAddrs;
    /*package*/ final long threadId;
    /*package*/ final ThreadType notifyType;
    /*package*/ final Object token;

    /*package*/ MessageDbChangeRecipientsNotifier(final MessageDb msgDb,
                                   final boolean updated, final ArrayList addrs,
                                   final long thId, final ThreadType type,
                                   final Object tk) {
        messageDb = msgDb;
        notifyUpdated = updated;
        notifyAddrs = addrs;
        threadId = thId;
        notifyType = type;
        token = tk;
    }

    public void run() {
        // The log message, including the toString of notifyAddrs, is built before Logger.debug is
        // called, on every run.
        Logger.debug(MessageDb.cls, "changeThreadRecipients: notifying: updated = " +
              notifyUpdated + ", addrs = " + notifyAddrs);

        final Collection listeners =
            messageDb.getListeners(true, null);
        for (final Object obj : listeners) {
            final MessageStoreListener listener = (MessageStoreListener)obj;
            if (listener != null) {
                // The same notifyAddrs list object is handed to every listener, so a listener that
                // changes it changes what later listeners receive.
                try {
                    listener.onChangeThreadRecipients
                        (threadId, notifyType, notifyAddrs, notifyUpdated,
                         token);
                } catch (final Throwable e) {
                    Logger.error(MessageDb.cls, e);
                }
            }
        }
    }
}
