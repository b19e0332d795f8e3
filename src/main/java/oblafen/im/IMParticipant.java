/*
 * Chat participant made of a Uri holding URI and display name plus an int state, made parcelable
 * for Android Parcels through IMParticipantCreator. Equality compares only the Uri and ignores
 * state.
 */
package oblafen.im;

import android.os.Parcel;
import android.os.Parcelable;

import oblafen.Uri;

public class IMParticipant implements Parcelable {

    public static final Creator CREATOR = new IMParticipantCreator();
    public Uri uri;
    public int state;

    public IMParticipant(String displayName, String uriString, int state) {
        this.uri = new Uri(uriString, displayName);
        this.state = state;
    }

    public IMParticipant() {
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof IMParticipant) && uri.equals(((IMParticipant) o).uri);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write order, uri and then state, must match the read order in
        // IMParticipantCreator.readParticipant, or the fields come back mixed up.
        dest.writeParcelable(uri, 0);
        dest.writeInt(state);
    }
}
