package oblafen.history;

import android.os.Parcel;
import android.os.Parcelable;

public class HistoryEntry implements Parcelable {

    /**
     * Each static final below takes the next value while the class initializes in declaration
     * order, so the types run 0 to 18 as listed. Inserting or reordering one renumbers every later
     * type, including values already written to parcels. This counter ends at 19.
     */
    public static int nextConstant = 0;

    public static final int TYPE_CHAT = nextConstant++;

    public static final int TYPE_CS_CALL = nextConstant++;

    public static final int TYPE_VIDEO_CALL = nextConstant++;

    public static final int TYPE_VOIP_CALL = nextConstant++;

    /**
     * Value 4. CallLogAddressBookWriter also tests it as a bit in extra.
     */
    public static final int TYPE_UNUSED_CONSTANT = nextConstant++;

    public static final int TYPE_MEDIA = nextConstant++;

    public static final int TYPE_SMS_MSG = nextConstant++;

    public static final int TYPE_IM_MSG = nextConstant++;

    public static final int TYPE_FILE_TRANSFER = nextConstant++;

    public static final int TYPE_FILE_REQUEST = nextConstant++;

    public static final int TYPE_GROUP_EVENT = nextConstant++;

    public static final int TYPE_LOCATION = nextConstant++;

    public static final int TYPE_MULTI_FILE = nextConstant++;

    public static final int TYPE_GROUP_CHAT = nextConstant++;

    public static final int TYPE_MISSED = nextConstant++;

    public static final int TYPE_RECEIVED = nextConstant++;

    public static final int TYPE_SENT = nextConstant++;

    public static final int TYPE_LOCATION_PULL = nextConstant++;

    public static final int TYPE_VIDEOCAST = nextConstant++;

    /** The chat history table and its extra column, as the history provider creates them. */
    public static final String CONTENT_TYPE_TAG = "HISTORY_TABLE";

    public static final String EXTRA = "extra";

    public static final String SQL_CREATE_HISTORY_ENTRIES_TABLE = "CREATE TABLE HISTORY_TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT,owner TEXT,remote_uri TEXT,remote_name TEXT,type INTEGER,direction INTEGER,sns INTEGER,content TEXT,content2 TEXT,content3 TEXT,content4 TEXT,content5 TEXT,content6 TEXT,msgid TEXT,date INTEGER,read INTEGER,extra INTEGER);";

    /** Entries are looked up by msgid (and type) when delivery reports and transfer updates come in. */
    public static final String SQL_INDEX_MSG_ID = "CREATE INDEX IF NOT EXISTS HISTORY_MSGID_INDEX ON HISTORY_TABLE (msgid);";

    public String content;

    public int type;

    public String remoteUri;

    public String remoteName;

    public boolean outgoing;

    public boolean read;

    public long timestamp;

    public String content2;

    public String content3;

    public String content4;

    public String content5;

    public String content6;

    public String msgId;

    public int sharedNetwork;

    public int extra;

    public long id;

    public boolean junk;

    /**
     * Defaults: outgoing and read, no extra bits, and -1 for sharedNetwork and the row id. timestamp
     * stays 0.
     */
    public HistoryEntry() {
        outgoing = true;
        read = true;
        extra = 0;
        sharedNetwork = -1;
        id = -1;
    }

    /**
     * Stamps the entry with the current wall-clock time in milliseconds.
     */
    public HistoryEntry(String content, int type) {
        this();
        this.timestamp = System.currentTimeMillis();
        this.content = content;
        this.type = type;
    }

    /**
     * extra is a bit set. Bits are only added here, never cleared.
     */
    public void addFlag(int flag) {
        extra |= flag;
    }

    /**
     * True if any bit of flag is set, so a multi-bit mask needs only one match.
     */
    public boolean hasFlag(int flag) {
        return (extra & flag) != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(remoteUri);
        dest.writeString(remoteName);
        dest.writeInt(type);
        dest.writeInt(outgoing ? 1 : 0);
        dest.writeString(content);
        dest.writeString(content2);
        dest.writeString(content3);
        dest.writeString(content4);
        dest.writeString(content5);
        dest.writeString(content6);
        dest.writeString(msgId);
        dest.writeLong(timestamp);
        dest.writeInt(read ? 1 : 0);
        // this.extra is the entry's bit set, not the parcel flags parameter.
        dest.writeInt(this.extra);
        dest.writeInt(sharedNetwork);
        dest.writeLong(id);
        dest.writeInt(junk ? 1 : 0);
    }

    public static final Parcelable.Creator CREATOR = new HistoryEntryCreator();

}
