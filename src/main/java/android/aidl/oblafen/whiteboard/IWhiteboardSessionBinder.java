/*
 * Exposes one local WhiteboardSession over Binder. Queries are returned straight from session, and
 * commands are forwarded with their OblafenException mapped before it crosses the process
 * boundary. setListener installs a relay that forwards every session event to the remote listener
 * and also records cursor moves, which getRemoteCursorPosition reads under this object's lock.
 */
package android.aidl.oblafen.whiteboard;

import android.os.RemoteException;

import oblafen.OblafenException;
import oblafen.whiteboard.WhiteboardBrush;
import oblafen.whiteboard.WhiteboardSession;
import oblafen.whiteboard.WhiteboardSessionListener;

/**
 * Service side of IWhiteboardSession: forwards each call to the WhiteboardSession it wraps. A
 * OblafenException from a command is returned to the caller as a RemoteException, which
 * IWhiteboardSessionImpl turns back into a OblafenException.
 */
public class IWhiteboardSessionBinder extends IWhiteboardSession$Stub {
	private final WhiteboardSession session;

	/** Last position the remote side moved its cursor to, as reported by onMoveCursorTo. */
	private float[] remoteCursorPosition;

	public IWhiteboardSessionBinder(WhiteboardSession session) {
		this.session = session;
	}

	public String getRemoteDisplayName() {
		return session.getRemoteDisplayName();
	}

	public String getRemoteUri() {
		return session.getRemoteUri();
	}

	public String getSessionId() {
		return session.getSessionId();
	}

	public void accept() throws RemoteException {
		try {
			session.accept();
		} catch (OblafenException e) {
			e.printStackTrace();
			// The OblafenException is only printed; the caller receives a new RemoteException
			// without it.
			throw new RemoteException();
		}
	}

	public void addPointToSegment(float x, float y, boolean lastPointInSegment) throws RemoteException {
		try {
			session.addPointToSegment(x, y, lastPointInSegment);
		} catch (OblafenException e) {
			e.printStackTrace();
			throw new RemoteException();
		}
	}

	public void clear() throws RemoteException {
		try {
			session.clear();
		} catch (OblafenException e) {
			e.printStackTrace();
			throw new RemoteException();
		}
	}

	public void clearBackground() throws RemoteException {
		try {
			session.clearBackground();
		} catch (OblafenException e) {
			e.printStackTrace();
			throw new RemoteException();
		}
	}

	public WhiteboardBrush getLocalBrush() {
		return session.getLocalBrush();
	}

	public WhiteboardBrush getRemoteBrush() {
		return session.getRemoteBrush();
	}

	/**
	 * Returns null until setListener has been called and the session has reported a cursor move,
	 * since only the relay's onMoveCursorTo sets the field; synchronized pairs with the block
	 * there so a fully built array is seen.
	 */
	public synchronized float[] getRemoteCursorPosition() {
		return remoteCursorPosition;
	}

	public int getState() {
		return session.getState();
	}

	public boolean isIncoming() {
		return session.isIncoming();
	}

	public void moveCursorTo(float x, float y) throws RemoteException {
		try {
			session.moveCursorTo(x, y);
		} catch (OblafenException e) {
			e.printStackTrace();
			throw new RemoteException();
		}
	}

	public void setListener(final IWhiteboardSessionListener listener) {
		// Each callback relays one event; a RemoteException from the remote listener is printed
		// and dropped, so it never reaches the session.
		session.setListener(new WhiteboardSessionListener() {
			public void onSessionStateChanged(int state) {
				try {
					listener.onSessionStateChanged(state);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			public void onBackgroundChanged(String mediaName) {
				try {
					listener.onBackgroundChanged(mediaName);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			public void onClearBackground() {
				try {
					listener.onClearBackground();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			public void onClear() {
				try {
					listener.onClear();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			public void onPointAddedToSegment(float x, float y, boolean lastPointInSegment) {
				try {
					listener.onPointAddedToSegment(x, y, lastPointInSegment);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			public void onMoveCursorTo(float x, float y) {
				// A new two-element array is stored rather than the old one updated, so an array
				// already handed out keeps its earlier values; the position is recorded before the
				// remote call, so a failed delivery still updates it.
				synchronized (IWhiteboardSessionBinder.this) {
					remoteCursorPosition = new float[] { x, y };
				}
				try {
					listener.onMoveCursorTo(x, y);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			public void onRemoteBrushChanged(WhiteboardBrush brush) {
				try {
					listener.onRemoteBrushChanged(brush);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void terminate() throws RemoteException {
		try {
			session.terminate();
		} catch (OblafenException e) {
			e.printStackTrace();
			throw new RemoteException();
		}
	}

	public void updateBrush(WhiteboardBrush brush) throws RemoteException {
		try {
			session.updateBrush(brush);
		} catch (OblafenException e) {
			e.printStackTrace();
			throw new RemoteException();
		}
	}

	public void setBackground(String mediaName) throws RemoteException {
		try {
			session.setBackground(mediaName);
		} catch (OblafenException e) {
			e.printStackTrace();
			throw new RemoteException();
		}
	}
}
