/*
 * Sends each contact-service call across a Binder connection and rebuilds the reply as a local
 * value. Every method follows the same sequence. It obtains a request parcel and a reply parcel,
 * writes the interface token and then the arguments, and transacts with the matching code from the
 * stub. It then lets readException rethrow any failure reported by the remote side, reads the
 * result, and recycles both parcels in a finally block. The layout of arguments and results must
 * stay in step with the order in which the stub's onTransact reads and writes them.
 */
package android.aidl.oblafen.contacts;

import android.aidl.nexos.IOblafenException;
import android.aidl.oblafen.buddylist.IBuddy;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

import oblafen.buddylist.Watcher;

/**
 * Client-side proxy of the contact management service.
 */
class IContactManagementService$Stub$Proxy implements
		IContactManagementService {

	/**
	 * Binder of the remote service. Every transact call goes through it, and asBinder hands it
	 * back so callers can reach the underlying connection.
	 */
	private IBinder mRemote;

	/**
	 * Constructor
	 * 
	 * @param binder
	 *            Remote binder
	 */
	IContactManagementService$Stub$Proxy(IBinder binder) {
		mRemote = binder;
	}
	
	public IBinder asBinder() {
		return mRemote;
	}

	/**
	 * Returns the same string that each call writes as its interface token and that the stub
	 * checks with enforceInterface.
	 */
	public String getInterfaceDescriptor() {
		return "android.aidl.oblafen.contacts.IContactManagementService";
	}

	public void addListener(IContactManagementServiceListener listener)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// The token must come first, because the stub's enforceInterface reads it before any
			// argument.
			data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
			// A null listener is sent as a null binder rather than skipped, so the stub still
			// finds one binder slot to read.
			data.writeStrongBinder((null != listener ? listener
					.asBinder() : null));
			// Flag 0 makes the call synchronous, so transact waits until the service has filled
			// the reply.
			mRemote.transact(IContactManagementService$Stub.TRANSACTION_addListener,
					data, reply, 0);
			// Rethrows an exception that the remote side recorded in the reply. When there is
			// none, the read position moves past the header to the result.
			reply.readException();
		} finally {
			// Both parcels go back to the pool even when transact or readException throws, and
			// neither may be used afterward.
			reply.recycle();
			data.recycle();
		}
	}

	public void removeListener(IContactManagementServiceListener listener)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
			data.writeStrongBinder((null != listener ? listener
					.asBinder() : null));
			mRemote.transact(IContactManagementService$Stub.TRANSACTION_removeListener, data,
					reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String getContactUID(String phone)throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
			data.writeString(phone);
			mRemote.transact(IContactManagementService$Stub.TRANSACTION_getContactUID, data,
					reply, 0);
			reply.readException();
	
			// The string is read before the finally block recycles the reply, so the returned
			// value does not depend on the parcel.
			return (String)reply.readString();

		} finally {
			reply.recycle();
			data.recycle();
		}

	}

	public  IOblafenException convertImsBuddyToNative(String uid, String name)
			throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
			data.writeString(uid);
			data.writeString(name);
			mRemote.transact(IContactManagementService$Stub.TRANSACTION_convertImsBuddyToNative, data,
					reply, 0);
			reply.readException();
			IOblafenException _result;
			// Any nonzero marker, not only 1, makes CREATOR read the exception fields that follow
			// in the reply.
			if (0 != reply.readInt()) {
				_result = IOblafenException.CREATOR.createFromParcel(reply);
			} else {
				_result = null;
			}

			return (IOblafenException)_result;

		} finally {
			reply.recycle();
			data.recycle();
		}
	}
  

	public  IOblafenException sharePresence(int reason,String PasuUri,String accountURI,String flags,int imSInit) throws RemoteException

	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
			// Two ints and three strings go out in exactly the order the stub reads them. Swapping
			// two of the strings would not fail, but it would hand the service the wrong values.
			data.writeInt(reason);
			data.writeString(PasuUri);
			data.writeString(accountURI);	
			data.writeString(flags);
			data.writeInt(imSInit);
			
			mRemote.transact(IContactManagementService$Stub.TRANSACTION_sharePresence, data,
					reply, 0);
			reply.readException();
			IOblafenException _result;
			if (0 != reply.readInt()) {
				_result = IOblafenException.CREATOR.createFromParcel(reply);
			} else {
				_result = null;
			}
				
			return (IOblafenException)_result;
		
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
	
	public IOblafenException removePresence(String myUID,String contactUID) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
			data.writeString(myUID);
			data.writeString(contactUID);	
		
			
			mRemote.transact(IContactManagementService$Stub.TRANSACTION_removePresence, data,
					reply, 0);
			reply.readException();
			IOblafenException _result;
			if (0 != reply.readInt()) {
				_result = IOblafenException.CREATOR.createFromParcel(reply);
			} else {
				_result = null;
			}
				
			return (IOblafenException)_result;
		
		} finally {
			reply.recycle();
			data.recycle();
		}

	}
	
	public void updateAvatar(String imsUri,byte[] vCard,String devCaps) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
			data.writeString(imsUri);
			// writeByteArray also records the length or a null marker, which the stub's
			// createByteArray needs to rebuild the array.
			data.writeByteArray(vCard);
			data.writeString(devCaps);
			
			mRemote.transact(IContactManagementService$Stub.TRANSACTION_updateAvatar, data,
					reply, 0);
			// No result follows the exception header, so nothing else is read.
			reply.readException();
	
		

		} finally {
			reply.recycle();
			data.recycle();
		}

	}
	
	public IOblafenException acceptPresenceInvitation(int deviceData,String fromUID,Watcher watcher,String devCaps) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
			data.writeInt(deviceData);
			data.writeString(fromUID);
			// A nullable argument uses the same presence marker as nullable results: 1 followed by
			// the watcher's own fields, or 0 alone when it is null. devCaps is written after it in
			// either case.
			if(null!=watcher)
			{
				data.writeInt(1);				
				// Flags are 0 here, unlike the stub's return-value flag, because the watcher
				// travels as an argument.
				watcher.writeToParcel(data,0);
			}else{

				data.writeInt(0);
			}
			
			data.writeString(devCaps);
			mRemote.transact(IContactManagementService$Stub.TRANSACTION_acceptPresenceInvitation, data,
					reply, 0);
			reply.readException();
			IOblafenException _result;
			if (0 != reply.readInt()) {
				_result = IOblafenException.CREATOR.createFromParcel(reply);
			} else {
				_result = null;
			}
				
			return (IOblafenException)_result;
		
		} finally {
			reply.recycle();
			data.recycle();
		} 

	}

	public IOblafenException rejectPresenceInvitation(Watcher watcher) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
			// The marker is the only field before the watcher, so it is the first thing the stub
			// reads after the token.
			if(null!=watcher)
			{
				data.writeInt(1);				
				watcher.writeToParcel(data,0);
			}else{

				data.writeInt(0);
			}
	
			mRemote.transact(IContactManagementService$Stub.TRANSACTION_rejectPresenceInvitation, data,
					reply, 0);
			reply.readException();
			IOblafenException _result;
			if (0 != reply.readInt()) {
				_result = IOblafenException.CREATOR.createFromParcel(reply);
			} else {
				_result = null;
			}
				
			return (IOblafenException)_result;
		
		} finally {
			reply.recycle();
			data.recycle();
		} 

	}
	
	/**
	 * Get my vCard as a string 
	 * 
	 * @return my vCard as a string
	 */
	public String getMyVCard() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
			// There are no arguments, so the request holds only the interface token.
			mRemote.transact(IContactManagementService$Stub.TRANSACTION_getMyVCard, data,
					reply, 0);
			reply.readException();
	
			return (String)reply.readString();

		} finally {
			reply.recycle();
			data.recycle();
		}

	}
    
    

	/**
	 * Update my vCard
	 * 
	 * @param vCardStr
	 *            - new content of vCard
	 * @return true - on success, false otherwise
	 */
	public boolean updateMyVCard(String vCardStr) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
			data.writeString(vCardStr);
			mRemote.transact(IContactManagementService$Stub.TRANSACTION_updateMyVCard, data,
					reply, 0);
			reply.readException();
	
			// Any nonzero int counts as true. The stub writes 1 for true and 0 for false.
			return (0!=reply.readInt()?true:false);

		} finally {
			reply.recycle();
			data.recycle();
		}

	}
 
	public IBuddy getPresenceInfoByUID(String uid)throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
			data.writeString(uid);
			mRemote.transact(IContactManagementService$Stub.TRANSACTION_getPresenceInfoByUID, data,
					reply, 0);
			reply.readException();

			IBuddy _result;
			// This is the same nonzero/0 marker as in the exception results. For example, marker 0
			// gives null when the service implementation returned null for the uid.
			if (0 != reply.readInt()) {
				_result = (IBuddy) IBuddy.CREATOR.createFromParcel(reply);
			} else {
				_result = null;
			}

			return _result;

		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int isPollingContacts() throws RemoteException {

		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
			mRemote.transact(IContactManagementService$Stub.TRANSACTION_isPollingContacts, data,
					reply, 0);
			reply.readException();

			// The int is passed through unchanged, and the proxy gives its values no meaning.
			return reply.readInt();

		} finally {
			reply.recycle();
			data.recycle();
		}

	}

	
	public void setAutoRemoveRcsBuddiesIfAbsentFromAddressBook(boolean value) throws RemoteException {

		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
			// The boolean travels as an int, 1 or 0, which the stub turns back into a boolean by
			// testing for nonzero.
			data.writeInt(value?1:0);
			mRemote.transact(IContactManagementService$Stub.TRANSACTION_setAutoRemoveRcsBuddiesIfAbsentFromAddressBook, data,
					reply, 0);
			reply.readException();

		} finally {
			reply.recycle();
			data.recycle();
		}

	}


	public Map  getUidToUriMap() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		// Declared outside the try so that the map can be returned after the finally block has
		// recycled the reply.
		Map _result;
		// readHashMap needs a class loader to rebuild any values of custom types inside the map,
		// and the loader of this proxy class is the one used.
		ClassLoader cl = getClass().getClassLoader();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
			mRemote.transact(IContactManagementService$Stub.TRANSACTION_getUidToUriMap, data, reply, 0);
			reply.readException();
			_result	= reply.readHashMap(cl);
		} finally {
			reply.recycle();
			data.recycle();
		}
		return _result;

	}

	
	
	public long getLastContactDbUpdateTs() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
			mRemote.transact(IContactManagementService$Stub.TRANSACTION_getLastContactDbUpdateTs, data, reply, 0);
			reply.readException();
			// Read as a long to match the stub's writeLong. Reading an int instead would take only
			// part of the eight bytes.
			long _result = reply.readLong();
			return _result;
		} finally {
			reply.recycle();
			data.recycle();
		}

	}


}
