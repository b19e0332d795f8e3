package com.pelvatix.bvolte.mms.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.Telephony.Mms;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.pdu.EncodedStringValue;
import com.pelvatix.bvolte.mms.pdu.PduBody;
import com.pelvatix.bvolte.mms.pdu.PduPersister;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Class for getting and setting message-specific data.
 */
@SuppressLint("InlinedApi")
public class MmsData {
    /**
     * Boxed once so the boolean columns are written as Integer values rather than re-boxed per
     * call.
     */
    private static final Integer zero = 0;
    private static final Integer one = 1;

    /**
     * PDU-style boolean encoding written for 'd_rpt' and 'rr': 128 means requested, 129 means not
     * requested.
     */
    private static final Integer yes = 128;
    private static final Integer no = 129;

    /** Columns stored in dedicated fields rather than in the extra headers. */
    private static final HashSet nonHeaders = new HashSet();
    static {
        nonHeaders.add("_id");
        nonHeaders.add("m_type");
        nonHeaders.add("msg_box");
        nonHeaders.add("m_id");
        nonHeaders.add("tr_id");
        nonHeaders.add("ct_l");
        nonHeaders.add("st");
        nonHeaders.add("read_status");
        nonHeaders.add("d_rpt");
        nonHeaders.add("rr");
        nonHeaders.add("locked");
        nonHeaders.add("read");
        nonHeaders.add("seen");
        nonHeaders.add("m_size");
        nonHeaders.add("date");
        nonHeaders.add("thread_id");
        nonHeaders.add("sub");
        nonHeaders.add("sub_cs");
    }

    // Message ids:

    /** Row id in database. Zero for messages that haven't been persisted. */
    public final long rowId;

    /** Native messaging system id. */
    public final long nativeId;

    /** This app's thread id. */
    public final long threadId;

    /** Native messaging system thread id. */
    private long nativeThreadId;

    // Message data:

    /** Message addresses. */
    public final Collection addrs;

    /** Message time in milliseconds. */
    public final long time;

    //-------------------------------
    // These may be null or 0:

    /** Message type - see PduHeader.MESSAGE_TYPE_*. */
    public final int type;

    /** Message subject. */
    public final String subject;

    /** Message box - see Mms.MESSAGE_BOX_*. */
    public final int mbox;

    /** MMS 'm_id' field. */
    public final String mid;

    /** MMS 'tr_id' transaction id. */
    public final String xid;

    /** MMS 'ct_l' - MMS content location. */
    public final String contentLoc;

    /** Message or read report status - see PduHeader.MESSAGE_STATUS_* or PduHeader.STATUS_*. */
    public final int status;

    /** MMS 'read_status' - see PduHeader.READ_STATUS_*. */
    public final int readStatus;

    /** MMS 'd_rpt' value - true means delivery report requested. */
    public final boolean deliveryReport;

    /** MMS 'rr' value - true means read report requested. */
    public final boolean readReport;

    /** MMS 'locked' value. */
    public final boolean locked;

    /** MMS 'read' value. */
    public final boolean read;

    /** MMS 'seen' value - flag that message has been seen by user. */
    public final boolean seen;

    /** MMS 'm_size' value. */
    public final int size;

    /** True if the message has a fatal error. */
    public final boolean error;

    /** JSON object of 'extra' headers - columns that have no dedicated field. */
    public final String headers;

    /** Message body parts. */
    public final PduBody pduBody;

    //-------------------------------

    /** Status of message. */
    private MessageStatus msgStatus;

    /**
     * Hashmap of headers, built from JSON headers string. May be null
     * if the headers JSON string has not been parsed.
     */
    private HashMap headerMap;

    /**
     * Constructor taking every field directly.
     */
    public MmsData(long rowId, long nativeId, long threadId, long nativeThreadId,
                   Collection addrs, long time,
                   int type, String subject, int mbox,
                   String mid, String xid, String contentLoc, int status,
                   int readStatus,
                   boolean deliveryReport, boolean readReport,
                   boolean locked, boolean read, boolean seen,
                   int size, boolean error, String headers, PduBody pduBody) {
        this.rowId = rowId;
        this.nativeId = nativeId;
        this.threadId = threadId;
        this.nativeThreadId = nativeThreadId;
        this.addrs = addrs;
        this.time = time;
        this.type = type;
        this.subject = subject;
        this.mbox = mbox;
        this.mid = mid;
        this.xid = xid;
        this.contentLoc = contentLoc;
        this.status = status;
        this.readStatus = readStatus;
        this.deliveryReport = deliveryReport;
        this.readReport = readReport;
        this.locked = locked;
        this.read = read;
        this.seen = seen;
        this.size = size;
        this.error = error;
        this.headers = headers;
        this.pduBody = pduBody;
    }

