package oblafen;

import android.os.Parcel;
import android.os.Parcelable;

public class EndUserMessage implements Parcelable
{
    public String messageId;
    public int type;
    public int flags;
    public String senderUri;
    public String text;
    public int status;

    public static final Parcelable.Creator CREATOR = new EndUserMessageCreator();

    public EndUserMessage()
    {
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the fields in the order EndUserMessageCreator reads them.
     */
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(messageId);
        out.writeInt(type);
        out.writeInt(flags);
        out.writeString(senderUri);
        out.writeString(text);
        out.writeInt(status);
    }
}
