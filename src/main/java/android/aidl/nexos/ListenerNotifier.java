/*
 * A delayed task whose run tells each listener from the outer client of connection state 2 and
 * then of successful registration, in that order per listener.
 */
package android.aidl.nexos;

import com.meldevo.utils.DelayedTask;

import oblafen.ConnectionStateListener;

class ListenerNotifier extends DelayedTask
{
	ListenerNotifier(IOblafenClientImpl outer)
	{
		super();
		this.outer = outer;
	}

	@Override
	public void doRun()
	{
		for (ConnectionStateListener listener : outer.getListeners()) 
		{
			listener.onConnectionStateChanged(2);
			listener.onRegistrationSuccessful();
		}
	}
	
	private final IOblafenClientImpl outer;
}
