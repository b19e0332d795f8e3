/*
 * Client-side proxy for the media service. Each method obtains a request Parcel and a reply
 * Parcel, then writes the interface token and its arguments in the order the stub reads them. It
 * makes a synchronous transaction with the matching code, rethrows any remote exception, decodes
 * the result and recycles both Parcels in finally. Interface-typed results arrive as binders and
 * are wrapped with the matching stub's asInterface, which yields a further proxy or, for an
 * in-process binder, the local object.
 */
package android.aidl.oblafen.media;

import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

class IMediaService$Stub$Proxy implements IMediaService {

	IMediaService$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	@Override
	public IBinder asBinder() {
		return mRemote;
	}

	public String getInterfaceDescriptor() {
		return "android.aidl.oblafen.media.IMediaService";
	}

	@Override
	public IMediaRTMPConnection openRTMPConnection(String url) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.media.IMediaService");
			// A null url is written as a null string and reaches the stub as null.
			data.writeString(url);
			mRemote.transact(IMediaService$Stub.TRANSACTION_openRTMPConnection, data, reply, 0);
			reply.readException();
			// A null binder in the reply becomes null here, because asInterface returns null for
			// it.
			return IMediaRTMPConnection$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public IVideoInFrameHandler createNewVideoInFrameHandler(boolean vga) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.media.IMediaService");
			// Booleans travel as int 1 or 0, and the stub treats any nonzero value as true.
			data.writeInt(vga ? 1 : 0);
			mRemote.transact(IMediaService$Stub.TRANSACTION_createNewVideoInFrameHandler, data, reply, 0);
			reply.readException();
			return IVideoInFrameHandler$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void setNewVideoOutFrameHandler(IVideoInFrameHandler handler)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.media.IMediaService");
			// Only the handler's binder crosses the process boundary; null is allowed and reaches
			// the service as null.
			data.writeStrongBinder(handler != null ? handler.asBinder() : null);
			mRemote.transact(IMediaService$Stub.TRANSACTION_setNewVideoOutFrameHandler, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public byte[] compressFrame(ParcelFileDescriptor pfd, int width,
			int height, int startOffset, String mimeType) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.media.IMediaService");
			// Presence flag: 1 followed by the descriptor, or 0 for a null descriptor, matching
			// the stub's check before it calls ParcelFileDescriptor.CREATOR.
			if (pfd != null) {
				data.writeInt(1);
				pfd.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			// The stub reads these positionally into width, height, quality and format, so order,
			// not name, ties startOffset to quality and mimeType to format.
			data.writeInt(width);
			data.writeInt(height);
			data.writeInt(startOffset);
			data.writeString(mimeType);
			mRemote.transact(
					IMediaService$Stub.TRANSACTION_compressFrame, data,
					reply, 0);
			reply.readException();
			// createByteArray reads the length-prefixed array the stub wrote with writeByteArray;
			// a null array comes back as null.
			return reply.createByteArray();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public IVideoRecorder getNewVideoRecorder() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.media.IMediaService");
			mRemote.transact(
					IMediaService$Stub.TRANSACTION_getNewVideoRecorder, data,
					reply, 0);
			reply.readException();
			return IVideoRecorder$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public boolean isUSBCameraAvailable() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.media.IMediaService");
			mRemote.transact(
					IMediaService$Stub.TRANSACTION_isUSBCameraAvailable, data,
					reply, 0);
			reply.readException();
			// Any nonzero int reads as true, mirroring the stub's writeInt of 1 or 0.
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public boolean startUSBCameraPreview(IVideoInFrameHandler handler)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.media.IMediaService");
			data.writeStrongBinder(handler != null ? handler.asBinder() : null);
			mRemote.transact(
					IMediaService$Stub.TRANSACTION_startUSBCameraPreview, data,
					reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void stopUSBCameraPreview() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.media.IMediaService");
			mRemote.transact(
					IMediaService$Stub.TRANSACTION_stopUSBCameraPreview, data,
					reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public String getRecommendedVideoResolution() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.media.IMediaService");
			mRemote.transact(
					IMediaService$Stub.TRANSACTION_getRecommendedVideoResolution, data,
					reply, 0);
			reply.readException();
			// A null resolution from the service arrives here as null.
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	private IBinder mRemote;
}
