/*
 * Carries a message meant for the user across a Parcel: its ids, type, sender, text, title, and
 * status and error codes. writeToParcel fixes the field order, so adding or moving a field means
 * changing the reading side to match.
 */
package oblafen;

import android.os.Parcel;
import android.os.Parcelable;

public class EndUserMessage implements Parcelable
{
    public String messageId;
    public int messageType;
    public int flags;
    public String senderUri;
    public String text;
    public int status;
    public String title;
    public int category;
    public int dialogType;
    public int reasonCode;
    public int errorCode;
    public int operation;
    public int faultId;
    public String messageKey;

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
        out.writeInt(messageType);
        // this.flags is the message's own field; the flags parameter holds the Parcelable write
        // flags and is not written.
        out.writeInt(this.flags);
        out.writeString(senderUri);
        out.writeString(text);
        out.writeInt(status);
        out.writeString(title);
        out.writeInt(category);
        out.writeInt(dialogType);
        out.writeInt(reasonCode);
        out.writeInt(errorCode);
        out.writeInt(operation);
        out.writeInt(faultId);
        out.writeString(messageKey);
    }
}
