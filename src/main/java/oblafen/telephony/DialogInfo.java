package oblafen.telephony;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/** An object used to transfer dialog info of a call. */
public class DialogInfo implements Parcelable, Serializable
{	// /////////////////////////////////////
	// --- CONSTANTS                     ---
	// /////////////////////////////////////
	// /// DIALOG EVENTS                 ///
	/** Dialog event not-set. */
	public static final int	EVENT_NOT_SET				= 0;
	/** Dialog event cancelled. */
	public static final int	EVENT_CANCELLED				= 1;
	/** Dialog event rejected. */
	public static final int	EVENT_REJECTED				= 2;
	/** Dialog event replaced. */
	public static final int	EVENT_REPLACED				= 3;
	/** Dialog event local bye. */
	public static final int	EVENT_LOCAL_BYE				= 4;
	/** Dialog event remote bye. */
	public static final int	EVENT_REMOTE_BYE			= 5;
	/** Dialog event error. */
	public static final int	EVENT_ERROR					= 6;
	/** Dialog event timeout. */
	public static final int	EVENT_TIMEOUT				= 7;

	// /// DIALOG DIRECTION             ///
	/** Dialog direction not set. */
	public static final int	DIRECTION_NOT_SET			= 0;
	/** Dialog direction initiator. */
	public static final int	DIRECTION_INITIATOR			= 1;
	/** Dialog direction recipient. */
	public static final int	DIRECTION_RECIPIENT			= 2;

	// /// DIALOG STATES                 ///
	/** Dialog state invalid. */
	public static final int	DIALOG_STATE_INVALID		= 0;
	/** Dialog state trying. */
	public static final int	DIALOG_STATE_TRYING			= 1;
	/** Dialog state proceeding. */
	public static final int	DIALOG_STATE_PROCEEDING		= 2;
	/** Dialog state early. */
	public static final int	DIALOG_STATE_EARLY			= 3;
	/** Dialog state terminated. */
	public static final int	DIALOG_STATE_TERMINATED		= 4;
	/** Dialog state confirmed. */
	public static final int	DIALOG_STATE_CONFIRMED		= 5;

	// /// PARCELABLE                    ///
	public static final Parcelable.Creator	CREATOR	= new DialogInfoCreator();

	// /////////////////////////////////////
	// --- FIELDS                        ---
	// /////////////////////////////////////
	// /// LOCAL FIELDS                  ///
	/** Call-Id of the replaced call. */
	public String	replacesCallId;
	/** Local-Tag of the replaced call. */
	public String	replacesLocalTag;
	/** Remote-Tag of the replaced call. */
	public String	replacesRemoteTag;
	/** Referred-by of the call. */
	public String	referredBy;
	/** Local Identity of the call. */
	public String	localIdentity;
	/** Local URI of the call. */
	public String	localTargetUri;
	/** Local session description of the call. */
	public String	localSessionDescription;
	/** Remote Identity of the call. */
	public String	remoteIdentity;
	/** Remote URI of the call. */
	public String	remoteTargetUri;
	/** Remote session description of the call. */
	public String	remoteSessionDescription;
	/** Remote CSEQ of the call. */
	public int		remoteCSeq;
	/** Id. */
	public String	id;
	/** Call Id. */
	public String	callId;
	/** Local tag. */
	public String	localTag;
	/** Remote tag. */
	public String	remoteTag;
	/** Exclusive attribute. */
	public String	exclusive;
	/** Audio direction. */
	public int		audioDirection;
	/** Video direction. */
	public int		videoDirection;
	/** Indicates if the call is a ZERO port call. */
	public int		portZero;
	/** Indicates if the call can be pulled. */
	public int		canPull;

	// /// STATE FIELDS                  ///
	/** Dialog state of the last event. */
	public int		stateLastEvent		= EVENT_NOT_SET;
	/** SIP status of the last state. */
	public int		stateSipStatusCode	= -1;
	/** Dialog state. */
	public int		stateDialogState	= DIALOG_STATE_INVALID;
	/** Local CSEQ. */
	public int		localCSeq;
	/** Duration. */
	public int		duration			= 0;

	/** Direction. */
	public int		direction			= DIRECTION_NOT_SET;

