/*
 * Server side of the audio Binder interface, extended by classes that supply the eleven methods.
 * onTransact matches the incoming code against the TRANSACTION_ constants, checks the interface
 * token, reads arguments in the order the Proxy wrote them, calls the subclass method, and writes
 * a no-exception header followed by any result. asInterface is how callers get an
 * IAudioManagerService from an IBinder. It returns the object itself when it lives in the same
 * process and wraps it in a Proxy otherwise.
 */
package android.aidl.oblafen.audio;

import android.os.Parcel;

public abstract class IAudioManagerService$Stub extends android.os.Binder implements IAudioManagerService {
	/**
	 * Token string shared with the Proxy; a mismatch makes enforceInterface reject the call.
	 */
	private static final java.lang.String DESCRIPTOR = "android.aidl.oblafen.audio.IAudioManagerService";

	/**
	 * These numbers form the wire protocol with the Proxy, so a change here must be made there as
	 * well.
	 */
	static final int TRANSACTION_resetAudioMode = 1;

	static final int TRANSACTION_setAudioMode = 2;

	static final int TRANSACTION_getAudioMode = 3;

	static final int TRANSACTION_hasFailed = 4;

	static final int TRANSACTION_setFailed = 5;

	static final int TRANSACTION_isBluetoothEnabled = 6;

	static final int TRANSACTION_isBluetoothHeadsetAudioOn = 7;

	static final int TRANSACTION_resetMuteMode = 8;

	static final int TRANSACTION_toggleMute = 9;

	static final int TRANSACTION_isMuted = 10;

	static final int TRANSACTION_getAudioStreamType = 11;


	public IAudioManagerService$Stub() {
		// Registers this object under DESCRIPTOR so queryLocalInterface in asInterface can find it
		// without going through parcels.
		this.attachInterface(this, DESCRIPTOR);
	}

	public static IAudioManagerService asInterface(android.os.IBinder obj) {
		// A null binder gives a null interface rather than a Proxy.
		if ((obj == null)) {
			return null;
		}
		android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		// A same-process object is returned directly, so its methods are called without
		// marshalling.
		if (((iin != null) && (iin instanceof IAudioManagerService))) {
			return ((IAudioManagerService)iin);
		}
		// Any other binder is reached through transactions built by the Proxy.
		return new IAudioManagerService$Stub$Proxy(obj);
	}

	public android.os.IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
		switch (code) {
			case INTERFACE_TRANSACTION:
			{
				// Answers the framework's descriptor query without checking a token.
				reply.writeString(DESCRIPTOR);
				return true;
			}
			
			case TRANSACTION_resetAudioMode:
			{
				// enforceInterface throws a SecurityException if the caller's token differs from
				// DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				this.resetAudioMode();
				// Written before any result so the Proxy's readException consumes it first.
				reply.writeNoException();
				return true;
			}
			
			case TRANSACTION_setAudioMode:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				boolean _result = this.setAudioMode(_arg0);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			
			case TRANSACTION_getAudioMode:
			{
				data.enforceInterface(DESCRIPTOR);
				int _result = this.getAudioMode();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			
			case TRANSACTION_hasFailed:
			{
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.hasFailed();
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			
			case TRANSACTION_setFailed:
			{
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0;
				// Any nonzero int becomes true, mirroring the Proxy's 1 or 0 encoding.
				_arg0 = (0 != data.readInt());
				this.setFailed(_arg0);
				reply.writeNoException();
				return true;
			}
			
			case TRANSACTION_isBluetoothEnabled:
			{
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isBluetoothEnabled();
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			
			case TRANSACTION_isBluetoothHeadsetAudioOn:
			{
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isBluetoothHeadsetAudioOn();
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			
			case TRANSACTION_resetMuteMode:
			{
				data.enforceInterface(DESCRIPTOR);
				this.resetMuteMode();
				reply.writeNoException();
				return true;
			}
			
			case TRANSACTION_toggleMute:
			{
				data.enforceInterface(DESCRIPTOR);
				this.toggleMute();
				reply.writeNoException();
				return true;
			}
			
			case TRANSACTION_isMuted:
			{
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isMuted();
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			
			case TRANSACTION_getAudioStreamType:
			{
				data.enforceInterface(DESCRIPTOR);
				int _result = this.getAudioStreamType();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			
		}
		// Codes not matched above go to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
