/*
 * Exposes a local RcsMessagingService to other processes through the IRcsMessagingService stub,
 * and passes each incoming call to the wrapped service unchanged. The constructor registers one
 * instant-message listener and one composing listener with the service. Those adapters copy this
 * binder's listener lists under its lock and relay every event to each remote listener. Remote
 * listeners join and leave through the synchronized add and remove methods. A listener whose
 * process has died is dropped when delivery to it throws DeadObjectException.
 */
package android.aidl.oblafen.chat;

import android.aidl.oblafen.im.IIMSession;
import android.aidl.oblafen.im.IIMSessionBinder;
import android.aidl.oblafen.im.IInstantMessageListener;
import android.aidl.oblafen.im.IIsComposingListener;
import android.os.DeadObjectException;

import java.util.ArrayList;
import java.util.Map;

import oblafen.chat.RcsMessagingService;
import oblafen.im.IMListener;
import oblafen.im.IMSession;
import oblafen.im.IsComposingListener;

public class IRcsMessagingServiceBinder extends IRcsMessagingService$Stub {
    
    /**
     * Local service that receives every forwarded call and produces the events relayed to remote
     * listeners.
     */
    private final RcsMessagingService service;

    /**
     * Remote instant-message listeners, read and written only inside synchronized methods of this
     * binder; the initial capacity of 5 only presizes the list.
     */
    private final ArrayList<IInstantMessageListener> imListeners;

    /**
     * Remote composing listeners, guarded by the same monitor as the instant-message list.
     */
    private final ArrayList<IIsComposingListener> isComposingListeners;

    public IRcsMessagingServiceBinder(RcsMessagingService service) {

        // Both lists are created before the adapters are registered, so an event the service
        // delivers during or right after registration finds them in place rather than null.
        this.imListeners = new ArrayList(5);
        this.isComposingListeners = new ArrayList(5);
        
        this.service = service;
        
        // Each adapter holds only a back reference to this binder and reads the lists through the
        // snapshot getters, never the fields directly.
        this.service.addInstantMessageListener(new InstantMessagingListenerImpl(this));
        this.service.addIsComposingListener(new IsComposingListenerImpl(this));
        
    }

    @Override
    public void chatOpened(String uri) {
        this.service.chatOpened(uri);
    }

    @Override
    public void endChat(String uri) {
        this.service.endChat(uri);
    }

    @Override
    public synchronized void addInstantMessageListener(IInstantMessageListener listener) {
        // Duplicate registration is ignored: contains compares with equals, so adding the same
        // listener twice leaves one entry, and that listener gets each event once.
        if(!this.imListeners.contains(listener)) {
            this.imListeners.add(listener);
        }
    }

    @Override
    public synchronized void addIsComposingListener(IIsComposingListener listener) {
        // Same duplicate rule as for instant-message listeners.
        if(!this.isComposingListeners.contains(listener)) {
            this.isComposingListeners.add(listener);
        }
    }

    @Override
    public void addBlockedUri(String uri) {
        this.service.addBlockedUri(uri);
    }

    /**
     * Adapter from service events to remote AIDL listeners. Each delivery loops over a snapshot
     * array, so a listener removed mid-loop, including by the dead-object path below, does not
     * disturb the iteration.
     */
    private static class InstantMessagingListenerImpl implements IMListener {

        private final IRcsMessagingServiceBinder binder;

        InstantMessagingListenerImpl(IRcsMessagingServiceBinder parent) {
            this.binder = parent;
        }


        @Override
        public void onDispositionNotification(String uri, String messageId, String disposition, int status) {
        }

