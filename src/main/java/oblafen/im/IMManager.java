/*
 * Entry point for instant messaging: sends messages straight to a URI or inside a session, starts,
 * finds, rejoins and leaves chat sessions, and adds participants. Events reach three listener
 * kinds registered through the add methods. Sessions are reached by peer URI, by session id or by
 * contribution id, depending on the call.
 */
package oblafen.im;

import java.util.Map;

import oblafen.OblafenException;
import oblafen.OblafenService2;

public interface IMManager extends OblafenService2 {
    
    public abstract void addInstantMessageListener(IMListener listener);
    public abstract void addIsComposingListener(IsComposingListener listener);
    public abstract void addParticipantToSession(String sessionId, String participant) throws OblafenException;
    public abstract void addSessionListener(IMSessionListener sessionListener);
    public abstract IMSession getSessionForUser(String uri);
    public abstract IMSession getSessionWithId(String sessionId);
    public abstract void leaveAllIMSession();
    public abstract void leaveIMSessionWithContributionID(String contributionId);
    public abstract IMSession rejoinGroupIMSession(String sessionId, String subject) throws OblafenException;
    /**
     * Both sendMessage overloads return a String for the sent message; the text form takes no
     * content type, while the byte form supplies its own content type and a parameter map.
     */
    public abstract String sendMessage(String remoteUri, String message, boolean imdnDispositionNotification) throws OblafenException;
    public abstract String sendMessage(String remoteUri, byte[] message, String messageContentType, Map messageParameters, boolean imdnDispositionNotification) throws OblafenException;
    public abstract void sendMessageInSession(String sessionId, String message) throws OblafenException;
    public abstract String sendSmsOverIp(String remoteUri, String message) throws OblafenException;
    /**
     * Unlike rejoinGroupIMSession, this call declares no OblafenException and takes the peers as
     * an array of URI strings.
     */
    public abstract IMSession startGroupIMSession(String uris[], String remoteDisplayName, String subject);

}
