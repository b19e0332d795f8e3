/*
 * A registration contact passed between Android components as a Parcel: callers set its public
 * fields directly, writeToParcel flattens them in one fixed order and CREATOR rebuilds an instance
 * from that order.
 */
package oblafen;

import android.os.Parcel;
import android.os.Parcelable;

public class RegInfoContact implements Parcelable
{
    public String displayName;
    public String state;
    public String uri;
    public int expires;
    public boolean myself;
    public String sipInstance;
    public String lastEvent;

    public static final Parcelable.Creator CREATOR = new RegInfoContactCreator();

    public RegInfoContact()
    {
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the fields in the order RegInfoContactCreator reads them.
     */
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(displayName);
        out.writeString(state);
        out.writeString(uri);
        out.writeInt(expires);
        // A Parcel here carries the boolean as an int, 1 for true and 0 for false.
        out.writeInt(myself ? 1 : 0);
        out.writeString(sipInstance);
        out.writeString(lastEvent);
    }
}
