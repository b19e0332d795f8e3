/*
 * Runs the service named "poc", which creates sessions and handles incoming invitations. Two
 * capability flags control both: setCapability updates them, createSession checks the send flag,
 * and onIncomingPocSession checks the receive flag. The constructor creates the native side and
 * sets service state 4, and terminate undoes this in reverse order.
 */
package com.meldevo.oblafen.poc;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.poc.PocService;
import oblafen.poc.PocSession;
import oblafen.poc.PresenceEvent;
import oblafen.poc.PresenceListener;

public class PocServiceImpl extends InternalService implements PocService {

	// pointer to C-structure
	private long peer;

	private PresenceListener listener = null;
	/**
	 * Both flags start as true, so invitations are allowed in both directions until setCapability
	 * turns them off.
	 */
	private boolean allowed_receive_invite = true;
	private boolean allowed_send_invite = true;

	private native void create(Object client);
	private native PocSessionImpl nativeCreateSession(String to);
	private synchronized native void free();
	static private native void initIDs();

	@Override
	public void setPocServiceListener(PresenceListener listener) {
		this.listener = listener;
	}
	
	public boolean isDeviceCapable() {
		return true;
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
	public void onConnectionStateChanged(int connectionState) {
	}

	@Override	
	public String getName() {
		return "poc";
	}

	@Override	
	protected void setCapability(String name, String capability) {
		// Only the exact string "1" enables a flag, so "0" or "true" disables it. Other names are
		// ignored, and a null name or capability throws NullPointerException.
		if (name.equals("poc.ReceiveInvite")) {
			allowed_receive_invite = capability.equals("1");
		} else if (name.equals("poc.SendInvite")) {
			allowed_send_invite = capability.equals("1");
		}
	}

	/**
	 * An invitation is rejected when receiving is disabled or no listener is set, and any
	 * OblafenException from reject is dropped.
	 */
	private void onIncomingPocSession(PresenceEvent event) {
		if (allowed_receive_invite && listener != null) {
			listener.onRequestReceived(event);
		} else {
			// reject
			try { event.reject(); }
			catch (OblafenException impossible) {}
		}
	}

	public PocSession createSession(String to) throws OblafenException {
		// When sending is disabled, OblafenException(10) is thrown before any native call is made.
		if (!allowed_send_invite) throw new OblafenException(10);

		return nativeCreateSession(to);
	}

	static {
		initIDs();
	}

    public PocServiceImpl(OblafenClientImpl client) {
    	super(client);
    	create(client);
		// The state is set only after create has set up the native side.
		setServiceState(4);
    }

	@Override
	public void terminate() {
		// Clearing the listener first means any invitation that arrives during shutdown is
		// rejected rather than delivered. The native side is freed last, after the state drops to
		// 0.
		listener = null;
		onSignOut();
		setServiceState(0);
		free();
	}
}
