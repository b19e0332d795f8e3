package android.aidl.oblafen.whiteboard;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Incoming whiteboard session callback; registered with IWhiteboardService.addListener.
 */
public interface IWhiteboardListener extends IInterface {
	/**
	 * The session may be a Binder proxy, so every call on it can throw RemoteException.
	 */
	void onWhiteboardSessionReceived(IWhiteboardSession session) throws RemoteException;
}
