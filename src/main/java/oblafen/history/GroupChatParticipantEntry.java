package oblafen.history;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupChatParticipantEntry implements Parcelable
{
    public long rowId;
    public String chatId;
    public String participantUri;
    public String displayName;
    public String status;
    public String role;
    public String extraData;

    public static final Parcelable.Creator CREATOR = new GroupChatParticipantEntryCreator();

    public GroupChatParticipantEntry()
    {
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the fields in the order GroupChatParticipantEntryCreator reads them.
     */
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeLong(rowId);
        out.writeString(chatId);
        out.writeString(participantUri);
        out.writeString(displayName);
        out.writeString(status);
        out.writeString(role);
        out.writeString(extraData);
    }
}
