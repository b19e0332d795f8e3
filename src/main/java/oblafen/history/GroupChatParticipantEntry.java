/*
 * Holds one participant of a group chat history, tied to its chat by groupSessionId, and flattens
 * it into a Parcel. writeToParcel emits a long then six strings, and CREATOR rebuilds the entry
 * from that same sequence, so both sides must change together.
 */
package oblafen.history;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupChatParticipantEntry implements Parcelable
{
    public long id;
    public String groupSessionId;
    public String uri;
    public String participantName;
    public String data1;
    public String data2;
    public String data3;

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
        out.writeLong(id);
        out.writeString(groupSessionId);
        out.writeString(uri);
        out.writeString(participantName);
        out.writeString(data1);
        out.writeString(data2);
        out.writeString(data3);
    }
}
