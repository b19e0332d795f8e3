/*
 * Wraps a native game room: getters and actions forward to native methods, while private callback
 * methods update a local state number and notify one optional listener. State starts at 0.
 * Scheduling moves it to 1, establishment to 2, and ending, cancellation or failed scheduling to
 * 3, and each change is reported with its old and new values. Incoming command bodies are turned
 * into UTF-8 bytes before they reach the listener.
 */
package com.meldevo.oblafen.gaming;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Map;

import oblafen.gaming.GamingMarker;
import oblafen.gaming.GameRoom;
import oblafen.gaming.GameRoomListener;

public class GameRoomImpl implements GameRoom
{
	private long peer;
	private boolean isPortalMode;
	private GameRoomListener listener = null;
	/**
	 * Holds only what changeState last wrote; no native getter backs it.
	 */
	private int state = 0;
	
	public static final String COMMAND_CHARSET = "UTF-8";

	public static final String COMMAND_CONTENT_TYPE = "text/plain;charset=" + COMMAND_CHARSET;

  /**
   * Encoded with the platform default charset, and delivered as the payload when UTF-8 encoding is
   * unavailable.
   */
  public static final byte[] CANT_DECODE = ("Error: Failed to decode message (UnsupportedEncodingException)").getBytes();

	/**
	 * Static initialization method, passing in field/method IDs.
	 */
	private static native void    initIDs();

	synchronized private native void free();

	static  {
		initIDs();
	}

	private GameRoomImpl() {
	}

	protected void finalize() {
		free();
	}

	public boolean isOwner() {
		return nativeIsOwner();
	}

	public String getOwnerUri() {
		return nativeGetReferrer();
	}

	public void setGameRoomListener(GameRoomListener listener_) {
		listener = listener_;
	}

	public int getState() {
		return state;
	}


	public GamingMarker[] getPlayers() {
		return nativeGetPlayers();
	}

  public String getGameName(){
    return nativeGetGameName();
  }

	public String getGameRoomUri() {
		return nativeGetGameRoomUri();
	}
	
	public String getGameUri() {
		return nativeGetCommunityUri();
	}
	
	public String getGameType() {
		return nativeGetGameType();
	}

	public void leave() {
		// In portal mode the native leave also carries a fixed reason text.
		if(isPortalMode)
			nativeLeaveWithReason("Launching game..");
		else
			nativeLeave();
	}
	/**
	 * Send generic message
	 * @param destination destination of the message
	 * @param message message body
	 */
	public void sendMessage(String destination, byte[] message) {
		// The String returned by the native send is dropped.
		nativeSendMessage(message, destination);
	}

	/**
	 * Send message to game server
	 * @param message message text
	 */
	public void sendGameMessage(String message){
		nativeSendGameMessage(message);
	}

	/**
	 * Report match outcome; entries are passed to native code as a flat key/value array
	 * @param match outcome entries
	 */
	public void reportMatchOutcome(Hashtable match) {
    // Flattens the table into alternating keys and values: two entries give an array of four, as
    // [k0, v0, k1, v1], in the table's iteration order rather than insertion order, and toString
    // turns non-string values such as 10 into "10". Hashtable holds no null keys or values, so
    // each toString call has an object.
    String[] keyValues = new String[2*match.size()];
    int count = 0;
    for(Object mapEntryObj : match.entrySet()){
      Map.Entry mapEntry = (Map.Entry)mapEntryObj;
      keyValues[count] = mapEntry.getKey().toString();
      keyValues[count+1] = mapEntry.getValue().toString();
      count +=2;
    }
    nativeReportMatchOutcome(keyValues);
	}

  //*************** CALLBACKS ********************************

  private void changeState(int newState) {
    // The old value is captured before overwriting so the listener sees both; with no listener the
    // state still changes.
    int oldState = state;
    state = newState;
    if (listener != null) {
      listener.onGameStateChanged(this, oldState, newState);
    }
  }

  private void onGameEstablished() {
    changeState(2);
  }


  private void onGameEnded() {
    changeState(3);
  }

  private void onGameCanceled() {
    changeState(3);
  }


  private void onGameRoomUpdate(){
    if (listener != null) {
      listener.onGameRoomUpdated(this);
    }
  }


  private void onGameCommand(String commandName, String fromUri, String body) {

    if (listener != null) {
    try {
      // A body of "é" arrives as the two bytes 0xC3 0xA9; body must be non-null whenever a
      // listener is set.
      listener.onGameDataReceived(this, commandName, fromUri, COMMAND_CONTENT_TYPE, body.getBytes(COMMAND_CHARSET));
    } catch (UnsupportedEncodingException e) {
      listener.onGameDataReceived(this, commandName, fromUri, COMMAND_CONTENT_TYPE, CANT_DECODE);

    }
    }
  }


  /*
  * Scheduling callbacks
  */
  private void onGameDataMessage(String body){
    if (listener != null) {
      // Reports the body string through onPlayerJoined, not through onGameDataReceived.
      listener.onPlayerJoined(this, body);
    }
  }

  private void onGameScheduled(){
    changeState(1);
  }

  private void onScheduledGameUpdate() {
    if (listener != null) {
      listener.onGameRoomUpdated(this);
    }
  }

  private void onSchedulingFailed(){
    // Failed scheduling ends in the same state 3 as ended or canceled games, so the listener
    // cannot tell them apart by state alone.
    changeState(3);
  }


  private native String nativeGetReferrer();
	private native boolean nativeIsOwner();
  private native GamePlayerImpl[] nativeGetPlayers();
  private native String nativeGetGameName();
  private native String nativeGetGameRoomUri();
	private native String nativeGetCommunityUri();
	private native String nativeGetGreeting();
	private native String nativeGetGameType();


  private native void   nativeLeave();
  private native void   nativeLeaveWithReason(String msg);
  private native String nativeSendMessage(byte[] message, String destination);


  private native void   nativeSendGameMessage(String message);

  private native void   nativeReportMatchOutcome(String[] parameters);


}
