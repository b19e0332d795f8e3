/*
 * Declares the callbacks that a listener for file transfers and location shares implements.
 * Transfer events name their transfer by a String id. Because this is an IInterface, each
 * implementation must also supply asBinder, so the listener can be passed to another process.
 */
package android.aidl.oblafen.ft2;

import android.os.IInterface;
import android.os.RemoteException;

import oblafen.ft2.LocationShareInfo;

/**
 * File transfer and location share callbacks; registered with IFileTransferSerializedService.
 */
public interface IFileTransferSerializedServiceListener extends IInterface {
	void onFileTransferStateChanged(String id) throws RemoteException;

	void onFileTransferProgress(String id, double progress) throws RemoteException;

	void onIncomingFileTransfer(String id) throws RemoteException;

	void onFileTransferComplete(String id, boolean success, int errorCode) throws RemoteException;

	void onLocationShareReceived(LocationShareInfo locationShareInfo) throws RemoteException;

	void onLocationPullReceived(String from, String text) throws RemoteException;

	void onFileTransferFailed(String id) throws RemoteException;
}
