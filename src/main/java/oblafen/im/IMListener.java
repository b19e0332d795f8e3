/*
 * Callbacks for instant messages that carry no session id: incoming messages as raw bytes with
 * their type and a parameter map, send confirmations with status and disposition flag, disposition
 * notifications, stored-message notices and a count of pending voicemail messages.
 */
package oblafen.im;

import java.util.Map;

public interface IMListener {
    
    public abstract void onDispositionNotification(String remoteURI, String messageId, String messageType, int state);
    
    public abstract void onInstantMessageReceived(String remoteURI, String displayName, String messageId, byte[] message, String messageType, Map params);
    
    public abstract void onInstantMessageSentConfirmation(String messageId, boolean imdnDisposition, int statusCode, String reason);
    
    public abstract void onMessageStored(String remoteURI, String messageId, String contentType);
    
    public abstract void onPendingVoicemailIndicator(int vMessages, String remoteURI);

}
