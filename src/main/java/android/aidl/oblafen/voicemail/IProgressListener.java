package android.aidl.oblafen.voicemail;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Progress of one voicemail video transfer; passed with IVoicemailService.downloadVideoFile and
 * uploadVideoFile.
 */
public interface IProgressListener extends IInterface {
	void onTransferComplete(String videoPath) throws RemoteException;

	void onTransferError() throws RemoteException;

	/**
	 * Both values are 64-bit, so sizes and positions past 2 GiB arrive intact.
	 */
	void onTransferProgress(long videoFileSize, long progress) throws RemoteException;
}
