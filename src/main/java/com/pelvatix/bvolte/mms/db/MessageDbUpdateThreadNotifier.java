/*
 * Reports the result of updating thread attributes. When notifyUpdated is true, the
 * UpdateThreadResults and the token go through onUpdateThread to every non-null listener from
 * getListeners(false, dataListener). Otherwise only the requesting dataListener receives them.
 */
package com.pelvatix.bvolte.mms.db;

import com.shared.util.log.core.Logger;

import java.util.Collection;

/*package*/ class MessageDbUpdateThreadNotifier implements Runnable {

    /*package*/ final MessageDb messageDb;
    /*package*/ final MessageDb$ThreadAttrsUpdateData data;
    /*package*/ final boolean notifyUpdated;
    /*package*/ final MessageStoreListener dataListener;
    /*package*/ final UpdateThreadResults results;

    /*package*/ MessageDbUpdateThreadNotifier(final MessageDb msgDb,
                                   final MessageDb$ThreadAttrsUpdateData data,
                                   final boolean updated,
                                   final MessageStoreListener dataListener,
                                   final UpdateThreadResults results) {
        messageDb = msgDb;
        this.data = data;
        this.notifyUpdated = updated;
        this.dataListener = dataListener;
        this.results = results;
    }

    public void run() {
       Logger.debug(MessageDb.cls, "updateThread: notifying: data = " + data +
              ", updated = " + notifyUpdated + ", token = " + data.token);

        // The flag picks broadcast or caller-only delivery; in both cases the same results object
        // is passed.
        if (notifyUpdated) {
            // The first argument is false here, as in the media notifier, whereas the delete,
            // status and message notifiers pass true.
            final Collection listeners =
                messageDb.getListeners(false, dataListener);
            for (final Object obj : listeners) {
                final MessageStoreListener listener =
                    (MessageStoreListener)obj;
                if (listener != null) {
                    try {
                        listener.onUpdateThread(results, data.token);
                    } catch (final Throwable e) {
                        Logger.error(MessageDb.cls, e);
                    }
                }
            }
        } else {
            try {
                // Caller-only delivery: the listener set is not fetched at all in this case, and a
                // Throwable from the call is logged.
                dataListener.onUpdateThread(results, data.token);
            } catch (final Throwable e) {
                Logger.error(MessageDb.cls, e);
            }
        }
    }
}
