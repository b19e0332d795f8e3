/*
 * Presents a remote IRcsMessagingService as a local RcsMessagingService, so in-process code can
 * reach the chat service through its ordinary interface. Each call goes to the remote interface,
 * and a RemoteException surfaces as an unchecked RuntimeException. The constructor registers two
 * AIDL listener stubs with the remote side. When the remote service calls back, those stubs copy
 * this object's listener lists under its lock and hand each event to every local listener.
 * Lifecycle hooks are empty, and name and state are fixed values.
 */
package android.aidl.oblafen.chat;

import android.aidl.oblafen.im.IIMSession;
import android.aidl.oblafen.im.IIMSessionImpl;
import android.aidl.oblafen.im.IInstantMessageListener$Stub;
import android.aidl.oblafen.im.IIsComposingListener$Stub;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Map;

import oblafen.OblafenClient;
import oblafen.chat.RcsMessagingService;
import oblafen.im.IMListener;
import oblafen.im.IMSession;
import oblafen.im.IsComposingListener;

public class IRcsMessagingServiceImpl implements RcsMessagingService {
    /**
     * Remote interface that receives every forwarded call and registers the two callback stubs.
     */
    private final IRcsMessagingService iService;
    /**
     * Local listeners fed by the stub registered in the constructor, accessed only inside
     * synchronized methods.
     */
    private final ArrayList<IMListener> imListeners;
    private final ArrayList<IsComposingListener> isComposingListeners;

    public IRcsMessagingServiceImpl(IRcsMessagingService iService) throws RemoteException {
        // The lists exist before the stubs are registered, because the remote side may call back
        // as soon as registration completes. A RemoteException from either registration propagates
        // out of the constructor.
        this.imListeners = new ArrayList(5);
        this.isComposingListeners = new ArrayList(5);
        this.iService = iService;
        this.iService.addInstantMessageListener(new InstantMessagingListenerImpl(this));
        this.iService.addIsComposingListener(new IsComposingListenerImpl(this));
    }

    public void addBlockedUri(String uri) {
        try {
            this.iService.addBlockedUri(uri);
        } catch (RemoteException e) {
            e.printStackTrace();
            // The RemoteException is printed and replaced by an unchecked exception with no cause,
            // because the RcsMessagingService methods do not declare it; most methods below repeat
            // this pattern.
            throw new RuntimeException();
        }
    }

