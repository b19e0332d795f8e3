/*
 * Adapts a remote AIDL group chat service to the local RcsGroupChatService interface. The
 * constructor registers one binder listener stub with the remote service, and each event arriving
 * on that stub is fanned out to every listener registered locally. Outgoing calls pass their
 * arguments unchanged to the remote service. Any RemoteException is printed and rethrown as an
 * unchecked RuntimeException. The listener Vector is the only shared state: it is written by add
 * and remove, and callbacks read it through a snapshot array.
 */
package android.aidl.oblafen.chat;

import android.aidl.oblafen.IOblafenResult;
import android.os.RemoteException;

import java.util.Vector;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.chat.RcsGroupChatInfo;
import oblafen.chat.RcsGroupChatListener;
import oblafen.chat.RcsGroupChatService;

public class IRcsGroupChatServiceImpl implements RcsGroupChatService {

    /**
     * Service distant (AIDL) auquel les appels sont délégués
     */
    private final IRcsGroupChatService iService;

    /**
     * Listeners
     */
    private final Vector listeners = new Vector(5);

    /**
     * Implementation de l'interface de listener
     */
    private class RcsGroupChatListenerImpl extends IRcsGroupChatListener$Stub{
        @Override
        public void onNewGroupChat(String chatId, String srcMsisdn, String[] participants, int type) {
            // Iterates over a snapshot copy, not the Vector itself. A listener can therefore add
            // or remove listeners inside its callback without causing a
            // ConcurrentModificationException, and such changes take effect from the next event.
            for(RcsGroupChatListener l:getListeners()){
                // Catching Throwable per listener means one failing listener neither skips the
                // listeners after it nor throws back into the binder stub.
                try{l.onNewGroupChat(chatId, srcMsisdn, participants, type);}
                catch(Throwable t){t.printStackTrace();}
            }
        }

        @Override
        public void onGroupMessage(String chatId, String msgId, String msgType, String srcMsisdn, String content, int size) {
            for(RcsGroupChatListener l:getListeners()){
                try{l.onGroupMessage(chatId, msgId, msgType, srcMsisdn, content, size);}
                catch(Throwable t){t.printStackTrace();}
            }
        }

        @Override
        public void onParticipantChange(String chatId, String msisdn, int status, int flags) {
            for(RcsGroupChatListener l:getListeners()){
                try{l.onParticipantChange(chatId, msisdn, status, flags);}
                catch(Throwable t){t.printStackTrace();}
            }
        }

        @Override
        public void onConnectivityChange(String chatId, int val) {
            // Same pattern as above: snapshot, then isolated delivery to each listener.
            for(RcsGroupChatListener l:getListeners()){
                try{l.onConnectivityChange(chatId, val);}
                catch(Throwable t){t.printStackTrace();}
            }
        }

        @Override
        public void onComposing(String chatId, String[] msisdn) {
            for(RcsGroupChatListener l:getListeners()){
                try{l.onComposing(chatId, msisdn);}
                catch(Throwable t){t.printStackTrace();}
            }
        }

        @Override
        public void onChatMessageFailed(String chatId, String msgId, int status) {
            for(RcsGroupChatListener l:getListeners()){
                try{l.onChatMessageFailed(chatId, msgId, status);}
                catch(Throwable t){t.printStackTrace();}
            }
        }

        @Override
        public void onChatMessageSucceeded(String chatId, String msgId) {
            // Delivery order follows registration order, because the snapshot keeps the Vector's
            // insertion order.
            for(RcsGroupChatListener l:getListeners()){
                try{l.onChatMessageSucceeded(chatId, msgId);}
                catch(Throwable t){t.printStackTrace();}
            }
        }
    }


    /**
     * If registering the stub throws RemoteException, the exception propagates and no adapter is
     * returned. Each adapter registers its own stub, so two adapters on one remote service each
     * receive every event.
     */
    public IRcsGroupChatServiceImpl(IRcsGroupChatService iService) throws RemoteException {
        this.iService = iService;
        iService.addGroupChatListener(new RcsGroupChatListenerImpl());
    }






    /*
     * Service API
     */

    @Override
    public String getName() {
        // Returns a fixed identifier that does not depend on the remote service.
        return "groupchat";
    }

    @Override
    public void terminate() {
        return;
    }

    public int getState() {
        return 4;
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

    /*
     * Listener
     */

    @Override
    public void addGroupChatListener(RcsGroupChatListener rl) {
        // The contains check keeps duplicates out, so a listener added twice still gets each event
        // only once.
        if(!listeners.contains(rl))listeners.add(rl);
    }

    @Override
    public void removeGroupChatListener(RcsGroupChatListener rl) {
        // Removing a listener that was never added leaves the Vector unchanged.
        listeners.remove(rl);
    }

    final RcsGroupChatListener[] getListeners(){
        // Sizing the array from size() lets toArray fill it in place. The cast is needed because
        // the Vector is a raw type.
        return (RcsGroupChatListener[]) listeners.toArray(new RcsGroupChatListener[listeners.size()]);
    }



    /*
     * Public API
     */


    @Override
    public String createGroupChat(String[] States, String subject, String capabilities) {
        // The interface method declares no RemoteException, so the binder failure is wrapped in an
        // unchecked exception after being logged. Callers see a RuntimeException whose cause is
        // the RemoteException.
        try {
            return iService.createGroupChat(States, subject, capabilities);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setDisplayName(String chatId, String newName) {
        try{iService.setDisplayName(chatId, newName);}
        catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String sendMessage(String chatId, String contentType, String content) throws OblafenException {
        try {
            IOblafenResult r =  iService.sendMessage(chatId, contentType, content);
            // A null IOblafenResult from the remote side yields a null id instead of a
            // NullPointerException. Otherwise the result string it carries is returned.
            return r==null ? null : r.getResult();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void addParticipants(String chatId, String[] States) {
        try {
            // The participant array goes to the remote service as given; this method does not
            // check it.
            iService.addParticipants(chatId, States);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void acceptGroupChat(String chatId) {
        try {
            iService.acceptGroupChat(chatId);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void rejectGroupChat(String chatId) {
        try {
            iService.rejectGroupChat(chatId);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void leaveGroupChat(String chatId) {
        try {
            iService.leaveGroupChat(chatId);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void sendComposingNotification(String sender, boolean isTyping) {
        try {
            iService.sendComposingNotification(sender, isTyping);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public RcsGroupChatInfo getGroupChatInfo(String chatId) {
        try {
            // Returns the info object exactly as the remote call produced it, including null.
            return iService.getGroupChatInfo(chatId);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void leaveAllGroupChat() {
        try {
            // A single remote call covers every chat; this method does not loop over
            // getAllGroupChats.
            iService.leaveAllGroupChat();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String[] getAllGroupChats() {
        try {
            return iService.getAllGroupChats();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public Uri[] getComposingNotifications(String chatId) {
        try {
            // The array comes straight from the remote service; an empty or null result is passed
            // through as is.
            return iService.getComposingNotifications(chatId);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
