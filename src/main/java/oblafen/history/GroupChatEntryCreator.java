/*
 * Rebuilds GroupChatEntry objects from a Parcel and makes typed arrays for them. The untyped
 * Creator methods hand off to the typed readEntry and newEntryArray.
 */
package oblafen.history;

import android.os.Parcel;
import android.os.Parcelable;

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
     * Reads eleven values in a fixed order: a long, six strings, an int, a long and three strings.
     * The writer must emit the same sequence, or every later field picks up the wrong value.
     */
    public GroupChatEntry readEntry(Parcel input) {
        GroupChatEntry entry = new GroupChatEntry();

        entry.id = input.readLong();
        entry.remoteUri = input.readString();
        entry.remoteName = input.readString();
        entry.groupSessionId = input.readString();
        entry.subject = input.readString();
        entry.state = input.readInt();
        entry.endReason = input.readString();
        entry.creationDate = input.readLong();
        entry.data1 = input.readString();
        entry.data2 = input.readString();
        entry.data3 = input.readString();

        return entry;
    }

    public GroupChatEntry[] newEntryArray(int size) {
        return new GroupChatEntry[size];
    }
}
