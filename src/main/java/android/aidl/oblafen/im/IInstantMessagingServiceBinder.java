/*
 * Serves the instant-messaging calls on the service side by passing each one to a single IMManager
 * and wrapping every returned IMSession in a new IIMSessionBinder. The constructor registers three
 * inner forwarders with the manager. Each forwarder passes manager events to whichever remote
 * listener the matching setter stored last, and drops the event while that field is null. Failures
 * reach the caller in three ways. The two send methods throw a bare RemoteException. The
 * in-session methods return an IOblafenException, with null meaning success. rejoinGroupIMSession
 * and sendSmsOverIp print the error and return null.
 */
package android.aidl.oblafen.im;

import android.aidl.nexos.IOblafenException;
import android.os.RemoteException;

import java.util.Map;

import oblafen.OblafenException;
import oblafen.im.IMListener;
import oblafen.im.IMParticipant;
import oblafen.im.IMSession;
import oblafen.im.IMManager;
import oblafen.im.IMSessionListener;
import oblafen.im.IsComposingListener;

public class IInstantMessagingServiceBinder extends IInstantMessagingService$Stub {
    /**
     * Remote callback for manager-level message events. It starts null and each
     * setInstantMessageListener call replaces it. InstantMessageListenerImpl reads it at every
     * event, so only the most recently set listener receives events.
     */
    IInstantMessageListener listener;
    /**
     * Holds one session-event callback under the same single-slot rule, read by
     * InstantMessageSessionListenerImpl at each event.
     */
    IInstantMessageSessionListener sessionListener;
    /**
     * Holds one typing-update callback under the same single-slot rule, read by
     * IsComposingListenerImpl at each event.
     */
    IIsComposingListener isComposingListener;

    private final IMManager service;
    
    /**
     * The three forwarders are registered once here and this class never removes them. They reach
     * the remote side only through the listener fields, so any event that arrives before the
     * matching setter has been called is discarded.
     */
    public IInstantMessagingServiceBinder(IMManager service) {
        this.service = service;
        this.service.addInstantMessageListener(new InstantMessageListenerImpl());
        this.service.addSessionListener(new InstantMessageSessionListenerImpl());
        this.service.addIsComposingListener(new IsComposingListenerImpl());
    }

    @Override
    public String sendMessage(String to, String message, boolean isComposing) throws RemoteException {
        try {
            return service.sendMessage(to, message, isComposing);
        } catch (OblafenException e) {
            // The OblafenException is not carried across; the caller receives a bare
            // RemoteException, so the error code is lost.
            throw new RemoteException();
        }
    }

    @Override
    public String sendMessageWithHeaders(String to, byte[] content, String contentType, Map headers, boolean isComposing) throws RemoteException{
        // The manager's overload that takes content bytes, a content type and headers serves this
        // call. As with the plain text variant, its OblafenException becomes a RemoteException
        // that carries no code.
        try {
            return service.sendMessage(to, content, contentType, headers, isComposing);
        } catch (OblafenException e) {
            throw new RemoteException();
        }
    }

