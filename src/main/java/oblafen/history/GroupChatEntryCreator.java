package oblafen.history;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Raw Parcelable.Creator for GroupChatEntry, so createFromParcel and newArray are untyped.
 */
final class GroupChatEntryCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel input) {
        return readEntry(input);
    }

    @Override
    public Object[] newArray(int size) {
        return newEntryArray(size);
    }

    /**
     * Reads in this fixed order. The writing side must write the same fields and types in the same
     * order, or every later field is misread.
     */
    public GroupChatEntry readEntry(Parcel input) {
        GroupChatEntry entry = new GroupChatEntry();

        entry.rowId = input.readLong();
        entry.chatId = input.readString();
        entry.sessionId = input.readString();
        entry.subject = input.readString();
        entry.participants = input.readString();
        entry.state = input.readInt();
        entry.conversationId = input.readString();
        entry.timestamp = input.readLong();
        entry.initiator = input.readString();
        entry.iconPath = input.readString();
        entry.extraData = input.readString();

        return entry;
    }

    public GroupChatEntry[] newEntryArray(int size) {
        return new GroupChatEntry[size];
    }
}
