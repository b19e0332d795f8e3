/*
 * Reports the result of a batch status change. run passes the success flag and the request token
 * to onSetMessagesStatus on every non-null listener from MessageDb.getListeners, called with true
 * and the request's own listener taken from data.listener.
 */
package com.pelvatix.bvolte.mms.db;

import com.shared.util.log.core.Logger;

import java.util.Collection;

/*package*/ class MessageDbBatchStatusNotifier implements Runnable {

    /*package*/ final MessageDb messageDb;
    /*package*/ final boolean notifySuccess;
    /*package*/ final MessageUpdateData data;

    /*package*/ MessageDbBatchStatusNotifier(final MessageDb msgDb,
                                   final boolean success,
                                   final MessageUpdateData data) {
        // All fields are final, so run only reads what the constructor captured here.
        messageDb = msgDb;
        this.notifySuccess = success;
        this.data = data;
    }

    public void run() {
        Logger.debug(MessageDb.cls, "setMessagesStatus: notifying: success = " +
              notifySuccess + ", token = " + data.token);

        final Collection listeners =
            messageDb.getListeners(true, data.listener);
        for (final Object obj : listeners) {
            final MessageStoreListener listener = (MessageStoreListener)obj;
            if (listener != null) {
                // A listener that throws is logged and skipped, and the remaining listeners are
                // still notified.
                try {
                    listener.onSetMessagesStatus(notifySuccess, data.token);
                } catch (final Throwable e) {
                    Logger.error(MessageDb.cls, e);
                }
            }
        }
    }
}
