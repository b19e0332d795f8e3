/*
 * Client-side proxy for the IOblafenClient binder interface. Each remote method takes a request
 * and a reply Parcel from the pool, writes the interface token and its arguments, makes a blocking
 * transact call on the held IBinder with that method's transaction code, rethrows any exception
 * the remote side sent back, and then reads its result. Both parcels are recycled in a finally
 * block, whether the call succeeds or throws. Results arrive as ints, booleans, strings,
 * Parcelable objects, typed arrays, or binders that are wrapped into further service proxies, so
 * this one binder also hands out the other service interfaces.
 */
package android.aidl.nexos;

import android.aidl.nexos.test.IProbeService;
import android.aidl.nexos.test.IProbeService$Stub;
import android.aidl.oblafen.audio.IAudioManagerService;
import android.aidl.oblafen.audio.IAudioManagerService$Stub;
import android.aidl.oblafen.avatars.IAvatarService;
import android.aidl.oblafen.avatars.IAvatarService$Stub;
import android.aidl.oblafen.buddylist.IBuddyListService;
import android.aidl.oblafen.buddylist.IBuddyListService$Stub;
import android.aidl.oblafen.chat.IMessageStoreService;
import android.aidl.oblafen.chat.IMessageStoreService$Stub;
import android.aidl.oblafen.chat.IRcsGroupChatService;
import android.aidl.oblafen.chat.IRcsGroupChatService$Stub;
import android.aidl.oblafen.chat.IRcsMessagingService;
import android.aidl.oblafen.chat.IRcsMessagingService$Stub;
import android.aidl.oblafen.contacts.IContactManagementService;
import android.aidl.oblafen.contacts.IContactManagementService$Stub;
import android.aidl.oblafen.emergency.IEmergencyService;
import android.aidl.oblafen.emergency.IEmergencyService$Stub;
import android.aidl.oblafen.ft.IFileTransferService;
import android.aidl.oblafen.ft2.IFileTransferSerializedService;
import android.aidl.oblafen.ft2.IFileTransferSerializedService$Stub;
import android.aidl.oblafen.guestaccounts.IGuestAccountService;
import android.aidl.oblafen.guestaccounts.IGuestAccountService$Stub;
import android.aidl.oblafen.history.IHistoryService;
import android.aidl.oblafen.history.IHistoryService$Stub;
import android.aidl.oblafen.im.IInstantMessagingService;
import android.aidl.oblafen.im.IInstantMessagingService$Stub;
import android.aidl.oblafen.location.ILocationService;
import android.aidl.oblafen.location.ILocationService$Stub;
import android.aidl.oblafen.media.IMediaService;
import android.aidl.oblafen.media.IMediaService$Stub;
import android.aidl.oblafen.provisioning.IProvisioningManager;
import android.aidl.oblafen.provisioning.IProvisioningManager$Stub;
import android.aidl.oblafen.session.ISessionService;
import android.aidl.oblafen.session.ISessionService$Stub;
import android.aidl.oblafen.snas.ISnasService;
import android.aidl.oblafen.snas.ISnasService$Stub;
import android.aidl.oblafen.telephony.ITelephonyService;
import android.aidl.oblafen.telephony.ITelephonyService$Stub;
import android.aidl.oblafen.videoshare.IVideoShareService;
import android.aidl.oblafen.voicemail.IVoicemailService;
import android.aidl.oblafen.voicemail.IVoicemailService$Stub;
import android.aidl.oblafen.whiteboard.IWhiteboardService;
import android.aidl.oblafen.whiteboard.IWhiteboardService$Stub;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.EmergencyAddress;
import oblafen.RegInfoContact;
import oblafen.utils.ClientVersion;

class IOblafenClient$Stub$Proxy implements IOblafenClient {
	/**
	 * The remote object's binder; each call goes through it, and asBinder returns it unchanged.
	 */
	private final IBinder mRemote;

