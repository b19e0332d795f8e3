/*
 * Rebuilds Voicemail objects from a Parcel for Voicemail.CREATOR. createFromParcel delegates to
 * readVoicemail, which reads each field in exactly the order Voicemail.writeToParcel wrote it.
 * newArray supplies typed arrays for the platform when it unparcels collections.
 */
package oblafen.voicemail;

import android.os.Parcel;
import android.os.Parcelable;

final class VoicemailCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel in) {
            return readVoicemail(in);
    }

    @Override
    public Object[] newArray(int size) {
            return newVoicemailArray(size);
    }

    /**
     * A Parcel carries no field tags, so changing the order here or in writeToParcel shifts every
     * later value.
     */
    public Voicemail readVoicemail(Parcel in) {
            // Each field starts at its Java default and is overwritten below.
            Voicemail voicemail = new Voicemail();
            voicemail.id = in.readInt();
            voicemail.streamUrl = in.readString();
            voicemail.httpUrl = in.readString();
            voicemail.address = in.readString();
            // Only 1 maps to true: a written 1 reads true, and 0 or any other int reads false.
            voicemail.outgoing = in.readInt() == 1 ? true : false;
            voicemail.wasRead = in.readInt() == 1 ? true : false;
            voicemail.created = in.readLong();
            voicemail.folder = in.readInt();
            voicemail.description = in.readString();
            voicemail.hasAudio = in.readInt() == 1 ? true : false;
            voicemail.hasVideo = in.readInt() == 1 ? true : false;
            voicemail.thumbUrl = in.readString();
            voicemail.duration = in.readInt();
            // The created and fileSize fields are read as longs to match writeLong, and reading
            // either as an int would misalign every field after it.
            voicemail.fileSize = in.readLong();
            voicemail.forwarded = in.readInt() == 1 ? true : false;
            voicemail.hasAttachment = in.readInt() == 1 ? true : false;
            return voicemail;
    }

    /**
     * The returned array holds nulls of the given length for the caller to fill.
     */
    public Voicemail[] newVoicemailArray(int size) {
            return new Voicemail[size];
    }
}
