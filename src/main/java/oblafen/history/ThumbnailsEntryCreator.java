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

    /**
     * Must mirror ThumbnailsEntry.writeToParcel. createByteArray pairs with writeByteArray and
     * returns null when null was written.
     */
    public ThumbnailsEntry readEntry(Parcel input) {
        ThumbnailsEntry entry = new ThumbnailsEntry();

        entry.rowId = input.readLong();
        entry.remoteUrl = input.readString();
        entry.width = input.readInt();
        entry.thumbnailData = input.createByteArray();
        entry.contentUri = input.readString();
        entry.mimeType = input.readString();
        entry.filePath = input.readString();

        return entry;
    }

    public ThumbnailsEntry[] newEntryArray(int size) {
        return new ThumbnailsEntry[size];
    }
}
