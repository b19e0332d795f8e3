/*
 * Rebuilds a SnasAlbum from a Parcel by reading the same fields in the order
 * SnasAlbum.writeToParcel writes them, and also supplies typed empty arrays for the framework.
 */
package oblafen.snas;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

final class SnasAlbumCreator implements Parcelable.Creator
{
    /**
     * Create an instance of SnasAlbum from a Parcel.
     *
     * @param in Parcel instance of SnasAlbum object.
     */
    public SnasAlbum createFromParcel(Parcel in)
    {
        return readSnasAlbum(in);
    }

    /**
     * Creates an array of SnasAlbum.
     *
     * @param size Array size.
     */
    public SnasAlbum[] newArray(int size) {
        return newSnasAlbumArray(size);
    }

    public SnasAlbum readSnasAlbum(Parcel in)
    {
        SnasAlbum snasAlbum = new SnasAlbum();
        snasAlbum.snsId = in.readInt();
        snasAlbum.id = in.readString();
        snasAlbum.name = in.readString();
        snasAlbum.description = in.readString();
        snasAlbum.count = in.readInt();
        snasAlbum.coverUrl = in.readString();
        
        // The flag comes before the array because the writer puts it first. The array is always
        // read, which keeps the parcel position aligned even when the flag is 0.
        boolean hasPhotos = (in.readInt() == 1);
        Parcelable[] parcels = in.readParcelableArray(SnasPhoto.class.getClassLoader());
        
        // With flag 0 photos stays null, so a null list survives the round trip while an empty
        // list comes back as an empty ArrayList.
        if (hasPhotos)
        {
            List photos = new ArrayList(parcels.length);
            for (Parcelable parcel : parcels)
            {
                // Each element is cast to SnasPhoto, so any other Parcelable type in the array
                // throws ClassCastException.
                photos.add((SnasPhoto) parcel);
            }
            snasAlbum.photos = photos;
        }

        return snasAlbum;
    }

    public SnasAlbum[] newSnasAlbumArray(int size)
    {
        return new SnasAlbum[size];
    }
}
