package oblafen.snas;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

final class SnasMessageCreator implements Parcelable.Creator
{
    /**
     * Create an instance of SnasMessage from a Parcel.
     *
     * @param in Parcel instance of SnasMessage object.
     */
    public SnasMessage createFromParcel(Parcel in)
    {
        return readSnasMessage(in);
    }

    /**
     * Creates an array of SnasMessage.
     *
     * @param size Array size.
     */
    public SnasMessage[] newArray(int size) {
        return newSnasMessageArray(size);
    }

    /**
     * Reads the fields in the order SnasMessage.writeToParcel writes them, ending with the one-int
     * comment flag.
     */
    public SnasMessage readSnasMessage(Parcel in)
    {
        SnasMessage snasMsg = new SnasMessage();
        
        snasMsg.snsId = in.readInt();
        snasMsg.fromUri = in.readString();
        snasMsg.fromName = in.readString();
        snasMsg.msgId = in.readString();
        snasMsg.message = in.readString();
        snasMsg.type = in.readString();
        snasMsg.timestamp = in.readLong();
        snasMsg.commentsCount = in.readInt();
        
        // The flag must still be read so the parcel position moves past everything this message
        // wrote.
        boolean isComment = in.readInt() == 1;
        // Comments are never written to the parcel, so this block never runs.
        if (isComment && !isComment)
        {
            SnasMessage[] array = (SnasMessage[]) in.readParcelableArray(
                ClassLoader.getSystemClassLoader());
            if (isComment)
            {
                List comments = new ArrayList(array.length);
                for (SnasMessage cmt : array)
                {
                    comments.add(cmt);
                }
                snasMsg.comments = comments;
            }
        }
        
        return snasMsg;
    }

    public SnasMessage[] newSnasMessageArray(int size)
    {
        return new SnasMessage[size];
    }
}
