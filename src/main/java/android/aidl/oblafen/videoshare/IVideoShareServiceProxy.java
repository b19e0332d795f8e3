/*
 * Client-side half of IVideoShareService, turning each interface call into a synchronous Binder
 * transaction on the wrapped remote object. Every method obtains a request Parcel and a reply
 * Parcel, writes the interface token and any arguments, and calls transact with flags 0 so it
 * blocks until the stub answers. It then rethrows any exception the stub recorded, through
 * readException, and reads the result in the order the stub wrote it. Both parcels are recycled in
 * a finally block. Stub.asInterface creates instances when the binder belongs to another process.
 */
package android.aidl.oblafen.videoshare;

import android.aidl.nexos.IOblafenException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IVideoShareServiceProxy implements IVideoShareService {

	/**
	 * The remote binder that every call goes through; asBinder also reports it.
	 */
	private IBinder mRemote;

	IVideoShareServiceProxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	/**
	 * Must equal the descriptor the stub checks, or its enforceInterface call rejects every
	 * request.
	 */
	public String getInterfaceDescriptor() {
		return "android.aidl.oblafen.videoshare.IVideoShareService";
	}

	public void addVideoShareListener(IVideoShareServiceListener listener) throws RemoteException {

		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {
			_data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
			// A null listener is sent as a null binder instead of failing on this side.
			_data.writeStrongBinder((listener != null ? listener.asBinder() : null));	
			// Blocks until the service handles the request; a remote process that has died
			// surfaces here as a RemoteException.
			mRemote.transact(IVideoShareService.Stub.TRANSACTION_addVideoShareListener, _data, _reply, 0);
			// Rethrows an exception the service side wrote into the reply. On success it only
			// consumes the no-exception header, so result values can be read next.
			_reply.readException();

		} finally {
			// Runs whether the call succeeded or threw and returns both parcels to the pool, so
			// neither may be touched afterwards.
			_reply.recycle();
			_data.recycle();
		}

	}

	public void removeVideoShareListener(IVideoShareServiceListener listener) throws RemoteException {

		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {

			_data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
			_data.writeStrongBinder((listener != null ? listener.asBinder() : null));

			mRemote.transact(IVideoShareService.Stub.TRANSACTION_removeVideoShareListener, _data, _reply, 0);

			_reply.readException();

		} finally {
			_reply.recycle();
			_data.recycle();
		}

	}

	public String getRemoteUri() throws RemoteException {

		String _result;
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {

			_data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");

			mRemote.transact(IVideoShareService.Stub.TRANSACTION_getRemoteUri, _data, _reply, 0);

			_reply.readException();
			// Read after the exception header, matching the stub, which writes the string after
			// writeNoException.
			_result = _reply.readString();

		} finally {
			_reply.recycle();
			_data.recycle();
		}

		return _result;
	}
	

	public int getIncomingState() throws RemoteException {

		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {

			_data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");

			mRemote.transact(IVideoShareService.Stub.TRANSACTION_getIncomingState, _data, _reply, 0);
			_reply.readException();

			// The int is read before finally recycles the reply, so returning from inside the try
			// still yields the value.
			return _reply.readInt();

		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	public int getOutgoingState() throws RemoteException {

		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {

			_data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");

			mRemote.transact(IVideoShareService.Stub.TRANSACTION_getOutgoingState, _data, _reply, 0);
			_reply.readException();

			return _reply.readInt();

		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	public IOblafenException startOutgoing(String uri) throws RemoteException {

		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {

			_data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");

			_data.writeString(uri);

			mRemote.transact(IVideoShareService.Stub.TRANSACTION_startOutgoing, _data, _reply, 0);
			_reply.readException();

			// This flag is written by the stub. A value of 0 means success and the method returns
			// null, and any other value means an IOblafenException follows in the reply.
			int hasException = _reply.readInt();
			IOblafenException err = null;

			if (hasException != 0) {
				// Reads the error from the position right after the flag, so the error must stay
				// the next thing the stub writes.
				err = (IOblafenException) IOblafenException.CREATOR.createFromParcel(_reply);
			}

			return err;
		
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	public void stopOutgoing() throws RemoteException {

		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {

			_data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");

			mRemote.transact(IVideoShareService.Stub.TRANSACTION_stopOutgoing, _data, _reply, 0);
			_reply.readException();

		
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	
	}

	public IOblafenException acceptIncoming() throws RemoteException {

		// Stays null unless the reply flag says an error follows.
		IOblafenException err = null;
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {

			_data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");

			mRemote.transact(IVideoShareService.Stub.TRANSACTION_acceptIncoming, _data, _reply, 0);
			_reply.readException();

			int hasException = _reply.readInt();

			if (hasException != 0) {
				err = (IOblafenException) IOblafenException.CREATOR.createFromParcel(_reply);
			}

		} finally {
			_reply.recycle();
			_data.recycle();
		}

		return err;
	}
	
	/**
	 * Sends no arguments, because the service side takes the current VideoOut instance itself.
	 */
	public void setVideoOut() throws RemoteException {

		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {

			_data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");

			mRemote.transact(IVideoShareService.Stub.TRANSACTION_setVideoOut, _data, _reply, 0);
			_reply.readException();

		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}
	
	

	public void rejectIncoming() throws RemoteException {

		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {

			_data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");

			mRemote.transact(IVideoShareService.Stub.TRANSACTION_rejectIncoming, _data, _reply, 0);
			_reply.readException();

		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	public void endCall() throws RemoteException {

		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {

			_data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
			mRemote.transact(IVideoShareService.Stub.TRANSACTION_endCall, _data, _reply, 0);
			_reply.readException();

		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}
	
	public int getCallHealth() throws RemoteException {
		
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		
		try {
			
			_data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
			mRemote.transact(IVideoShareService.Stub.TRANSACTION_getCallHealth, _data, _reply, 0);
			_reply.readException();
			return _reply.readInt();
		
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}
	
	
	public String getVideoCodec(boolean direction) throws RemoteException {
		
		String _result;
		Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        
        try {
        	
            _data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            // Encodes the flag as 1 or 0, which the stub decodes with readInt() != 0; for example,
            // true is sent as 1 and read back as true.
            _data.writeInt(direction ? 1 : 0);
            
            mRemote.transact(IVideoShareService.Stub.TRANSACTION_getVideoCodec, _data, _reply, 0);
            
            _reply.readException();
            _result = _reply.readString();
        
        } finally {
            _reply.recycle();
            _data.recycle();
        }
		
		return _result;
		
	}
	
	
	public int getEndReason(boolean direction) throws RemoteException {
		
		Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        
        try {
        	
            _data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            // Uses the same 1 or 0 encoding as getVideoCodec, and the interface names this
            // parameter outgoing.
            _data.writeInt(direction ? 1 : 0);
            
            mRemote.transact(IVideoShareService.Stub.TRANSACTION_getEndReason, _data, _reply, 0);
            
            _reply.readException();
            return(_reply.readInt());
        	
        } finally {
            _reply.recycle();
            _data.recycle();
        }
	}
	
	public boolean startLocalRecording(String path) throws RemoteException {
		
		Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        
        try {
        	
            _data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            _data.writeString(path);
            
            mRemote.transact(IVideoShareService.Stub.TRANSACTION_startLocalRecording, _data, _reply, 0);
            
            _reply.readException();
            // Any nonzero int reads as true, and the stub writes 1 for true and 0 for false.
            return (_reply.readInt() != 0);
         
        } finally {
            _reply.recycle();
            _data.recycle();
        }
		
	}
	
	public void stopLocalRecording() throws RemoteException {
		
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		
		try {
			
			_data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
			mRemote.transact(IVideoShareService.Stub.TRANSACTION_stopLocalRecording, _data, _reply, 0);
			_reply.readException();
			
        } finally {
            _reply.recycle();
            _data.recycle();
        }
		
	}
	
	public boolean isLocalRecording() throws RemoteException {
		
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		
		try {
			
			_data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
			mRemote.transact(IVideoShareService.Stub.TRANSACTION_isLocalRecording, _data, _reply, 0);
			_reply.readException();
			// Decoded the same way as startLocalRecording's result, so 1 gives true and 0 gives
			// false.
			return (_reply.readInt() != 0);
			
        } finally {
            _reply.recycle();
            _data.recycle();
        }
		
	}
	
	public boolean isRemoteRecording() throws RemoteException {
		
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		
		try {
			
			_data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
			mRemote.transact(IVideoShareService.Stub.TRANSACTION_isRemoteRecording, _data, _reply, 0);
			_reply.readException();
			return (_reply.readInt() != 0);
		
        } finally {
            _reply.recycle();
            _data.recycle();
        }
		
	}
	
	public void stopRemoteRecording() throws RemoteException {
		
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		
		try {
			
			_data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
			// Carries no arguments and reads back only the exception header.
			mRemote.transact(IVideoShareService.Stub.TRANSACTION_stopRemoteRecording, _data, _reply, 0);
			_reply.readException();
			
        } finally {
            _reply.recycle();
            _data.recycle();
        }
		
	}
	
	
}
