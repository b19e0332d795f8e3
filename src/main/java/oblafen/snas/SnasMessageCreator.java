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
     * comment flag and, when it is 1, the comments.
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
        
        // The comments follow the flag only when it is 1.
        boolean isComment = in.readInt() == 1;
        if (isComment)
        {
            Parcelable[] array = in.readParcelableArray(
                SnasMessage.class.getClassLoader());
            if (isComment)
            {
                List comments = new ArrayList(array.length);
                for (Parcelable cmt : array)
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
