package oblafen.session;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Container class for Session information.
 *
 *@see SessionService#getSessionInfo(String)
 */
public class SessionInfo implements Parcelable
{

    /**
     * The unique session identifier for this session.
     */
    public String sessionId;
 
    /**
     * The URI of the originator of the session.
     */
    public String originatorUri;
 
    /**
     * The user-friendly display name of the originator of the session.
     */
    public String originatorDisplayName;

    /**
     * The URIs of the other users in this session.
     */
    public String[] participants;

    /**
     * Current session state.
     */
    public int state;

    /**
     * Session service ID for reference
     */
    public String featureTag;
    
    /**
     * Parcel readers find this creator through the static CREATOR field by name.
     */
    public static final Parcelable.Creator CREATOR =
        new SessionInfoCreator();

    private int participantsSize;
    
    /**
     * Empty constructor for this class
     */
    public SessionInfo() {
    }

    /**
     * Construct object from parcel.
     *
     * @param in Parcel instance of this object.
     */
    SessionInfo( Parcel in )
    {
        readFromParcel( in );
    }

        
    /**
     * Describes how the parameters of this object is encoded.
     *
     * @return Bitmask for describing parameters.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Write object properties to parcel
     *
     * @param parcel Parcel for writing out this object.
     * @param flags Used to denote how the parameter is encoded.
     *              See Parcelable for valid arguments.
     */
    public void writeToParcel( Parcel parcel, int flags )
    {
        //write value of each member of this object
        parcel.writeString( sessionId );
        parcel.writeString( originatorUri );
        parcel.writeString( originatorDisplayName );
        parcel.writeInt( state );
        parcel.writeString(featureTag);
        
        // The count goes first and the reader takes it back before the array; the array carries its
        // own length (-1 for null).
        parcel.writeInt( participants == null ? 0 : participants.length);
        parcel.writeStringArray( participants );
    }
    
    /**
     * Set all members of this object from a parcel.
     *
     * The order in which these members are read must match how they are written!
     *
     * @param parcel The parcel to read back the object from.
     */
    public void readFromParcel(Parcel parcel )
    {
        // These reads must keep the exact order of writeToParcel: three strings, state,
        // featureTag, then the count and the array.
        sessionId = parcel.readString();
        originatorUri = parcel.readString();
        originatorDisplayName = parcel.readString();
        state = parcel.readInt();
        featureTag = parcel.readString();

        // The stored count is taken before the array to keep the order in which they were
        // written.
        participantsSize = parcel.readInt();
        participants = parcel.createStringArray();
    }


}
