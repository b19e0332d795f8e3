/*
 * Implements IMManager on the client side by passing each call through an IInstantMessagingService
 * proxy and wrapping returned IIMSession proxies in IIMSessionImpl. The constructor hands three
 * stub callbacks to the service. When the service invokes one, it copies the matching listener
 * list under this object's lock and then calls every local listener outside the lock, so adding or
 * removing listeners never disturbs a delivery in progress. The two sendMessage overloads turn
 * RemoteException into OblafenException code -1. An IOblafenException returned by the service is
 * rethrown locally, and the other calls wrap RemoteException in RuntimeException. The lifecycle
 * callbacks do nothing.
 */
package android.aidl.oblafen.im;

import android.aidl.nexos.IOblafenException;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Map;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.im.IMListener;
import oblafen.im.IMManager;
import oblafen.im.IMParticipant;
import oblafen.im.IMSession;
import oblafen.im.IMSessionListener;
import oblafen.im.IsComposingListener;

public class IInstantMessagingServiceImpl implements IMManager {

    /**
     * Receives message events from the service and passes each one to a snapshot of the registered
     * IMListeners. A Throwable from one listener is printed and the loop carries on with the next.
     */
    private class IInstantMessageListenerImpl extends IInstantMessageListener$Stub {

        public void onInstantMessageReceived(String from, String to, String contributionId, byte[] content, String contentType, Map headers) {

            for (IMListener listener : getListenersArray()) {
                try {
                    listener.onInstantMessageReceived(from, to, contributionId, content, contentType, headers);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

        }

        public void onInstantMessageSentConfirmation(String contributionId, boolean accepted, int status, String message) {

            for (IMListener listener : getListenersArray()) {
                try {
                    listener.onInstantMessageSentConfirmation(contributionId, accepted, status, message);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

        }

        public void onPendingVoicemailIndicator(int newMsgCount, String uri) {
            for (IMListener listener : getListenersArray()) {
                try {
                    listener.onPendingVoicemailIndicator(newMsgCount, uri);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }

        public void onMessageStored( String from, String to , String Id ) {
            for (IMListener listener : getListenersArray()) {
                try {
                    listener.onMessageStored(from,to,Id);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }   
        }

    }

    /**
     * Applies the same fan-out to session events, iterating over a snapshot of sessionListeners.
     */
    private class IInstantMessageSessionListenerImpl extends IInstantMessageSessionListener$Stub{

        public void onInstantMessageFailed(  String contribution ,  String date,  int status , String message) {
            for (IMSessionListener listener : getSessionListenersArray()) {
                try {
                    listener.onInstantMessageFailed(contribution,date,status, message);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }

        public void onInstantMessageReceived(  String theContributionID , boolean isGroup ,  String theSender  ,  String messageType ,  byte[] content ,  String file ) {
            for (IMSessionListener listener : getSessionListenersArray()) {
                try {
                    listener.onInstantMessageReceived(theContributionID,isGroup,theSender,messageType,content,file);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }   
        }

        public void onInstantMessageSuccessful(  String cbformessageid ,  String receivedsender) {

            for (IMSessionListener listener : getSessionListenersArray()) {
                try {
                    listener.onInstantMessageSuccessful(cbformessageid,receivedsender);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }   

        }


        public void onParticipantsUpdate( String imsession_contributionid , IMParticipant[] allIMParticipants) {

            for (IMSessionListener listener : getSessionListenersArray()) {
                try {
                    listener.onParticipantsUpdate(imsession_contributionid, allIMParticipants);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }   

        }

        public void onSessionStateChanged( String contributionIDforThisIMSession , boolean fromRemote, int sessionState ) {

            for (IMSessionListener listener : getSessionListenersArray()) {
                try {
                    listener.onSessionStateChanged(contributionIDforThisIMSession, fromRemote, sessionState );
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }   
        }

        public void onIncomingChatSession( String contributionIDofincomingIMSession, boolean isMessageSession ) {
            for (IMSessionListener listener : getSessionListenersArray()) {
                try {
                    listener.onIncomingChatSession(contributionIDofincomingIMSession,isMessageSession);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }   
        }
    }

    /**
     * Applies the same fan-out to typing updates, iterating over a snapshot of
     * isComposingListeners.
     */
    private class IIsComposingListenerImpl extends IIsComposingListener$Stub{
        public void onIsComposingUpdate(String contributionId, String from, String to,
                boolean isComposing) {
            for(IsComposingListener listener: getIsComposingListeners()) {
                try {
                    listener.onIsComposingUpdate(contributionId, from, to, isComposing);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    }

    /**
     * These raw lists are guarded by this object's monitor, and every add, remove and snapshot
     * method is synchronized. Adds skip a listener that is already present by equals, so each
     * registered listener is notified once per event.
     */
    private final ArrayList listeners = new ArrayList(4);
    private final ArrayList sessionListeners = new ArrayList(4);
    private final ArrayList isComposingListeners = new ArrayList(3);

    /**
     * Proxy to the service side. Every IMManager call except getName, getState, the lifecycle
     * hooks and listener management goes through it.
     */
    private final IInstantMessagingService iService;
    
    /**
     * A RemoteException from any setter skips the registrations after it. The exception is printed
     * and construction still completes, so some or all kinds of event may never arrive while
     * outgoing calls keep working.
     */
    public IInstantMessagingServiceImpl(IInstantMessagingService iService) {
        this.iService = iService;

        try {
            iService.setInstantMessageListener(new IInstantMessageListenerImpl());
            iService.setSessionListener(new IInstantMessageSessionListenerImpl());
            iService.setIsComposingListener(new IIsComposingListenerImpl());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
    }

    @Override
    public String getName() {
        return "im";
    }
    
    public int getState() {
        // Returns a fixed value whatever the connection or sign-in state is.
        return 4;
    }

    @Override
    public void onInit(OblafenClient client) {
        
    }

    @Override
    public void onProvisioned() {

    }

    @Override
    public void onConnectionStateChanged(int state) {

    }

    @Override
    public void onSignIn() {

    }

    @Override
    public void onSignOut() {

    }

    @Override
    public void terminate() {

    }
        
        
    @Override
    public void leaveIMSessionWithContributionID(
            String contributionIDforTheIMSession) {
        // This method declares no checked exception, so a transport failure is rethrown as a
        // RuntimeException that keeps the RemoteException as its cause.
        try {
            iService.leaveIMSessionWithContributionID(
                contributionIDforTheIMSession);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void leaveAllIMSession() {
        try {
            iService.leaveAllIMSession();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String sendMessage(String to, String message, boolean isComposing)
            throws OblafenException {
        try {
            return iService.sendMessage(to, message, isComposing);
        } catch (RemoteException e) {
            e.printStackTrace();
            // Any transport failure becomes OblafenException with code -1.
            throw new OblafenException(-1);
        }
        
    }

    @Override
    public String sendMessage(String to, byte[] content, String type,
            Map headers, boolean isComposing) throws OblafenException {
        try {
            // Routes to the service's separately named sendMessageWithHeaders. A transport failure
            // maps to OblafenException code -1, as in the text variant.
            return iService.sendMessageWithHeaders(to, content, type, headers, isComposing);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new OblafenException(-1);
        }
    }

    @Override
    public IMSession getSessionForUser(String from) {
        try{
            // Each non-null proxy gets a new IIMSessionImpl wrapper. A RemoteException becomes a
            // RuntimeException without the original cause.
            IIMSession session = iService.getSessionForUser(from);
            return session == null ? null : new IIMSessionImpl(session);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }
    
    public synchronized void addInstantMessageListener(IMListener listener) {
        // The duplicate check uses equals, so registering the same listener twice keeps a single
        // entry. Removal drops the first matching entry and does nothing if there is no match.
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
    
    public synchronized void removeInstantMessageListener(IMListener listener) {
        listeners.remove(listener);
    }
    
    /**
     * Copies the list into a fresh array while holding the lock. With no listeners it returns an
     * empty array, and the fan-out loop then does nothing.
     */
    final synchronized IMListener[] getListenersArray() {
        return (IMListener[])listeners.toArray(new IMListener[0]);
    }

    /**
     * Synchronized on this object, like the instant-message list, so the session and is-composing
     * lists are not changed while a synchronized snapshot method is copying them.
     */
    public synchronized void addSessionListener(IMSessionListener listener) {
        if(!sessionListeners.contains(listener)) {
            sessionListeners.add(listener);
        }
    }

    public synchronized void removeSessionListener(IMSessionListener listener) {
        sessionListeners.remove(listener);
    }

    public synchronized void addIsComposingListener(IsComposingListener listener) {
        if(!isComposingListeners.contains(listener)) {
            isComposingListeners.add(listener);
        }
    }

    public synchronized void removeIsComposingListener(IsComposingListener listener) {
        isComposingListeners.remove(listener);
    }

    final synchronized IMSessionListener[] getSessionListenersArray() {
        return (IMSessionListener[])sessionListeners.toArray(new IMSessionListener[0]);
    }

    final synchronized IsComposingListener[] getIsComposingListeners() {
        return (IsComposingListener[])isComposingListeners.toArray(new IsComposingListener[0]);
    }

    public IMSession getSessionWithId(String sessionUri) {
        try{
            IIMSession session = iService.getSessionWithId(sessionUri);
            return session == null ? null : new IIMSessionImpl(session);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public IMSession startGroupIMSession( String[] participants, String subject, String origin_contributionID) {
       try {
          IIMSession session = iService.startGroupIMSession(participants, subject,
                    origin_contributionID);
          return session == null ? null : new IIMSessionImpl(session);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public IMSession rejoinGroupIMSession(String sessionUri,
            String origin_contributionID) {
        try {
            IIMSession session = iService.rejoinGroupIMSession(sessionUri,
                    origin_contributionID);
            // A null from the service covers two cases: no session was rejoined, or the binder
            // caught an OblafenException, printed it and returned null.
            return session == null ? null : new IIMSessionImpl(session);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();

        }
    
    }

    @Override
    public String sendSmsOverIp(String to, String message)
            throws OblafenException {
        try {
            String messageId = iService.sendSmsOverIp(to, message);
            // The service side returns null for any failure, and that null is reported here as
            // OblafenException code 3.
            if(messageId == null) {
                throw new OblafenException(3);
            } else {
                return messageId;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            // Unlike the null result above, a transport failure here is not mapped to
            // OblafenException. It surfaces as a RuntimeException without its cause.
            throw new RuntimeException();

        }
    }

    @Override
    public void sendMessageInSession(String contributionIdOfSession,
            String message) throws OblafenException {
        try {
            // A non-null result carries the server-side error, and it is rethrown locally as a
            // OblafenException.
            final IOblafenException error = iService.sendMessageInSession(contributionIdOfSession, message);
            if(error != null) {
                error.throwOblafenException();
            }
        } catch (RemoteException e) {
           e.printStackTrace();
           throw new RuntimeException(e);
        }
    }

    @Override
    public void addParticipantToSession(String thesessionCBid,
            String participant) throws OblafenException {
        try {
            // Same error contract as sendMessageInSession. A null from the service means the
            // participant was added; a non-null value is rethrown as OblafenException.
            final IOblafenException error = iService.addParticipantToSession(thesessionCBid, participant);
            if(error != null) {
                error.throwOblafenException();
            }
        } catch (RemoteException e) {
           e.printStackTrace();
           throw new RuntimeException(e);
        }
    }
}
