/*
 * Binder callback interface through which a whiteboard session pushes its events to one listener:
 * session state, background media set or cleared, board clears, stroke points, cursor moves and
 * the remote side's brush; every call can fail with RemoteException.
 */
package android.aidl.oblafen.whiteboard;

import android.os.IInterface;
import android.os.RemoteException;

import oblafen.whiteboard.WhiteboardBrush;

/**
 * Whiteboard session callbacks; set with IWhiteboardSession.setListener.
 */
public interface IWhiteboardSessionListener extends IInterface {
	void onSessionStateChanged(int state) throws RemoteException;

	void onBackgroundChanged(String mediaName) throws RemoteException;

	void onClearBackground() throws RemoteException;

	void onClear() throws RemoteException;

	/**
	 * Strokes arrive point by point; the flag marks the point that closes the current segment.
	 */
	void onPointAddedToSegment(float x, float y, boolean lastPointInSegment) throws RemoteException;

	void onMoveCursorTo(float x, float y) throws RemoteException;

	void onRemoteBrushChanged(WhiteboardBrush brush) throws RemoteException;
}
