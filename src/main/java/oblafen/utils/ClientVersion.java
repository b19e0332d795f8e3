package oblafen.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class ClientVersion implements Parcelable
{
    public String part1;
    public String part2;
    public String part3;
    public String part4;

    public static final Parcelable.Creator CREATOR = new ClientVersionCreator();

    public ClientVersion()
    {
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the fields in the order ClientVersionCreator reads them.
     */
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(part1);
        out.writeString(part2);
        out.writeString(part3);
        out.writeString(part4);
    }
}
