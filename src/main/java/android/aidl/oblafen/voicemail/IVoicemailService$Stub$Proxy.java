/*
 * Client side of the voicemail service. Each method writes the interface token and its arguments
 * into a pooled Parcel and makes a blocking transact call with the IVoicemailService$Stub code for
 * that method. It then rethrows any exception the service reported through readException and
 * decodes the reply. Parcelable arguments and results carry a presence flag, the int 1 followed by
 * the object or a lone 0 for null, so null survives the trip. Listener arguments are sent as
 * binders so the service can call back into the caller. Both Parcels are recycled in finally, even
 * when transact or decoding throws.
 */
package android.aidl.oblafen.voicemail;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import oblafen.voicemail.Videocast;
import oblafen.voicemail.Voicemail;

class IVoicemailService$Stub$Proxy implements IVoicemailService {
	/**
	 * Binder of the service in the other process. asBinder returns it unchanged.
	 */
	private final IBinder mRemote;

	IVoicemailService$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	/**
	 * Returns the Voicemail the service built from caller and duration, or null when the reply's
	 * presence flag is 0.
	 */
	public Voicemail create(String caller, int duration) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
			data.writeString(caller);
			data.writeInt(duration);
			// Flags 0 makes this a two-way call, so the thread blocks until the service writes its
			// reply.
			mRemote.transact(IVoicemailService$Stub.TRANSACTION_create, data, reply, 0);
			reply.readException();
			// The presence flag is read first, and the Voicemail fields follow only when it is
			// nonzero. Reading them unconditionally would misparse a null reply.
			return reply.readInt() != 0 ? (Voicemail) Voicemail.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public Videocast createVideoCast(String thumbnailUrl, boolean sendEmail) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
			data.writeString(thumbnailUrl);
			// sendEmail is sent as 1 or 0 after thumbnailUrl.
			data.writeInt(sendEmail ? 1 : 0);
			mRemote.transact(IVoicemailService$Stub.TRANSACTION_createVideoCast, data, reply, 0);
			reply.readException();
			// Same presence-flag decoding as in create, using Videocast.CREATOR.
			return reply.readInt() != 0 ? (Videocast) Videocast.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void deleteMulti(List voicemails) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
			// writeTypedList writes the element count and then each Voicemail, or -1 for a null
			// list. The elements must be Parcelable for the service to read them back.
			data.writeTypedList(voicemails);
			mRemote.transact(IVoicemailService$Stub.TRANSACTION_deleteMulti, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void delete(Voicemail voicemail) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
			// Presence flag: 1 followed by the Voicemail's fields, or 0 alone for null. Every
			// method here that takes a Voicemail uses this same pattern.
			if (voicemail != null) {
				data.writeInt(1);
				voicemail.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			mRemote.transact(IVoicemailService$Stub.TRANSACTION_delete, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public List getFolder(int folder) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
			data.writeInt(folder);
			mRemote.transact(IVoicemailService$Stub.TRANSACTION_getFolder, data, reply, 0);
			reply.readException();
			// Decodes a typed list using Voicemail.CREATOR. A count of -1 from the service yields
			// null rather than an empty list.
			return reply.createTypedArrayList(Voicemail.CREATOR);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Sends the same request shape as getFolder and decodes the reply in the same way; only the
	 * transaction code differs.
	 */
	public List downloadFolder(int folder) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
			data.writeInt(folder);
			mRemote.transact(IVoicemailService$Stub.TRANSACTION_downloadFolder, data, reply, 0);
			reply.readException();
			return reply.createTypedArrayList(Voicemail.CREATOR);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public Bitmap downloadThumb(Voicemail voicemail) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
			if (voicemail != null) {
				data.writeInt(1);
				voicemail.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			mRemote.transact(IVoicemailService$Stub.TRANSACTION_downloadThumb, data, reply, 0);
			reply.readException();
			// The thumbnail arrives as a parcelled Bitmap behind a presence flag, so a 0 flag
			// returns null.
			return reply.readInt() != 0 ? (Bitmap) Bitmap.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void downloadVideoFile(Voicemail voicemail, IProgressListener listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
			if (voicemail != null) {
				data.writeInt(1);
				voicemail.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			// The listener is sent as a binder, or as null when none is given. The service reaches
			// the caller's IProgressListener through this binder.
			data.writeStrongBinder(listener != null ? listener.asBinder() : null);
			mRemote.transact(IVoicemailService$Stub.TRANSACTION_downloadVideoFile, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int getUnreadMailCount() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
			mRemote.transact(IVoicemailService$Stub.TRANSACTION_getUnreadMailCount, data, reply, 0);
			reply.readException();
			// The count is a plain int with no presence flag.
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String getLocalVideoFile(Voicemail voicemail) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
			if (voicemail != null) {
				data.writeInt(1);
				voicemail.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			mRemote.transact(IVoicemailService$Stub.TRANSACTION_getLocalVideoFile, data, reply, 0);
			reply.readException();
			// Returns whatever string the service wrote, which can be null because readString
			// carries null through.
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * A 0 presence flag in the reply returns null rather than a Voicemail.
	 */
	public Voicemail getVoicemail(int id) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
			data.writeInt(id);
			mRemote.transact(IVoicemailService$Stub.TRANSACTION_getVoicemail, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0 ? (Voicemail) Voicemail.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void markAsRead(Voicemail voicemail) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
			if (voicemail != null) {
				data.writeInt(1);
				voicemail.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			mRemote.transact(IVoicemailService$Stub.TRANSACTION_markAsRead, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void send(Voicemail voicemail) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
			if (voicemail != null) {
				data.writeInt(1);
				voicemail.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			mRemote.transact(IVoicemailService$Stub.TRANSACTION_send, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Same Parcel shape as send; the service tells the two apart only by the transaction code.
	 */
	public void sendAndTranscode(Voicemail voicemail) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
			if (voicemail != null) {
				data.writeInt(1);
				voicemail.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			mRemote.transact(IVoicemailService$Stub.TRANSACTION_sendAndTranscode, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void sendVideocast(List recipients, Videocast videocast) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
			// writeStringList writes the recipient count and then each String, or -1 for a null
			// list. videocast follows with its own presence flag.
			data.writeStringList(recipients);
			if (videocast != null) {
				data.writeInt(1);
				videocast.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			mRemote.transact(IVoicemailService$Stub.TRANSACTION_sendVideocast, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void setListener(IVoicemailServiceListener listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
			// Passes the listener's binder, or null, so the service can deliver onNewVoicemail
			// calls to this process through it.
			data.writeStrongBinder(listener != null ? listener.asBinder() : null);
			mRemote.transact(IVoicemailService$Stub.TRANSACTION_setListener, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void uploadVideoFile(Voicemail voicemail, IProgressListener listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
			if (voicemail != null) {
				data.writeInt(1);
				voicemail.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			// Same encoding as downloadVideoFile: a presence-flagged Voicemail, then the listener
			// binder or null.
			data.writeStrongBinder(listener != null ? listener.asBinder() : null);
			mRemote.transact(IVoicemailService$Stub.TRANSACTION_uploadVideoFile, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void blockLivecastForUser(String userToBlock, String userToGetPermissionFrom, boolean block) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
			data.writeString(userToBlock);
			data.writeString(userToGetPermissionFrom);
			// block is sent as 1 or 0 after the two user strings, in that order.
			data.writeInt(block ? 1 : 0);
			mRemote.transact(IVoicemailService$Stub.TRANSACTION_blockLivecastForUser, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean isLivecastBlockedForUser(String userToCheck) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
			data.writeString(userToCheck);
			mRemote.transact(IVoicemailService$Stub.TRANSACTION_isLivecastBlockedForUser, data, reply, 0);
			reply.readException();
			// Any nonzero int the service writes reads as true.
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String[] getBlockedLivecastUsers() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
			mRemote.transact(IVoicemailService$Stub.TRANSACTION_getBlockedLivecastUsers, data, reply, 0);
			reply.readException();
			// createStringArray returns null when the service wrote a null array, so callers may
			// get null instead of an empty array.
			return reply.createStringArray();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean sendEmailLink(Voicemail voicemail, String to, String messageText) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
			if (voicemail != null) {
				data.writeInt(1);
				voicemail.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			// to and messageText follow the Voicemail's presence flag and fields, so their order
			// must match the order in which the service reads them.
			data.writeString(to);
			data.writeString(messageText);
			mRemote.transact(IVoicemailService$Stub.TRANSACTION_sendEmailLink, data, reply, 0);
			reply.readException();
			// A nonzero reply int reads as true.
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
