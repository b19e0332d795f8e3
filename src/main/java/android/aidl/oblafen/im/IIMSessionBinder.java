/*
 * Adapts a local IMSession so another process can drive it through the IIMSession remote
 * interface. Every method delegates to the one wrapped session and passes its result back
 * unchanged. The two calls that can fail, addParticipant and sendMessage, catch OblafenException
 * and return it as an IOblafenException, with null meaning success. Unchecked exceptions from the
 * session are not caught.
 */
package android.aidl.oblafen.im;

import android.aidl.nexos.IOblafenException;

import java.util.List;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.im.IMSession;

/**
 * Service side of IIMSession: forwards each call to the IMSession it wraps and returns a
 * OblafenException as an IOblafenException instead of throwing it.
 */
public class IIMSessionBinder extends IIMSession$Stub {
    /**
     * The session every call forwards to; set once in the constructor and never replaced.
     */
    private final IMSession session;

    public IIMSessionBinder(IMSession session) {
        this.session = session;
    }

    public void accept() {
        session.accept();
    }

    /**
     * Returns null when the session added the participant. A failure comes back as a return value
     * because the remote method declares only RemoteException; IIMSessionImpl.addParticipant turns
     * a non-null result back into a thrown OblafenException.
     */
    public IOblafenException addParticipant(String remoteUri) {
        try {
            session.addParticipant(remoteUri);
            return null;
        } catch (OblafenException e) {
            return new IOblafenException(e);
        }
    }

    public void dropConfParticipant(String remoteUri, String reason) {
        session.dropConfParticipant(remoteUri, reason);
    }

    public String getContributionId() {
        return session.getContributionId();
    }

    public Uri getInitiatorUri() {
        return session.getInitiatorUri();
    }

    public List getParticipants() {
        return session.getParticipants();
    }

    public String getRemoteDisplayName() {
        return session.getRemoteDisplayName();
    }

    public String getRemoteUri() {
        return session.getRemoteUri();
    }

    public String getSessionId() {
        return session.getSessionId();
    }

    public int getState() {
        return session.getState();
    }

    public String getSubject() {
        return session.getSubject();
    }

    public List getWhoIsComposing() {
        return session.getWhoIsComposing();
    }

    public void initGroupChat() {
        session.initGroupChat();
    }

    public boolean isGroupChat() {
        return session.isGroupChat();
    }

    public boolean isIncoming() {
        return session.isIncoming();
    }

    public boolean isMostRecent() {
        return session.isMostRecent();
    }

    public void notifyIsComposing(boolean isComposing) {
        session.notifyIsComposing(isComposing);
    }

    /**
     * Same null-or-failure return as addParticipant. IIMSessionImpl.sendMessage raises a non-null
     * result again on the caller's side.
     */
    public IOblafenException sendMessage(String message) {
        try {
            session.sendMessage(message);
            return null;
        } catch (OblafenException e) {
            return new IOblafenException(e);
        }
    }

    public void terminate() {
        session.terminate();
    }
}
