/*
 * Lets code written against WhiteboardService use a service reached through IWhiteboardService.
 * Each call is forwarded to iService and sessions coming back are wrapped in
 * IWhiteboardSessionImpl. RemoteException becomes OblafenException in createSession and
 * RuntimeException in addListener and getSession. The lifecycle callbacks do nothing and getName
 * reports a fixed name.
 */
package android.aidl.oblafen.whiteboard;

import android.os.RemoteException;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.whiteboard.WhiteboardListener;
import oblafen.whiteboard.WhiteboardService;
import oblafen.whiteboard.WhiteboardSession;

/**
 * Client side of IWhiteboardService, presented as a local WhiteboardService. Remote sessions are
 * wrapped in IWhiteboardSessionImpl.
 */
public class IWhiteboardServiceImpl implements WhiteboardService {
	private final IWhiteboardService iService;

	public IWhiteboardServiceImpl(IWhiteboardService iService) {
		this.iService = iService;
	}

	@Override
	public void addListener(final WhiteboardListener listener) {
		try {
			// The anonymous stub is a local Binder object the service calls back into; each
			// incoming session is wrapped before it reaches the WhiteboardListener.
			iService.addListener(new IWhiteboardListener$Stub() {
				public void onWhiteboardSessionReceived(IWhiteboardSession session) throws RemoteException {
					listener.onWhiteboardSessionReceived(new IWhiteboardSessionImpl(session));
				}
			});
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public WhiteboardSession createSession(String target) throws OblafenException {
		try {
			IWhiteboardSession session = iService.createSession(target);
			return session == null ? null : new IWhiteboardSessionImpl(session);
		} catch (RemoteException e) {
			// The RemoteException is kept as the cause, and callers see the checked
			// OblafenException that the overridden method declares.
			throw new OblafenException(3, e);
		}
	}

	@Override
	public WhiteboardSession getSession(String uri) {
		try {
			IWhiteboardSession session = iService.getSession(uri);
			return session == null ? null : new IWhiteboardSessionImpl(session);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getName() {
		return "whiteboard";
	}

	@Override
	public void terminate() {
	}

	@Override
	public void onInit(OblafenClient client) {
	}

	@Override
	public void onProvisioned() {
	}

	@Override
	public void onSignIn() {
	}

	@Override
	public void onSignOut() {
	}

	@Override
	public void onConnectionStateChanged(int state) {
	}
}
