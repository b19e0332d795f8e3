package android.aidl.oblafen.ft;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Progress and end of one file transfer; set with IFileTransferSession.setFileTransferListener.
 */
public interface IFileTransferListener extends IInterface {
	/**
	 * Sizes are longs, so files larger than the int range still report without overflow.
	 */
	void onFileTransferProgress(long transferredSize, long totalSize) throws RemoteException;

	void onFileTransferStateChanged(int state) throws RemoteException;

	void onFileTransferTerminated(boolean successful, int reason, String errorMsg) throws RemoteException;
}
