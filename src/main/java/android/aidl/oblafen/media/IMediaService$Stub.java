/*
 * Service-side dispatcher for the media service. The constructor attaches this object under
 * DESCRIPTOR, so same-process callers of asInterface get it directly. For each call, onTransact
 * checks the interface token, reads the arguments in the order the proxy wrote them, invokes the
 * abstract method a subclass supplies, and writes a no-exception header followed by the result.
 * Interface results are sent as their binders, and incoming binders are wrapped with
 * IVideoInFrameHandler$Stub.asInterface.
 */
package android.aidl.oblafen.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public abstract class IMediaService$Stub extends Binder implements IMediaService {

	public static IMediaService asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		// A local interface registered under this descriptor but of another type fails the
		// instanceof test, and that binder gets a proxy instead.
		if (iin != null && iin instanceof IMediaService) {
			return ((IMediaService) iin);
		}
		return new IMediaService$Stub$Proxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_openRTMPConnection: {
				// enforceInterface throws SecurityException when the caller's token differs from
				// DESCRIPTOR, so a mismatched caller never reaches the method.
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				IMediaRTMPConnection _result = this.openRTMPConnection(_arg0);
				reply.writeNoException();
				// The caller receives the connection's binder; a null result becomes a null
				// binder, which the proxy turns back into null.
				reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
				return true;
			}
			case TRANSACTION_createNewVideoInFrameHandler: {
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0 = data.readInt() != 0;
				IVideoInFrameHandler _result = this.createNewVideoInFrameHandler(_arg0);
				reply.writeNoException();
				reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
				return true;
			}
			case TRANSACTION_setNewVideoOutFrameHandler: {
				data.enforceInterface(DESCRIPTOR);
				// asInterface gives the local handler object when the binder lives in this
				// process, otherwise a proxy, and null for a null binder.
				IVideoInFrameHandler _arg0 = IVideoInFrameHandler$Stub.asInterface(data.readStrongBinder());
				this.setNewVideoOutFrameHandler(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_compressFrame: {
				data.enforceInterface(DESCRIPTOR);
				ParcelFileDescriptor _arg0;
				// Flag 0 means the caller passed no descriptor, so the method receives null.
				if (0 != data.readInt()) {
					_arg0 = ParcelFileDescriptor.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				int width = data.readInt();
				int height = data.readInt();
				// The third int is the value the proxy sends as startOffset; it becomes
				// compressFrame's fourth argument.
				int quality = data.readInt();
				String format = data.readString();
				byte[] _result = this.compressFrame(_arg0, width, height,
						quality, format);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_getNewVideoRecorder: {
				data.enforceInterface(DESCRIPTOR);
				IVideoRecorder _result = this.getNewVideoRecorder();
				reply.writeNoException();
				reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
				return true;
			}
			case TRANSACTION_isUSBCameraAvailable: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isUSBCameraAvailable();
				reply.writeNoException();
				// Boolean results are encoded as 1 or 0 for the proxy's nonzero test.
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_startUSBCameraPreview: {
				data.enforceInterface(DESCRIPTOR);
				IVideoInFrameHandler _arg0 = IVideoInFrameHandler$Stub.asInterface(data.readStrongBinder());
				boolean _result = this.startUSBCameraPreview(_arg0);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_stopUSBCameraPreview: {
				data.enforceInterface(DESCRIPTOR);
				this.stopUSBCameraPreview();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getRecommendedVideoResolution: {
				data.enforceInterface(DESCRIPTOR);
				String _result = this.getRecommendedVideoResolution();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
		}
		// Codes not listed go to Binder's default handling, which returns false for a code it does
		// not know.
		return super.onTransact(code, data, reply, flags);
	}

	/**
	 * Must match the token string the proxy writes, "android.aidl.oblafen.media.IMediaService".
	 */
	private static final String DESCRIPTOR = IMediaService.class.getName();

	public IMediaService$Stub() {
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Codes run upward from FIRST_CALL_TRANSACTION in interface order; the proxy reads them from
	 * here, so both sides share the same values.
	 */
	static final int TRANSACTION_openRTMPConnection = IBinder.FIRST_CALL_TRANSACTION + 0;
	static final int TRANSACTION_createNewVideoInFrameHandler = IBinder.FIRST_CALL_TRANSACTION + 1;
	static final int TRANSACTION_setNewVideoOutFrameHandler = IBinder.FIRST_CALL_TRANSACTION + 2;
	static final int TRANSACTION_compressFrame = IBinder.FIRST_CALL_TRANSACTION + 3;
	static final int TRANSACTION_getNewVideoRecorder = IBinder.FIRST_CALL_TRANSACTION + 4;
	static final int TRANSACTION_isUSBCameraAvailable = IBinder.FIRST_CALL_TRANSACTION + 5;
	static final int TRANSACTION_startUSBCameraPreview = IBinder.FIRST_CALL_TRANSACTION + 6;
	static final int TRANSACTION_stopUSBCameraPreview = IBinder.FIRST_CALL_TRANSACTION + 7;
	static final int TRANSACTION_getRecommendedVideoResolution = IBinder.FIRST_CALL_TRANSACTION + 8;
}
