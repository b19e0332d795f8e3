package android.aidl.oblafen;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback a client registers with IOblafenImsSDK.addListener to hear about the service's state.
 */
public interface IOblafenImsSDKListener extends IInterface {
	void onServiceShutdown() throws RemoteException;

	/**
	 * Sent as two ints and then the string, in that order.
	 */
	void onOblafenServiceFailure(int what, int extra, String message) throws RemoteException;

	void onOblafenServiceStateChanged(int state) throws RemoteException;
}
