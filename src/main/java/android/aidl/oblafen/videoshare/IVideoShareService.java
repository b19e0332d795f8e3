/*
 * Defines the remote video-share control interface and its server-side Binder dispatcher. Callers
 * get an IVideoShareService through Stub.asInterface, which returns the local object when it is in
 * the same process and an IVideoShareServiceProxy otherwise. The proxy packs each call into a
 * Parcel under a transaction code. Stub.onTransact unpacks that Parcel, calls the matching
 * abstract method on the concrete subclass and writes the result back. Both sides take their codes
 * from the constants here, and the order of values written into each reply must match the order
 * the proxy reads them.
 */
package android.aidl.oblafen.videoshare;

import android.aidl.nexos.IOblafenException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IVideoShareService extends IInterface {

	public void addVideoShareListener(IVideoShareServiceListener listener) throws RemoteException;

	public void removeVideoShareListener(IVideoShareServiceListener listener) throws RemoteException;

	public String getRemoteUri() throws RemoteException;

	public int getIncomingState() throws RemoteException;
	
	public int getOutgoingState() throws RemoteException;
	
	/**
	 * Failures come back as a returned IOblafenException rather than a thrown one, and null means
	 * the call succeeded: Stub writes a 0 flag, and the proxy then returns null.
	 */
	public IOblafenException startOutgoing(String uri) throws RemoteException;
	
	public void stopOutgoing() throws RemoteException;

	public IOblafenException acceptIncoming() throws RemoteException;
	
	public void setVideoOut() throws RemoteException;
	
	public void rejectIncoming() throws RemoteException;
	
	public void endCall() throws RemoteException;
	
	public int getCallHealth() throws RemoteException;
	
	/**
	 * The boolean crosses the process boundary as an int, 1 for true and 0 for false, and any
	 * nonzero int read back counts as true.
	 */
	public String getVideoCodec(boolean direction) throws RemoteException;
	
	public int getEndReason(boolean outgoing) throws RemoteException;
	
	public boolean startLocalRecording(String path) throws RemoteException;
	
	public void stopLocalRecording() throws RemoteException;
	
	public boolean isLocalRecording() throws RemoteException;
	
	public boolean isRemoteRecording() throws RemoteException;
	
	public void stopRemoteRecording() throws RemoteException;

	public static abstract class Stub extends Binder implements IVideoShareService {

		/**
		 * The proxy writes this descriptor as the interface token, and enforceInterface checks it
		 * on every call. Any change here must also be made to the literal strings in
		 * IVideoShareServiceProxy, or every transaction will be rejected.
		 */
		private static final String DESCRIPTOR = "android.aidl.oblafen.videoshare.IVideoShareService";

		/**
		 * Each code is the wire identifier of one method, and every value from 1 to 19 is used
		 * once. Callers in other processes, built against the old numbers, stop matching if a
		 * value is renumbered.
		 */
		static final int TRANSACTION_addVideoShareListener = 1;
		static final int TRANSACTION_removeVideoShareListener = 2;
		static final int TRANSACTION_getRemoteUri = 3;
		
		static final int TRANSACTION_getIncomingState = 4;
		static final int TRANSACTION_getOutgoingState = 5;
		
		static final int TRANSACTION_startOutgoing = 6;
		static final int TRANSACTION_stopOutgoing = 7;
		
		static final int TRANSACTION_acceptIncoming = 8;
		static final int TRANSACTION_rejectIncoming = 10;
		
		static final int TRANSACTION_setVideoOut = 9;
		static final int TRANSACTION_endCall = 11;
		static final int TRANSACTION_getCallHealth = 12;
		static final int TRANSACTION_getVideoCodec = 13;
		
		static final int TRANSACTION_getEndReason = 14;
		static final int TRANSACTION_startLocalRecording = 15;
		static final int TRANSACTION_stopLocalRecording = 16;
		static final int TRANSACTION_isLocalRecording = 17;
		static final int TRANSACTION_isRemoteRecording = 18;
		static final int TRANSACTION_stopRemoteRecording = 19;
		
		/**
		 * Registers this object under its descriptor, so queryLocalInterface returns it and
		 * asInterface can skip the proxy within the same process.
		 */
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null. When the binder lives in this process, the local object is
		 * cast and returned, so calls run directly with no marshalling; otherwise obj is wrapped
		 * in a new proxy on each call.
		 */
		public static IVideoShareService asInterface(IBinder obj) {

			if (obj == null) {
				return null;
			}

			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

			if (iin != null && iin instanceof IVideoShareService) {
				return (IVideoShareService) iin;
			}
			
			return new IVideoShareServiceProxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

			// Shared by the startOutgoing and acceptIncoming cases to hold the error value that is
			// written into the reply.
			IOblafenException err = null;
					
			switch (code) {
			// Answers the framework's descriptor query, and this case skips the interface token
			// check.
			case INTERFACE_TRANSACTION: {
				
				reply.writeString(DESCRIPTOR);
				return true;
			}
			
			case TRANSACTION_addVideoShareListener: {
				
				// Throws SecurityException when the caller's token is not DESCRIPTOR, before any
				// method runs.
				data.enforceInterface(DESCRIPTOR);
				// The listener arrives as a raw binder and is turned back into an interface
				// object, which may be a proxy into the caller's process.
				IVideoShareServiceListener _listener = IVideoShareServiceListener$Stub.asInterface(data.readStrongBinder());
				addVideoShareListener(_listener);
				reply.writeNoException();
				return true;
			}
			
			case TRANSACTION_removeVideoShareListener: {
				
				data.enforceInterface(DESCRIPTOR);
				IVideoShareServiceListener _listener = IVideoShareServiceListener$Stub.asInterface(data.readStrongBinder());
				removeVideoShareListener(_listener);
				reply.writeNoException();
				return true;
			}
			
			case TRANSACTION_getRemoteUri: {
				
				data.enforceInterface(DESCRIPTOR);
				String _p0 = getRemoteUri();
				reply.writeNoException();
				reply.writeString(_p0);
				return true;
			}
			
			case TRANSACTION_getIncomingState: {
				
				data.enforceInterface(DESCRIPTOR);
				int res = getIncomingState();
				reply.writeNoException();
				reply.writeInt(res);
				return true;
			}
			
			case TRANSACTION_getOutgoingState: {
				
				data.enforceInterface(DESCRIPTOR);
				int res = getOutgoingState();
				reply.writeNoException();
				reply.writeInt(res);
				return true;
			}
			case TRANSACTION_startOutgoing: {
				
				data.enforceInterface(DESCRIPTOR);
				String uri = data.readString();
				err = startOutgoing(uri);
				// The reply holds the no-exception header, then an int flag: 1 followed by the
				// parceled error, or 0 with nothing after it. This is exactly what the proxy's
				// startOutgoing reads back.
				reply.writeNoException();
				
				if (err != null) {
					reply.writeInt(1);
					err.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_stopOutgoing: {
				
				data.enforceInterface(DESCRIPTOR);
				stopOutgoing();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_acceptIncoming: {
				
				data.enforceInterface(DESCRIPTOR);
				err = acceptIncoming();
				reply.writeNoException();
				
				if (err != null) {
					reply.writeInt(1);
					err.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			
			case TRANSACTION_setVideoOut: {
				
				data.enforceInterface(DESCRIPTOR);
				setVideoOut();
				reply.writeNoException();
				return true;
			}
			
			case TRANSACTION_rejectIncoming: {
				
				data.enforceInterface(DESCRIPTOR);
				rejectIncoming();
				reply.writeNoException();
				
				return true;
			}
			
			case TRANSACTION_endCall: {
				data.enforceInterface(DESCRIPTOR);
				endCall();
				reply.writeNoException();
				return true;
			}
			
			case TRANSACTION_getCallHealth: {
				data.enforceInterface(DESCRIPTOR);
				int health = getCallHealth();
				reply.writeNoException();
				reply.writeInt(health);
				return true;
			}
			
			case TRANSACTION_getVideoCodec: {
				data.enforceInterface(DESCRIPTOR);
				// The direction flag is read as an int, where 0 means false and any other value
				// means true.
				boolean dir = data.readInt() != 0;
				String codec = getVideoCodec(dir);
				reply.writeNoException();
				reply.writeString(codec);
				return true;
			}
			
			case TRANSACTION_getEndReason: {
				data.enforceInterface(DESCRIPTOR);
				boolean dir = data.readInt() != 0;
				int reason = getEndReason(dir);
				reply.writeNoException();
				reply.writeInt(reason);
				return true;
			}
			case TRANSACTION_startLocalRecording: {
				data.enforceInterface(DESCRIPTOR);
				String path = data.readString();
				boolean result = startLocalRecording(path);
				reply.writeNoException();
				// Booleans go over the wire as 1 or 0, and the proxy reads them back with a
				// nonzero test.
				reply.writeInt((result ? 1 : 0));
				return true;
			}
			case TRANSACTION_stopLocalRecording: {
				data.enforceInterface(DESCRIPTOR);
				stopLocalRecording();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isLocalRecording: {
				data.enforceInterface(DESCRIPTOR);
				boolean res = isLocalRecording();
				reply.writeNoException();
				reply.writeInt((res ? 1 : 0));
				return true;
			}
			case TRANSACTION_isRemoteRecording: {
				data.enforceInterface(DESCRIPTOR);
				boolean res = isRemoteRecording();
				reply.writeNoException();
				reply.writeInt((res ? 1 : 0));
				return true;
			}
			case TRANSACTION_stopRemoteRecording: {
				data.enforceInterface(DESCRIPTOR);
				stopRemoteRecording();
				reply.writeNoException();
				return true;
			}
			
			}
			
			// Codes not handled above, including unknown ones, fall through to Binder's default
			// handling.
			return super.onTransact(code, data, reply, flags);
		}

	}
	
}
