/*
 * Rebuilds ClientVersion objects from an Android Parcel for the Parcelable mechanism, reading four
 * string fields in a fixed order.
 */
package oblafen.utils;

import android.os.Parcel;
import android.os.Parcelable;

final class ClientVersionCreator implements Parcelable.Creator
{

    public final ClientVersion createFromParcel(Parcel parcel)
    {
        return readClientVersion(parcel);
    }

    public final Object[] newArray(int i)
    {
        return newClientVersionArray(i);
    }

    /**
     * Reads reason, result, url and newVersion in that sequence; Parcel reads are positional, so
     * this order must match the order the fields were written.
     */
    public final ClientVersion readClientVersion(Parcel parcel)
    {
        ClientVersion clientVersion = new ClientVersion();
        clientVersion.reason = parcel.readString();
        clientVersion.result = parcel.readString();
        clientVersion.url = parcel.readString();
        clientVersion.newVersion = parcel.readString();
        return clientVersion;
    }

    public final ClientVersion[] newClientVersionArray(int i)
    {
        return new ClientVersion[i];
    }

    ClientVersionCreator()
    {
    }
}
