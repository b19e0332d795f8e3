/*
 * A video item with its URLs, text and draft and live flags, carried between components as a
 * Parcel in the fixed field order that writeToParcel writes and CREATOR reads.
 */
package oblafen.voicemail;

import android.os.Parcel;
import android.os.Parcelable;

public class Videocast implements Parcelable
{
    public String id;
    public String title;
    public String url;
    public boolean draftMode;
    public String thumbnailUrl;
    public String streamUrl;
    public String link;
    public boolean livecast;
    public String text;

    public static final Parcelable.Creator CREATOR = new VideocastCreator();

    public Videocast()
    {
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the fields in the order VideocastCreator reads them.
     */
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(id);
        out.writeString(title);
        out.writeString(url);
        // draftMode and, below, livecast go as ints, 1 for true and 0 for false, which the reader
        // must turn back into booleans.
        out.writeInt(draftMode ? 1 : 0);
        out.writeString(thumbnailUrl);
        out.writeString(streamUrl);
        out.writeString(link);
        out.writeInt(livecast ? 1 : 0);
        out.writeString(text);
    }
}
