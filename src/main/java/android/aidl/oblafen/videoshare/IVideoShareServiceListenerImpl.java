/*
 * Relays events from VideoShareService to each registered remote listener, using the binder's
 * listener snapshot. Each listener is called in its own try. A DeadObjectException, raised when
 * the listener's process is gone, unregisters that listener. Any other failure is logged, so the
 * remaining listeners still get the event.
 */
package android.aidl.oblafen.videoshare;

import android.os.DeadObjectException;

import oblafen.videoshare.CallListener;

class IVideoShareServiceListenerImpl implements CallListener {

	final IVideoShareServiceBinder binder;

	IVideoShareServiceListenerImpl(IVideoShareServiceBinder binder) {
		this.binder = binder;
	}

	@Override
	public void onVideoShareStateChanged(boolean out, int state) {

		// The snapshot is a separate array, so removing a dead listener during the loop does not
		// disturb the iteration.
		IVideoShareServiceListener[] lsts = binder.getListeners();

		for (IVideoShareServiceListener l : lsts) {
			
			try {
				l.onVideoShareStateChanged(out, state);
			} catch (DeadObjectException e) {
				e.printStackTrace();
				binder.removeVideoShareListener(l);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	@Override
	public void onCallHealthChanged(int health) {

		IVideoShareServiceListener[] lsts = binder.getListeners();

		for (IVideoShareServiceListener l : lsts) {
			
			try {
				l.onCallHealthChanged(health);
			} catch (DeadObjectException e) {
				e.printStackTrace();
				binder.removeVideoShareListener(l);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	@Override
	public void onRemoteIsRecording(boolean recording) {

		IVideoShareServiceListener[] lsts = binder.getListeners();

		for (IVideoShareServiceListener l : lsts) {
			
			try {
				l.onRemoteIsRecording(recording);
			} catch (DeadObjectException e) {
				e.printStackTrace();
				binder.removeVideoShareListener(l);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

}
