/*
 * Immutable record of one player's uri, display name, status and message; the private constructor
 * leaves creation to native code, such as nativeGetPlayers in GameRoomImpl, which returns arrays
 * of this type.
 */
package com.meldevo.oblafen.gaming;

import oblafen.gaming.GamingMarker;

public class GamePlayerImpl implements GamingMarker
{
	private String uri;
	private String displayName;
	private int status;
	private String message;
	
	private GamePlayerImpl(String uri_, String displayName_, int status_,  String message_) {
		uri = uri_;
		displayName = displayName_;
		status = status_;
		message = message_;
	}
	
	public String getUri() {
		return uri;
	}
	public String getDisplayName() {
		return displayName;
	}
	public int getStatus() {
		return status;
	}
	public String getMessage() {
		return message;
	}
}
