/*
 * One chat session, one-to-one or group, with its peer, initiator, participants, subject, state
 * and contribution id. Callers accept an incoming session, send messages and typing indications
 * through notifyIsComposing, add or drop participants, set up group chat with initGroupChat and
 * end the session with terminate. Participant and typing lists come back as raw Lists whose
 * element type is not declared.
 */
package oblafen.im;

import java.util.List;

import oblafen.OblafenException;
import oblafen.Uri;

public interface IMSession {

    public abstract void accept();

    public abstract void addParticipant(String remoteURI) throws OblafenException;

    public abstract void dropConfParticipant(String remoteURI, String reason);

    public abstract String getContributionId();

    public abstract Uri getInitiatorUri();

    public abstract List getParticipants();

    public abstract String getRemoteDisplayName();

    public abstract String getRemoteUri();

    public abstract String getSessionId();

    public abstract int getState();

    public abstract String getSubject();

    public abstract List getWhoIsComposing();

    public abstract void initGroupChat();

    public abstract boolean isGroupChat();

    public abstract boolean isIncoming();

    public abstract boolean isMostRecent();

    public abstract void notifyIsComposing(boolean isComposing);

    public abstract void sendMessage(String message) throws OblafenException;

    public abstract void terminate();
}
