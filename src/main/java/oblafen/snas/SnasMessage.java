package oblafen.snas;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SnasMessage implements Parcelable
{
    public int sns;

    public String from;

    public String fromDisplayName;

    public String messageId;

    public String message;

    public String messageType;

    public long timestamp;

    public int count;
    
    public List comments; //List<SnasMessage>
    
    public static final Parcelable.Creator CREATOR = new SnasMessageCreator();

    public SnasMessage()
    {
    }
    
    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        // fromDisplayName, count and comments are left out of this text.
        return "---- SnasMessage ----"
            + "\nsns: " + sns
            + "\nfrom: " + from
            + "\nmsgId: " + messageId
            + "\nmessage: " + message
            + "\ntype: " + messageType
            + "\ntimestamp: " + timestamp;
    }
    
    /**
     * {@inheritDoc}
     */
    public int describeContents()
    {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public void writeToParcel(Parcel out, int flags)
    {
        // The field order must match SnasMessageCreator.readSnasMessage exactly.
        out.writeInt(sns);
        out.writeString(from);
        out.writeString(fromDisplayName);
        out.writeString(messageId);
        out.writeString(message);
        out.writeString(messageType);
        out.writeLong(timestamp);
        out.writeInt(count);
        
        boolean isComment;
        
        // A non-null comments list sets the flag to 1 even when it is empty.
        if (null == comments)
        {
            isComment = false;
        }
        else
        {
            comments.toArray(
                new SnasMessage[comments.size()] );
            isComment = true;
        }
        // Only the presence flag is written; the comments themselves are not parcelled.
        out.writeInt(isComment ? 1 : 0);
    }
}
