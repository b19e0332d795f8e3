/*
 * Every session it returns or delivers is wrapped in a new IWhiteboardSessionBinder, so two
 * getSession calls for the same uri give two distinct binder objects.
 */
package android.aidl.oblafen.whiteboard;

import android.os.RemoteException;

import oblafen.OblafenException;
import oblafen.whiteboard.WhiteboardListener;
import oblafen.whiteboard.WhiteboardService;
import oblafen.whiteboard.WhiteboardSession;

/**
 * Service side of IWhiteboardService: forwards calls to the WhiteboardService and hands each
 * incoming session to the remote listener wrapped in an IWhiteboardSessionBinder.
 */
public class IWhiteboardServiceBinder extends IWhiteboardService$Stub {
	private final WhiteboardService service;

	public IWhiteboardServiceBinder(WhiteboardService service) {
		this.service = service;
	}

	public void addListener(final IWhiteboardListener listener) {
		service.addListener(new WhiteboardListener() {
			public void onWhiteboardSessionReceived(WhiteboardSession session) {
				try {
					// A failure to reach the remote listener is only printed; the
					// WhiteboardService's callback returns normally.
					listener.onWhiteboardSessionReceived(new IWhiteboardSessionBinder(session));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public IWhiteboardSession createSession(String target) throws RemoteException {
		try {
			WhiteboardSession session = service.createSession(target);
			return session == null ? null : new IWhiteboardSessionBinder(session);
		} catch (OblafenException e) {
			e.printStackTrace();
			// The caller sees only a RemoteException; the OblafenException itself is printed here
			// and goes no further.
			throw new RemoteException();
		}
	}

	public IWhiteboardSession getSession(String uri) {
		WhiteboardSession session = service.getSession(uri);
		return session == null ? null : new IWhiteboardSessionBinder(session);
	}
}
