/*
 * Holds one raw call log row and copies it into a CallLogEntry through toCallRecord. The integer
 * call type and new flag become their typed forms there, and toString prints the raw fields for
 * logging.
 */
package oblafen.calllog;

import android.provider.CallLog;

/**
 * Raw call log record, converted to a CallLogEntry object by {@link #toCallRecord()}.
 */
public class CallInfo2 {

    public static final String TAG = CallInfo2.class.getSimpleName();

    public long dateMillis;
    public int durationSeconds;
    public String number;
    public String normalizedNumber;
    public String formattedNumber;
    /**
     * Expected to be a CallLog.Calls type constant; only the missed, outgoing and incoming values
     * are mapped to a CallType.
     */
    public int type;
    public int numberType;
    public String numberLabel;
    public String displayName;
    public long rowId;
    public int photoId;
    public int contactId;
    /**
     * Kept as an int from the row; toCallRecord treats any nonzero value as true.
     */
    public int isNew;
    public String extraContent;
    public boolean isCustomContact;

    public CallLogEntry toCallRecord() {
        CallLogEntry n = new CallLogEntry();
        n.dateMillis = this.dateMillis;
        n.durationSeconds = this.durationSeconds;
        n.number = this.number;
        n.normalizedNumber = this.normalizedNumber;
        n.formattedNumber = this.formattedNumber;
        n.rowId = this.rowId;
        n.numberType = this.numberType;
        n.numberLabel = this.numberLabel;
        // displayName becomes preferredName, which CallLogEntry.getDisplayName tries before any
        // number field.
        n.preferredName = this.displayName;
        n.photoId = this.photoId;
        n.contactId = this.contactId;
        n.isNew = this.isNew == 0 ? false : true;
        // Any other type value, such as a rejected or voicemail code, leaves the entry's type
        // null.
        if (this.type == CallLog.Calls.MISSED_TYPE)
            n.type = CallType.MISSED;
        else if (this.type == CallLog.Calls.OUTGOING_TYPE)
            n.type = CallType.CALLED;
        else if (this.type == CallLog.Calls.INCOMING_TYPE)
            n.type = CallType.RECEIVED;
        n.extraContent = this.extraContent;
        n.isCustomContact = this.isCustomContact;
        // Entry fields with no counterpart here, such as direction, accountId and isVideo, keep
        // their defaults.
        return n;
    }

    @Override
    public String toString() {
        return "CallLogEntry : date : " + dateMillis + "duration : " + durationSeconds + "number : "
                + number + "normalizedNumber : " + normalizedNumber + "formattedNumber : "
                + formattedNumber + "rowId : " + rowId + "numberType : " + numberType
                + "numberLabel : " + numberLabel + "displayName : " + displayName + "photoId : "
                + photoId + "contactId : " + contactId + "isNew : " + isNew + "isCustomContact : "
                + isCustomContact + "extraContent : " + extraContent;
    }
}
