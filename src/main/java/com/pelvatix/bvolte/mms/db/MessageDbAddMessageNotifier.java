/*
 * Delivers the outcome of adding one message. The constructor captures the owning MessageDb, the
 * stored message data, the add request, a notify flag and the request's own listener. run later
 * hands notifyData and the request token to onAddMessage on each non-null entry that
 * MessageDb.getListeners returns for that flag and listener.
 */
package com.pelvatix.bvolte.mms.db;

import com.shared.util.log.core.Logger;

import java.util.Collection;

/*package*/ class MessageDbAddMessageNotifier implements Runnable {

    /*package*/ final MessageDb messageDb;
    /*package*/ final MessageData notifyData;
    /*package*/ final MessageAddData data;
    /*package*/ final boolean notify;
    /*package*/ final MessageStoreListener dataListener;

    /*package*/ MessageDbAddMessageNotifier(final MessageDb msgDb,
                                   final MessageData msgData,
                                   final MessageAddData msgAddData,
                                   final boolean msgNotify,
                                   final MessageStoreListener msgDataListener) {
        messageDb = msgDb;
        notifyData = msgData;
        data = msgAddData;
        notify = msgNotify;
        dataListener = msgDataListener;
    }

    public void run() {
        Logger.debug(MessageDb.cls, "addMessage: notifying: data = " + notifyData +
              ", token = " + data.token);

        // The notify flag and dataListener are passed through unchanged; which listeners come back
        // is decided inside MessageDb.
        final Collection listeners =
            messageDb.getListeners(notify, dataListener);
        for (final Object obj : listeners) {
            final MessageStoreListener listener = (MessageStoreListener)obj;
            if (listener != null) {
                // Each call is guarded on its own, so a Throwable from one listener is logged and
                // the remaining listeners are still told.
                try {
                    listener.onAddMessage(notifyData, data.token);
                } catch (final Throwable e) {
                    Logger.error(MessageDb.cls, e);
                }
            }
        }
    }
}
