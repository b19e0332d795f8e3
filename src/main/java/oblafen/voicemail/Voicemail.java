package oblafen.voicemail;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Voicemail implements Parcelable, Serializable {

	public String callerName;
	public String callerNumber;
	public String filePath;
	public long timestamp;
	public int voicemailId;
	public boolean read;
	public boolean saved;
	public int folder;
	
	public boolean deleted;
	public String folderName;
	public boolean transcribed;
	
	public String transcription;
	
	public int duration;
	public long fileSize;
	public boolean forwarded;
	public boolean hasAttachment;
	
    @Override
    public int describeContents() {
            return 0;
    }

    /**
     * Field order here must match VoicemailCreator.readVoicemail exactly, because a Parcel carries
     * no field names. Adding or moving a field on one side shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
            out.writeInt(voicemailId);
            out.writeString(callerName);
            out.writeString(callerNumber);
            out.writeString(filePath);
            // Booleans travel as ints, 1 for true and 0 for false. The reader treats any value
            // other than 1 as false.
            out.writeInt(read ? 1 : 0);
            out.writeInt(saved ? 1 : 0);
            out.writeLong(timestamp);
            out.writeInt(folder);
            out.writeString(folderName);
            out.writeInt(transcribed ? 1 : 0);
            out.writeInt(deleted ? 1 : 0);
            out.writeString(transcription);
            out.writeInt(duration);
            out.writeLong(fileSize);
            out.writeInt(forwarded ? 1 : 0);
            out.writeInt(hasAttachment ? 1 : 0);
    }

    /** Rebuilds Voicemail instances from a Parcel. */
    public static final Parcelable.Creator CREATOR = new VoicemailCreator();   
}
