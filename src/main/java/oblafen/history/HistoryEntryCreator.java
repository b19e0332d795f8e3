/*
 * Rebuilds HistoryEntry objects from a Parcel, reading fields in the exact order that
 * HistoryEntry.writeToParcel writes them. The untyped Creator methods hand off to the typed
 * methods.
 */
package oblafen.history;

import android.os.Parcel;
import android.os.Parcelable;

final class HistoryEntryCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel input) {
        return readEntry(input);
    }

    @Override
    public Object[] newArray(int size) {
        return newEntryArray(size);
    }

    public HistoryEntry readEntry(Parcel input) {
        // The constructor's defaults, such as id -1, are all overwritten below, because every
        // written field is read back.
        HistoryEntry entry = new HistoryEntry();

        entry.remoteUri = input.readString();
        entry.remoteName = input.readString();
        entry.type = input.readInt();
        // A boolean was written as 1 or 0, and only 1 reads back as true.
        entry.outgoing = input.readInt() == 1;
        entry.content = input.readString();
        entry.content2 = input.readString();
        entry.content3 = input.readString();
        entry.content4 = input.readString();
        entry.content5 = input.readString();
        entry.content6 = input.readString();
        entry.msgId = input.readString();
        entry.timestamp = input.readLong();
        entry.read = input.readInt() == 1;
        // This restores the whole extra bit set, including the unanswered bit that
        // CallLogAddressBookWriter checks.
        entry.extra = input.readInt();
        entry.sharedNetwork = input.readInt();
        entry.id = input.readLong();
        entry.junk = input.readInt() == 1;

        return entry;
    }

    public HistoryEntry[] newEntryArray(int size) {
        return new HistoryEntry[size];
    }
}