    @Override
    public void setInstantMessageListener(IInstantMessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void setIsComposingListener(IIsComposingListener isComposingListener) {
        this.isComposingListener = isComposingListener;
    }

    @Override
    public void setSessionListener(IInstantMessageSessionListener listener) {
        this.sessionListener = listener;
    }

    @Override
    public IIMSession getSessionForUser(String from) {
        // Each call wraps the manager's session in a new IIMSessionBinder, so two lookups of the
        // same user give two distinct binder objects. A null session gives a null result.
        IMSession session = this.service.getSessionForUser(from);
        return session ==  null ? null : new IIMSessionBinder(session);
    }

    @Override
    public IIMSession getSessionWithId(String sessionId) {
        // Follows the same wrapping rule as getSessionForUser, but the lookup is by session id.
        IMSession session = this.service.getSessionWithId(sessionId);
        return session ==  null ? null : new IIMSessionBinder(session);
    }

    /**
     * The caller receives null when the manager returns no session.
     */
    @Override
    public IIMSession startGroupIMSession(String[] to, String subject, String uri) {
        IIMSessionBinder session = null;
        IMSession created = this.service.startGroupIMSession(to, subject, uri);
        if (created != null) {
            session = new IIMSessionBinder(created);
        }
        return session;
    }

    @Override
    public IIMSession rejoinGroupIMSession(String uri, String subject) {
        IIMSessionBinder session = null;
        // Unlike startGroupIMSession, the manager call here can throw OblafenException. That
        // exception is printed and the caller gets null, which is the same result as when no
        // session was rejoined.
        try {
            IMSession rejoined = this.service.rejoinGroupIMSession(uri, subject);
            if (rejoined != null) {
                session = new IIMSessionBinder(rejoined);
            }
        } catch (OblafenException e) {
            e.printStackTrace();
        }
        return session;
    }

    @Override
    public String sendSmsOverIp(String to, String message) {
        // Any Exception, checked or runtime, is caught here. The caller therefore cannot tell a
        // failure from a manager that returned null. IInstantMessagingServiceImpl.sendSmsOverIp
        // turns that null into OblafenException code 3.
        try {
            return this.service.sendSmsOverIp(to, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void leaveIMSessionWithContributionID(String contributionID) {
        this.service.leaveIMSessionWithContributionID(contributionID);
    }

    @Override
    public void leaveAllIMSession() {
        this.service.leaveAllIMSession();
    }

    /**
     * Failures come back as a returned IOblafenException rather than a thrown one, so the client can
     * rethrow the original error. A null return means success.
     */
    @Override
    public IOblafenException sendMessageInSession(String sessionId, String message) {
        try {
            this.service.sendMessageInSession(sessionId, message);
            return null;
        } catch (OblafenException e) {
            e.printStackTrace();
            return new IOblafenException(e);
        }
    }

    @Override
    public IOblafenException addParticipantToSession(String sessionId, String participant) {
        // Follows the sendMessageInSession contract. The method returns null when the participant
        // is added; otherwise it returns the caught exception wrapped for the client to rethrow.
        try {
            this.service.addParticipantToSession(sessionId, participant);
            return null;
        } catch (OblafenException e) {
            e.printStackTrace();
            return new IOblafenException(e);
        }
    }

    /**
     * Adapts manager message callbacks to the remote IInstantMessageListener. Each method checks
     * the current field and catches any Throwable, so a failing remote callback is printed and
     * never propagates back into the manager.
     */
    private class InstantMessageListenerImpl implements IMListener {
        @Override
        public void onInstantMessageReceived(String from, String to, String contributionId, byte[] content, String contentType, Map headers) {
            if(listener != null) {
                try {
                    listener.onInstantMessageReceived(from, to, contributionId, content, contentType, headers);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }

        @Override
        public void onInstantMessageSentConfirmation(String contributionId, boolean accepted, int statusCode, String reasonPhrase) {
            if(listener != null) {
                try {
                    listener.onInstantMessageSentConfirmation(contributionId, accepted, statusCode, reasonPhrase);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }

        @Override
        public void onPendingVoicemailIndicator(int newMsgCount, String uri) {
            if(listener != null) {
                try {
                    listener.onPendingVoicemailIndicator(newMsgCount, uri);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }

        @Override
        public void onMessageStored(String id, String from, String to) {
            if(listener != null) {
                try {
                    listener.onMessageStored(id, from, to);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }

        @Override
        public void onDispositionNotification(String messageID, String messagePart, String from,
                                              int status) {
            // disposition notifications are not forwarded to the remote listener
        }
    }


    /**
     * Forwards each session callback one-to-one to sessionListener, with the same null check and
     * catch of any Throwable as the message forwarder.
     */
    private class InstantMessageSessionListenerImpl implements IMSessionListener {
        @Override
        public void onInstantMessageFailed(String contributionID, String from, int error, String message) {
            if(sessionListener != null) {
                try {
                    sessionListener.onInstantMessageFailed(contributionID, from, error, message);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }

        @Override
        public void onInstantMessageReceived(String contributionId, boolean isComposing, String from, String contentType, byte[] content, String file) {
            if(sessionListener != null) {
                try {
                    sessionListener.onInstantMessageReceived(contributionId, isComposing, from, contentType, content, file);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }

        @Override
        public void onInstantMessageSuccessful(String contributionId, String from) {
            if(sessionListener != null) {
                try {
                    sessionListener.onInstantMessageSuccessful(contributionId, from);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }

        @Override
        public void onParticipantsUpdate(String contributionId, IMParticipant[] participants) {
            if(sessionListener != null) {
                try {
                    sessionListener.onParticipantsUpdate(contributionId, participants);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }

        @Override
        public void onSessionStateChanged(String contributionIDforThisIMSession, boolean isGroup, int status) {
            if(sessionListener != null) {
                try {
                    sessionListener.onSessionStateChanged(contributionIDforThisIMSession, isGroup, status);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }

        @Override
        public void onIncomingChatSession(String contributionId, boolean isMessage) {
            if(sessionListener != null) {
                try {
                    sessionListener.onIncomingChatSession(contributionId, isMessage);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    }

    /**
     * Catches only RemoteException, unlike the other two forwarders. Any other exception thrown by
     * the remote call therefore propagates back into the manager's caller.
     */
    private class IsComposingListenerImpl implements IsComposingListener {
        @Override
        public void onIsComposingUpdate(String contributionId, String from, String to, boolean isComposing) {
            if(isComposingListener != null) {
                try {
                    isComposingListener.onIsComposingUpdate(contributionId, from, to, isComposing);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
