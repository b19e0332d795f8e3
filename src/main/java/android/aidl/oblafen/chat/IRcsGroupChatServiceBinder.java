/*
 * Each IRcsGroupChatService call is handed straight to the wrapped service, except sendMessage,
 * which packs the outcome into an IOblafenResult. Events take the opposite path: the inner
 * listener registered in the constructor receives them and calls each remote listener in turn. The
 * listener list is guarded by this object's monitor, and every event loop walks a copy taken under
 * that lock, so remote calls run without the lock and removals mid-loop do not disturb the loop.
 * Failures other than a dead client are only printed, so one failing listener does not stop the
 * rest.
 */
package android.aidl.oblafen.chat;

import android.aidl.nexos.IOblafenException;
import android.aidl.oblafen.IOblafenResult;
import android.os.DeadObjectException;

import java.util.ArrayList;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.chat.RcsGroupChatInfo;
import oblafen.chat.RcsGroupChatListener;
import oblafen.chat.RcsGroupChatService;

/**
 * Service side of IRcsGroupChatService: forwards calls to the RcsGroupChatService and fans its
 * events out to the remote listeners, dropping those whose process has died.
 */
public class IRcsGroupChatServiceBinder extends IRcsGroupChatService$Stub {

    private final RcsGroupChatService service;

    /**
     * Remote listeners in registration order, read and written only in synchronized methods; 5 is
     * only the starting capacity.
     */
    private final ArrayList<IRcsGroupChatListener> listeners = new ArrayList<IRcsGroupChatListener>(5);

    public IRcsGroupChatServiceBinder(RcsGroupChatService service) {
        this.service = service;
        // Registering here starts the flow of events as soon as the binder exists. The inner
        // listener reads the listeners field, which its initializer has already set before the
        // constructor body runs.
        this.service.addGroupChatListener(new GroupChatListenerImpl());
    }

    @Override
    public synchronized void addGroupChatListener(IRcsGroupChatListener listener) {
        // contains uses equals, so a listener already present is not added a second time.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    synchronized void removeGroupChatListener(IRcsGroupChatListener listener) {
        listeners.remove(listener);
    }

    /**
     * Copies the list under the lock. Callers loop over the copy, so a removal during the loop
     * neither throws ConcurrentModificationException nor skips an entry.
     */
    final synchronized IRcsGroupChatListener[] getListeners() {
        return listeners.toArray(new IRcsGroupChatListener[listeners.size()]);
    }

    @Override
    public String createGroupChat(String[] participants, String subject, String geolocBlob) {
        return service.createGroupChat(participants, subject, geolocBlob);
    }

    @Override
    public void setDisplayName(String chatId, String name) {
        service.setDisplayName(chatId, name);
    }

    @Override
    public IOblafenResult sendMessage(String chatId, String body, String mime) {
        try {
            // On success the returned value is wrapped in an IOblafenResult. An OblafenException
            // is not thrown across binder; it is converted to an IOblafenException and returned
            // inside the result.
            return new IOblafenResult(service.sendMessage(chatId, body, mime));
        } catch (OblafenException e) {
            return new IOblafenResult(new IOblafenException(e));
        }
    }

    @Override
    public void addParticipants(String chatId, String[] participants) {
        service.addParticipants(chatId, participants);
    }

    @Override
    public void acceptGroupChat(String chatId) {
        service.acceptGroupChat(chatId);
    }

    @Override
    public void rejectGroupChat(String chatId) {
        service.rejectGroupChat(chatId);
    }

    @Override
    public void leaveGroupChat(String chatId) {
        service.leaveGroupChat(chatId);
    }

    @Override
    public void sendComposingNotification(String chatId, boolean isComposing) {
        service.sendComposingNotification(chatId, isComposing);
    }

    @Override
    public RcsGroupChatInfo getGroupChatInfo(String chatId) {
        return service.getGroupChatInfo(chatId);
    }

    @Override
    public void leaveAllGroupChat() {
        service.leaveAllGroupChat();
    }

    @Override
    public String[] getAllGroupChats() {
        return service.getAllGroupChats();
    }

    @Override
    public Uri[] getComposingNotifications(String chatId) {
        return service.getComposingNotifications(chatId);
    }

    /**
     * Relays each event from the wrapped service to every listener in the snapshot, one after
     * another, on the thread the service calls from.
     */
    private class GroupChatListenerImpl implements RcsGroupChatListener {

        @Override
        public void onNewGroupChat(String chatId, String subject, String[] participants, int reason) {
            for (IRcsGroupChatListener l : getListeners()) {
                try {
                    l.onNewGroupChat(chatId, subject, participants, reason);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    removeGroupChatListener(l);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        @Override
        public void onParticipantChange(String chatId, String uri, int change, int state) {
            for (IRcsGroupChatListener l : getListeners()) {
                try {
                    l.onParticipantChange(chatId, uri, change, state);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    removeGroupChatListener(l);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        @Override
        public void onChatMessageSucceeded(String chatId, String msgId) {
            for (IRcsGroupChatListener l : getListeners()) {
                try {
                    l.onChatMessageSucceeded(chatId, msgId);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    removeGroupChatListener(l);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        @Override
        public void onChatMessageFailed(String chatId, String msgId, int reason) {
            for (IRcsGroupChatListener l : getListeners()) {
                try {
                    l.onChatMessageFailed(chatId, msgId, reason);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    removeGroupChatListener(l);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        @Override
        public void onGroupMessage(String chatId, String formattedSender, String senders, String msgId, String mime, int state) {
            for (IRcsGroupChatListener l : getListeners()) {
                try {
                    l.onGroupMessage(chatId, formattedSender, senders, msgId, mime, state);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    removeGroupChatListener(l);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        @Override
        public void onConnectivityChange(String chatId, int state) {
            for (IRcsGroupChatListener l : getListeners()) {
                try {
                    l.onConnectivityChange(chatId, state);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    removeGroupChatListener(l);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        @Override
        public void onComposing(String chatId, String[] composing) {
            // The composing array is passed to each listener as received, and the same
            // prune-on-DeadObjectException rule applies.
            for (IRcsGroupChatListener l : getListeners()) {
                try {
                    l.onComposing(chatId, composing);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    removeGroupChatListener(l);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }
}
