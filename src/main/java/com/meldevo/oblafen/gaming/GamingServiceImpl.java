/*
 * Connects the client to native gaming code. The constructor creates the native service, marks the
 * service state 4 and, outside portal mode, derives the current game name from the game URI.
 * Invitation, scheduling, matchmaking, rejoin and trophy requests forward to native methods, and
 * native lookups that throw are turned into empty arrays. Incoming invitations are filtered
 * against the derived game name before reaching the single listener, and terminate clears that
 * listener, resets the state to 0 and frees the native side.
 */
package com.meldevo.oblafen.gaming;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.gaming.GameInvitation;
import oblafen.gaming.GamingListener;
import oblafen.gaming.GamingManager;
import oblafen.gaming.GameRoom;

/** The service used to send game invitations, schedule games
 *  and handle incoming invitations.
 */
public class GamingServiceImpl extends InternalService implements GamingManager  {
	private long peer;
	private GamingListener listener = null;
  private boolean isPortalMode = false;

  private String currentGameURI;
  private String currentGameName;

	public GamingServiceImpl(OblafenClientImpl client, String gameURI) {
		super(client);
		create(client); //create native service
    setServiceState(4);
		isPortalMode = client.isInPortal();

		if(isPortalMode == false){
			currentGameURI = gameURI;
			//derive gameName
			int startIndex = currentGameURI.indexOf("sip:");
			int endIndex = currentGameURI.indexOf('@');
			// Takes the text between an optional "sip:" prefix and the first '@': "sip:chess@host"
			// gives indices 0 and 9, so substring(4, 9) is "chess", while "chess@host" gives
			// substring(0, 5), also "chess". The URI must be non-null and contain '@' after the
			// prefix, or the call throws.
			currentGameName = currentGameURI.substring(startIndex > -1 ? startIndex+4 : 0, endIndex);
		}
	}
	
	public String getName(){
		return "gaming";
	}
	
	
	public void onSignIn(){}
	public void onProvisioned(){}
	public void terminate(){
		// The listener is dropped before the native side is freed, so later invitations or
		// terminations reach no listener.
		listener = null;
        onSignOut();
        setServiceState(0);
        free();
	}
	
	public void onConnectionStateChanged(int state) { }
	public void onSignOut(){}

	public void onInit(OblafenClient oblafenClient) { }

	//GAME INVITATIONS	
	//send new game invite
	public GameRoom sendGameInvitation(String gameName, String gameType, String displayName, String[] recipients) {
		// Only invitations pass the portal-mode flag; scheduling and rejoin calls do not.
		return nativeSendGameInvitation(recipients, gameName, gameType, displayName, isPortalMode);
	}

	
	//schedule game
	public GameRoom scheduleGame(String gameName, String gameType, String displayName, String[] recipients, int minutesInFuture){
	  return nativeScheduleGame(recipients, gameName, gameType, displayName, minutesInFuture);
  }


	//ask to be scheduled/matched
	public String startMatchmakingSession(String accountName, String gameName, String gameType) {
		return nativeStartMatchmakingSession(accountName, gameName, gameType);
	}


	//stop session
	public void stopMatchmakingSession(String sessionId) {
		nativeStopMatchmakingSession(sessionId);
	}


  //Rejoin game room
  public GameRoom joinGameRoom(String displayName, String gameName, String existingGameRoomUri){
    return nativeRejoinRoom(displayName, gameName, existingGameRoomUri);
  }
	
	
	public void setGamingListener(GamingListener listener) {
		this.listener = listener;
	}

  public GameInvitation[] getPendingGameInvitations() {
	GameInvitation[] gameInvites;
    try {
        gameInvites = nativeGetPendingGameInvitations();
    } catch (Exception e) {
        // Any exception from the native lookup yields an empty array instead of propagating.
        gameInvites = new GameInvitation[0];
    }
    return gameInvites;
  }
	
	//search for pending games
	public String[] findPendingGames(String gameType){
	String[] strings;
    try {
        strings = nativeFindPendingGames(gameType);
    } catch (Exception e) {
        strings = new String[0];
    }
    return strings;
	}	

	//ADD TROPHY
	public void addTrophy(int trophyCode){
    nativeAddTrophy(trophyCode);
	}




	//native
	private native GameInvitation[] nativeGetPendingGameInvitations();

	private native GameRoomImpl nativeSendGameInvitation(String[] recipients, String communityType, String objectId, String owner, boolean portalMode);

    private native GameRoomImpl nativeRejoinRoom(String displayName, String gameName, String existingGameRoomUri);

	private native GameRoomImpl nativeScheduleGame(String[] recipients, String gameName, String gameType, String userUri, int minutesInFuture);

	private native void nativeStopMatchmakingSession(String sessionId);
	
	private void onIncomingGameSession(GameInvitation invite) {

		System.out.println("INVITATION game-name: " + invite.getGameRoom().getGameName());
		System.out.println("       OUR game-name: " + currentGameName);

		//invitations of type 0 must match the current game name
		if ((invite.getGameRoom().getGameName().equals(currentGameName) || invite.getType() !=0)
				&& listener != null) {
			listener.onGameInvitation(invite);
		}
        // otherwise reject silently
        else
            try {
                // Rejection failures are swallowed so the callback returns normally.
                invite.reject();
            } catch(OblafenException ex) {}
    }
	

    /**
	 * Start gaming matchmaking session
	 */
	private native String nativeStartMatchmakingSession(String gameType, String displayName, String extraJson);
	
	private native void nativeAddTrophy(int trophyCode);
	
	/**
	 * Find all pending games of a specific type
	 */
	private native String[] nativeFindPendingGames(String gameType);
	
	private native void create(Object service);
	private synchronized native void free();
	
	private void onMatchmakingTerminated(String sessionId) {
		if (listener != null) {
			// Passes the matchmaking session id, not a room, to the listener.
			listener.onGameRoomTerminated(sessionId);
		}
	}

    //static initializer

    private static native void initIDs();

    static {
        initIDs();
    }
}
