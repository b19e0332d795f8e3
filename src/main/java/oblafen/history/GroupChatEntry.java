/*
 * Holds one group chat history record and flattens it into a Parcel so it can cross processes. The
 * record has its ids, remote party, subject, state, end reason, creation date and three free data
 * strings. writeToParcel emits eleven values in a fixed sequence, and CREATOR rebuilds an entry
 * from that sequence. Adding, removing or reordering a field therefore means changing both sides
 * together.
 */
package oblafen.history;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupChatEntry implements Parcelable
{
    public long id;
    public String remoteUri;
    public String remoteName;
    public String groupSessionId;
    public String subject;
    public int state;
    public String endReason;
    public long creationDate;
    public String data1;
    public String data2;
    public String data3;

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
        out.writeLong(id);
        out.writeString(remoteUri);
        out.writeString(remoteName);
        out.writeString(groupSessionId);
        out.writeString(subject);
        out.writeInt(state);
        out.writeString(endReason);
        out.writeLong(creationDate);
        out.writeString(data1);
        out.writeString(data2);
        out.writeString(data3);
    }
}
