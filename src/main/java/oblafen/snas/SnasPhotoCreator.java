package oblafen.snas;

import android.os.Parcel;
import android.os.Parcelable;

final class SnasPhotoCreator implements Parcelable.Creator
{
    /**
     * Create an instance of SnasPhoto from a Parcel.
     *
     * @param in Parcel instance of SnasPhoto object.
     */
    public SnasPhoto createFromParcel(Parcel in)
    {
        return readSnasPhoto(in);
    }

    /**
     * Creates an array of SnasPhoto.
     *
     * @param size Array size.
     */
    public SnasPhoto[] newArray(int size) {
        return newSnasPhotoArray(size);
    }

    /**
     * Reads id, width, height and url in that order, which must match the order the writer uses.
     */
    public SnasPhoto readSnasPhoto(Parcel in)
    {
        SnasPhoto snasPhoto = new SnasPhoto();
        snasPhoto.id = in.readString();
        snasPhoto.width = in.readInt();
        snasPhoto.height = in.readInt();
        snasPhoto.url = in.readString();
        return snasPhoto;
    }

    public SnasPhoto[] newSnasPhotoArray(int size)
    {
        // Elements start as null and the caller fills them.
        return new SnasPhoto[size];
    }
}
