/*
 * Carries one album's identifiers, description, count, cover link and optional photo list.
 * writeToParcel flattens these into a Parcel in the exact order SnasAlbumCreator reads them back.
 */
package oblafen.snas;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class SnasAlbum implements Parcelable, Serializable
{
    public int snsId;
    
    public String id;
    
    public String name;
    
    public String description;
    
    public int count;
    
    public String coverUrl;
    
    public List photos; //List<SnasPhoto>
    
    public static final Parcelable.Creator CREATOR = new SnasAlbumCreator();
    
    public SnasAlbum()
    {
    }

    /**
     * {@inheritDoc}
     */
    public int describeContents()
    {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(snsId);
        out.writeString(id);
        out.writeString(name);
        out.writeString(description);
        out.writeInt(count);
        out.writeString(coverUrl);

        SnasPhoto[] parcels;
        boolean hasPhotos;
        // A null photo list is written as an empty array with flag 0. This lets the reader tell it
        // apart from an empty list, which is written with flag 1.
        if (null == photos)
        {
            parcels = new SnasPhoto[0];
            hasPhotos = false;
        }
        else
        {
            // Every element of photos must be a SnasPhoto, or toArray throws ArrayStoreException.
            parcels = (SnasPhoto[]) photos.toArray(new SnasPhoto[photos.size()]);
            hasPhotos = true;
        }
        out.writeInt(hasPhotos ? 1 : 0);
        // The array is written in both cases, so the reader can always consume it after the flag.
        out.writeParcelableArray(parcels, flags);
    }
}
