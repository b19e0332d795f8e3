/*
 * Wraps a native emergency-call engine as a named service. prepare hands the service URL, account
 * credentials and two identifiers to native code, which reports back through the two private
 * callbacks; those forward to whichever listener was set last. createEmergencyCall asks the native
 * side for a call session, and terminate releases the native state that the peer field points to.
 */
package com.meldevo.oblafen.emergency;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import java.util.concurrent.atomic.AtomicReference;

import oblafen.OblafenClient;
import oblafen.emergency.EmergencyListener;
import oblafen.emergency.EmergencyService;
import oblafen.mmtel.MMtelSession;

public class EmergencyServiceImpl extends InternalService implements EmergencyService
{
	/**
	 * Held in an AtomicReference so the callbacks, which may run on a native thread, read the
	 * latest listener without locking; while it is null, results are dropped.
	 */
	private final AtomicReference m_listener = new AtomicReference(null);
	private long peer; // void* -- do not modify, used from native code.

	public EmergencyServiceImpl(OblafenClientImpl oblafenClientImpl)
	{
		super(oblafenClientImpl);
	}

	public void onInit(OblafenClient oblafenClient)
	{
	}

	public String getName()
	{
		return "emergency";
	}

	public void onProvisioned()
	{
	}

	public void onSignIn()
	{
	}

	public void onSignOut()
	{
	}

	private native void nativeInit();

	public void terminate()
	{
		free();
	}

	private native void free();

	private native void nativePrepare(String emergencyServiceUrl,
					  String emergencyServiceAccountId,
					  String emergencyServiceAccountPwd,
					  String imeId,
					  String adiId);

	private void onEmergencyServicePrepared()
	{
		// Has no caller in this class, so it runs when entered from native code after prepare.
		// Reading the listener once into a local keeps a concurrent setListener from nulling it
		// between the check and the call.
		final EmergencyListener listener = (EmergencyListener)m_listener.get();
		if (listener != null) {
			listener.onEmergencyService();
		}
	}

	private void onEmergencyServiceError(String errorDescription)
	{
		final EmergencyListener listener = (EmergencyListener)m_listener.get();
		if (listener != null) {
			listener.onError(errorDescription);
		}
	}

	public void prepare(String emergencyServiceUrl,
			    String emergencyServiceAccountId,
			    String emergencyServiceAccountPwd,
			    String imeId,
			    String adiId) {
		nativePrepare(emergencyServiceUrl,
			      emergencyServiceAccountId,
			      emergencyServiceAccountPwd,
			      imeId,
			      adiId);
	}

	public void setListener(EmergencyListener listener)
	{
		m_listener.set(listener);
	}

	public MMtelSession createEmergencyCall(String to)
	{
		Log.logMessage("MMtelServiceImpl: createSession: create voice session to=", to);
		// The two trailing arguments are the same for every emergency call; only the destination
		// varies.
		return nativeCreateEmergencyCall(to, 3, 0);
	}

	private native MMtelSession nativeCreateEmergencyCall(String to, int serviceType, int isBreakoutAllowed);

	public void onConnectionStateChanged(int state)
	{
	}

}
