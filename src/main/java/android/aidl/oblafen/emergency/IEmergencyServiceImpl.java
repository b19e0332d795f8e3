/*
 * Presents a remote IEmergencyService as a local EmergencyService. The constructor registers one
 * MyListenerImpl stub with the remote side. After that, setListener only swaps the local
 * EmergencyListener held in m_listener, which MyListenerImpl reads on every callback, so the
 * remote registration is never repeated. Remote failures in calls become unchecked
 * RuntimeExceptions, and the lifecycle callbacks do nothing.
 */
package android.aidl.oblafen.emergency;

import android.aidl.oblafen.mmtel.IMMTelSession;
import android.aidl.oblafen.mmtel.IMMTelSessionImpl;
import android.os.RemoteException;

import java.util.concurrent.atomic.AtomicReference;

import oblafen.OblafenClient;
import oblafen.emergency.EmergencyListener;
import oblafen.emergency.EmergencyService;
import oblafen.mmtel.MMtelSession;

/**
 * Used for inside access to the instance running remotely
 * It is an implementation of EmergencyService
 *
 */
public class IEmergencyServiceImpl implements EmergencyService{

	private final IEmergencyService iService;
	private final MyListenerImpl listenerImpl;
	/**
	 * Holds the current EmergencyListener, or null for none; AtomicReference lets a callback
	 * arriving on another thread see the latest value without locking, and the raw type is why
	 * readers cast on get.
	 */
	AtomicReference m_listener;

	public IEmergencyServiceImpl(IEmergencyService iService) {
		this.iService = iService;
		listenerImpl = new MyListenerImpl(this);
		m_listener = new AtomicReference(null);

		// m_listener must already be initialised at this point, because MyListenerImpl reads it as
		// soon as the remote side starts delivering callbacks.
		try {
			this.iService.setListener(listenerImpl);
		} catch (RemoteException e) {
			e.printStackTrace();
			// A failed registration aborts construction, so no instance exists without the remote
			// callback channel attached.
			throw new RuntimeException("failed to attach listener, remote exception");
		}
	}

	@Override
	public MMtelSession createEmergencyCall(String dial) {
		try {
			IMMTelSession emergencySession = iService.createEmergencyCall(dial);
			return new IMMTelSessionImpl(emergencySession);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("remote exception");
		}
	}

	@Override
	public void prepare(String countryCode, String operatorCode, String gruu, String device, String instance) {
		try {
			iService.prepare(countryCode, operatorCode, gruu, device, instance);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException("remote exception");
		}

	}

	@Override
	public void setListener(EmergencyListener listener) {
		// Only replaces the local reference, with no binder call; passing null makes later
		// callbacks be dropped.
		m_listener.set(listener);
	}

	@Override
	public String getName() {
		return "emergency";
	}

	/**
	 * Always returns the same constant and never asks the remote side.
	 */
	public int getState() {
		return 4;
	}

	@Override
	public void terminate() {
		//ignore
	}

	@Override
	public void onConnectionStateChanged(int state) {
		//ignore
	}

	@Override
	public void onInit(OblafenClient client) {
		//ignore
	}

	@Override
	public void onProvisioned() {
		//ignore
	}

	@Override
	public void onSignIn() {
		//ignore
	}

	@Override
	public void onSignOut() {
		//ignore
	}

	/**
	 * Used internally in IEmergencyServiceImpl for forwarding remote callbacks to the listener set by setListener
	 *
	 */
	static class MyListenerImpl extends IEmergencyServiceListener$Stub {
	    /**
	     * Back-reference used to read the outer instance's current listener at callback time.
	     */
	    final IEmergencyServiceImpl outer ;
	    public MyListenerImpl(IEmergencyServiceImpl impl) {
	        outer = impl;
	    }
	    @Override
	    public void onError(String reason) {
	        // The listener is read once into a local, so a concurrent setListener cannot swap it
	        // between the null check and the call.
	        EmergencyListener l = (EmergencyListener) outer.m_listener.get();
	        if(l != null) {
	            try {
	                l.onError(reason);
	            }
	            catch(Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }

	    @Override
	    public void onEmergencyService() {
	        EmergencyListener l = (EmergencyListener) outer.m_listener.get();

	        if(l != null) {
	            try {
	                l.onEmergencyService();
	            }
	            catch(Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }

	}

}
