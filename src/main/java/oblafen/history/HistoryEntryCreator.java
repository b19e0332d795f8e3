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

    /**
     * Mirrors HistoryEntry.writeToParcel field for field. The no-arg constructor's defaults are
     * all overwritten. A boolean is true only when exactly 1 was written.
     */
    public HistoryEntry readEntry(Parcel input) {
        HistoryEntry entry = new HistoryEntry();

        entry.number = input.readString();
        entry.displayName = input.readString();
        entry.type = input.readInt();
        entry.isNew = input.readInt() == 1;
        entry.conversationId = input.readString();
        entry.durationText = input.readString();
        entry.nameText = input.readString();
        entry.extraText1 = input.readString();
        entry.extraText2 = input.readString();
        entry.extraText3 = input.readString();
        entry.extraText4 = input.readString();
        entry.timestamp = input.readLong();
        entry.isSeen = input.readInt() == 1;
        entry.flags = input.readInt();
        entry.callStatus = input.readInt();
        entry.updatedAt = input.readLong();
        entry.isIncoming = input.readInt() == 1;

        return entry;
    }

    /**
     * Sized but unfilled; every slot is null.
     */
    public HistoryEntry[] newEntryArray(int size) {
        return new HistoryEntry[size];
    }
}
