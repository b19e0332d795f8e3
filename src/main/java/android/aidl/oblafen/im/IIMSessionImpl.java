/*
 * Lets code written against the local IMSession type use a session that sits behind an IIMSession
 * remote interface. Every method forwards to the held IIMSession and returns its result unchanged.
 * A RemoteException from any call is printed and wrapped in a RuntimeException, so callers see
 * transport failures as unchecked errors. For addParticipant and sendMessage, a non-null
 * IOblafenException from the remote side becomes a thrown OblafenException again, undoing what
 * IIMSessionBinder does in the service process.
 */
package android.aidl.oblafen.im;

import android.aidl.nexos.IOblafenException;
import android.os.RemoteException;

import java.util.List;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.im.IMSession;

/**
 * Client side of IIMSession, presented as a local IMSession. A RemoteException is printed and
 * rethrown unchecked; a returned IOblafenException is rethrown as the OblafenException it carries.
 */
public class IIMSessionImpl implements IMSession {
    /**
     * The remote handle that all calls go through; set once in the constructor.
     */
    private final IIMSession iSession;

    public IIMSessionImpl(IIMSession session) {
        this.iSession = session;
    }

    /**
     * Every void method below follows this pattern. A RemoteException, such as one caused by a
     * lost connection to the service, is logged with its stack trace and then wrapped, because
     * this method declares no checked exception.
     */
    @Override
    public void accept() {
        try {
            iSession.accept();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Only RemoteException is caught here, so an OblafenException raised from the returned error
     * passes straight to the caller. A null return means the participant was added.
     */
    @Override
    public void addParticipant(String remoteURI) throws OblafenException {
        try {
            IOblafenException error = iSession.addParticipant(remoteURI);
            if (error != null) {
                error.throwOblafenException();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void dropConfParticipant(String remoteURI, String reason) {
        try {
            iSession.dropConfParticipant(remoteURI, reason);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * The getters follow the same rule. The remote value is returned as is, and a RemoteException
     * is thrown rather than replaced by a default such as null, so callers can't mistake a broken
     * connection for an empty field.
     */
    @Override
    public String getContributionId() {
        try {
            return iSession.getContributionId();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public Uri getInitiatorUri() {
        try {
            return iSession.getInitiatorUri();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public List getParticipants() {
        try {
            return iSession.getParticipants();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getRemoteDisplayName() {
        try {
            return iSession.getRemoteDisplayName();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getRemoteUri() {
        try {
            return iSession.getRemoteUri();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getSessionId() {
        try {
            return iSession.getSessionId();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * The state code is passed through unmapped. No value is reserved for a failed call, because a
     * failure throws instead.
     */
    @Override
    public int getState() {
        try {
            return iSession.getState();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getSubject() {
        try {
            return iSession.getSubject();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public List getWhoIsComposing() {
        try {
            return iSession.getWhoIsComposing();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void initGroupChat() {
        try {
            iSession.initGroupChat();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isGroupChat() {
        try {
            return iSession.isGroupChat();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isIncoming() {
        try {
            return iSession.isIncoming();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isMostRecent() {
        try {
            return iSession.isMostRecent();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Forwards true and false alike. Nothing here drops repeated calls that send the same flag.
     */
    @Override
    public void notifyIsComposing(boolean isComposing) {
        try {
            iSession.notifyIsComposing(isComposing);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Mirrors addParticipant. Null means IMSession.sendMessage returned without throwing in the
     * service; any other result is raised here as an OblafenException.
     */
    @Override
    public void sendMessage(String message) throws OblafenException {
        try {
            IOblafenException error = iSession.sendMessage(message);
            if (error != null) {
                error.throwOblafenException();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Ending the session can still throw a RuntimeException, so code that tears down after the
     * service has died must be ready to catch it.
     */
    @Override
    public void terminate() {
        try {
            iSession.terminate();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
