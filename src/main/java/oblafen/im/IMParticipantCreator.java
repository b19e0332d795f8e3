/*
 * Rebuilds IMParticipant objects from a Parcel for Android's Parcelable machinery, reading the Uri
 * and then the state in the order IMParticipant.writeToParcel writes them.
 */
package oblafen.im;

import android.os.Parcel;
import android.os.Parcelable;

import oblafen.Uri;

final class IMParticipantCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return readParticipant(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createParticipantArray(size);
    }

    public IMParticipant readParticipant(Parcel source) {
        IMParticipant participant = new IMParticipant();
        // The Uri class loader is passed so the nested Parcelable can be resolved while reading.
        participant.uri = (Uri) source.readParcelable(Uri.class.getClassLoader());
        participant.state = source.readInt();
        return participant;
    }

    public IMParticipant[] createParticipantArray(int size) {
        return new IMParticipant[size];
    }
}
