/*
 * Declares the five avatar operations that the client proxy sends and the binder stub dispatches;
 * each may throw RemoteException when the call crosses processes.
 */
package android.aidl.oblafen.avatars;

import android.aidl.nexos.IOblafenException;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAvatarService extends IInterface {
    String getAvatar( String uri ) throws RemoteException;
    void setAvatar( String uri, String filename, boolean broadcast ) throws RemoteException;
	IOblafenException postAvatarPhoto( byte[] photo ) throws RemoteException;
	byte[] getAvatarFromUrl( String url ) throws RemoteException;
	IOblafenException removeAvatar() throws RemoteException;
}
