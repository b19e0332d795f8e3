/*
 * Reports the result of setting one message's status. The constructor captures the row id and
 * type, the old and new status, the recipient that changed, all recipients, the update request and
 * the delivery flags. run forwards these to onSetMessageStatus along with the request token.
 * notifyUpdated decides whether the callback is broadcast or goes only to the caller's listener.
 */
package com.pelvatix.bvolte.mms.db;

import com.shared.util.log.core.Logger;

import java.util.Arrays;
import java.util.Collection;

/*package*/ class MessageDbMessageStatusNotifier implements Runnable {

    /*package*/ final MessageDb messageDb;
    /*package*/ final long rowId;
    /*package*/ final MessageType type;
    /*package*/ final boolean notifyUpdated;
    /*package*/ final MessageStatus notifyOldStatus, notifyMsgStatus;
    /*package*/ final MessageAddress notifyUpdatedRecip;
    /*package*/ final MessageAddress[] notifyRecips;
    /*package*/ final MessageUpdateData data;
    /*package*/ final boolean notify;
    /*package*/ final MessageStoreListener dataListener;

    /*package*/ MessageDbMessageStatusNotifier(final MessageDb msgDb,
                                   final long rowId,
                                   final MessageType type,
                                   final boolean updated,
                                   final MessageStatus oldStatus,
                                   final MessageStatus msgStatus,
                                   final MessageAddress updatedRecip,
                                   final MessageAddress[] recips,
                                   final MessageUpdateData data,
                                   final boolean msgNotify,
                                   final MessageStoreListener dataListener) {
        messageDb = msgDb;
        this.rowId = rowId;
        this.type = type;
        this.notifyUpdated = updated;
        this.notifyOldStatus = oldStatus;
        this.notifyMsgStatus = msgStatus;
        this.notifyUpdatedRecip = updatedRecip;
        this.notifyRecips = recips;
        this.data = data;
        this.notify = msgNotify;
        this.dataListener = dataListener;
    }

    public void run() {
        // The recipients are an array, so Arrays.toString logs their contents rather than the
        // array identity.
        Logger.debug(MessageDb.cls, "setMessageStatus: notifying: rowId = " +
              rowId + ", type = " + type + ", updated = " +
              notifyUpdated + ", oldStatus = " + notifyOldStatus +
              ", msgStatus = " + notifyMsgStatus + ", updatedRecip = " +
              notifyUpdatedRecip + ", recips = " +
              Arrays.toString(notifyRecips) + ", token = " +
              data.token);

        // Broadcast case: listeners come from getListeners(notify, dataListener). This branch only
        // runs when notifyUpdated is true, so the literal true passed below equals notifyUpdated.
        if (notifyUpdated) {
            final Collection listeners =
                messageDb.getListeners(notify, dataListener);
            for (final Object obj : listeners) {
                final MessageStoreListener listener =
                    (MessageStoreListener)obj;
                // Null entries in the listener collection are skipped.
                if (listener != null) {
                    try {
                        listener.onSetMessageStatus
                            (rowId, type, true, notifyOldStatus,
                             notifyMsgStatus, notifyUpdatedRecip,
                             notifyRecips, data.token);
                    } catch (final Throwable e) {
                        Logger.error(MessageDb.cls, e);
                    }
                }
            }
        } else {
            // Not updated: only the requesting dataListener is called, receiving updated as false,
            // and a Throwable it raises is logged.
            try {
                dataListener.onSetMessageStatus
                    (rowId, type, notifyUpdated, notifyOldStatus,
                     notifyMsgStatus, notifyUpdatedRecip, notifyRecips,
                     data.token);
            } catch (final Throwable e) {
                Logger.error(MessageDb.cls, e);
            }
        }
    }
}
