package android.aidl.oblafen.whiteboard;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Whiteboard sessions as served by IWhiteboardServiceBinder and used through
 * IWhiteboardServiceImpl.
 */
public interface IWhiteboardService extends IInterface {
	void addListener(IWhiteboardListener listener) throws RemoteException;

	/**
	 * Either lookup may return null; null passes through both Proxy and Stub.
	 */
	IWhiteboardSession createSession(String target) throws RemoteException;

	IWhiteboardSession getSession(String uri) throws RemoteException;
}
