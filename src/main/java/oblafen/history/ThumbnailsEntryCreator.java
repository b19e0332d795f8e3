/*
 * Rebuilds ThumbnailsEntry objects from a Parcel in ThumbnailsEntry.writeToParcel order. The
 * untyped Creator methods hand off to the typed ones.
 */
package oblafen.history;

import android.os.Parcel;
import android.os.Parcelable;

final class ThumbnailsEntryCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel input) {
        return readEntry(input);
    }

    @Override
    public Object[] newArray(int size) {
        return newEntryArray(size);
    }

    public ThumbnailsEntry readEntry(Parcel input) {
        ThumbnailsEntry entry = new ThumbnailsEntry();

        entry.id = input.readLong();
        entry.sessionId = input.readString();
        entry.type = input.readInt();
        // createByteArray matches writeByteArray: it reads the length, then the bytes, and gives
        // null for a null array.
        entry.data = input.createByteArray();
        entry.data1 = input.readString();
        entry.data2 = input.readString();
        entry.data3 = input.readString();

        return entry;
    }

    public ThumbnailsEntry[] newEntryArray(int size) {
        return new ThumbnailsEntry[size];
    }
}
