/*
 * Carries one feed message with its sender, text, type, timestamp, comment count and optional
 * comment list. writeToParcel flattens these into a Parcel for SnasMessageCreator to read back in
 * the same order.
 */
package oblafen.snas;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SnasMessage implements Parcelable
{
    public int snsId;

    public String fromUri;

    public String fromName;

    public String msgId;

    public String message;

    public String type;

    public long timestamp;

    public int commentsCount;
    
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
        // fromName, commentsCount and comments are left out of this text.
        return "---- SnasMessage ----"
            + "\nsns: " + snsId
            + "\nfrom: " + fromUri
            + "\nmsgId: " + msgId
            + "\nmessage: " + message
            + "\ntype: " + type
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
        out.writeInt(snsId);
        out.writeString(fromUri);
        out.writeString(fromName);
        out.writeString(msgId);
        out.writeString(message);
        out.writeString(type);
        out.writeLong(timestamp);
        // commentsCount is written separately from comments, so it can differ from the list's
        // size.
        out.writeInt(commentsCount);
        
        boolean isComment;
        SnasMessage[] array = null;
        
        // Unlike SnasAlbum, a null list writes only flag 0 and no array, so the reader must skip
        // the array read in that case.
        if (null == comments)
        {
            isComment = false;
        }
        else
        {
            // Every element must be a SnasMessage, or toArray throws ArrayStoreException.
            array = (SnasMessage[]) comments.toArray(
                new SnasMessage[comments.size()] );
            isComment = true;
        }
        // The presence flag, then the comments when there are any.
        out.writeInt(isComment ? 1 : 0);
        if (isComment)
        {
            // Each comment is written through its own writeToParcel, so nested comments carry
            // their own flag and comments in turn.
            out.writeParcelableArray(array, flags);
        }
    }
}
