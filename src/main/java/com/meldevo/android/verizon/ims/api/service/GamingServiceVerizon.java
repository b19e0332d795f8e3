/*
 * GamingManager is satisfied with no gaming support. Queries give empty arrays, session and room
 * calls give null, and setters, trophies and lifecycle calls do nothing. No listener is kept.
 */
package com.meldevo.android.verizon.ims.api.service;

import oblafen.OblafenClient;
import oblafen.gaming.GameInvitation;
import oblafen.gaming.GameRoom;
import oblafen.gaming.GamingListener;
import oblafen.gaming.GamingManager;

public class GamingServiceVerizon implements GamingManager {

    // we don't actually manage any state at this level yet
	public String getName() { return null; }
	public void terminate() { }
	public int getState() { return 0; }
    public void onConnectionStateChanged(int level) { }
    
	public void onInit(OblafenClient api) { }
   	public void onSignIn() { }	
   	public void onSignOut() { }	
   	public void onProvisioned() { }
	
	public void addTrophy(int trophy) {
		
	}

	public String[] findPendingGames(String gameId) {
		// Empty arrays here and in getPendingGameInvitations let callers loop without a null
		// check.
		return new String[0];
	}

	public String startMatchmakingSession(String gameId, String gameName, String message) {
		// No session is started, so the id is null and stopMatchmakingSession has nothing to stop.
		return null;
	}

	public void stopMatchmakingSession(String sessionId) {
		
	}

	public GameInvitation[] getPendingGameInvitations() {
		return new GameInvitation[0];
	}

	public GameRoom joinGameRoom(String gameId, String roomId, String message) {
		// Every room-returning call here, scheduleGame and sendGameInvitation give null.
		return null;
	}

	@Override
	public void setGamingListener(GamingListener listener) {
		
	}

	public GameRoom scheduleGame(String gameId, String gameName, String message,
			String[] uris, int time) {
		return null;
	}

	public GameRoom sendGameInvitation(String gameId, String gameName, String message,
			String[] uris) {
		return null;
	}
}
