package oblafen.history;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Raw Parcelable.Creator for GroupChatParticipantEntry, so its methods return untyped objects.
 */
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
     * Fields are read in this order. The writer must produce exactly the same sequence and types.
     */
    public GroupChatParticipantEntry readEntry(Parcel input) {
        GroupChatParticipantEntry entry = new GroupChatParticipantEntry();

        entry.rowId = input.readLong();
        entry.chatId = input.readString();
        entry.participantUri = input.readString();
        entry.displayName = input.readString();
        entry.status = input.readString();
        entry.role = input.readString();
        entry.extraData = input.readString();

        return entry;
    }

    public GroupChatParticipantEntry[] newEntryArray(int size) {
        return new GroupChatParticipantEntry[size];
    }
}
