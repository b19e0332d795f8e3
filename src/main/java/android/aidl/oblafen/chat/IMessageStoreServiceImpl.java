/*
 * Makes a remote IMessageStoreService usable as a local MessageStoreService. Delete and sync calls
 * are forwarded through the binder interface, with RemoteException turned into RuntimeException.
 * Local listeners live in a Vector. The constructor registers a single callback stub with the
 * remote side, and each event it receives is forwarded to a snapshot of those listeners. The
 * lifecycle methods do nothing here.
 */
package android.aidl.oblafen.chat;

import android.os.RemoteException;

import java.util.Vector;

import oblafen.OblafenClient;
import oblafen.chat.MessageStoreListener;
import oblafen.chat.MessageStoreService;

/**
 * Client side of IMessageStoreService, presented as a local MessageStoreService. One callback
 * stub is registered with the remote service and fans events out to the local listeners.
 */
public class IMessageStoreServiceImpl implements MessageStoreService {

    private final IMessageStoreService iService;

    /**
     * Holds MessageStoreListener objects; Vector's synchronized methods guard each single add,
     * remove, contains or toArray call.
     */
    private final Vector listeners = new Vector(3);

    private class MessageStoreListenerImpl extends IMessageStoreListener$Stub {
        @Override
        public void onSyncStarted() {
            for (MessageStoreListener l : getListeners()) {
                // A throwing local listener is only printed, so the remaining listeners still get
                // the event.
                try { l.onSyncStarted(); }
                catch (Throwable t) { t.printStackTrace(); }
            }
        }

        @Override
        public void onSyncCompleted() {
            for (MessageStoreListener l : getListeners()) {
                try { l.onSyncCompleted(); }
                catch (Throwable t) { t.printStackTrace(); }
            }
        }

        @Override
        public void onSyncFailed(int key, String description) {
            for (MessageStoreListener l : getListeners()) {
                try { l.onSyncFailed(key, description); }
                catch (Throwable t) { t.printStackTrace(); }
            }
        }
    }

    public IMessageStoreServiceImpl(IMessageStoreService iService) throws RemoteException {
        this.iService = iService;
        // The stub is passed by its binder; if addListener fails remotely, the RemoteException
        // escapes the constructor and no instance is created.
        iService.addListener(new MessageStoreListenerImpl());
    }

    final MessageStoreListener[] getListeners() {
        // Copying to an array lets a listener add or remove listeners during dispatch without
        // affecting the loop in progress.
        return (MessageStoreListener[]) listeners.toArray(new MessageStoreListener[listeners.size()]);
    }

    @Override
    public String getName() {
        return MessageStoreService.SERVICE_NAME;
    }

    @Override
    public void terminate() {
    }

    @Override
    public void onInit(OblafenClient client) {}

    @Override
    public void onProvisioned() {}

    @Override
    public void onSignIn() {}

    @Override
    public void onSignOut() {}

    @Override
    public void onConnectionStateChanged(int state) {}

    @Override
    public void addListener(MessageStoreListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    @Override
    public void removeListener(MessageStoreListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void deleteMessage(String messageId) {
        try {
            iService.deleteMessage(messageId);
        } catch (RemoteException e) {
            e.printStackTrace();
            // Rethrown unchecked so the method needs no throws clause; callers get a
            // RuntimeException whose cause is the RemoteException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void deleteConversation(String convId) {
        try {
            iService.deleteConversation(convId);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void startSync() {
        try {
            iService.startSync();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
