package oblafen.calllog;

import java.io.Serializable;

import oblafen.contacts.model.PhoneContact;

/** This POJO class models a call log entry. */
public class CallLogEntry implements Serializable {
    /** Call type (RECEIVED, CALLED or MISSED) */
    public CallType type;
    /** Call state (ONGOING,INCOMING,OUTGOING,HOLD) */
    public CallState direction;
    /** Describes if the call was blocked or not */
    public boolean isBlocked;
    /** Date the call took place */
    public long dateMillis;
    /** Call duration (seconds) */
    public int durationSeconds;
    /** Remote address (raw) */
    public String number;
    /** Remote address (normalized) */
    public String normalizedNumber;
    /** Remote address (formatted) */
    public String formattedNumber;
    /** ID of the local account of this call */
    public String accountId;
    /** User-defined name for the remote contact */
    public String preferredName;
    /** Identifier of the contact in the system contact database */
    public int contactId;
    /** Type of number among the follows: mobile, home, work, custom. */
    public int numberType;
    /** User readable label for the number */
    public String numberLabel;
    /** Identifier of the call log database record */
    public long rowId;
    /** Identifier of associated avatar image */
    public int photoId;
    /** Is a new call log yet to be actioned by user */
    public boolean isNew;
    /** Extra content attached to this entry */
    public String extraContent;
    /**
     * flag to indicate if the contact entry used was the one cached from custom contact db or not
     */
    public boolean isCustomContact;
    /** flags whether this call log entry was marked as deleted */
    public boolean isDeleted = false;
    /** flags whether this entry is archived */
    public boolean isArchived;
    /** flags if this entry was already presented or not to the user as 'new' */
    public boolean isRead = false;
    /** The priority of this call, 0 by default */
    public int priority = 0;
    /** Row of the call in progress, shown until the call log holds the call */
    public boolean isTemporary;
    /** The call is (or was) a video call */
    public boolean isVideo;
    /** The call is a conference call */
    public boolean isConference;
    /** The remote address is a URI rather than a phone number */
    public boolean isUri;
    /** Placement of the call in progress row, and whether it is the second call */
    public boolean showOnLeft;
    public boolean secondary;
    /** Row of the voicemail box, and the number of messages in it */
    public boolean isVoicemail;
    public int messageCount;

    /**
     * Return the best possible display name (if any)
     *
     * @return computed name
     */
    public String getDisplayName() {
        // prefer the name of the remote contact
        if (preferredName != null && !preferredName.equals("")) {
            return preferredName;
            // if formatted number is available use this instead
        } else if (formattedNumber != null && !formattedNumber.equals("")) {
            return formattedNumber;
            // else resort to the originating address number
        } else if (number != null) {
            // Only the first two candidates are skipped when empty. An empty number is returned as
            // it is, so normalizedNumber is reached only when number is null. The result is never
            // null.
            return number;
            // or normalized address number
        } else if (normalizedNumber != null) {
            return normalizedNumber;
            // everything failed, return empty string
        } else {
            return "";
        }
    }

    /**
     * Convert object field attributes to a PhoneContact object
     *
     * @return entry equivalent object
     */
    public PhoneContact toContactInfo() {
        // Only identity and avatar fields are copied. Call data such as type, dateMillis,
        // durationSeconds, numberType and numberLabel is not carried into the contact.
        PhoneContact callRecord = new PhoneContact();
        callRecord.contactId = this.contactId;
        callRecord.unformattedNumber = this.number;
        callRecord.formattedNumber = this.formattedNumber;
        callRecord.normalizedNumber = this.normalizedNumber;
        // The entry's accountId is what lands in sipUri, while the three remote number forms fill
        // the number fields.
        callRecord.sipUri = this.accountId;
        callRecord.displayName = this.preferredName;
        callRecord.photoId = this.photoId;
        callRecord.isCustom = this.isCustomContact;
        return callRecord;
    }
}
