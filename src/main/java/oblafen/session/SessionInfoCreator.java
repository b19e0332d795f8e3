package oblafen.session;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds SessionInfo through its Parcel constructor, so the field order is set in
 * SessionInfo.readFromParcel alone.
 */
final class SessionInfoCreator implements Parcelable.Creator
{
    /**
     * Create an instance of SessionInfo from a Parcel.
     *
     * @param in Parcel instance of SessionInfo object.
     */
    public SessionInfo createFromParcel( Parcel in)
    {
        return readSessionInfo( in );
    }

    /**
     * Creates an array of SessionInfo.
     *
     * @param size Array size.
     */
    public SessionInfo[] newArray( int size ) {
        return newSessionInfoArray( size );
    }

    public SessionInfo readSessionInfo( Parcel in )
    {
        return new SessionInfo( in );
    }

    public SessionInfo[] newSessionInfoArray( int size )
    {
        // Elements start as null and the caller fills them.
        return new SessionInfo[size];
    }
}
