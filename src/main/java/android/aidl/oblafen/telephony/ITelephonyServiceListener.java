/*
 * Declares the eight telephony callbacks. ITelephonyServiceListener$Stub decodes each incoming
 * call into one of them, keyed by TRANSACTION_ codes numbered in the order the methods are
 * declared here.
 */
package android.aidl.oblafen.telephony;

import android.os.IInterface;
import android.os.RemoteException;

import oblafen.telephony.DialogInfo;

/**
 * Telephony callbacks the service sends to a client registered with
 * ITelephonyService.addTelephonyServiceListener.
 */
public interface ITelephonyServiceListener extends IInterface {
	void onTelephonyStateChanged(int state) throws RemoteException;

	void onCallDiverted(String sessionId, String uriDivert, String divertType) throws RemoteException;

	void onRemoteCallStateChanged() throws RemoteException;

	void onCallReplaced() throws RemoteException;

	/**
	 * dialogInfos is built by Parcel.createTypedArray on the receiving side, so it can be null
	 * when the sender passed a null array.
	 */
	void onDialogSubscribeEvent(DialogInfo[] dialogInfos) throws RemoteException;

	void onConfCallEvent(String sessionId, int event, String address, String displayText) throws RemoteException;

	void onRttReceivedEvent(String sessionId, String text) throws RemoteException;

	void onDialStringResult(boolean success, String dialString) throws RemoteException;
}
