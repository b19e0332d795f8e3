/*
 * Tracks one session's state as an integer: 1 when idle or established, 4 when the floor is
 * granted, 7 when another party has it, and 10 when the session is over. Private callbacks move
 * the state and tell the listener through setStateAndNotify. The talk and leave methods only send
 * requests to native code, so the state changes only when a callback arrives. finalize frees the
 * native side.
 */
package com.meldevo.oblafen.poc;

import oblafen.poc.PocSession;
import oblafen.poc.PocSessionListener;

public class PocSessionImpl implements PocSession {

	// pointer to C-structure
	private long peer;

	private PocSessionListener listener = null;
	/**
	 * Starts at 0 until the first callback arrives.
	 */
	private int state = 0;
	/**
	 * Set by onPocFloorTaken, cleared by onPocFloorIdle, and read by onPocFloorDenied.
	 */
	private String lastSpeaker = null;;

	private synchronized native void free();
	private native void nativeRequestFloor();
	private native void nativeReleaseFloor();
	private native void nativeLeaveSession();
	private native boolean nativeIsWaveInRecording();
	private native boolean nativeIsWaveOutPlaying();
	static private native void initIDs();
	static { initIDs(); }

	private PocSessionImpl() {}
	
	@Override
	protected void finalize() {
		free();
	}

	/**
	 * The field is updated before notifying, so a listener that calls getState sees the new value.
	 */
	private void setStateAndNotify(int state) {
		this.state = state;
		if (listener != null) listener.onStateChanged(this, this.state);
	}

	private void onSessionEstablished() {
		setStateAndNotify(1);
	}	
	
	private void onSessionFailed() {
		setStateAndNotify(10);
	}	
	
	private void onSessionEnded() {
		setStateAndNotify(10);
	}	
	
	private void onSessionCanceled() {
		setStateAndNotify(10);
	}

	private void onTypingNotification() {
	}

	private void onMessage(String from, String id, byte[] body, String contentType) {
		// ignore
	}	
	
	private void onPocFloorIdle() {
		lastSpeaker = null;
		setStateAndNotify(1);
	}
	
	private void onPocFloorGranted() {
		setStateAndNotify(4);
	}
	
	private void onPocFloorRevoked() {
		// Moves back to 1 without calling onStateChanged, and the listener gets onFloorRevoked
		// instead.
		state = 1;
		if (listener != null) listener.onFloorRevoked();
	}
	
	private void onPocFloorDenied() {
		// With no speaker recorded, a denial silently sets the state to 1. After
		// onPocFloorTaken("a", ...), lastSpeaker is "a", so the listener gets onFloorDenied while
		// the state stays at 7.
		if (lastSpeaker == null) {
			state = 1;
		} else {
			if (listener != null) listener.onFloorDenied();
		}
	}

	private void onPocFloorTaken(String newSpeaker, String previousSpeaker) {
		lastSpeaker = newSpeaker;
		setStateAndNotify(7);
	}
	
	public int getState() {
		return state;
	}

	public void setListener(PocSessionListener listener) {
		this.listener = listener;
	}

	/**
	 * Only asks for the floor, and getState changes once onPocFloorGranted or onPocFloorDenied
	 * arrives.
	 */
	public void triggerStartTalking() {
		nativeRequestFloor();
	}

	public void triggerStopTalking() {
		nativeReleaseFloor();
	}

	public void leave() {
		nativeLeaveSession();
	}

	public boolean isPlayingBackAudio() {
		return nativeIsWaveOutPlaying();
	}

	public boolean isCapturingAudio() {
		return nativeIsWaveInRecording();
	}
}
