package oblafen.history;

import android.os.Parcel;
import android.os.Parcelable;

public class ThumbnailsEntry implements Parcelable {
    public long rowId;

    public String remoteUrl;

    public int width;

    public byte[] thumbnailData;

    public String contentUri;

    public String mimeType;

    public String filePath;

    public ThumbnailsEntry() {
        // -1 marks an entry that has no row id yet.
        rowId = -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(rowId);
        dest.writeString(remoteUrl);
        dest.writeInt(width);
        dest.writeByteArray(thumbnailData);
        dest.writeString(contentUri);
        dest.writeString(mimeType);
        dest.writeString(filePath);
    }

    public static final Parcelable.Creator CREATOR = new ThumbnailsEntryCreator();
}
