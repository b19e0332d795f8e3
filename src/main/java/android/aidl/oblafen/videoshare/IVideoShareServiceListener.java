/*
 * Declares three video share callbacks. The Stub and Proxy in this package carry them across
 * processes and send each boolean as the int 1 or 0.
 */
package android.aidl.oblafen.videoshare;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Video share callbacks; registered with IVideoShareService.addVideoShareListener.
 */
public interface IVideoShareServiceListener extends IInterface {
	void onVideoShareStateChanged(boolean out, int state) throws RemoteException;

	void onCallHealthChanged(int health) throws RemoteException;

	void onRemoteIsRecording(boolean recording) throws RemoteException;
}
