/*
 * Handles an incoming SMS broadcast. It joins the message parts into one body and builds inbox
 * values marked unread and unseen. A worker thread then adds them to the message store while the
 * broadcast is kept open with goAsync. The message is dropped if the intent holds no parts or no
 * store is available.
 */
package com.pelvatix.bvolte.mms.transaction;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

/**
 * Receives incoming SMS (its parts joined into one message) and adds them to the message store as
 * received messages.
 */
public class PrivilegedSmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        // Without a first part there is no originating address to use.
        if (parts == null || parts.length == 0 || parts[0] == null) {
            Logger.debug(getClass(), "onReceive: no message in " + intent);
            return;
        }
        StringBuilder body = new StringBuilder();
        // The parts of a multipart message are joined in order; a null part or a null body is
        // skipped.
        for (SmsMessage part : parts) {
            if (part != null && part.getMessageBody() != null) {
                body.append(part.getMessageBody());
            }
        }
        // Sized for the six values put below.
        final ContentValues values = new ContentValues(6);
        // The address comes from the first part only.
        values.put("address", parts[0].getDisplayOriginatingAddress());
        values.put("body", body.toString());
        // The time of receipt is used rather than a time taken from the message.
        values.put("date", System.currentTimeMillis());
        values.put("type", Telephony.Sms.MESSAGE_TYPE_INBOX);
        values.put("read", 0);
        values.put("seen", 0);
        final MessageStore store = ApplicationSettings.getInstance(context).getMessageStore();
        if (store == null) {
            Logger.error(getClass(), "onReceive: no message store, message from " + values.getAsString("address") + " dropped");
            return;
        }
        // goAsync keeps the broadcast alive after onReceive returns, so the store write can run on
        // its own thread.
        final PendingResult result = goAsync();
        new Thread(new Runnable() {
            public void run() {
                try {
                    store.addMessage(MessageType.SMS, values, true, null, null, null, true, null, null);
                } catch (Exception e) {
                    Logger.error(PrivilegedSmsReceiver.class, "onReceive: error adding " + values, e);
                } finally {
                    // finish runs in finally, so the broadcast is released even when adding the
                    // message fails.
                    result.finish();
                }
            }
        }, "SmsReceiver").start();
    }
}
