/*
 * Rebuilds Watcher objects from a Parcel for the Android Parcelable mechanism.
 */
package oblafen.buddylist;

import android.os.Parcel;
import android.os.Parcelable;

final class WatcherCreator implements Parcelable.Creator {
    
    @Override
    public Object createFromParcel(Parcel in) {
        return readWatcher(in);
    }

    @Override
    public Object[] newArray(int size) {
        return newWatcherArray(size);
    }

    /**
     * Reads uri, display name and state in that order, so the parcel must hold them in exactly
     * this order.
     */
    public Watcher readWatcher(Parcel in) {
        Watcher w = new Watcher();
        w.uri = in.readString();
        w.displayName  = in.readString();
        w.state = in.readInt();
        return w;
    }
    
    /**
     * Returns an array of the requested size with every slot null.
     */
    public Watcher[] newWatcherArray(int size) {
        return new Watcher[size];
    }
    
};
