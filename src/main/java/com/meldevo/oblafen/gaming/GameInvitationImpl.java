/*
 * Wraps a native game invitation: every query and action except the game-room getter is forwarded
 * to private native methods. initIDs prepares the native side once per class, and free releases it
 * when the object is finalized. Accept carries this object's portal-mode flag, and the no-argument
 * reject passes a null message.
 */
package com.meldevo.oblafen.gaming;

import oblafen.gaming.GameInvitation;
import oblafen.gaming.GamingMarker;
import oblafen.gaming.GameRoom;

public class GameInvitationImpl implements GameInvitation
{
	/**
	 * No Java line here reads or writes it; only native code uses it.
	 */
	private long peer;
	private boolean isPortalMode;
	private GameRoom gameRoom = null;
	
	/**
	 * Static initialization method, passing in field/method IDs.
	 */
	private static native void    initIDs();

	private synchronized native void free();

	static  {
		initIDs();
	}

	private GameInvitationImpl() {
	}

	protected void finalize() {
		free();
	}

	public int getType() {
		return nativeGetType();
	}
	
	public void accept() {
		nativeAccept(isPortalMode);
	}

	public void reject() {
    nativeReject(null);
	}

  public void reject(String message) {
    nativeReject(message);
  }

  /**
   * Gives the minutes from now until the start, truncated toward zero by integer division: a start
   * 150000 ms ahead gives 2, and one 90000 ms in the past gives -1.
   */
  public int getStartTime() {
    long timeInMilliseconds = nativeGetStartTimeMillis() - System.currentTimeMillis();
    return Long.valueOf(timeInMilliseconds/(60 * 1000)).intValue();
  }


	public String getSender() {
		return nativeGetReferrer();
	}

	public String getSenderDisplayName() {
		return nativeGetReferrerDisplayName();
	}
	
	public GamingMarker[] getParticipants() {
		return nativeGetParticipants();
	}

  public GameRoom getGameRoom(){
    return gameRoom;
  }

	private native long nativeGetStartTimeMillis();
	private native int  nativeGetType();
	private native void nativeAccept(boolean isPortalMode);
	private native void nativeReject(String rejectMessage);
	private native String nativeGetReferrer(); 	
	private native String nativeGetReferrerDisplayName();
	private native GamingMarker[] nativeGetParticipants(); 
}