        @Override
        public void onInstantMessageReceived(String callId, String from, String to, byte[] content, String contentType, Map headers) {
            // The snapshot is taken under the binder lock, but the remote calls run outside it, so
            // a slow listener does not block registration or removal.
            for (IInstantMessageListener listener : this.binder.getInstantMessageListeners()) {
                try {
                    listener.onInstantMessageReceived(callId, from, to, content, contentType, headers);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    this.binder.removeInstantMessageListener(listener);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onInstantMessageSentConfirmation(String uri, boolean success, int code, String reason) {
            for (IInstantMessageListener listener : this.binder.getInstantMessageListeners()) {
                try {
                    listener.onInstantMessageSentConfirmation(uri, success, code, reason);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    this.binder.removeInstantMessageListener(listener);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPendingVoicemailIndicator(int count, String from) {
            for (IInstantMessageListener listener : this.binder.getInstantMessageListeners()) {
                try {
                    listener.onPendingVoicemailIndicator(count, from);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    this.binder.removeInstantMessageListener(listener);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onMessageStored(String storedBy, String messageId, String fifoName) {
            for (IInstantMessageListener listener : this.binder.getInstantMessageListeners()) {
                try {
                    listener.onMessageStored(storedBy, messageId, fifoName);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    this.binder.removeInstantMessageListener(listener);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Same snapshot-and-relay pattern as the instant-message adapter, applied to composing-state
     * changes.
     */
    private static class IsComposingListenerImpl implements IsComposingListener {

        private final IRcsMessagingServiceBinder binder;

        IsComposingListenerImpl(IRcsMessagingServiceBinder binder) {
            this.binder = binder;
        }


        @Override
        public void onIsComposingUpdate(String uri, String remoteSipUri, String mimeType, boolean state) {
            for (IIsComposingListener listener : this.binder.getIsComposingListeners()) {
                try {
                    listener.onIsComposingUpdate(uri, remoteSipUri, mimeType, state);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    this.binder.removeIsComposingListener(listener);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

    }


    @Override
    public int markMessageAsDisplayed(String messageId, String remoteUri) {
        return this.service.markMessageAsDisplayed(messageId, remoteUri);
    }


    @Override
    public boolean isComposing(String UUID) {
        return this.service.isComposing(UUID);
    }


    @Override
    public void notifyIsComposing(String UUID, boolean state) {
        this.service.notifyIsComposing(UUID, state);
    }


    @Override
    public synchronized void removeInstantMessageListener(IInstantMessageListener listener) {
        // Removes the first equal entry; a listener that was never added leaves the list
        // unchanged.
        this.imListeners.remove(listener);
    }


    @Override
    public synchronized void removeIsComposingListener(IIsComposingListener listener) {
        this.isComposingListeners.remove(listener);
    }


    @Override
    public void sendMessage(String to, String msg) {
        this.service.sendMessage(to, msg);
    }


    /**
     * Copies the list while holding the monitor, so callers can iterate without the lock. An empty
     * list yields a zero-length array, and the relay loop then does nothing.
     */
    final synchronized IInstantMessageListener[] getInstantMessageListeners() {
        return this.imListeners.toArray(new IInstantMessageListener[this.imListeners.size()]);
    }


    final synchronized IIsComposingListener[] getIsComposingListeners() {
        return this.isComposingListeners.toArray(new IIsComposingListener[this.isComposingListeners.size()]);
    }


    @Override
    public String[] getBlockedList() {
        return this.service.getBlockedList();
    }


    @Override
    public void removeBlockedUri(String uri) {
        this.service.removeBlockedUri(uri);
    }


    @Override
    public boolean isBlockedUri(String uri) {
        return this.service.isBlockedUri(uri);
    }


    @Override
    public IIMSession extendToConference(String callID, String[] participants, String subject) {
        IMSession session = this.service.extendToConference(callID, participants, subject);
        // A null session from the service passes through as null. Otherwise the session is wrapped
        // in an IIMSessionBinder, which is the IIMSession handed back to the caller.
        return session == null ? null : new IIMSessionBinder(session);
    }

    @Override
    public int getPendingVoicemailCount() {
        return this.service.getPendingVoicemailCount();
    }

    @Override
    public void sendFileInLargeMode(String to, String filePath) {
        this.service.sendFileInLargeMode(to, filePath);
    }
    
}
