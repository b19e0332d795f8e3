/*
 * Server side of the RTMP connection interface. onTransact checks the interface token, decodes the
 * arguments and calls the matching abstract method on a subclass for each of the four codes. It
 * also answers the descriptor query.
 */
package android.aidl.oblafen.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IMediaRTMPConnection$Stub extends Binder implements IMediaRTMPConnection {
	static final String DESCRIPTOR = "android.aidl.oblafen.media.IMediaRTMPConnection";
	/**
	 * The proxy reads these codes from this class, so both sides stay in step as long as only
	 * these constants are changed.
	 */
	static final int TRANSACTION_close = 1;
	static final int TRANSACTION_play = 2;
	static final int TRANSACTION_publish = 3;
	static final int TRANSACTION_setListener = 4;

	public IMediaRTMPConnection$Stub() {
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * A null binder gives null; a same-process binder registered by the constructor is returned
	 * directly, and any other binder is wrapped in a new proxy.
	 */
	public static IMediaRTMPConnection asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IMediaRTMPConnection) {
			return (IMediaRTMPConnection) iin;
		}
		return new IMediaRTMPConnection$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_close: {
			data.enforceInterface(DESCRIPTOR);
			close();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_play: {
			data.enforceInterface(DESCRIPTOR);
			// The read order must match the proxy: acceptVideoSwitch first, then
			// acceptAudioSwitch, with any non-zero int meaning true.
			boolean acceptVideoSwitch = data.readInt() != 0;
			boolean acceptAudioSwitch = data.readInt() != 0;
			play(acceptVideoSwitch, acceptAudioSwitch);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_publish: {
			data.enforceInterface(DESCRIPTOR);
			boolean videoOnly = data.readInt() != 0;
			publish(videoOnly);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_setListener: {
			data.enforceInterface(DESCRIPTOR);
			// The listener binder is wrapped by IMediaRTMPConnectionListener$Stub.asInterface, so
			// a listener from another process is called back through its proxy, and a null binder
			// stays null.
			IMediaRTMPConnectionListener listener = IMediaRTMPConnectionListener$Stub.asInterface(data.readStrongBinder());
			setListener(listener);
			reply.writeNoException();
			return true;
		}
		}
		return super.onTransact(code, data, reply, flags);
	}
}
