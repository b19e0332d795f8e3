package oblafen.telephony;

import android.os.Parcel;
import android.os.Parcelable;

/** A Dialog info parcel handler. */
final class DialogInfoCreator implements Parcelable.Creator
{	/**
	 * Creates an object.
	 * 
	 * @param src
	 *            the source parcel of the object.
	 * @return an instance of the object.
	 */
	public Object createFromParcel(Parcel src)
	{
		// This is a raw Parcelable.Creator, so callers get an Object and must cast it to
		// DialogInfo.
		return readDialogInfo(src);
	}

	/**
	 * Creates an array of objects.
	 * 
	 * @param size
	 *            the number of the object to create.
	 * @return an instance of the object.
	 */
	public Object[] newArray(int size)
	{
		return newDialogInfoArray(size);
	}

	/**
	 * Reads a DialogInfo object.
	 * 
	 * @param src
	 *            the source parcel of the object.
	 * @return a new DialogInfo object.
	 */
	public DialogInfo readDialogInfo(Parcel src)
	{
		// Reads in exactly the order DialogInfo.writeToParcel writes. A mismatch raises no error
		// and silently puts values into the wrong fields. direction is not read and keeps
		// DIRECTION_NOT_SET.
		DialogInfo obj = new DialogInfo();
		obj.replacesCallId = src.readString();
		obj.replacesLocalTag = src.readString();
		obj.replacesRemoteTag = src.readString();
		obj.referredBy = src.readString();
		obj.localIdentity = src.readString();
		obj.localTargetUri = src.readString();
		obj.localSessionDescription = src.readString();
		obj.remoteIdentity = src.readString();
		obj.remoteTargetUri = src.readString();
		obj.remoteSessionDescription = src.readString();
		obj.id = src.readString();
		obj.callId = src.readString();
		obj.localTag = src.readString();
		obj.remoteTag = src.readString();
		obj.stateLastEvent = src.readInt();
		obj.stateSipStatusCode = src.readInt();
		obj.stateDialogState = src.readInt();
		obj.localCSeq = src.readInt();
		obj.duration = src.readInt();
		obj.remoteCSeq = src.readInt();
		obj.exclusive = src.readString();
		obj.audioDirection = src.readInt();
		obj.videoDirection = src.readInt();
		obj.portZero = src.readInt();
		obj.canPull = src.readInt();
		return obj;
	}

	/**
	 * Creates an array of DialogInfo objects.
	 * 
	 * @param size
	 *            the number of the object to create.
	 * @return instance of the object.
	 */
	public DialogInfo[] newDialogInfoArray(int size)
	{
		// Every element is null; no DialogInfo objects are created here.
		return new DialogInfo[size];
	}
}