    /** Constructor from content values. */
    public MmsData(long nativeId, long threadId, long nativeThreadId, long time,
                   Collection addrs, MessageStatus msgStatus,
                   ContentValues contentValues, PduBody pduBody, boolean forceFatal) {
        this.rowId = 0;
        this.nativeId = nativeId;
        this.threadId = threadId;
        this.nativeThreadId = nativeThreadId;
        this.time = time;
        this.addrs = addrs;
        this.pduBody = pduBody;

        this.msgStatus = msgStatus;

        String subject = contentValues.getAsString(Mms.SUBJECT);
        // An empty subject is stored as null, the same as a missing one, so getContentValues
        // writes no subject column for it.
        if (subject != null && subject.length() != 0) {
            // A missing charset column becomes 0 through toInt and is passed to EncodedStringValue
            // as is.
            int charSet = toInt(contentValues.getAsString(Mms.SUBJECT_CHARSET));
            this.subject = (new EncodedStringValue(charSet, PduPersister.getBytes(subject)))
                    .getString();
        } else {
            this.subject = null;
        }

        this.type = this.toInt(contentValues.getAsString(Mms.MESSAGE_TYPE));
        this.mbox = this.toInt(contentValues.getAsString(Mms.MESSAGE_BOX));
        this.mid = contentValues.getAsString(Mms.MESSAGE_ID);
        this.xid = contentValues.getAsString(Mms.TRANSACTION_ID);
        this.contentLoc = contentValues.getAsString(Mms.CONTENT_LOCATION);
        this.status = this.toInt(contentValues.getAsString(Mms.STATUS));
        this.readStatus = this.toInt(contentValues.getAsString(Mms.READ_STATUS));
        // Only the exact value 128 counts as requested; 129, 0 or any other value gives false.
        this.deliveryReport = this.toInt(contentValues.getAsString(Mms.DELIVERY_REPORT)) == 128;
        this.readReport = this.toInt(contentValues.getAsString(Mms.READ_REPORT)) == 128;
        // Any non-zero value counts as true; a missing column reads as 0 and so false.
        this.locked = toInt(contentValues.getAsString(Mms.LOCKED)) != 0;
        this.read = toInt(contentValues.getAsString(Mms.READ)) != 0;
        this.seen = toInt(contentValues.getAsString(Mms.SEEN)) != 0;
        this.size = toInt(contentValues.getAsString(Mms.MESSAGE_SIZE));
        // A row is marked as an error when forced by the caller or when its response status is 224
        // or above; a missing or unparsable status reads as 0 and is not fatal.
        this.error = forceFatal || isFatalResponseStatus(this.toInt(contentValues.getAsString(Mms.RESPONSE_STATUS)));

        String headers = null;
        try {
            JSONObject headersObj = new JSONObject();
            // Every column not in nonHeaders is kept as an extra header, so adding a column to
            // nonHeaders stops it from being copied twice on write.
            Set<Map.Entry<String,Object>> valueEntries = contentValues.valueSet();
            for (Map.Entry<String,Object> valueEntry : valueEntries) {
                String key = valueEntry.getKey();
                if (!nonHeaders.contains(key)) {
                    Object value = valueEntry.getValue();
                    // Null values are dropped, so a header whose value was null is absent after
                    // the round trip through getContentValues.
                    if (value != null) {
                        headersObj.put(key, value);
                    }
                }
            }
            // No extra columns gives null headers rather than the string "{}".
            headers = headersObj.length() != 0 ? headersObj.toString() : null;
        } catch (Exception e) {
            Logger.error(getClass(), "ctor: error encoding " + contentValues, e);
        }
        this.headers = headers;
    }

    /** Constructor from a database cursor; the row id argument is not used. */
    public MmsData(long rowId, long nativeId, long threadId, long nativeThreadId,
                   Collection addrs, long time,
                   boolean forceFatal, Cursor mmsCursor) {
        // Cursor rows have no message status yet and no body parts, so msgStatus is null and an
        // empty PduBody is used; rowId stays 0.
        this(nativeId, threadId, nativeThreadId, time, addrs, null,
             getContentValues(mmsCursor), new PduBody(),
             forceFatal);
    }

    /**
     * Returns ContentValues from a database cursor for Mms class.
     */
    private static ContentValues getContentValues(Cursor cursor) {
        String[] cols = cursor.getColumnNames();
        int n = cols.length;
        ContentValues contentValues = new ContentValues(n);
        for (int i = 0; i < n; i++) {
            // Every column is read as a string, so numeric columns come back through toInt in the
            // content-values constructor.
            contentValues.put(cols[i], cursor.getString(i));
        }
        return contentValues;
    }

