package android.aidl.nexos;

import com.meldevo.utils.DelayedTask;

import oblafen.RegistrationListener;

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
		for (RegistrationListener listener : outer.getListeners()) 
		{
			listener.onStatusChanged(2);
			listener.onStatusUpdated();
		}
	}
	
	private final IOblafenClientImpl outer;
}
