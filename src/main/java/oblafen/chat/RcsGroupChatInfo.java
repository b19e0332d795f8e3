/*
 * Holds the state of one group chat and carries it across Android process boundaries as a
 * Parcelable. The CREATOR reads the fields in the same order that writeToParcel writes them:
 * contribution id, subject, connectivity state, own display name, then the participant array.
 * getParticipants returns a fresh list with repeated URIs dropped, and debug logs every field as
 * one multi-line message.
 */
package oblafen.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.utils.Log;

import java.util.ArrayList;

public class RcsGroupChatInfo implements Parcelable {
    public String contributionId;
    public String subject;
    public int connectivityState;
    public String myDisplayName;
    /**
     * Package-private and may stay null, which getParticipants, writeToParcel and debug all
     * accept.
     */
    RcsGroupChatParticipant[] participants;

    /**
     * Returns null when participants is null. Otherwise it returns a new list that keeps, in array
     * order, the first participant seen for each uri. For URIs a, b, a it returns only the a and b
     * entries. The check against uris is a linear scan, so the cost grows with the square of the
     * participant count.
     */
    public ArrayList getParticipants() {
        if (participants == null) {
            return null;
        }
        ArrayList l = new ArrayList(participants.length);
        ArrayList uris = new ArrayList(participants.length);
        // no duplicate participants
        for (RcsGroupChatParticipant p : participants) {
            if (!uris.contains(p.uri)) {
                l.add(p);
                uris.add(p.uri);
            }
        }
        for (RcsGroupChatParticipant p : participants) {
            if (!uris.contains(p.uri)) {
                l.add(p);
                uris.add(p.uri);
            }
        }
        return l;
    }
    
    public static final Parcelable.Creator CREATOR
        = new Parcelable.Creator() {
            
            public RcsGroupChatInfo createFromParcel(Parcel in) {
                RcsGroupChatInfo r = new RcsGroupChatInfo();
                r.contributionId = in.readString();
                r.subject = in.readString();
                r.connectivityState = in.readInt();
                r.myDisplayName = in.readString();
                // A null array, which is what writeToParcel writes for null participants, leaves
                // r.participants null rather than empty.
                Parcelable[] parcels =
                    in.readParcelableArray(RcsGroupChatParticipant.class.getClassLoader());
                if (parcels != null) {
                    r.participants = new RcsGroupChatParticipant[parcels.length];
                    int i = 0;
                    for (Parcelable p : parcels) {
                        r.participants[i++] = (RcsGroupChatParticipant) p;
                    }
                }
                return r;
            }
            
            public RcsGroupChatInfo[] newArray(int size) {
                return new RcsGroupChatInfo[size];
            }
        };

    public int describeContents() {
        return 0;
    }
 
    /**
     * The field order here must match createFromParcel, or every later read gets the wrong value.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(contributionId);
        out.writeString(subject);
        out.writeInt(connectivityState);
        out.writeString(myDisplayName);
        out.writeParcelableArray(participants, flags);
    }
  
    public void debug() {
        StringBuilder sb = new StringBuilder(200);
        sb.append("RcsGroupChatInfo:------");
        sb.append("\nRcsGroupChatInfo: contribId=").append(contributionId);
        sb.append("\nRcsGroupChatInfo: subject=").append(subject);
        sb.append("\nRcsGroupChatInfo: connectivityState=").append(connectivityState);
        sb.append("\nRcsGroupChatInfo: myDisplayName=").append(myDisplayName);
        sb.append("\nRcsGroupChatInfo: participants size=");
        // A null array is logged as size 0 so the size line is always present.
        sb.append(participants == null ? 0 : participants.length);
        if (participants != null) {
            for (RcsGroupChatParticipant p : participants) {
                sb.append("\nRcsGroupChatInfo: participant uri=").append(p.uri);
                sb.append(", state=").append(p.connectivityState);
            }
        }
        sb.append("\nRcsGroupChatInfo:------");
        Log.logMessage(sb.toString()); 
    }
}
