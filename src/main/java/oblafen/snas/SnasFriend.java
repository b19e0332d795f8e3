/*
 * Carries one social network friend across processes as a Parcelable. The friend has ids, a name,
 * a picture url, a tag line, a sip uri and an integer sns, and CREATOR rebuilds it from the
 * flattened values.
 */
package oblafen.snas;

import android.os.Parcel;
import android.os.Parcelable;

public class SnasFriend implements Parcelable
{
    public String id;
    public String name;
    public String pictureUrl;
    public String tagLine;
    public String sipUri;
    public int sns;

    public static final Parcelable.Creator CREATOR = new SnasFriendCreator();

    public SnasFriend()
    {
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the fields in the order SnasFriendCreator reads them.
     */
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(id);
        out.writeString(name);
        out.writeString(pictureUrl);
        out.writeString(tagLine);
        // sns is written before sipUri, unlike the declaration order, so the reader must take the
        // int fifth and the uri last.
        out.writeInt(sns);
        out.writeString(sipUri);
    }
}
