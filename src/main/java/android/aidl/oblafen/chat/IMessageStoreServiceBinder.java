/*
 * Exposes a MessageStoreService over Binder. Delete and sync calls pass straight through, while
 * remote listeners are kept in a synchronized list. The constructor registers one local listener
 * on the service. Its callbacks copy that list and forward each sync event to every remote
 * listener, dropping a listener when its call fails with DeadObjectException.
 */
package android.aidl.oblafen.chat;

import android.os.DeadObjectException;

import java.util.ArrayList;

import oblafen.chat.MessageStoreListener;
import oblafen.chat.MessageStoreService;

/**
 * Service side of IMessageStoreService: forwards calls to the MessageStoreService and its sync
 * events to the remote listeners, dropping those whose process has died.
 */
public class IMessageStoreServiceBinder extends IMessageStoreService$Stub {

    private final MessageStoreService service;

    /**
     * Guarded by this object's monitor: addListener, removeListener and getListeners are all
     * synchronized on it.
     */
    private final ArrayList<IMessageStoreListener> listeners = new ArrayList<IMessageStoreListener>(3);

    public IMessageStoreServiceBinder(MessageStoreService service) {
        this.service = service;
        // Registered once per binder instance; the sync events the service reports to its
        // listeners are relayed from here.
        this.service.addListener(new MessageStoreListenerImpl());
    }

    @Override
    public void deleteMessage(String messageId) {
        service.deleteMessage(messageId);
    }

    @Override
    public void deleteConversation(String convId) {
        service.deleteConversation(convId);
    }

    @Override
    public synchronized void addListener(IMessageStoreListener listener) {
        // Skips adding when contains finds an equal listener already present.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public synchronized void removeListener(IMessageStoreListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void startSync() {
        service.startSync();
    }

    final synchronized IMessageStoreListener[] getListeners() {
        // Returns a copy taken under the lock, so the loops below call remote listeners without
        // holding it and can call removeListener while iterating.
        return listeners.toArray(new IMessageStoreListener[listeners.size()]);
    }

    private class MessageStoreListenerImpl implements MessageStoreListener {

        @Override
        public void onSyncStarted() {
            for (IMessageStoreListener l : getListeners()) {
                try {
                    l.onSyncStarted();
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    // DeadObjectException means the listener's process is gone, so it is removed;
                    // other failures are only printed and the listener stays.
                    removeListener(l);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        @Override
        public void onSyncCompleted() {
            for (IMessageStoreListener l : getListeners()) {
                try {
                    l.onSyncCompleted();
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    removeListener(l);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        @Override
        public void onSyncFailed(int key, String description) {
            for (IMessageStoreListener l : getListeners()) {
                try {
                    l.onSyncFailed(key, description);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    removeListener(l);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }
}
