package oblafen.snas;

import android.os.Parcel;
import android.os.Parcelable;

final class SnasFriendCreator implements Parcelable.Creator
{
    /**
     * Create an instance of SnasFriend from a Parcel.
     *
     * @param in Parcel instance of SnasFriend object.
     */
    public SnasFriend createFromParcel(Parcel in)
    {
        return readSnasFriend(in);
    }

    /**
     * Creates an array of SnasFriend.
     *
     * @param size Array size.
     */
    public SnasFriend[] newArray(int size) {
        return newSnasFriendArray(size);
    }

    /**
     * Reads id, name, pictureUrl, tagLine, sns and sipUri in that order, which must match the
     * order the writer uses.
     */
    public SnasFriend readSnasFriend(Parcel in)
    {
        SnasFriend f = new SnasFriend();
        f.id = in.readString();
        f.name = in.readString();
        f.pictureUrl = in.readString();
        f.tagLine = in.readString();
        f.sns = in.readInt();
        f.sipUri = in.readString();
        return f;
    }

    public SnasFriend[] newSnasFriendArray(int size)
    {
        // Elements start as null and the caller fills them.
        return new SnasFriend[size];
    }
}
