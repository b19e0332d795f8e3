package oblafen.history;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupChatEntry implements Parcelable
{
    public long rowId;
    public String chatId;
    public String sessionId;
    public String subject;
    public String participants;
    public int state;
    public String conversationId;
    public long timestamp;
    public String initiator;
    public String iconPath;
    public String extraData;

    public static final Parcelable.Creator CREATOR = new GroupChatEntryCreator();

    public GroupChatEntry()
    {
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the fields in the order GroupChatEntryCreator reads them.
     */
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeLong(rowId);
        out.writeString(chatId);
        out.writeString(sessionId);
        out.writeString(subject);
        out.writeString(participants);
        out.writeInt(state);
        out.writeString(conversationId);
        out.writeLong(timestamp);
        out.writeString(initiator);
        out.writeString(iconPath);
        out.writeString(extraData);
    }
}
