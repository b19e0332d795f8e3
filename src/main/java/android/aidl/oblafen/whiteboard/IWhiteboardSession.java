/*
 * Declares the session operations shared by both ends: the stub dispatches to them by transaction
 * code and the proxy implements them by parceling, so adding or reordering a method means updating
 * both with a matching code.
 */
package android.aidl.oblafen.whiteboard;

import android.os.IInterface;
import android.os.RemoteException;

import oblafen.whiteboard.WhiteboardBrush;

/**
 * One whiteboard session as served by IWhiteboardSessionBinder and used through
 * IWhiteboardSessionImpl. A failed command comes back as a RemoteException.
 */
public interface IWhiteboardSession extends IInterface {
	String getRemoteDisplayName() throws RemoteException;

	String getRemoteUri() throws RemoteException;

	String getSessionId() throws RemoteException;

	void accept() throws RemoteException;

	void addPointToSegment(float x, float y, boolean lastPointInSegment) throws RemoteException;

	void clear() throws RemoteException;

	void clearBackground() throws RemoteException;

	WhiteboardBrush getLocalBrush() throws RemoteException;

	WhiteboardBrush getRemoteBrush() throws RemoteException;

	float[] getRemoteCursorPosition() throws RemoteException;

	int getState() throws RemoteException;

	boolean isIncoming() throws RemoteException;

	void moveCursorTo(float x, float y) throws RemoteException;

	/**
	 * The listener travels as a binder, so callbacks from the session run in the process that
	 * created the listener.
	 */
	void setListener(IWhiteboardSessionListener listener) throws RemoteException;

	void terminate() throws RemoteException;

	void updateBrush(WhiteboardBrush brush) throws RemoteException;

	void setBackground(String mediaName) throws RemoteException;
}
