/*
 * Sends queued outgoing message rows on one background handler thread, so sends run one at a time
 * in the order they were posted. onStartCommand posts each request: an ACTION_SEND intent sends
 * its listed row ids, and any other intent sends every queued row. send picks the channel for each
 * row, and the row's status moves from QUEUED to SENDING and then to SENT or FAILED through
 * setStatus. For an SMS sent through the phone, the last step comes from sentReceiver, which
 * onCreate registers and onDestroy unregisters.
 */
package com.pelvatix.bvolte.mms.transaction;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageStatus;
import com.pelvatix.bvolte.mms.db.MessageStatusData;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.vzmsgs.vma.VMAServiceManager;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the outgoing messages queued in the message store: over the message store (VMA) when
 * that channel is chosen, else an SMS through the phone's SmsManager, whose sent report marks the
 * row sent or failed, and an MMS over the message store while its channel is up. Started with
 * row ids it sends those; started without, every queued message.
 */
public class TransactionService extends Service {
    /**
     * These are package-private so sendMessages, the start handler and the sent report share them;
     * EXTRA_TYPE carries a MessageType ordinal and EXTRA_ROW_IDS a long array.
     */
    static final String ACTION_SEND = "com.pelvatix.bvolte.mms.transaction.SEND";
    static final String ACTION_SMS_SENT = "com.pelvatix.bvolte.mms.transaction.SMS_SENT";
    static final String EXTRA_TYPE = "type";
    static final String EXTRA_ROW_IDS = "row_ids";
    static final String EXTRA_ROW_ID = "row_id";

    /**
     * Created in onCreate and quit in onDestroy; every posted send runs on this one thread, so two
     * sends never race on a row's status.
     */
    private HandlerThread thread;
    private Handler handler;

