/*
 * Keeps the outer client's iOblafen proxy in step with the bound service: set from the binder on
 * connect and cleared to null on disconnect, so users must handle null.
 */
package android.aidl.nexos;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ServiceConnectionImpl implements ServiceConnection
{
	ServiceConnectionImpl(IOblafenClientImpl outer)
	{
		this.outer = outer;
	}

	public void onServiceConnected(ComponentName name, IBinder service)
	{
		outer.iOblafen = IOblafenClient$Stub.asInterface(service);
	}

	public void onServiceDisconnected(ComponentName name)
	{
		outer.iOblafen = null;
	}
	
	private final IOblafenClientImpl outer;
}
