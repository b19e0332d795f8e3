/*
 * Delivers the new-voicemail callback to a listener in another process. It writes the interface
 * token and the id, blocks on transact and rethrows any reported remote exception, then recycles
 * both Parcels in finally.
 */
package android.aidl.oblafen.voicemail;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IVoicemailServiceListener$Stub$Proxy implements IVoicemailServiceListener {
	private final IBinder mRemote;

	IVoicemailServiceListener$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public void onNewVoicemail(int id) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailServiceListener");
			data.writeInt(id);
			mRemote.transact(IVoicemailServiceListener$Stub.TRANSACTION_onNewVoicemail, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
