/*
 * A voicemail record whose public fields are set directly, and which can be sent as an Android
 * Parcel or serialized in Java. writeToParcel writes the fields in a fixed order that
 * VoicemailCreator reads back, with booleans as 1 or 0.
 */
package oblafen.voicemail;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Voicemail implements Parcelable, Serializable {

	public String streamUrl;
	public String httpUrl;
	public String address;
	public long created;
	public int id;
	public boolean outgoing;
	public boolean wasRead;
	public int folder;
	
	public boolean hasVideo;
	public String description;
	public boolean hasAudio;
	
	public String thumbUrl;
	
	public int duration;
	public long fileSize;
	public boolean forwarded;
	public boolean hasAttachment;
	
    @Override
    public int describeContents() {
            // Zero means the parcel holds no special contents, such as file descriptors.
            return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
            // This order is not the declaration order, and it must match
            // VoicemailCreator.readVoicemail step for step, starting with id.
            out.writeInt(id);
            out.writeString(streamUrl);
            out.writeString(httpUrl);
            out.writeString(address);
            // Booleans go out as 1 or 0 because the reader treats only 1 as true.
            out.writeInt(outgoing ? 1 : 0);
            out.writeInt(wasRead ? 1 : 0);
            out.writeLong(created);
            out.writeInt(folder);
            out.writeString(description);
            out.writeInt(hasAudio ? 1 : 0);
            out.writeInt(hasVideo ? 1 : 0);
            out.writeString(thumbUrl);
            out.writeInt(duration);
            out.writeLong(fileSize);
            out.writeInt(forwarded ? 1 : 0);
            out.writeInt(hasAttachment ? 1 : 0);
    }

    /** Rebuilds Voicemail instances from a Parcel. */
    public static final Parcelable.Creator CREATOR = new VoicemailCreator();   
}