    /**
     * Returns true if MMS response status is fatal (224 and above).
     */
    public static boolean isFatalResponseStatus(int status) {
        // The non-zero test adds nothing beyond the 224 test, so 0 is non-fatal either way.
        return status != 0 && status >= 224;
    }

    /**
     * Returns ContentValues for database writing.
     */
    public ContentValues getContentValues() {

        ContentValues values = new ContentValues();

        if (subject != null) {
            values.put(Mms.SUBJECT, subject);
        }

        // Zero and null fields are left out so that an update does not overwrite existing columns
        // with empty values.
        if (type != 0) {
            values.put(Mms.MESSAGE_TYPE, type);
        }

        if (mid != null) {
            values.put(Mms.MESSAGE_ID, mid);
        }

        if (xid != null) {
            values.put(Mms.TRANSACTION_ID, xid);
        }

        if (contentLoc != null) {
            values.put(Mms.CONTENT_LOCATION, contentLoc);
        }

        if (status != 0) {
            values.put(Mms.STATUS, status);
        }

        if (readStatus != 0) {
            values.put(Mms.READ_STATUS, readStatus);
        }

        if (nativeThreadId != 0) {
            values.put(Mms.THREAD_ID, nativeThreadId);
        }

        if (time != 0) {
            // Milliseconds to seconds, e.g. 1500000000123 ms is written as 1500000000.
            values.put(Mms.DATE, time / 1000);  // Native messaging system uses seconds
        }

        // The box and the flags below are always written, even when 0 or false.
        values.put(Mms.MESSAGE_BOX, mbox);

        values.put(Mms.DELIVERY_REPORT, deliveryReport ? yes : no);
        values.put(Mms.READ_REPORT, readReport ? yes : no);

        values.put(Mms.LOCKED, locked ? one : zero);
        values.put(Mms.READ, read ? one : zero);
        values.put(Mms.SEEN, seen ? one : zero);
        values.put(Mms.MESSAGE_SIZE, size);

        // The headers string is parsed once and cached in headerMap; later calls reuse the map.
        if (headerMap == null) {
            if (headers != null) {
                try {
                    JSONObject headersJson = new JSONObject(headers);
                    HashMap headerMap = new HashMap(headersJson.length());
                    for (Iterator<String> keys = headersJson.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        Object val = headersJson.get(key);
                        if (val != null) {
                            // Values are stored as strings whatever their JSON type, so a number
                            // header is written back as text.
                            headerMap.put(key, val.toString());
                        }
                    }
                    this.headerMap = headerMap;
                } catch (Exception e) {
                    this.headerMap = new HashMap(0);
                    Logger.error(getClass(), "getContentValues: error parsing headers " + headers, e);
                }
            } else {
                this.headerMap = new HashMap(0);
            }
        }

        for (Map.Entry<String, String> headerEntry : (Set<Map.Entry<String, String>>) headerMap
                .entrySet()) {
            String key = headerEntry.getKey();
            // Dedicated fields win: an extra header never replaces a column already set above.
            if (!values.containsKey(key)) {
                values.put(key, headerEntry.getValue());
            }
        }

        return values;
    }

    /**
     * Null, empty or non-numeric input gives 0, and the bad value is logged; callers treat 0 as
     * absent.
     */
    private static int toInt(String val) {
        int n = 0;
        if (val != null && val.length() != 0) {
            try {
                n = Integer.parseInt(val);
            } catch (Exception e) {
                Logger.debug(new Object[]{MmsData.class, "toInt: bad value " + val, e});
            }
        }
        return n;
    }

    /**
     * Gets data's message status.
     */
    public MessageStatus getMsgStatus() {
        return msgStatus;
    }

    /**
     * Sets data's message status.
     */
    public void setMsgStatus(MessageStatus msgStatus) {
        this.msgStatus = msgStatus;
    }

    /** Gets native thread id. */
    public long getNativeThreadId() {
        return nativeThreadId;

    }

    /** Sets native thread id. */
    public void setNativeThreadId(long nativeThreadId) {
        this.nativeThreadId = nativeThreadId;
    }

    public String toString() {
        return "{ rowId = " + rowId + ", nativeId = " + nativeId +
                ", threadId = " + threadId + ", nativeThreadId = " + nativeThreadId +
                ", type = " + type + " mid = " + mid + ", time = " + time + ", addrs = " + addrs +
                ", subject = " + subject + ", pduBody = " + pduBody +
                ", headers = " + headers + " }";
    }
}
