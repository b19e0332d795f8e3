/*
 * Contract for a message-linked card table under the bvolte.vma authority, plus a mutable record
 * of one row. The record holds message links, artwork and barcode URIs, balances, card details and
 * a redeem code. fromCursorCurrentPosition builds a record from the cursor's current row, looking
 * up every column by name. isSentMessage and isRecvdMessage test msgBox against the two box codes,
 * and isUpdateRequired uses lastUpdate to decide whether the stored data is stale.
 */
package com.pelvatix.messaging.vzmsgs;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class Starbucks implements BaseColumns
{

    public static final String TABLE_NAME = "starBucks";

    public static final Uri CONTENT_URI = Uri.parse("content://bvolte.vma/" + TABLE_NAME);

    /**
     * The base URI with a /msg path segment added.
     */
    public static final Uri CONTENT_URI_MSG = Uri.parse("content://bvolte.vma/" + TABLE_NAME + "/msg");

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/starBucks";

    public static final String _MSGID = "msgId";

    public static final String _THREAD_ID = "threadId";

    public static final String _MSG_BOX = "msgbox";

    /**
     * Box codes stored in _MSG_BOX; any other value makes both isSentMessage and isRecvdMessage
     * false.
     */
    public static final int MSGBOX_SENT = 1;

    public static final int MSGBOX_RECEIVED = 2;

    public static final String _ARTWORK_URI = "artWorkUri";

    public static final String _BARIMAGE_URI = "barcodeUri";

    public static final String _TEXT = "msgText";

    public static final String _ADDRESS = "address";

    public static final String _DATE = "date";

    public static final String _SERVER_MSGID = "messageId";

    public static final String _LAST_UPDATE_TIME = "lastUpdate";

    /**
     * Column redeem holds the remaining balance; the redeem code is in column redeemCode.
     */
    public static final String _REMAINING_BALANCE = "redeem";

    /**
     * The stored column name is origBalanace, so queries should use this constant.
     */
    public static final String _ORIGINAL_BALANCE = "origBalanace";

    public static final String _CARD_NUM = "cardNum";

    public static final String _CARD_PIN = "cardPin";

    public static final String _RECIPIENT_MSG = "recpMsg";

    public static final String _REEDEEM_CODE = "redeemCode";

    public long msgId;

    public long threadId;

    public int msgBox;

    public String artWorkUrl;

    public String barCodeUrl;

    public String msgText;

    public String address;

    public long date;

    public long serverMsgId;

    public long lastUpdate;

    public double remaining_bal;

    public double original_bal;

    public String cardNum;

    public String cardPin;

    public String recpMsg;

    public String redeemCode;

    /**
     * The row's _ID, separate from msgId.
     */
    public int dbId;

    @Override
    public String toString()
    {
        return "Starbucks [msgId=" + msgId + ", threadId=" + threadId + ", msgBox=" + msgBox
                + ", artWorkUrl=" + artWorkUrl + ", barCodeUrl=" + barCodeUrl + ", msgText="
                + msgText + ", address=" + address + ", date=" + date + ", serverMsgId="
                + serverMsgId + ", lastUpdate=" + lastUpdate + ", remaining_bal=" + remaining_bal
                + ", cardNum=" + cardNum + ", cardPin=" + cardPin + ", recpMsg=" + recpMsg
                + ", redeemCode=" + redeemCode + ", dbId=" + dbId + "]";
    }

    /**
     * @return true if the message is a sent message
     */
    public boolean isSentMessage()
    {
        return msgBox == MSGBOX_SENT;
    }

    /**
     * @return true if the message is a received message
     */
    public boolean isRecvdMessage()
    {
        return msgBox == MSGBOX_RECEIVED;
    }

    /**
     * @return true if never updated or the last update is older than five minutes
     */
    public boolean isUpdateRequired()
    {
        // Zero means never refreshed. Otherwise stale after more than 300000 ms: for example,
        // 301000 ms ago gives true and 1000 ms ago gives false. A lastUpdate in the future gives a
        // negative difference and so false.
        return lastUpdate == 0
                || (System.currentTimeMillis() - lastUpdate) > 5 * 60 * 1000;
    }

    /**
     * Extracts a Starbuck record from a cursor
     * 
     * @param cur cursor to extract from. The operation is relative to current position of the
     *            cursor.
     * @return Starbuck object
     */
    public static Starbucks fromCursorCurrentPosition(Cursor cur)
    {

        // The cursor must already be on a row, and every column read below must be in its
        // projection, because getColumnIndex returns -1 for a missing name.
        Starbucks record = new Starbucks();
        record.dbId = cur.getInt(cur.getColumnIndex(_ID));
        record.msgId = cur.getLong(cur.getColumnIndex(Starbucks._MSGID));
        record.threadId = cur.getLong(cur.getColumnIndex(Starbucks._THREAD_ID));
        record.msgBox = cur.getInt(cur.getColumnIndex(Starbucks._MSG_BOX));
        record.msgText = cur.getString(cur.getColumnIndex(Starbucks._TEXT));

        record.artWorkUrl = cur.getString(cur.getColumnIndex(Starbucks._ARTWORK_URI));
        record.barCodeUrl = cur.getString(cur.getColumnIndex(Starbucks._BARIMAGE_URI));

        record.address = cur.getString(cur.getColumnIndex(Starbucks._ADDRESS));

        record.date = cur.getLong(cur.getColumnIndex(Starbucks._DATE));

        record.serverMsgId = cur.getLong(cur.getColumnIndex(Starbucks._SERVER_MSGID));

        record.remaining_bal = cur.getDouble(cur.getColumnIndex(Starbucks._REMAINING_BALANCE));

        record.original_bal = cur.getDouble(cur.getColumnIndex(Starbucks._ORIGINAL_BALANCE));

        // Taken from the stored row, so isUpdateRequired reflects the last saved refresh.
        record.lastUpdate = cur.getLong(cur.getColumnIndex(Starbucks._LAST_UPDATE_TIME));

        record.cardNum = cur.getString(cur.getColumnIndex(Starbucks._CARD_NUM));

        record.cardPin = cur.getString(cur.getColumnIndex(Starbucks._CARD_PIN));

        record.recpMsg = cur.getString(cur.getColumnIndex(Starbucks._RECIPIENT_MSG));

        record.redeemCode = cur.getString(cur.getColumnIndex(Starbucks._REEDEEM_CODE));
        return record;
    }
}
