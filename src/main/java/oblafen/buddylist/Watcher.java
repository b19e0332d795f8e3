/*
 * Carries a watcher's uri, display name and integer state across processes as a Parcelable.
 * writeToParcel flattens them as two strings then an int, and CREATOR rebuilds a Watcher from that
 * same sequence.
 */
package oblafen.buddylist;

import android.os.Parcel;
import android.os.Parcelable;

public class Watcher implements Parcelable
{
    public String uri;
    public String displayName;
    public int state;

    public static final Parcelable.Creator CREATOR = new WatcherCreator();

    public Watcher()
    {
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the fields in the order WatcherCreator reads them.
     */
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(uri);
        out.writeString(displayName);
        out.writeInt(state);
    }
}