    /**
     * Registered without a handler, so reports arrive on the main thread, not the send thread, and
     * setStatus writes to the store from there.
     */
    private final BroadcastReceiver sentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing row id gives -1, which setStatus ignores because it only writes ids above
            // 0.
            long rowId = intent.getLongExtra(EXTRA_ROW_ID, -1);
            // Any result code other than RESULT_OK marks the row failed.
            boolean sent = getResultCode() == Activity.RESULT_OK;
            Logger.debug(TransactionService.class, "sms sent report: row " + rowId + ", result " + getResultCode());
            setStatus(rowId, MessageType.SMS, sent ? MessageStatus.SENT : MessageStatus.FAILED);
        }
    };

    /**
     * Hands stored outgoing rows to the service to send.
     */
    public static void sendMessages(Context context, MessageType type, long[] rowIds) {
        Intent intent = new Intent(context, TransactionService.class);
        intent.setAction(ACTION_SEND);
        intent.putExtra(EXTRA_TYPE, type.ordinal());
        intent.putExtra(EXTRA_ROW_IDS, rowIds);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread("TransactionService");
        thread.start();
        handler = new Handler(thread.getLooper());
        // Not exported, and the sent intent is bound to this package, so reports from other apps
        // do not reach the receiver.
        registerReceiver(sentReceiver, new IntentFilter(ACTION_SMS_SENT), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // The work is posted rather than done here because onStartCommand runs on the main thread
        // and sending reads and writes the store.
        handler.post(new Runnable() {
            public void run() {
                if (intent != null && ACTION_SEND.equals(intent.getAction())) {
                    // A missing type extra falls back to SMS.
                    MessageType type = MessageType.get(intent.getIntExtra(EXTRA_TYPE, MessageType.SMS.ordinal()));
                    long[] rowIds = intent.getLongArrayExtra(EXTRA_ROW_IDS);
                    if (rowIds != null) {
                        for (long rowId : rowIds) {
                            send(rowId, type);
                        }
                    }
                } else {
                    sendQueued();
                }
            }
        });
        // A sticky service is recreated after being killed and then gets a null intent, which
        // takes the else branch above and rescans the queue.
        return START_STICKY;
    }

    private MessageStore getStore() {
        return ApplicationSettings.getInstance(this).getMessageStore();
    }

    /**
     * Sends every message the store holds as queued.
     */
    void sendQueued() {
        MessageStore store = getStore();
        if (store == null) {
            return;
        }
        MessageStatusData queued = store.getMessageStatusData(MessageStatus.QUEUED, false);
        for (Object threadId : queued.threadIds) {
            List items = store.getMessages((Long) threadId, null, MessageStatus.QUEUED, 0, 0, 0);
            for (Object o : items) {
                MessageItem item = (MessageItem) o;
                send(item.rowId, item.type);
            }
        }
    }

    void send(long rowId, MessageType type) {
        MessageStore store = getStore();
        MessageItem item = store == null ? null : store.getMessage(rowId, type);
        // Only QUEUED rows are sent, so a row listed twice, or reached by both an explicit send
        // and sendQueued, goes out once: the first send moves it to SENDING or FAILED.
        if (item == null || item.status != MessageStatus.QUEUED) {
            Logger.debug(getClass(), "send: row " + rowId + " is not queued: " + item);
            return;
        }
        // the code holds no MMS transport over the phone network: an MMS goes over the message
        // store whenever its channel is up
        if (VMAServiceManager.getInstance().isSendOverVmaEnabled()
                || type.isMms() && VMAServiceManager.getInstance().isVMAChannelEnabled()) {
            // SENDING is stored before the hand-off so a later scan skips the row while the
            // message store works on it.
            setStatus(rowId, type, MessageStatus.SENDING);
            if (type.isMms()) {
                VMAServiceManager.getInstance().sendMMSOverVMA(rowId);
            } else {
                VMAServiceManager.getInstance().sendSmsOverVma(rowId);
            }
        } else if (type.isSms()) {
            sendSms(item);
        } else {
            Logger.debug(getClass(), "send: no MMS channel for row " + rowId);
            setStatus(rowId, type, MessageStatus.FAILED);
        }
    }

    private void sendSms(MessageItem item) {
        // Only the first recipient gets the SMS; a row with no recipient or no body fails at once.
        String address = item.to != null && item.to.length > 0 ? item.to[0].getAddr() : null;
        if (address == null || item.body == null) {
            setStatus(item.rowId, item.type, MessageStatus.FAILED);
            return;
        }
        // the SIM chosen for SMS, where the phone names one
        int subId = SubscriptionManager.getDefaultSmsSubscriptionId();
        SmsManager sms = subId != SubscriptionManager.INVALID_SUBSCRIPTION_ID
                ? SmsManager.getSmsManagerForSubscriptionId(subId) : SmsManager.getDefault();
        try {
            // Example: a body that divideMessage cuts into three parts gives sentIntents of null,
            // null and one PendingIntent, so the sent report fires once, for the third part.
            ArrayList<String> parts = sms.divideMessage(item.body);
            ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(parts.size());
            for (int i = 0; i < parts.size(); i++) {
                // only the last part reports for the whole message
                if (i < parts.size() - 1) {
                    sentIntents.add(null);
                    continue;
                }
                Intent sent = new Intent(ACTION_SMS_SENT).setPackage(getPackageName()).putExtra(EXTRA_ROW_ID, item.rowId);
                // The row id as request code gives each row its own PendingIntent; with one shared
                // code, FLAG_UPDATE_CURRENT would replace the row id extra of a report still
                // pending.
                sentIntents.add(PendingIntent.getBroadcast(this, (int) item.rowId, sent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            // Written before the hand-off so that a sent report arriving quickly, which writes
            // SENT or FAILED, is not overwritten by SENDING afterwards.
            setStatus(item.rowId, item.type, MessageStatus.SENDING);
            sms.sendMultipartTextMessage(address, null, parts, sentIntents, null);
        } catch (RuntimeException e) {
            // also a device without SMS
            Logger.error(getClass(), "sendSms: row " + item.rowId, e);
            setStatus(item.rowId, item.type, MessageStatus.FAILED);
        }
    }

    void setStatus(long rowId, MessageType type, MessageStatus status) {
        MessageStore store = getStore();
        // When the store is not available, or the row id is 0 or below, nothing is written.
        if (store != null && rowId > 0) {
            store.setMessageStatus(rowId, type, null, status, true, 0, 0, null, false, false, null, null);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(sentReceiver);
        // quitSafely still runs the sends already posted before it stops the looper.
        thread.quitSafely();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
