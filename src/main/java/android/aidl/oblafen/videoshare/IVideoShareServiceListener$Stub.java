/*
 * Decodes video share callbacks for a local listener implementation. onTransact checks the
 * interface token, reads the arguments in the order IVideoShareServiceListener$Stub$Proxy writes
 * them, calls the abstract method and writes an empty success reply. asInterface returns the local
 * object when the binder is in this process and otherwise wraps the binder in that proxy.
 */
package android.aidl.oblafen.videoshare;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IVideoShareServiceListener$Stub extends Binder implements IVideoShareServiceListener {
	static final String DESCRIPTOR = "android.aidl.oblafen.videoshare.IVideoShareServiceListener";
	/**
	 * Codes 1 to 3 are shared with the proxy. Renumbering one side alone routes calls to the wrong
	 * method.
	 */
	static final int TRANSACTION_onVideoShareStateChanged = 1;
	static final int TRANSACTION_onCallHealthChanged = 2;
	static final int TRANSACTION_onRemoteIsRecording = 3;

	public IVideoShareServiceListener$Stub() {
		attachInterface(this, DESCRIPTOR);
	}

	public static IVideoShareServiceListener asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IVideoShareServiceListener) {
			return (IVideoShareServiceListener) iin;
		}
		return new IVideoShareServiceListener$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_onVideoShareStateChanged: {
			data.enforceInterface(DESCRIPTOR);
			// Any nonzero int reads as true, so the proxy's 1 and 0 map back exactly.
			boolean out = data.readInt() != 0;
			int state = data.readInt();
			onVideoShareStateChanged(out, state);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onCallHealthChanged: {
			data.enforceInterface(DESCRIPTOR);
			int health = data.readInt();
			onCallHealthChanged(health);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onRemoteIsRecording: {
			data.enforceInterface(DESCRIPTOR);
			boolean recording = data.readInt() != 0;
			onRemoteIsRecording(recording);
			reply.writeNoException();
			return true;
		}
		}
		// Any other code goes to Binder.onTransact.
		return super.onTransact(code, data, reply, flags);
	}
}
