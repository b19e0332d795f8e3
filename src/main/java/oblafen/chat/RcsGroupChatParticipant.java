package oblafen.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One participant of an RCS group chat, as RcsGroupChatInfo carries it: the participant's uri and
 * connectivity state.
 */
public class RcsGroupChatParticipant implements Parcelable {
    public String uri;
    public int connectivityState;

    /**
     * The reader must stay in step with writeToParcel; a new field goes at the same position in
     * both, or every later value shifts.
     */
    public static final Parcelable.Creator CREATOR
        = new Parcelable.Creator() {

            public RcsGroupChatParticipant createFromParcel(Parcel in) {
                RcsGroupChatParticipant p = new RcsGroupChatParticipant();
                // Read in the order writeToParcel writes.
                p.uri = in.readString();
                p.connectivityState = in.readInt();
                return p;
            }

            public RcsGroupChatParticipant[] newArray(int size) {
                return new RcsGroupChatParticipant[size];
            }
        };

    /**
     * 0: neither field is a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeInt(connectivityState);
    }
}
