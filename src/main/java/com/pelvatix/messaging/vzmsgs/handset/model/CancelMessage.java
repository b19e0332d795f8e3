package com.pelvatix.messaging.vzmsgs.handset.model;

import android.database.Cursor;
import android.net.Uri;

import com.pelvatix.messaging.vzmsgs.provider.SyncItem;

/**
 * A message received over Wi-Fi whose delivery over the air is to be cancelled at the gateway: a
 * row of the cancel_queue table.
 */
public class CancelMessage {
    public static final Uri CONTENT_URI = Uri.parse("content://bvolte.vma/cancel_queue");

    /** The gateway gets time to deliver the message first. */
    private static final long WAIT_TIME = 60 * 1000L;

    public long id;
    public long uid;
    public long createdTime;
    public String msgId;
    public String from;
    public int msgType;
    public int retry;

    /**
     * Reads the cursor's current row without moving it. A missing column makes
     * getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public static CancelMessage create(Cursor c) {
        CancelMessage msg = new CancelMessage();
        msg.id = c.getLong(c.getColumnIndexOrThrow("_id"));
        msg.uid = c.getLong(c.getColumnIndexOrThrow("uid"));
        msg.createdTime = c.getLong(c.getColumnIndexOrThrow("created_time"));
        msg.msgId = c.getString(c.getColumnIndexOrThrow("msgid"));
        msg.from = c.getString(c.getColumnIndexOrThrow("from_address"));
        msg.msgType = c.getInt(c.getColumnIndexOrThrow("msgtype"));
        msg.retry = c.getInt(c.getColumnIndexOrThrow("retry"));
        return msg;
    }

    public boolean isSMS() {
        // msgType holds the ordinal of a SyncItem.ItemType, so reordering that enum changes what
        // stored rows mean.
        return msgType == SyncItem.ItemType.SMS.ordinal();
    }

    /**
     * createdTime is in epoch milliseconds. For example, a row created at t expires from t +
     * 60000.
     */
    public boolean isWaitTimeExpired() {
        return System.currentTimeMillis() - createdTime >= WAIT_TIME;
    }

    @Override
    public String toString() {
        return "{id = " + id + ", uid = " + uid + ", msgId = " + msgId + ", from = " + from + ", type = " + msgType
                + ", retry = " + retry + "}";
    }
}
