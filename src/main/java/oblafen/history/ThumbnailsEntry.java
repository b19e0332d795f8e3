package oblafen.history;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds one thumbnail row and writes it to a Parcel. ThumbnailsEntryCreator reads the fields back
 * in the same order.
 */
public class ThumbnailsEntry implements Parcelable {
    public long id;

    public String sessionId;

    public int type;

    public byte[] data;

    public String data1;

    public String data2;

    public String data3;

    public ThumbnailsEntry() {
        // -1 marks an entry not yet tied to a row.
        id = -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(sessionId);
        dest.writeInt(type);
        // A null data array is written as a length of -1, and createByteArray reads it back as
        // null.
        dest.writeByteArray(data);
        dest.writeString(data1);
        dest.writeString(data2);
        dest.writeString(data3);
    }

    public static final Parcelable.Creator CREATOR = new ThumbnailsEntryCreator();
}
