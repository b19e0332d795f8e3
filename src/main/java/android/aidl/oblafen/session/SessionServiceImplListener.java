/*
 * Acts as a binder callback stub that receives events from the remote session service and passes
 * each one to every local SessionListener on the impl, using its snapshot array. Any throwable
 * from a listener is printed and does not stop delivery to the rest; unlike the binder-side relay,
 * no listener is ever removed.
 */
package android.aidl.oblafen.session;

import oblafen.session.SessionListener;

class SessionServiceImplListener extends ISessionServiceListener$Stub {

	final ISessionServiceImpl impl;

	SessionServiceImplListener(ISessionServiceImpl impl2) {
		impl = impl2;
	}

	@Override
	public void onSessionReceived(String sessionId, String from,
			String contentType) {
		for (SessionListener listener : impl.getListeners()) {
			try {
				listener.onSessionReceived(sessionId, from, contentType);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onSessionStateChanged(String sessionId, int state) {
		for (SessionListener listener : impl.getListeners()) {
			try {
				// The remote onSessionStateChanged event maps to the local
				// onCustomSessionStateChanged, the reverse of the mapping on the binder side.
				listener.onCustomSessionStateChanged(sessionId, state);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onSessionDataReceived(String sessionId, String from, byte data[]) {
		for (SessionListener listener : impl.getListeners()) {
			try {
				listener.onSessionDataReceived(sessionId, from, data);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

}
