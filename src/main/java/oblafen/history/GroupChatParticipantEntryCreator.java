/*
 * Rebuilds GroupChatParticipantEntry objects from a Parcel. The untyped Creator methods hand off
 * to the typed readEntry and newEntryArray.
 */
package oblafen.history;

import android.os.Parcel;
import android.os.Parcelable;

final class GroupChatParticipantEntryCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel input) {
        return readEntry(input);
    }

    @Override
    public Object[] newArray(int size) {
        return newEntryArray(size);
    }

    /**
     * Reads the id, then six strings. This order must match the writer's exactly, because a Parcel
     * carries no field names.
     */
    public GroupChatParticipantEntry readEntry(Parcel input) {
        GroupChatParticipantEntry entry = new GroupChatParticipantEntry();

        entry.id = input.readLong();
        entry.groupSessionId = input.readString();
        entry.uri = input.readString();
        entry.participantName = input.readString();
        entry.data1 = input.readString();
        entry.data2 = input.readString();
        entry.data3 = input.readString();

        return entry;
    }

    public GroupChatParticipantEntry[] newEntryArray(int size) {
        return new GroupChatParticipantEntry[size];
    }
}
