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
     * Mirrors Voicemail.writeToParcel field for field. A change to one must be made in the other,
     * or every later field is read from the wrong position.
     */
    public Voicemail readVoicemail(Parcel in) {
            Voicemail voicemail = new Voicemail();
            voicemail.voicemailId = in.readInt();
            voicemail.callerName = in.readString();
            voicemail.callerNumber = in.readString();
            voicemail.filePath = in.readString();
            // Each flag is true only when exactly 1 was written, so 0 or any other value gives
            // false.
            voicemail.read = in.readInt() == 1 ? true : false;
            voicemail.saved = in.readInt() == 1 ? true : false;
            voicemail.timestamp = in.readLong();
            voicemail.folder = in.readInt();
            voicemail.folderName = in.readString();
            voicemail.transcribed = in.readInt() == 1 ? true : false;
            voicemail.deleted = in.readInt() == 1 ? true : false;
            voicemail.transcription = in.readString();
            voicemail.duration = in.readInt();
            // The timestamp and fileSize fields are read as longs to match writeLong, and reading
            // either as an int would misalign every field after it.
            voicemail.fileSize = in.readLong();
            voicemail.forwarded = in.readInt() == 1 ? true : false;
            voicemail.hasAttachment = in.readInt() == 1 ? true : false;
            return voicemail;
    }

    public Voicemail[] newVoicemailArray(int size) {
            return new Voicemail[size];
    }
}
