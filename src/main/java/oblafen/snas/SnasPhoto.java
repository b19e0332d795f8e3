/*
 * Carries a photo's id, its width and height in pixels, and its url across processes as a
 * Parcelable. writeToParcel emits string, int, int, string, and CREATOR rebuilds the photo from
 * that sequence.
 */
package oblafen.snas;

import android.os.Parcel;
import android.os.Parcelable;

public class SnasPhoto implements Parcelable
{
    public String id;
    public int width;
    public int height;
    public String url;

    public static final Parcelable.Creator CREATOR = new SnasPhotoCreator();

    public SnasPhoto()
    {
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the fields in the order SnasPhotoCreator reads them.
     */
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(id);
        out.writeInt(width);
        out.writeInt(height);
        out.writeString(url);
    }
}
