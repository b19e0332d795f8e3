/*
 * Reports an update to one message, always with the request token. run fetches listeners with
 * getListeners(true, data.listener). Depending on data.markRead, it sends each listener either
 * onMarkMessageRead with a read flag or onUpdateMessage with the updated count and the message and
 * text ContentValues.
 */
package com.pelvatix.bvolte.mms.db;

import android.content.ContentValues;

import com.shared.util.log.core.Logger;

import java.util.Collection;

/*package*/ class MessageDbUpdateMessageNotifier implements Runnable {

    /*package*/ final MessageDb messageDb;
    /*package*/ final long rowId;
    /*package*/ final MessageType type;
    /*package*/ final int notifyUpdated;
    /*package*/ final MessageUpdateData data;
    /*package*/ final ContentValues msgValues, textValues;

    /*package*/ MessageDbUpdateMessageNotifier(final MessageDb msgDb,
                                   final long rowId, final MessageType type,
                                   final int updated,
                                   final MessageUpdateData data,
                                   final ContentValues msgValues,
                                   final ContentValues textValues) {
        messageDb = msgDb;
        this.rowId = rowId;
        this.type = type;
        // notifyUpdated is a count, not a flag; the read branch converts it to a boolean.
        notifyUpdated = updated;
        this.data = data;
        this.msgValues = msgValues;
        this.textValues = textValues;
    }

    public void run() {
        Logger.debug(MessageDb.cls, "updateMessage: notifying: rowId = " +
              rowId + ", type = " + type + ", updated = " +
              notifyUpdated + ", token = " + data.token);

        final Collection listeners =
            messageDb.getListeners(true, data.listener);
        for (final Object obj : listeners) {
            final MessageStoreListener listener =
                (MessageStoreListener)obj;
            // Here the try wraps the branch and the null checks, so data.markRead is re-evaluated
            // per listener, but every listener gets the same kind of callback.
            try {
                if (data.markRead) {
                    if (listener != null) {
                        // Example: notifyUpdated 3 yields true and 0 yields false; the count
                        // itself is not passed in this branch.
                        listener.onMarkMessageRead
                            (rowId, type, (notifyUpdated > 0), data.token);
                    }
                } else {
                    if (listener != null) {
                        // Both ContentValues objects go to every listener as the same instances.
                        listener.onUpdateMessage
                            (rowId, notifyUpdated, msgValues, textValues,
                             data.token);
                    }
                }
            } catch (final Throwable e) {
                Logger.error(MessageDb.cls, e);
            }
        }
    }
}
