package oblafen.history;

import android.os.Parcel;
import android.os.Parcelable;

public class HistoryEntry implements Parcelable {

    /**
     * Each static final below takes the next value while the class initializes in declaration
     * order, so the types run 0 to 13 as listed. Inserting or reordering one renumbers every later
     * type, including values already written to parcels. This counter ends at 14.
     */
    public static int nextConstant = 0;

    public static final int TYPE_COMMUNICATOR_CALL = nextConstant++;

    public static final int TYPE_CS_CALL = nextConstant++;

    public static final int TYPE_VT_CALL = nextConstant++;

    public static final int TYPE_IP_CALL = nextConstant++;

    /**
     * Value 4. CallLogAddressBookWriter also tests it as a bit in flags.
     */
    public static final int TYPE_UNUSED_CONSTANT = nextConstant++;

    public static final int TYPE_MMS_MSG = nextConstant++;

    public static final int TYPE_SMS_MSG = nextConstant++;

    public static final int TYPE_IM_MSG = nextConstant++;

    public static final int TYPE_MISSED_IP_CALL = nextConstant++;

    public static final int TYPE_MISSED_CS_CALL = nextConstant++;

    public static final int TYPE_UNANSWERED_IP_CALL = nextConstant++;

    public static final int TYPE_MISSED_VT_CALL = nextConstant++;

    public static final int TYPE_ALL_CALLS = nextConstant++;

    public static final int TYPE_GROUP_CHAT = nextConstant++;

    public String conversationId;

    public int type;

    public String number;

    public String displayName;

    public boolean isNew;

    public boolean isSeen;

    public long timestamp;

    public String durationText;

    public String nameText;

    public String extraText1;

    public String extraText2;

    public String extraText3;

    public String extraText4;

    public int callStatus;

    public int flags;

    public long updatedAt;

    public boolean isIncoming;

    /**
     * Defaults: new and seen, no flags, and -1 for callStatus and updatedAt. timestamp stays 0.
     */
    public HistoryEntry() {
        isNew = true;
        isSeen = true;
        flags = 0;
        callStatus = -1;
        updatedAt = -1;
    }

    /**
     * Stamps the entry with the current wall-clock time in milliseconds.
     */
    public HistoryEntry(String conversationId, int type) {
        this();
        this.timestamp = System.currentTimeMillis();
        this.conversationId = conversationId;
        this.type = type;
    }

    /**
     * flags is a bit set. Bits are only added here, never cleared.
     */
    public void addFlag(int flag) {
        flags |= flag;
    }

    /**
     * True if any bit of flag is set, so a multi-bit mask needs only one match.
     */
    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
        dest.writeString(displayName);
        dest.writeInt(type);
        dest.writeInt(isNew ? 1 : 0);
        dest.writeString(conversationId);
        dest.writeString(durationText);
        dest.writeString(nameText);
        dest.writeString(extraText1);
        dest.writeString(extraText2);
        dest.writeString(extraText3);
        dest.writeString(extraText4);
        dest.writeLong(timestamp);
        dest.writeInt(isSeen ? 1 : 0);
        // this.flags is the entry's bit set, not the parcel flags parameter.
        dest.writeInt(this.flags);
        dest.writeInt(callStatus);
        dest.writeLong(updatedAt);
        dest.writeInt(isIncoming ? 1 : 0);
    }

    public static final Parcelable.Creator CREATOR = new HistoryEntryCreator();

}