	IOblafenClient$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public int getConnectionState() throws RemoteException {
		// data carries the request and reply carries the answer; both come from the Parcel pool
		// and must be recycled exactly once, which the finally block below does even when transact
		// or readException throws.
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// The interface token is written before any argument; the receiving side checks it
			// before reading the rest of the request.
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			// Flags 0 make this a two-way call, so the calling thread waits until the remote side
			// has filled reply; the transaction code tells the receiving side which method to run.
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getConnectionState, data, reply, 0);
			// Rethrows an exception the remote method wrote into the reply; the result is read
			// only after this check, since the exception header comes first.
			reply.readException();
			// The int result follows the exception header directly.
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String getConnectionFeatureTag() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getConnectionFeatureTag, data, reply, 0);
			reply.readException();
			// If the remote side returned null, readString gives null here, so callers must allow
			// for a null tag.
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String getLocalUserUri() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getLocalUserUri, data, reply, 0);
			reply.readException();
			// Same layout as getConnectionFeatureTag: exception header, then one string that may
			// be null.
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String[] getLocalUserUris() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getLocalUserUris, data, reply, 0);
			reply.readException();
			// createStringArray reads a length and then that many strings; a length of -1 gives
			// null rather than an empty array.
			return reply.createStringArray();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String getLocalIp() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getLocalIp, data, reply, 0);
			reply.readException();
			// One string, read after the exception header like the other string getters.
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void setConfig(String key, String value) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			// key then value: the receiving side reads the arguments back in the order they are
			// written, so swapping these two writes would swap them on the other side.
			data.writeString(key);
			data.writeString(value);
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_setConfig, data, reply, 0);
			// A void call still waits for the reply, which holds only the exception header;
			// nothing more is read.
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String getConfig(String key) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			data.writeString(key);
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getConfig, data, reply, 0);
			reply.readException();
			// The key goes out alone and a single string, possibly null, comes back.
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean isProvisioned() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_isProvisioned, data, reply, 0);
			reply.readException();
			// Booleans travel as ints; any nonzero value reads as true.
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void provisioning() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			// No arguments and no result, but the thread still blocks until the remote side
			// answers, so a slow remote handler holds up the caller.
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_provisioning, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void reProvisioning() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			// Same empty request as provisioning, told apart only by its transaction code.
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_reProvisioning, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void notifyConnectionChanged(int state) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			// The state int is passed through as given; no range is checked on this side.
			data.writeInt(state);
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_notifyConnectionChanged, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String formatUriFromPhoneNumber(String phoneNumber, int format) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			data.writeString(phoneNumber);
			// phoneNumber first, then format as a plain int; the receiving side reads them back in
			// this order.
			data.writeInt(format);
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_formatUriFromPhoneNumber, data, reply, 0);
			reply.readException();
			// The formatted result comes back as one string.
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void acceptEndUserMessage(String messageId, String input) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			data.writeString(messageId);
			// Either string may be null; writeString encodes null so the other side can read it
			// back as null.
			data.writeString(input);
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_acceptEndUserMessage, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void rejectEndUserMessage(String messageId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			data.writeString(messageId);
			// Only the message id is sent, with no input string as acceptEndUserMessage has.
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_rejectEndUserMessage, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void responseEndUserConfirmation(String messageId, int response, String input) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			data.writeString(messageId);
			// The response int sits between the two strings, so all three must stay in this order
			// to be read back correctly.
			data.writeInt(response);
			data.writeString(input);
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_responseEndUserConfirmation, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void resumeSignIn(int option) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			// The option int is passed as given.
			data.writeInt(option);
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_resumeSignIn, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void resumeSigninWithoutWifi(int option) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			data.writeInt(option);
			// Same one-int layout as resumeSignIn under a different transaction code.
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_resumeSigninWithoutWifi, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean isSignInTimingOut() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_isSignInTimingOut, data, reply, 0);
			reply.readException();
			// Decoded like the other boolean results: nonzero is true.
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public ClientVersion getClientVersion() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getClientVersion, data, reply, 0);
			reply.readException();
			// A leading int tells whether an object follows: 0 means the remote side returned
			// null, any other value means ClientVersion.CREATOR builds the object from the rest of
			// the reply.
			return reply.readInt() != 0 ? (ClientVersion) ClientVersion.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IBuddyListService getBuddyListService() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getBuddyListService, data, reply, 0);
			reply.readException();
			// The reply carries a binder rather than data; asInterface wraps it so calls on the
			// returned object run as transactions of that service.
			return IBuddyListService$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IInstantMessagingService getIMService() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getIMService, data, reply, 0);
			reply.readException();
			// Nothing is cached in this proxy: each call makes a new round trip and wraps the
			// returned binder again.
			return IInstantMessagingService$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IAvatarService getAvatarService() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getAvatarService, data, reply, 0);
			reply.readException();
			// Read the same way as the buddy list service: one strong binder after the exception
			// header.
			return IAvatarService$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IHistoryService getHistoryService() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getHistoryService, data, reply, 0);
			reply.readException();
			// The history service proxy comes from a binder in the reply, wrapped by its own stub.
			return IHistoryService$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IVoicemailService getVoicemailService() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getVoicemailService, data, reply, 0);
			reply.readException();
			return IVoicemailService$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IMediaService getMediaService() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getMediaService, data, reply, 0);
			reply.readException();
			// The same binder-then-wrap step; the media service's calls then go through the
			// returned object, not through this proxy.
			return IMediaService$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public ISnasService getSnasService() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getSnasService, data, reply, 0);
			reply.readException();
			return ISnasService$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IFileTransferService getFileTransferService() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getFileTransferService, data, reply, 0);
			reply.readException();
			// Wrapped through IFileTransferService.Stub, a class nested in the interface, while
			// most other getters here use a separate $Stub class.
			return IFileTransferService.Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IFileTransferSerializedService getFileTransferSerializedService() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getFileTransferSerializedService, data, reply, 0);
			reply.readException();
			// The serialized file transfer service is reached through its own $Stub wrapper.
			return IFileTransferSerializedService$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IContactManagementService getContactManagementService() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getContactManagementService, data, reply, 0);
			reply.readException();
			return IContactManagementService$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IWhiteboardService getWhiteboardService() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getWhiteboardService, data, reply, 0);
			reply.readException();
			return IWhiteboardService$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IGuestAccountService getGuestAccountService() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getGuestAccountService, data, reply, 0);
			reply.readException();
			// Another service handed out as a binder; as with the others, this proxy keeps no
			// reference to the returned object.
			return IGuestAccountService$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IEmergencyService getEmergencyService() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getEmergencyService, data, reply, 0);
			reply.readException();
			return IEmergencyService$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IRcsMessagingService getRcsMessagingService() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getRcsMessagingService, data, reply, 0);
			reply.readException();
			return IRcsMessagingService$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public ITelephonyService getTelephonyService() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getTelephonyService, data, reply, 0);
			reply.readException();
			return ITelephonyService$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IVideoShareService getVideoShareService() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getVideoShareService, data, reply, 0);
			reply.readException();
			// Like the file transfer service, the video share service is wrapped through a nested
			// Stub class.
			return IVideoShareService.Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IProvisioningManager getProvisionService() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getProvisionService, data, reply, 0);
			reply.readException();
			return IProvisioningManager$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IRcsGroupChatService getRcsGroupChatService() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getRcsGroupChatService, data, reply, 0);
			reply.readException();
			return IRcsGroupChatService$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public ISessionService getSessionService() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getSessionService, data, reply, 0);
			reply.readException();
			// The session service comes back as a binder and is wrapped like the other services.
			return ISessionService$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IMessageStoreService getMessageStoreService() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getMessageStoreService, data, reply, 0);
			reply.readException();
			return IMessageStoreService$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IProbeService getProbeService() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getProbeService, data, reply, 0);
			reply.readException();
			return IProbeService$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IAudioManagerService getAudioManagerService() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getAudioManagerService, data, reply, 0);
			reply.readException();
			// The audio manager service is wrapped from the binder read after the exception
			// header.
			return IAudioManagerService$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public ILocationService getLocationService() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getLocationService, data, reply, 0);
			reply.readException();
			return ILocationService$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean isCoolVoiceEnabled() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_isCoolVoiceEnabled, data, reply, 0);
			reply.readException();
			// The result is one int turned into a boolean, nonzero meaning true.
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String getCoolVoiceDialString(String number) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			// The number goes out as a string and the dial string comes back as another, either of
			// which may be null.
			data.writeString(number);
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getCoolVoiceDialString, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean isWiFiCallingEnabled() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_isWiFiCallingEnabled, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void setWiFiCallingEnabled(boolean enabled) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			// true is sent as 1 and false as 0, the same encoding the boolean getters decode.
			data.writeInt(enabled ? 1 : 0);
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_setWiFiCallingEnabled, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void startPcapTrace() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			// This proxy keeps no state between startPcapTrace and stopPcapTrace; each is a
			// separate transaction, and any pairing of the two is left to the caller and the
			// remote side.
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_startPcapTrace, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void stopPcapTrace() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_stopPcapTrace, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String formatToLocalPhoneNumber(String phoneNumber) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			data.writeString(phoneNumber);
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_formatToLocalPhoneNumber, data, reply, 0);
			// One string in, one string out, in the same layout as getCoolVoiceDialString.
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void clearProvisioningData() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			// No arguments; the call only reports an exception if the remote side raised one.
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_clearProvisioningData, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void resetProvisioningData() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			// Same empty request as clearProvisioningData, told apart only by the transaction
			// code.
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_resetProvisioningData, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String getOmaAcsConfig(String path, String key) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			data.writeString(path);
			// path is written before key; the receiving side reads them in this order.
			data.writeString(key);
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getOmaAcsConfig, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void refreshRegistration() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			// A void call with no arguments that still waits for the remote side to finish.
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_refreshRegistration, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void setDisplayName(String name) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			// The name is sent as one string; getDisplayName reads a string back through its own
			// transaction.
			data.writeString(name);
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_setDisplayName, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String getDisplayName() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getDisplayName, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String getProvUrl() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getProvUrl, data, reply, 0);
			reply.readException();
			// The URL comes back as a plain string; this side does not parse it.
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String getProvProtocol() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getProvProtocol, data, reply, 0);
			reply.readException();
			// Read like getProvUrl: one string after the exception header.
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void invokeOnWebPageRedirected(String url) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			// The URL is passed on as a string with no check on this side.
			data.writeString(url);
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_invokeOnWebPageRedirected, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void disableVoiceCallingTags() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			// No arguments and no result; any failure surfaces only through readException.
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_disableVoiceCallingTags, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void resetRegisterTags() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			// Same empty request and reply as disableVoiceCallingTags under its own code.
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_resetRegisterTags, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public EmergencyAddress[] getEmergencyAddresses() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getEmergencyAddresses, data, reply, 0);
			reply.readException();
			// createTypedArray reads a length, then for each element a marker int: nonzero builds
			// an element with EmergencyAddress.CREATOR, 0 leaves it null; a length of -1 gives a
			// null array.
			return (EmergencyAddress[]) reply.createTypedArray(EmergencyAddress.CREATOR);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public RegInfoContact[] getRegInfoContact() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getRegInfoContact, data, reply, 0);
			reply.readException();
			// Read the same way as the emergency addresses, with RegInfoContact.CREATOR building
			// each element.
			return (RegInfoContact[]) reply.createTypedArray(RegInfoContact.CREATOR);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void setEmergencyAddresses(String addresses, boolean save) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			// The addresses go out as one string, followed by save as an int flag.
			data.writeString(addresses);
			data.writeInt(save ? 1 : 0);
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_setEmergencyAddresses, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean validateAddress(EmergencyAddress address, boolean save) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			// A null address is sent as a single 0; otherwise a 1 marker precedes the fields the
			// address writes itself, the same marker scheme getClientVersion reads.
			if (address != null) {
				data.writeInt(1);
				address.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			// save follows the address data, so the receiving side must have read the whole
			// address before it reaches this flag.
			data.writeInt(save ? 1 : 0);
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_validateAddress, data, reply, 0);
			reply.readException();
			// The validation result comes back as an int, read as true when nonzero.
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void sendGetPridsRequest() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			// No arguments and no result; any answer to the request does not come back through
			// this reply.
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_sendGetPridsRequest, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void sendEmergencyAddressRequest() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_sendEmergencyAddressRequest, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void removePridRequest(String prid) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			// The prid string is the only argument.
			data.writeString(prid);
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_removePridRequest, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void setDeviceName(String name) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			data.writeString(name);
			// The device name is sent as one string, which may be null.
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_setDeviceName, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String getDeviceName() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getDeviceName, data, reply, 0);
			reply.readException();
			// Read like getDisplayName: one string after the exception header.
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void renewSPCToken() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_renewSPCToken, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void clearProvPersonalData(int type) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			// The type int is passed as given, with no range checked here.
			data.writeInt(type);
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_clearProvPersonalData, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void setInputProvisioningAddress(String name, String houseNumber, String street, String location, String city, String state, String zip, boolean validate) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			// The seven strings go out in parameter order and validate follows as an int; the
			// receiving side reads them in this order, so adding or moving a field means changing
			// both sides.
			data.writeString(name);
			data.writeString(houseNumber);
			data.writeString(street);
			data.writeString(location);
			data.writeString(city);
			data.writeString(state);
			data.writeString(zip);
			data.writeInt(validate ? 1 : 0);
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_setInputProvisioningAddress, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String getConnectedProxy() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getConnectedProxy, data, reply, 0);
			reply.readException();
			// One string result, which may be null.
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void getVMAAspToken() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			// Despite its name, this returns nothing: the reply is checked only for an exception.
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_getVMAAspToken, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean onKeyUp(int keyCode) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			// The key code is passed through as an int, and the boolean result is read back as an
			// int, nonzero meaning true.
			data.writeInt(keyCode);
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_onKeyUp, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean onKeyDown(int keyCode) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.IOblafenClient");
			data.writeInt(keyCode);
			// Same layout as onKeyUp, told apart only by its transaction code.
			mRemote.transact(IOblafenClient$Stub.TRANSACTION_onKeyDown, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
