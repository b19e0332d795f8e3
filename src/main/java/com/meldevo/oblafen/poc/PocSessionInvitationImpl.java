/*
 * Holds one incoming invitation with its sender, display name and session, none of which Java code
 * here assigns. accept and reject forward to native code, and finalize frees the native side.
 */
package com.meldevo.oblafen.poc;

import oblafen.poc.PocSession;
import oblafen.poc.PresenceEvent;

public class PocSessionInvitationImpl implements PresenceEvent {
	private String sender;
	private String senderDisplayName;
	
	private PocSessionImpl session;	

	private long peer;

	private synchronized native void free();
	private native void nativeAccept();
	private native void nativeReject();
	static private native void initIDs();
	static { initIDs(); }

	/**
	 * The private constructor leaves no public way to create an instance in Java.
	 */
	private PocSessionInvitationImpl() {}
	
	@Override
	protected void finalize() {
		free();
	}

	public void accept() {
		nativeAccept();
	}

	@Override
	public void reject() {
		nativeReject();
	}

	public String getSender() {
		return sender;
	}
	
	public String getSenderDisplayName() {
		return senderDisplayName;
	}

	public PocSession getSession() {
		return session;
	}

}