    public void chatOpened(String uri) {
        try {
            this.iService.chatOpened(uri);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    public void endChat(String uri) {
        try {
            this.iService.endChat(uri);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    /**
     * Name and state are constants returned without asking the remote service.
     */
    public String getName() {
        return "chat";
    }

    public int getState() {
        return 4;
    }

    /**
     * These lifecycle callbacks do nothing and are not passed on to the remote service.
     */
    public void terminate() {
    }

    public void onSignIn() {
    }

    public void onSignOut() {
    }

    public void onConnectionStateChanged(int state) {
    }

    public synchronized void addInstantMessageListener(IMListener listener) {
        // An equal listener already present is not added again, so it receives each event once.
        if (!this.imListeners.contains(listener)) {
            this.imListeners.add(listener);
        }

    }

    public synchronized void removeInstantMessageListener(IMListener listener) {
        this.imListeners.remove(listener);
    }

    public void onProvisioned() {
    }

    /**
     * Snapshot taken under the monitor, so callback threads iterate without holding the lock and a
     * listener may add or remove listeners from inside its callback.
     */
    final synchronized IMListener[] getInstantMessageListeners() {
        return this.imListeners.toArray(new IMListener[this.imListeners.size()]);
    }

    public boolean isComposing(String callId) {
        try {
            return this.iService.isComposing(callId);
        } catch (RemoteException e) {
            // Unlike the blocked-list methods, this rethrows without printing the stack trace.
            throw new RuntimeException();
        }
    }

    public void notifyIsComposing(String callId, boolean state) {
        try {
            this.iService.notifyIsComposing(callId, state);
        } catch (RemoteException e) {
            throw new RuntimeException();
        }
    }

    public void onInit(OblafenClient service) {
    }

    public synchronized void addIsComposingListener(IsComposingListener listener) {
        if (!this.isComposingListeners.contains(listener)) {
            this.isComposingListeners.add(listener);
        }

    }

    public synchronized void removeIsComposingListener(IsComposingListener listener) {
        this.isComposingListeners.remove(listener);
    }

    public void sendMessage(String to, String msg) {
        try {
            this.iService.sendMessage(to, msg);
        } catch (RemoteException e) {
            throw new RuntimeException();
        }
    }

    final synchronized IsComposingListener[] getIsComposingListeners() {
        return this.isComposingListeners.toArray(new IsComposingListener[this.isComposingListeners.size()]);
    }

    public String[] getBlockedList() {
        try {
            return this.iService.getBlockedList();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    public void removeBlockedUri(String uri) {
        try {
            this.iService.removeBlockedUri(uri);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    public boolean isBlockedUri(String uri) {
        try {
            return this.iService.isBlockedUri(uri);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    public int getPendingVoicemailCount() {
        try {
            return this.iService.getPendingVoicemailCount();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    public int markMessageAsDisplayed(String fifoName, String messageId) {
        try {
            return this.iService.markMessageAsDisplayed(fifoName, messageId);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    public IMSession extendToConference(String contactNumber, String[] participants, String address) {
        try {
            IIMSession session = this.iService.extendToConference(contactNumber, participants, address);
            // Null from the remote side stays null; otherwise the remote session is wrapped in an
            // IIMSessionImpl so callers get an IMSession. Here the RuntimeException keeps the
            // RemoteException as its cause.
            return session == null ? null : new IIMSessionImpl(session);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Stub that the remote service calls back into, fanning each event out to the local listeners
     * of the owning instance.
     */
    private static class InstantMessagingListenerImpl extends IInstantMessageListener$Stub {
        private final IRcsMessagingServiceImpl impl;

        private InstantMessagingListenerImpl(IRcsMessagingServiceImpl impl) {
            this.impl = impl;
        }

        public void onInstantMessageSentConfirmation(String uri, boolean success, int code, String reason) {
            IMListener[] listeners = this.impl.getInstantMessageListeners();
            int length = listeners.length;
            for (int i = 0; i < length; ++i) {
                IMListener listener = listeners[i];
                try {
                    listener.onInstantMessageSentConfirmation(uri, success, code, reason);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        public void onInstantMessageReceived(String callId, String from, String to, byte[] content, String contentType, Map headers) {
            IMListener[] listeners = this.impl.getInstantMessageListeners();
            int length = listeners.length;
            for (int i = 0; i < length; ++i) {
                IMListener listener = listeners[i];

                try {
                    listener.onInstantMessageReceived(callId, from, to, content, contentType, headers);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Voicemail indications arriving from the remote side are not delivered to local
         * listeners.
         */
        public void onPendingVoicemailIndicator(int count, String uri) {
        }

        public void onMessageStored(String storedBy, String messageId, String fifoName) {
            IMListener[] listeners = this.impl.getInstantMessageListeners();
            int length = listeners.length;
            for (int i = 0; i < length; ++i) {
                IMListener listener = listeners[i];
                try {
                    listener.onMessageStored(storedBy, messageId, fifoName);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Composing-state callback stub, using the same snapshot-and-relay pattern with the composing
     * listener list.
     */
    private static class IsComposingListenerImpl extends IIsComposingListener$Stub {
        private final IRcsMessagingServiceImpl impl;

        private IsComposingListenerImpl(IRcsMessagingServiceImpl impl) {
            this.impl = impl;
        }

        public void onIsComposingUpdate(String uri, String remoteSipUri, String mimeType, boolean state) {
            IsComposingListener[] listeners = this.impl.getIsComposingListeners();
            int length = listeners.length;
            for (int i = 0; i < length; ++i) {
                IsComposingListener listener = listeners[i];

                try {
                    listener.onIsComposingUpdate(uri, remoteSipUri, mimeType, state);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void sendFileInLargeMode(String to, String filePath) {
        try {
            this.iService.sendFileInLargeMode(to, filePath);
        } catch (RemoteException e) {
            // Rethrows without printing, as sendMessage does.
            throw new RuntimeException();
        }
    }

}