	// /////////////////////////////////////
	// --- METHODS                       ---
	// /////////////////////////////////////
	// /// INHERITED                     ///
	/**
	 * Describe the kinds of special objects. Returns a bitmask indicating the set of kinds in the parcel.
	 * 
	 * @return a bitmask indicating the set of kinds in the parcel
	 */
	public int describeContents()
	{
		// No file descriptors or other special objects are written, so the content mask is 0.
		return 0;
	}

	/**
	 * Flatten this object in to a Parcel.
	 * 
	 * @param dst
	 *            the destination parcel.
	 * @param flags
	 *            the flags.
	 */
	public void writeToParcel(Parcel dst, int flags)
	{
		// Parcels carry no field names, so this order must match DialogInfoCreator.readDialogInfo
		// exactly. Reordering or adding a field on one side only shifts every later value into the
		// wrong field. The fourteen strings come first, then the state ints, then exclusive and
		// the media ints.
		dst.writeString(replacesCallId);
		dst.writeString(replacesLocalTag);
		dst.writeString(replacesRemoteTag);
		dst.writeString(referredBy);
		dst.writeString(localIdentity);
		dst.writeString(localTargetUri);
		dst.writeString(localSessionDescription);
		dst.writeString(remoteIdentity);
		dst.writeString(remoteTargetUri);
		dst.writeString(remoteSessionDescription);
		dst.writeString(id);
		dst.writeString(callId);
		dst.writeString(localTag);
		dst.writeString(remoteTag);
		dst.writeInt(stateLastEvent);
		dst.writeInt(stateSipStatusCode);
		dst.writeInt(stateDialogState);
		dst.writeInt(localCSeq);
		dst.writeInt(duration);
		// remoteCSeq is written here after duration, not next to the other remote fields, and the
		// reader expects it in the same slot.
		dst.writeInt(remoteCSeq);
		// exclusive is the only string written after the ints and must keep this position on both
		// sides.
		dst.writeString(exclusive);
		dst.writeInt(audioDirection);
		dst.writeInt(videoDirection);
		dst.writeInt(portZero);
		// direction is not written, so a copy read back from a parcel always has
		// DIRECTION_NOT_SET.
		dst.writeInt(canPull);
	}

	/**
	 * Create a human readable representation of this dialog info.
	 * 
	 * @return A pretty string.
	 */
	public String toString()
	{
		// 150 is only the initial capacity; the builder grows as needed for long session
		// descriptions.
		StringBuilder buff = new StringBuilder(150);
		buff.append("DialogInfo: replacesCallId=").append(replacesCallId);
		buff.append(", replacesLocalTag=").append(replacesLocalTag);
		buff.append(", replacesRemoteTag=").append(replacesRemoteTag);
		buff.append(", referredBy=").append(referredBy);
		// The print order is only for reading and does not follow the parcel order.
		buff.append(", exclusive=").append(exclusive);
		buff.append(", audioDirection=").append(audioDirection);
		buff.append(", videoDirection=").append(videoDirection);
		buff.append(", portZero=").append(portZero);
		buff.append(", canPull=").append(canPull);

		buff.append(", localIdentity=").append(localIdentity);
		buff.append(", localTargetUri=").append(localTargetUri);
		buff.append(", localSessionDescription=").append(localSessionDescription);
		buff.append(", remoteIdentity=").append(remoteIdentity);
		buff.append(", remoteTargetUri=").append(remoteTargetUri);
		buff.append(", remoteSessionDescription=").append(remoteSessionDescription);
		buff.append(", remoteCSeq=").append(remoteCSeq);

		buff.append(", id=").append(id);
		buff.append(", callId=").append(callId);
		buff.append(", localTag=").append(localTag);
		buff.append(", remoteTag=").append(remoteTag);

		buff.append(", stateLastEvent=").append(stateLastEvent);
		buff.append(", stateSipStatusCode=").append(stateSipStatusCode);
		buff.append(", stateDialogState=").append(stateDialogState);
		buff.append(", localCSeq=").append(localCSeq);
		buff.append(", duration=").append(duration);
		buff.append(", remoteCSeq=").append(remoteCSeq);

		return buff.toString();
	}
}
