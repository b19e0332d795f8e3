/*
 * Receives contact-service calls that arrive over Binder and decodes each request. It hands the
 * request to the service implementation supplied by a subclass, then encodes the outcome into the
 * reply. Each transaction code pairs with one interface method and with the proxy method that
 * writes the same arguments in the same order. asInterface chooses the path for a caller: the
 * object itself when it lives in the caller's process, otherwise a proxy whose transactions end up
 * in onTransact here.
 */
package android.aidl.oblafen.contacts;

import android.aidl.nexos.IOblafenException;
import android.aidl.oblafen.buddylist.IBuddy;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.Map;

import oblafen.buddylist.Watcher;

/**
 * Subclasses implement the service methods. This base class only decodes the parcels before
 * calling them and encodes the results after.
 */
public abstract class IContactManagementService$Stub extends Binder implements
		IContactManagementService {
	
	/**
	 * Must equal the token the proxy writes and the string its getInterfaceDescriptor returns,
	 * because enforceInterface compares against it.
	 */
	private static final String DESCRIPTOR = "android.aidl.oblafen.contacts.IContactManagementService";
	/**
	 * Codes are consecutive from FIRST_CALL_TRANSACTION, which is 1. So addListener is 1,
	 * removePresence is 1 + 5 = 6, and getLastContactDbUpdateTs is 16. Proxy and stub share these
	 * constants, so giving two methods the same value would send calls to the wrong case.
	 */
	static final int TRANSACTION_addListener = IBinder.FIRST_CALL_TRANSACTION;
	static final int TRANSACTION_removeListener = (IBinder.FIRST_CALL_TRANSACTION + 1);
	
	static final int TRANSACTION_getContactUID = (IBinder.FIRST_CALL_TRANSACTION + 2);
	static final int TRANSACTION_convertImsBuddyToNative = (IBinder.FIRST_CALL_TRANSACTION + 3);
	static final int TRANSACTION_sharePresence = (IBinder.FIRST_CALL_TRANSACTION + 4);
	static final int TRANSACTION_removePresence = (IBinder.FIRST_CALL_TRANSACTION + 5);
	static final int TRANSACTION_updateAvatar = (IBinder.FIRST_CALL_TRANSACTION + 6);
	static final int TRANSACTION_acceptPresenceInvitation = (IBinder.FIRST_CALL_TRANSACTION + 7);
	static final int TRANSACTION_rejectPresenceInvitation = (IBinder.FIRST_CALL_TRANSACTION + 8);
	static final int TRANSACTION_getMyVCard = (IBinder.FIRST_CALL_TRANSACTION + 9);
	static final int TRANSACTION_updateMyVCard = (IBinder.FIRST_CALL_TRANSACTION + 10);
	static final int TRANSACTION_getPresenceInfoByUID =  (IBinder.FIRST_CALL_TRANSACTION + 11);
	static final int TRANSACTION_isPollingContacts =  (IBinder.FIRST_CALL_TRANSACTION + 12);
	static final int TRANSACTION_setAutoRemoveRcsBuddiesIfAbsentFromAddressBook =  (IBinder.FIRST_CALL_TRANSACTION + 13);
	static final int TRANSACTION_getUidToUriMap =  (IBinder.FIRST_CALL_TRANSACTION + 14);
	static final int TRANSACTION_getLastContactDbUpdateTs =  (IBinder.FIRST_CALL_TRANSACTION + 15);
	
	/**
	 * Constructor
	 */
	public IContactManagementService$Stub() {
		// Registers this object under DESCRIPTOR so that queryLocalInterface on it returns this
		// object. asInterface relies on that to skip the proxy within the same process.
		this.attachInterface(this, DESCRIPTOR);

	}

	/**
	 * A null binder gives null. A binder from the same process returns the implementation
	 * directly, so calls skip parceling. Any other binder gets a new proxy on each call.
	 */
	public static IContactManagementService asInterface(IBinder obj) {
		if (null==obj) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		// The instanceof check keeps a local object of another type from being cast, even if it is
		// registered under this descriptor.
		if (null!=iin && iin instanceof IContactManagementService) {
			return (IContactManagementService) iin;
		}
		return new IContactManagementService$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply,
			int flags) throws RemoteException
	{
		switch (code) 
		{

		// Answers the standard descriptor query by writing DESCRIPTOR to the reply.
		case INTERFACE_TRANSACTION:
	
		{
				reply.writeString(DESCRIPTOR);
				return true;
		}
		case TRANSACTION_addListener:
		{
			// Each case first checks the request's token against DESCRIPTOR, which throws if the
			// two differ, before reading any argument.
			data.enforceInterface(DESCRIPTOR);
			// The listener's binder is wrapped by the listener stub's asInterface before it
			// reaches the implementation.
			IContactManagementServiceListener listener = IContactManagementServiceListener$Stub
					.asInterface(data.readStrongBinder());
			addListener(listener);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_removeListener:
		{
			data.enforceInterface(DESCRIPTOR);
			IContactManagementServiceListener listener = IContactManagementServiceListener$Stub
					.asInterface(data.readStrongBinder());
			removeListener(listener);
			reply.writeNoException();
			return true;
		}
			
		case TRANSACTION_getContactUID:
		{
			data.enforceInterface(DESCRIPTOR);
			String phone=data.readString();
			
			String UID=getContactUID(phone);
			reply.writeNoException();						
			reply.writeString(UID);
			return true;
		}	
			

		case TRANSACTION_convertImsBuddyToNative:
		{
			data.enforceInterface(DESCRIPTOR);
			String uid=data.readString();
			String name=data.readString();
			
			// The returned exception is sent as data, not thrown. writeNoException comes first,
			// then either a 1 marker with the object or a 0 marker for null, which is the layout
			// the proxy reads back.
			IOblafenException except=convertImsBuddyToNative(uid,name);
			reply.writeNoException();						
			
			if (null != except) {
				reply.writeInt(1);
				// PARCELABLE_WRITE_RETURN_VALUE tells the object it is being written as a return
				// value.
				except.writeToParcel(reply,Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			} else {
				reply.writeInt(0);
			}
			return true;
		}	
	
			
		case TRANSACTION_sharePresence:
		{
			data.enforceInterface(DESCRIPTOR);
			// Reads follow the proxy's write order: an int, three strings, then an int.
			int reason=data.readInt();
			String PasuUri=data.readString();
			String acountUri=data.readString();
			String presenceFlags=data.readString();
			int imInit=data.readInt();

			
			IOblafenException except=sharePresence(reason,PasuUri,acountUri,presenceFlags, imInit);
			reply.writeNoException();						
			
			if (null != except) {
				reply.writeInt(1);
				except.writeToParcel(reply,Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			} else {
				reply.writeInt(0);
			}
			return true;
		}
		
		case TRANSACTION_removePresence:
		{
			data.enforceInterface(DESCRIPTOR);
			String myUID=data.readString();
			String coUID=data.readString();
		
			
			IOblafenException except=removePresence(myUID,coUID);
			reply.writeNoException();						
			
			if (null != except) {
				reply.writeInt(1);
				except.writeToParcel(reply,Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			} else {
				reply.writeInt(0);
			}
			return true;
		}
			
		case TRANSACTION_updateAvatar:
		{
			data.enforceInterface(DESCRIPTOR);
			String imsUri=data.readString();
			// createByteArray reads the length written by writeByteArray and allocates the array
			// to match.
			byte[] vCard=data.createByteArray();
			String devCaps=data.readString();
		
			updateAvatar(imsUri,vCard, devCaps);
			reply.writeNoException();	
			return true;
		}
		
		case TRANSACTION_acceptPresenceInvitation:
		{
			data.enforceInterface(DESCRIPTOR);
	
			int iData=data.readInt();
			String fromUID=data.readString();
			// Only a nonzero marker means watcher fields follow, and they must be consumed before
			// devCaps is read, or devCaps would be read from the wrong position.
			int bWatcher=data.readInt();
			Watcher watcher=null;
			if(0!=bWatcher)
			{
				watcher=(Watcher) Watcher.CREATOR.createFromParcel(data);
			}
			String devCaps=data.readString();
			
			IOblafenException except=acceptPresenceInvitation(iData,fromUID,watcher, devCaps);
			reply.writeNoException();						
			
			if (null != except) {
				reply.writeInt(1);
				except.writeToParcel(reply,Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			} else {
				reply.writeInt(0);
			}
			return true;
		}

		case TRANSACTION_rejectPresenceInvitation:
		{
			data.enforceInterface(DESCRIPTOR);
	
			int bWatcher=data.readInt();
			Watcher watcher=null;

			if(0!=bWatcher)
			{
				watcher=(Watcher) Watcher.CREATOR.createFromParcel(data);
			}
		
			
			IOblafenException except=rejectPresenceInvitation(watcher);
			reply.writeNoException();						
			
			if (null != except) {
				reply.writeInt(1);
				except.writeToParcel(reply,Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			} else {
				reply.writeInt(0);
			}
			return true;
		}
			
		
		case TRANSACTION_getMyVCard: {
			data.enforceInterface(DESCRIPTOR);
			String vCardStr = getMyVCard();
			reply.writeNoException();
			reply.writeString(vCardStr);
			return true;
		}

		case TRANSACTION_updateMyVCard: {
			data.enforceInterface(DESCRIPTOR);
			String str = data.readString();
			boolean result = updateMyVCard(str);
			reply.writeNoException();
			reply.writeInt((result ? 1 : 0));
			return true;
		}
		
		case TRANSACTION_getPresenceInfoByUID: {
			data.enforceInterface(DESCRIPTOR);
			String uid = data.readString();
			IBuddy user = getPresenceInfoByUID(uid);
			reply.writeNoException();
			// A null buddy goes out as marker 0 alone, with no buddy fields after it.
			if (null != user) {
				reply.writeInt(1);
				user.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			} else {
				reply.writeInt(0);
			}
			return true;
		}

		case TRANSACTION_isPollingContacts: {
			data.enforceInterface(DESCRIPTOR);
			int result = isPollingContacts();
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}

		case TRANSACTION_setAutoRemoveRcsBuddiesIfAbsentFromAddressBook: {
			data.enforceInterface(DESCRIPTOR);
			// Nonzero means true, matching the proxy's 1 or 0.
			boolean result = (0 != data.readInt()?true:false);
			setAutoRemoveRcsBuddiesIfAbsentFromAddressBook(result);
			reply.writeNoException();
			
			return true;
		}

		case TRANSACTION_getUidToUriMap:
		{
			data.enforceInterface(DESCRIPTOR);
			Map result = getUidToUriMap();
			reply.writeNoException();
			// writeMap writes the map's entries, and the proxy reads them back with readHashMap.
			reply.writeMap(result);
			return true;
		}

		// This case has no braces, so the scope of lastUpdate runs to the end of the switch block.
		case TRANSACTION_getLastContactDbUpdateTs:
			data.enforceInterface(DESCRIPTOR);
			long lastUpdate = getLastContactDbUpdateTs();
			reply.writeNoException();
			reply.writeLong(lastUpdate);
			return true;
		
		// Codes not listed here go to Binder's own handling.
		default:
			return super.onTransact(code, data, reply, flags);
		}
	}



}
