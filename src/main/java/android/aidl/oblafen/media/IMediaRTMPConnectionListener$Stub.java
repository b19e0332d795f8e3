/*
 * Receives the six RTMP listener events over binder and calls the matching abstract method on a
 * subclass. onTransact checks the token, rebuilds the connection argument with
 * IMediaRTMPConnection$Stub.asInterface, and reads any int that follows. asInterface gives callers
 * either this object or a proxy to it.
 */
package android.aidl.oblafen.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IMediaRTMPConnectionListener$Stub extends Binder implements IMediaRTMPConnectionListener {
	static final String DESCRIPTOR = "android.aidl.oblafen.media.IMediaRTMPConnectionListener";
	/**
	 * Codes 1 to 6 are shared with the listener proxy, which reads them from this class.
	 */
	static final int TRANSACTION_onPlaybackFailed = 1;
	static final int TRANSACTION_onPlaybackStarted = 2;
	static final int TRANSACTION_onPlaybackStopped = 3;
	static final int TRANSACTION_onPublishFailed = 4;
	static final int TRANSACTION_onPublishStarted = 5;
	static final int TRANSACTION_onWatcherCount = 6;

	/**
	 * Attaching under DESCRIPTOR is what lets asInterface find this object within its own process.
	 */
	public IMediaRTMPConnectionListener$Stub() {
		attachInterface(this, DESCRIPTOR);
	}

	public static IMediaRTMPConnectionListener asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IMediaRTMPConnectionListener) {
			return (IMediaRTMPConnectionListener) iin;
		}
		return new IMediaRTMPConnectionListener$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_onPlaybackFailed: {
			data.enforceInterface(DESCRIPTOR);
			// asInterface gives the local connection object when the sender is in this process, a
			// proxy otherwise, and null for a null binder.
			IMediaRTMPConnection conn = IMediaRTMPConnection$Stub.asInterface(data.readStrongBinder());
			// errorCode is read after the binder, matching the order in which the proxy writes it.
			int errorCode = data.readInt();
			onPlaybackFailed(conn, errorCode);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onPlaybackStarted: {
			data.enforceInterface(DESCRIPTOR);
			IMediaRTMPConnection conn = IMediaRTMPConnection$Stub.asInterface(data.readStrongBinder());
			onPlaybackStarted(conn);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onPlaybackStopped: {
			data.enforceInterface(DESCRIPTOR);
			IMediaRTMPConnection conn = IMediaRTMPConnection$Stub.asInterface(data.readStrongBinder());
			onPlaybackStopped(conn);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onPublishFailed: {
			data.enforceInterface(DESCRIPTOR);
			IMediaRTMPConnection conn = IMediaRTMPConnection$Stub.asInterface(data.readStrongBinder());
			onPublishFailed(conn);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onPublishStarted: {
			data.enforceInterface(DESCRIPTOR);
			IMediaRTMPConnection conn = IMediaRTMPConnection$Stub.asInterface(data.readStrongBinder());
			onPublishStarted(conn);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onWatcherCount: {
			data.enforceInterface(DESCRIPTOR);
			IMediaRTMPConnection conn = IMediaRTMPConnection$Stub.asInterface(data.readStrongBinder());
			// count arrives exactly as the proxy wrote it; no check is applied here.
			int count = data.readInt();
			onWatcherCount(conn, count);
			reply.writeNoException();
			return true;
		}
		}
		// Unknown codes go to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
