/*
 * Session-scoped chat callbacks keyed by session id: new sessions with an incoming flag,
 * per-message success or failure with status and reason, received messages with a group flag,
 * participant list updates and int state changes.
 */
package oblafen.im;

public interface IMSessionListener {

    public abstract void onIncomingChatSession(String sessionId, boolean incoming);

    public abstract void onInstantMessageFailed(String sessionId, String messageId, int statusCode, String reason);

    public abstract void onInstantMessageReceived(String sessionId, boolean groupChat, String messageId, String remoteURI, byte[] message, String messageType);

    public abstract void onInstantMessageSuccessful(String sessionId, String messageId);

    public abstract void onParticipantsUpdate(String sessionID, IMParticipant participants[]);

    public abstract void onSessionStateChanged(String sessionId, boolean incoming, int state);

}
