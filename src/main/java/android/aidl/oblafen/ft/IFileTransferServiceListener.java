package android.aidl.oblafen.ft;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Incoming file transfer callback; set with IFileTransferService.setListener.
 */
public interface IFileTransferServiceListener extends IInterface {
	/**
	 * The session may be null; it crosses as a null binder.
	 */
	void onIncomingFileTransfer(IFileTransferSession session) throws RemoteException;
}
