/*
 * Keeps one Vector of listeners per callback interface and implements all of those interfaces
 * itself, so this one object can stand in wherever any of them is expected and relay each event to
 * the matching registrants. Listeners come in through add methods, most of which ignore a listener
 * already present by equals. A few remove methods take them out, and clearAllListeners empties
 * every list at once. Only the buddy list add, remove and six of its dispatches lock this
 * instance; every other list relies on Vector's own per-call locking, so a list can change while a
 * dispatch walks it. Dispatches walk their list with an index loop, a for-each iterator or, once,
 * an array snapshot, and these react differently to such changes.
 */
package com.oblafen.service.listeners;

import com.meldevo.utils.Log;

import java.util.Map;
import java.util.Vector;

import oblafen.ConnectionStateListener;
import oblafen.EmergencyAddress;
import oblafen.EndUserConfirmation;
import oblafen.EndUserMessage;
import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.Watcher;
import oblafen.videoshare.CallListener;
import oblafen.chat.MessageStoreListener;
import oblafen.chat.RcsGroupChatListener;
import oblafen.contacts.AvatarListener;
import oblafen.ft2.FileTransferListener;
import oblafen.ft2.LocationShareInfo;
import oblafen.gaming.GameInvitation;
import oblafen.gaming.GamingListener;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryListener;
import oblafen.im.IMListener;
import oblafen.im.IMParticipant;
import oblafen.im.IMSessionListener;
import oblafen.listener.ServiceListener;
import oblafen.poc.PresenceEvent;
import oblafen.poc.PresenceListener;
import oblafen.provisioning.ProvisioningCallback;
import oblafen.provisioning.ProvisioningDevice;
import oblafen.session.SessionListener;
import oblafen.telephony.DialogInfo;
import oblafen.telephony.TelephonyServiceListener;
import oblafen.voicemail.VoicemailListener;
import oblafen.whiteboard.WhiteboardListener;
import oblafen.whiteboard.WhiteboardSession;

/**
 * Single fan-out point for every service callback. Each callback is forwarded to the listeners
 * registered for that interface, in registration order. A failing listener is handled in one of
 * three ways, depending on the method. Most methods catch per listener, so the remaining listeners
 * still run. The call, file transfer, session, group chat, message store, sync and several
 * registration methods wrap the whole loop in one try, so the first exception skips every later
 * listener. onKeyValue catches nothing at all.
 */
public class ListenerManager
implements KeyValueListener,
BuddyListListener,
ServiceListener,
MessageStoreListener,
RcsGroupChatListener,
ConnectionStateListener,
AvatarListener,
FileTransferListener,
HistoryListener,
IMListener,
IMSessionListener,
GamingListener,
ProvisioningCallback,
PresenceListener,
SessionListener,
TelephonyServiceListener,
VoicemailListener,
CallListener,
WhiteboardListener {
    /**
     * Each list keeps listeners of one interface in registration order, and dispatch follows that
     * order. The capacity of 3 is only a starting size: Vector enlarges its array on demand, so a
     * fourth add simply grows it.
     */
    private final Vector voicemailListeners = new Vector(3);
    private final Vector historyListeners = new Vector(3);
    private final Vector whiteboardListeners = new Vector(3);
    /**
     * Filled by addFileTransferListener without a duplicate check, so a listener added twice
     * receives each file transfer and location event twice.
     */
    private final Vector fileTransferListeners = new Vector(3);
    /**
     * Filled by addImSessionListener without a duplicate check, so the same IMSessionListener
     * added twice sees every session event twice.
     */
    private final Vector imSessionListeners = new Vector(3);
    /**
     * Filled by addCallListener without a duplicate check, so a repeated add doubles every call
     * event for that listener.
     */
    private final Vector callListeners = new Vector(3);
    private final Vector telephonyListeners = new Vector(3);
    /**
     * The only list whose add and remove hold the instance lock. onBuddiesChanged, onSnsEvent,
     * onSNCmdFailure, onSNCmdResponse, onSNContactList and onSubmitSNContactList hold the same
     * lock; the other buddy dispatches do not.
     */
    private final Vector buddyListeners = new Vector(3);
    private final Vector contactListeners = new Vector(3);
    /**
     * Typed as ConnectionStateListener and shared by connection, registration, provisioning
     * result, end user message, address and emergency address events.
     */
    private final Vector registrationListeners = new Vector(3);
    private final Vector gameListeners = new Vector(3);
    /**
     * Besides plain instant messages, this list also receives onPendingVoicemailIndicator,
     * onMessageStored and onDispositionNotification.
     */
    private final Vector imListeners = new Vector(3);
    private final Vector presenceListeners = new Vector(3);
    private final Vector avatarListeners = new Vector(3);
    /**
     * This list is filled by addListener and read only by onKeyValue.
     */
    private final Vector sessionStateListeners = new Vector();
    /**
     * Default-capacity Vector. It receives the ProvisioningCallback events, including the
     * single-argument onProvisioningFailed; the three-argument overload goes to
     * registrationListeners instead.
     */
    private final Vector provisioningListeners = new Vector();
    private final Vector sessionListeners = new Vector();
    private final Vector groupChatListeners = new Vector(3);
    private final Vector messageStoreListeners = new Vector(3);
    /**
     * Holds ServiceListener instances from addSyncListener; only notifyReady and notifyClosed walk
     * it.
     */
    private final Vector syncListeners = new Vector(3);

    /**
     * Empties all twenty lists without notifying anyone and without taking the instance lock. A
     * dispatch running on another thread may see its list shrink mid-loop: an index loop just
     * stops early, while a for-each iterator may fail with ConcurrentModificationException.
     */
    void clearAllListeners() {
        this.buddyListeners.removeAllElements();
        this.contactListeners.removeAllElements();
        this.registrationListeners.removeAllElements();
        this.gameListeners.removeAllElements();
        this.telephonyListeners.removeAllElements();
        this.presenceListeners.removeAllElements();
        this.voicemailListeners.removeAllElements();
        this.historyListeners.removeAllElements();
        this.whiteboardListeners.removeAllElements();
        this.imSessionListeners.removeAllElements();
        this.fileTransferListeners.removeAllElements();
        this.callListeners.removeAllElements();
        this.imListeners.removeAllElements();
        this.avatarListeners.removeAllElements();
        this.sessionStateListeners.removeAllElements();
        this.provisioningListeners.removeAllElements();
        this.sessionListeners.removeAllElements();
        this.groupChatListeners.removeAllElements();
        this.messageStoreListeners.removeAllElements();
        this.syncListeners.removeAllElements();
    }

    /**
     * The contains check uses the listener's equals, so two distinct objects that compare equal
     * count as one registration and the second is silently ignored.
     */
    public void addSyncListener(ServiceListener listener) {
        if (!this.syncListeners.contains(listener)) {
            this.syncListeners.add(listener);
        }
    }

    /**
     * Duplicate-checked. A listener added here receives all seven group chat dispatches, each of
     * which shares one try across the whole loop.
     */
    public void addGroupChatListener(RcsGroupChatListener listener) {
        if (!this.groupChatListeners.contains(listener)) {
            this.groupChatListeners.add(listener);
        }
    }

    /**
     * Duplicate-checked. Listeners added here are reached by every dispatch that walks
     * telephonyListeners, and each of those dispatches catches exceptions per listener.
     */
    public void addTelephonyListener(TelephonyServiceListener listener) {
        if (!this.telephonyListeners.contains(listener)) {
            this.telephonyListeners.add(listener);
        }
    }

    /**
     * Because this holds the instance lock, a listener cannot be added from another thread while
     * one of the six synchronized buddy dispatches is walking the list. The unsynchronized buddy
     * dispatches get no such protection.
     */
    public synchronized void addBuddyListener(BuddyListListener listener) {
        if (!this.buddyListeners.contains(listener)) {
            this.buddyListeners.addElement(listener);
        }
    }

    /**
     * Appends unconditionally, so adding the same listener twice makes onVideoShareStateChanged,
     * onCallHealthChanged and onRemoteIsRecording reach it twice.
     */
    public void addCallListener(CallListener listener) {
        this.callListeners.add(listener);
    }

    /**
     * No duplicate check. With one listener added twice, onIncomingChatSession runs on it twice
     * for every incoming chat.
     */
    public void addImSessionListener(IMSessionListener listener) {
        this.imSessionListeners.add(listener);
    }

    /**
     * Synchronized on this, so this cannot run while a synchronized dispatch is iterating
     * buddyListeners.
     */
    public synchronized void removeBuddyListener(BuddyListListener listener) {
        // removeElement drops only the first equal entry and does nothing when the listener is
        // absent. Since addBuddyListener rejects duplicates, at most one entry matches.
        this.buddyListeners.removeElement(listener);
    }

    /**
     * Duplicate-checked. Avatar listeners also receive onPerformAddressBookSync and
     * onPollingContactsStatusChanged, not only avatar updates.
     */
    public void addAvatarListener(AvatarListener listener) {
        if (!this.avatarListeners.contains(listener)) {
            this.avatarListeners.add(listener);
        }
    }

    /**
     * Despite the generic name, this accepts only KeyValueListener. Equal listeners are stored
     * once.
     */
    public void addListener(KeyValueListener listener) {
        if (!this.sessionStateListeners.contains(listener)) {
            this.sessionStateListeners.add(listener);
        }
    }

    /**
     * Duplicate-checked. Listeners added here are the ones walked by onSyncStarted,
     * onSyncCompleted and onSyncFailed.
     */
    public void addMessageStoreListener(MessageStoreListener listener) {
        if (!this.messageStoreListeners.contains(listener)) {
            this.messageStoreListeners.add(listener);
        }
    }

    /**
     * The index loop re-reads size() on each pass, so a listener added during the dispatch is also
     * called. A removal at or before the current index shifts the rest left: with [A,B,C], if A
     * removes itself at i=0, B moves to index 0, i becomes 1, C is called and B is skipped. This
     * method takes no lock, so registration from other threads can interleave with it.
     */
    @Override
    public void onBuddyListUpdated() {
        Log.log("ListenerManager: onBuddyListUpdated");
        for (int i = 0; i < this.buddyListeners.size(); ++i) {
            // The raw Vector needs this cast. It sits outside the try, so a ClassCastException
            // here would end the whole dispatch.
            BuddyListListener listener = (BuddyListListener)this.buddyListeners.elementAt(i);
            try {
                listener.onBuddyListUpdated();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Synchronized, so buddy registration from other threads waits until every listener has
     * returned. A listener that calls addBuddyListener on this same thread still gets in, because
     * Java monitors are reentrant, and the index loop then calls it as well. The same listBuddies
     * array reaches every listener, so changes one listener makes to its elements are seen by
     * later ones.
     */
    @Override
    public synchronized void onBuddiesChanged(Buddy[] listBuddies) {
        Log.log("ListenerManager: onBuddiesChanged");
        for (int i = 0; i < this.buddyListeners.size(); ++i) {
            BuddyListListener listener = (BuddyListListener)this.buddyListeners.elementAt(i);
            try {
                listener.onBuddiesChanged(listBuddies);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * No log line and no lock. req and response are passed unchanged to each buddy listener.
     */
    @Override
    public void onXdmsOperationResult(int req, boolean response) {
        for (int i = 0; i < this.buddyListeners.size(); ++i) {
            BuddyListListener listener = (BuddyListListener)this.buddyListeners.elementAt(i);
            try {
                listener.onXdmsOperationResult(req, response);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The log gets sns and eventType but leaves out uriList. The dispatch then runs under the
     * instance lock with a try for each listener.
     */
    @Override
    public synchronized void onSnsEvent(int sns, int eventType, String uriList) {
        Log.log("ListenerManager: onSnsEvent: sns=", sns, ", eventType=", eventType);
        for (int i = 0; i < this.buddyListeners.size(); ++i) {
            BuddyListListener listener = (BuddyListListener)this.buddyListeners.elementAt(i);
            try {
                listener.onSnsEvent(sns, eventType, uriList);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * addElement behaves like add. Because equal listeners are stored only once, one
     * removeRegistrationListener call is enough to undo a registration.
     */
    public void addRegistrationListener(ConnectionStateListener listener) {
        if (!this.registrationListeners.contains(listener)) {
            this.registrationListeners.addElement(listener);
        }
    }

    /**
     * Takes no lock. A removal during an index-loop registration dispatch can make it skip the
     * next listener. During the for-each in onEndUserConfirmation it can instead make the iterator
     * throw ConcurrentModificationException.
     */
    public void removeRegistrationListener(ConnectionStateListener listener) {
        this.registrationListeners.removeElement(listener);
    }

    /**
     * Logged once before the fan-out, whatever the number of listeners, including none.
     */
    @Override
    public void onRegistrationSuccessful() {
        Log.log("ListenerManager: onRegistrationSuccessful");
        for (int i = 0; i < this.registrationListeners.size(); ++i) {
            ConnectionStateListener l = (ConnectionStateListener)this.registrationListeners.elementAt(i);
            try {
                l.onRegistrationSuccessful();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Only error is logged; errorMsg goes unlogged to each listener. With [A,B] and A throwing,
     * the stack trace is printed and B still receives the failure.
     */
    @Override
    public void onRegistrationFailed(int error, String errorMsg) {
        Log.log("ListenerManager: onRegistrationFailed: error=", error);
        for (int i = 0; i < this.registrationListeners.size(); ++i) {
            ConnectionStateListener l = (ConnectionStateListener)this.registrationListeners.elementAt(i);
            try {
                l.onRegistrationFailed(error, errorMsg);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Not logged. The state is forwarded to registrationListeners, as there is no separate
     * connection list.
     */
    @Override
    public void onConnectionStateChanged(int state) {
        for (int i = 0; i < this.registrationListeners.size(); ++i) {
            ConnectionStateListener listener = (ConnectionStateListener)this.registrationListeners.elementAt(i);
            try {
                listener.onConnectionStateChanged(state);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Routed to buddyListeners rather than registrationListeners, so only buddy list listeners
     * receive configuration changes.
     */
    @Override
    public void onConfigurationChanged() {
        for (int i = 0; i < this.buddyListeners.size(); ++i) {
            BuddyListListener listener = (BuddyListListener)this.buddyListeners.elementAt(i);
            try {
                listener.onConfigurationChanged();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The same guarded index loop over registrationListeners as the other connection events,
     * without a log line.
     */
    @Override
    public void onWifiCallingStateChanged(boolean enabled) {
        for (int i = 0; i < this.registrationListeners.size(); ++i) {
            ConnectionStateListener listener = (ConnectionStateListener)this.registrationListeners.elementAt(i);
            try {
                listener.onWifiCallingStateChanged(enabled);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The message object is passed by reference to each registration listener in turn.
     */
    @Override
    public void onEndUserMessage(EndUserMessage message) {
        for (int i = 0; i < this.registrationListeners.size(); ++i) {
            ConnectionStateListener listener = (ConnectionStateListener)this.registrationListeners.elementAt(i);
            try {
                listener.onEndUserMessage(message);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * errorCode is relayed without logging. An exception in one listener is printed and the loop
     * moves on to the next index.
     */
    @Override
    public void onAsyncError(int errorCode) {
        for (int i = 0; i < this.registrationListeners.size(); ++i) {
            ConnectionStateListener listener = (ConnectionStateListener)this.registrationListeners.elementAt(i);
            try {
                listener.onAsyncError(errorCode);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Same shape as onRegistrationSuccessful but without its log line.
     */
    @Override
    public void onRegistrationRefreshed() {
        for (int i = 0; i < this.registrationListeners.size(); ++i) {
            ConnectionStateListener listener = (ConnectionStateListener)this.registrationListeners.elementAt(i);
            try {
                listener.onRegistrationRefreshed();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Goes to registrationListeners, not provisioningListeners. Provisioning success and the
     * three-argument failure are treated as registration-side events here.
     */
    @Override
    public void onProvisioningSucceeded() {
        Log.log("ListenerManager: onProvisioningSucceeded");
        for (int i = 0; i < this.registrationListeners.size(); ++i) {
            ConnectionStateListener listener = (ConnectionStateListener)this.registrationListeners.elementAt(i);
            try {
                listener.onProvisioningSucceeded();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Distinct from the single-argument onProvisioningFailed, which notifies
     * provisioningListeners. This one logs without the status values and passes all three of them
     * to registration listeners.
     */
    @Override
    public void onProvisioningFailed(int statusCode, String statusType, String statusMsg) {
        Log.log("ListenerManager: onProvisioningFailed");
        for (int i = 0; i < this.registrationListeners.size(); ++i) {
            ConnectionStateListener listener = (ConnectionStateListener)this.registrationListeners.elementAt(i);
            try {
                listener.onProvisioningFailed(statusCode, statusType, statusMsg);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Logged, then relayed to each registration listener with failures caught per listener.
     */
    @Override
    public void onReconnecting() {
        Log.log("ListenerManager: onReconnecting");
        for (int i = 0; i < this.registrationListeners.size(); ++i) {
            ConnectionStateListener listener = (ConnectionStateListener)this.registrationListeners.elementAt(i);
            try {
                listener.onReconnecting();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Logs subscribeUri, then hands the same string to each registration listener.
     */
    @Override
    public void onBindingAdded(String subscribeUri) {
        Log.log("ListenerManager: onBindingAdded: uri=", subscribeUri);
        for (int i = 0; i < this.registrationListeners.size(); ++i) {
            ConnectionStateListener listener = (ConnectionStateListener)this.registrationListeners.elementAt(i);
            try {
                listener.onBindingAdded(subscribeUri);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * No duplicate check. Combined with the single try around file transfer dispatch loops, a
     * listener stored twice that throws ends the dispatch at its first copy.
     */
    public void addFileTransferListener(FileTransferListener listener) {
        this.fileTransferListeners.add(listener);
    }

    /**
     * Walks gameListeners. The per-listener guard keeps one failing listener from hiding the
     * invitation from the others.
     */
    @Override
    public void onGameInvitation(GameInvitation gameInvitation) {
        Log.log("ListenerManager: onGameInvitation");
        for (int i = 0; i < this.gameListeners.size(); ++i) {
            GamingListener listener = (GamingListener)this.gameListeners.elementAt(i);
            try {
                listener.onGameInvitation(gameInvitation);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onGameRoomTerminated(String roomUri) {
    }

    /**
     * Duplicate-checked. Listeners added here are reached by every imListeners dispatch, including
     * the snapshot-based onInstantMessageReceived.
     */
    public void addImListener(IMListener listener) {
        if (!this.imListeners.contains(listener)) {
            this.imListeners.addElement(listener);
        }
    }

    /**
     * Uses an index loop, so unlike onInstantMessageReceived it also calls listeners added during
     * the dispatch. ack and the status values are passed through unchanged.
     */
    @Override
    public void onInstantMessageSentConfirmation(String msgHandle, boolean ack, int statusCode, String statusType) {
        Log.log("ListenerManager: onInstantMessageSentConfirmation");
        for (int i = 0; i < this.imListeners.size(); ++i) {
            IMListener listener = (IMListener)this.imListeners.elementAt(i);
            try {
                listener.onInstantMessageSentConfirmation(msgHandle, ack, statusCode, statusType);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sent to imListeners, not voicemailListeners. The count and sender reach only IM listeners,
     * while onNewVoicemail serves the voicemail list.
     */
    @Override
    public void onPendingVoicemailIndicator(int numNewVoice, String senderAddress) {
        for (int i = 0; i < this.imListeners.size(); ++i) {
            IMListener listener = (IMListener)this.imListeners.elementAt(i);
            try {
                listener.onPendingVoicemailIndicator(numNewVoice, senderAddress);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onInstantMessageReceived(String sender, String msgContent, String messageId, byte[] data, String contentType, Map headers) {
        Log.log("ListenerManager: onInstantMessageReceived");
        // Notify a snapshot so listeners may register or unregister while being called
        IMListener[] listeners = new IMListener[this.imListeners.size()];
        this.imListeners.copyInto(listeners);
        // The array was filled before the loop. A listener removed by an earlier one in this pass
        // is therefore still called, and a listener added during the pass is first called on the
        // next message.
        for (IMListener listener : listeners) {
            try {
                listener.onInstantMessageReceived(sender, msgContent, messageId, data, contentType, headers);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The try also covers elementAt and the cast. An index that has gone out of range because the
     * list shrank, or a bad entry, is printed, and the loop continues.
     */
    @Override
    public void onRequestReceived(PresenceEvent presenceEvent) {
        if (this.presenceListeners != null) {
            for (int i = 0; i < this.presenceListeners.size(); ++i) {
                try {
                    PresenceListener listener = (PresenceListener)this.presenceListeners.elementAt(i);
                    listener.onRequestReceived(presenceEvent);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * The for-each uses Vector's fail-fast iterator, whose next() call sits outside the try. A
     * ConcurrentModificationException caused by a list change during the dispatch therefore
     * escapes this method instead of being printed. This method takes no lock, so a concurrent
     * addBuddyListener can cause that.
     */
    @Override
    public void onRequestSNContactListFailed() {
        Log.log("ListenerManager: onRequestSNContactListFailed");
        for (BuddyListListener listener : (Vector<BuddyListListener>) this.buddyListeners) {
            try {
                listener.onRequestSNContactListFailed();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Holding the instance lock blocks addBuddyListener and removeBuddyListener from other threads
     * for the whole loop, which keeps the iterator valid against those calls. clearAllListeners
     * takes no lock and is not blocked.
     */
    @Override
    public synchronized void onSNCmdFailure(int sqc, String cmdReq) {
        Log.log("ListenerManager: onSNCmdFailure");
        for (BuddyListListener listener : (Vector<BuddyListListener>) this.buddyListeners) {
            try {
                listener.onSNCmdFailure(sqc, cmdReq);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Same lock as onSNCmdFailure. responseCode, responseString and sqcData pass unchanged to each
     * listener.
     */
    @Override
    public synchronized void onSNCmdResponse(int responseCode, String responseString, String sqcData) {
        Log.log("ListenerManager: onSNCmdResponse");
        for (BuddyListListener listener : (Vector<BuddyListListener>) this.buddyListeners) {
            try {
                listener.onSNCmdResponse(responseCode, responseString, sqcData);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The same BuddyList instance reaches every listener, so any change one listener makes to it
     * is visible to the listeners after it.
     */
    @Override
    public synchronized void onSNContactList(BuddyList buddyList) {
        Log.log("ListenerManager: onSNContactList");
        for (BuddyListListener listener : (Vector<BuddyListListener>) this.buddyListeners) {
            try {
                listener.onSNContactList(buddyList);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Synchronized dispatch of the submit result. A listener that throws is printed, and the
     * remaining listeners still run.
     */
    @Override
    public synchronized void onSubmitSNContactList(boolean success) {
        Log.log("ListenerManager: onSubmitSNContactList");
        for (BuddyListListener listener : (Vector<BuddyListListener>) this.buddyListeners) {
            try {
                listener.onSubmitSNContactList(success);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Unsynchronized for-each, so a concurrent change to the buddy list can end it with an
     * uncaught ConcurrentModificationException, as in onRequestSNContactListFailed.
     */
    @Override
    public void onGotPresenceFromHardstate() {
        Log.log("ListenerManager: onGotPresenceFromHardstate");
        for (BuddyListListener listener : (Vector<BuddyListListener>) this.buddyListeners) {
            try {
                listener.onGotPresenceFromHardstate();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The watchers array is shared, not copied, across all buddy listeners.
     */
    @Override
    public void onWatcherUpdate(Watcher[] watchers) {
        Log.log("ListenerManager: onWatcherUpdate");
        for (BuddyListListener listener : (Vector<BuddyListListener>) this.buddyListeners) {
            try {
                listener.onWatcherUpdate(watchers);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * isSelf, uri and capabilities are forwarded without inspection. Nothing is filtered here, so
     * every buddy listener receives updates for itself and for remote contacts alike.
     */
    @Override
    public void onServiceCapsUpdated(boolean isSelf, Uri uri, int capabilities) {
        Log.log("ListenerManager: onServiceCapsUpdated");
        for (BuddyListListener listener : (Vector<BuddyListListener>) this.buddyListeners) {
            try {
                listener.onServiceCapsUpdated(isSelf, uri, capabilities);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Duplicate-checked. Listeners here receive onNewVoicemail only; the pending indicator goes to
     * IM listeners.
     */
    public void addVoicemailListener(VoicemailListener listener) {
        if (!this.voicemailListeners.contains(listener)) {
            this.voicemailListeners.add(listener);
        }
    }

    /**
     * Unlogged for-each with a try for each listener. The count is passed through as given.
     */
    @Override
    public void onNewVoicemail(int numNewVoice) {
        for (VoicemailListener listener : (Vector<VoicemailListener>) this.voicemailListeners) {
            try {
                listener.onNewVoicemail(numNewVoice);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Duplicate-checked. Order affects only side effects, because onNewHistoryEntry calls every
     * listener regardless of earlier results.
     */
    public void addHistoryListener(HistoryListener listener) {
        if (!this.historyListeners.contains(listener)) {
            this.historyListeners.add(listener);
        }
    }

    /**
     * With entry.read false and three listeners returning false, true and false, the result is
     * true. With no listeners it is just entry.read. A null entry throws NullPointerException on
     * the read field before any listener runs, and nothing catches it.
     */
    @Override
    public boolean onNewHistoryEntry(HistoryEntry entry) {
        // Every listener is called; the result is true if the entry or any listener says so
        boolean retValue = entry.read;
        for (HistoryListener listener : (Vector<HistoryListener>) this.historyListeners) {
            try {
                // The |= operator does not short-circuit, so listeners after one that returned
                // true still run. A listener that throws contributes nothing and leaves retValue
                // as it was.
                retValue |= listener.onNewHistoryEntry(entry);
            }
            catch (Exception ex) {
                // Reported through Log.logExceptionDetails rather than printStackTrace. Only
                // Exception is caught here, unlike the Throwable catches in onHistoryEntryUpdated
                // and onGroupChatEntryUpdated.
                Log.logExceptionDetails(ex, "ListenerManager: onNewHistoryEntry: EXCEPTION IN LISTENER");
            }
        }
        return retValue;
    }

    /**
     * Catches Throwable, so even an Error such as OutOfMemoryError from one listener is logged and
     * the next listener still runs.
     */
    @Override
    public void onHistoryEntryUpdated(HistoryEntry entry) {
        for (HistoryListener listener : (Vector<HistoryListener>) this.historyListeners) {
            try {
                listener.onHistoryEntryUpdated(entry);
            }
            catch (Throwable ex) {
                Log.logExceptionDetails(ex, "ListenerManager: onHistoryEntryUpdated: EXCEPTION IN LISTENER");
            }
        }
    }

    /**
     * Group chat entry updates go to historyListeners, not to groupChatListeners. Throwable is
     * caught per listener but printed rather than passed to Log.
     */
    @Override
    public void onGroupChatEntryUpdated(GroupChatEntry entry) {
        for (HistoryListener listener : (Vector<HistoryListener>) this.historyListeners) {
            try {
                listener.onGroupChatEntryUpdated(entry);
            }
            catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Duplicate-checked registration for onWhiteboardSessionReceived.
     */
    public void addWhiteboardListener(WhiteboardListener listener) {
        if (!this.whiteboardListeners.contains(listener)) {
            this.whiteboardListeners.add(listener);
        }
    }

    /**
     * Catches Throwable per listener, so the session object reaches every whiteboard listener even
     * if one of them fails with an Error.
     */
    @Override
    public void onWhiteboardSessionReceived(WhiteboardSession session) {
        for (WhiteboardListener listener : (Vector<WhiteboardListener>) this.whiteboardListeners) {
            try {
                listener.onWhiteboardSessionReceived(session);
            }
            catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Goes only to imSessionListeners. A listener added twice through addImSessionListener sees
     * each state change twice.
     */
    @Override
    public void onSessionStateChanged(String chatId, boolean newState, int reason) {
        for (IMSessionListener listener : (Vector<IMSessionListener>) this.imSessionListeners) {
            try {
                listener.onSessionStateChanged(chatId, newState, reason);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * chatId and messageId pass unchanged, and no result is collected from the listeners.
     */
    @Override
    public void onInstantMessageSuccessful(String chatId, String messageId) {
        for (IMSessionListener listener : (Vector<IMSessionListener>) this.imSessionListeners) {
            try {
                listener.onInstantMessageSuccessful(chatId, messageId);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The failure details are relayed, not logged, and each listener has its own try.
     */
    @Override
    public void onInstantMessageFailed(String chatId, String messageId, int errorType, String errorStr) {
        for (IMSessionListener listener : (Vector<IMSessionListener>) this.imSessionListeners) {
            try {
                listener.onInstantMessageFailed(chatId, messageId, errorType, errorStr);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Overload of the IMListener onInstantMessageReceived with a different parameter list. This
     * one walks imSessionListeners live with an iterator instead of a snapshot, so a listener that
     * changes the list can end the dispatch with an uncaught ConcurrentModificationException.
     */
    @Override
    public void onInstantMessageReceived(String chatId, boolean isChatSession, String senderAddress, String displayName, byte[] message, String contentType) {
        for (IMSessionListener listener : (Vector<IMSessionListener>) this.imSessionListeners) {
            try {
                listener.onInstantMessageReceived(chatId, isChatSession, senderAddress, displayName, message, contentType);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The participants array is passed by reference to each session listener.
     */
    @Override
    public void onParticipantsUpdate(String chatId, IMParticipant[] participants) {
        for (IMSessionListener listener : (Vector<IMSessionListener>) this.imSessionListeners) {
            try {
                listener.onParticipantsUpdate(chatId, participants);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * groupIndicator is forwarded exactly as received, and each listener is guarded separately.
     */
    @Override
    public void onIncomingChatSession(String chatId, boolean groupIndicator) {
        for (IMSessionListener listener : (Vector<IMSessionListener>) this.imSessionListeners) {
            try {
                listener.onIncomingChatSession(chatId, groupIndicator);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * With listeners [A,B] and A throwing, B is never told the new state. A
     * ConcurrentModificationException from the iterator lands in the same handler and is printed.
     */
    @Override
    public void onVideoShareStateChanged(boolean enabled, int reason) {
        try {
            for (CallListener l : (Vector<CallListener>) this.callListeners) {
                l.onVideoShareStateChanged(enabled, reason);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same single-try shape, so a listener after a throwing one misses this health change; the
     * next call starts from the first listener again.
     */
    @Override
    public void onCallHealthChanged(int callHealth) {
        try {
            for (CallListener l : (Vector<CallListener>) this.callListeners) {
                l.onCallHealthChanged(callHealth);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each telephony listener has its own try, so telephony listeners are isolated from each
     * other, unlike the call listeners.
     */
    @Override
    public void onTelephonyStateChanged(int newState) {
        for (TelephonyServiceListener listener : (Vector<TelephonyServiceListener>) this.telephonyListeners) {
            try {
                listener.onTelephonyStateChanged(newState);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * rttEvent and rttCallState are not examined here; they are forwarded unchanged.
     */
    @Override
    public void onRttReceivedEvent(String rttEvent, String rttCallState) {
        for (TelephonyServiceListener listener : (Vector<TelephonyServiceListener>) this.telephonyListeners) {
            try {
                listener.onRttReceivedEvent(rttEvent, rttCallState);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Takes no arguments. Each telephony listener is notified in order, with failures printed.
     */
    @Override
    public void onCallReplaced() {
        for (TelephonyServiceListener listener : (Vector<TelephonyServiceListener>) this.telephonyListeners) {
            try {
                listener.onCallReplaced();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The same DialogInfo array is handed to every telephony listener.
     */
    @Override
    public void onDialogSubscribeEvent(DialogInfo[] arr) {
        for (TelephonyServiceListener listener : (Vector<TelephonyServiceListener>) this.telephonyListeners) {
            try {
                listener.onDialogSubscribeEvent(arr);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Notification only, with no payload; each listener is guarded on its own.
     */
    @Override
    public void onRemoteCallStateChanged() {
        for (TelephonyServiceListener listener : (Vector<TelephonyServiceListener>) this.telephonyListeners) {
            try {
                listener.onRemoteCallStateChanged();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * All three strings are forwarded untouched to each telephony listener.
     */
    @Override
    public void onCallDiverted(String callState, String divertedTo, String additionalInfo) {
        for (TelephonyServiceListener listener : (Vector<TelephonyServiceListener>) this.telephonyListeners) {
            try {
                listener.onCallDiverted(callState, divertedTo, additionalInfo);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Whole-loop try: a throwing listener ends the dispatch, so later listeners miss this state
     * change for id.
     */
    @Override
    public void onFileTransferStateChanged(String id) {
        try {
            for (FileTransferListener listener : (Vector<FileTransferListener>) this.fileTransferListeners) {
                listener.onFileTransferStateChanged(id);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs once per progress report. With [A,B] and A throwing, B gets nothing for that report,
     * but the next report starts again at A.
     */
    @Override
    public void onFileTransferProgress(String id, double speed) {
        try {
            for (FileTransferListener listener : (Vector<FileTransferListener>) this.fileTransferListeners) {
                listener.onFileTransferProgress(id, speed);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Single try across the loop, like the other file transfer dispatches.
     */
    @Override
    public void onIncomingFileTransfer(String id) {
        try {
            for (FileTransferListener listener : (Vector<FileTransferListener>) this.fileTransferListeners) {
                listener.onIncomingFileTransfer(id);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * sent and errorCode pass through unchanged, under the same single-try handling.
     */
    @Override
    public void onFileTransferComplete(String id, boolean sent, int errorCode) {
        try {
            for (FileTransferListener listener : (Vector<FileTransferListener>) this.fileTransferListeners) {
                listener.onFileTransferComplete(id, sent, errorCode);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each avatar listener has its own try, so a failure in one does not stop the others.
     */
    @Override
    public void onAvatarUpdated(String contact) {
        for (AvatarListener listener : (Vector<AvatarListener>) this.avatarListeners) {
            try {
                listener.onAvatarUpdated(contact);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sent to avatar listeners. syncListeners is not involved; it serves only notifyReady and
     * notifyClosed.
     */
    @Override
    public void onPerformAddressBookSync() {
        for (AvatarListener listener : (Vector<AvatarListener>) this.avatarListeners) {
            try {
                listener.onPerformAddressBookSync();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The status value is relayed unchanged to each avatar listener.
     */
    @Override
    public void onPollingContactsStatusChanged(int status) {
        for (AvatarListener listener : (Vector<AvatarListener>) this.avatarListeners) {
            try {
                listener.onPollingContactsStatusChanged(status);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Unlike the index-loop registration dispatches, this uses a for-each iterator. A change to
     * registrationListeners during the loop can throw from the iterator outside the try and leave
     * this method.
     */
    @Override
    public void onEndUserConfirmation(EndUserConfirmation termsAndConditions) {
        for (ConnectionStateListener l : (Vector<ConnectionStateListener>) this.registrationListeners) {
            try {
                l.onEndUserConfirmation(termsAndConditions);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Takes no lock. With no KeyValueListener registered, the call does nothing.
     */
    @Override
    public void onKeyValue(String key, String value) {
        // Nothing is caught here. An exception from a KeyValueListener propagates to the
        // caller and the remaining listeners are not notified.
        for (KeyValueListener listener : (Vector<KeyValueListener>) this.sessionStateListeners) {
            listener.onKeyValue(key, value);
        }
    }

    /**
     * Walks provisioningListeners, which addProvisioningListener and removeProvisioningListener
     * maintain.
     */
    @Override
    public void onDeviceFound() {
        for (ProvisioningCallback listener : (Vector<ProvisioningCallback>) this.provisioningListeners) {
            try {
                listener.onDeviceFound();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Provisioning completion goes to ProvisioningCallback listeners, while
     * onProvisioningSucceeded goes to registration listeners.
     */
    @Override
    public void onProvisioningComplete() {
        for (ProvisioningCallback listener : (Vector<ProvisioningCallback>) this.provisioningListeners) {
            try {
                listener.onProvisioningComplete();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Single-argument overload: only errorCode is available, and it reaches provisioningListeners,
     * not registrationListeners.
     */
    @Override
    public void onProvisioningFailed(int errorCode) {
        for (ProvisioningCallback listener : (Vector<ProvisioningCallback>) this.provisioningListeners) {
            try {
                listener.onProvisioningFailed(errorCode);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The same device object reaches every provisioning listener.
     */
    @Override
    public void onProvisioningRequestReceived(ProvisioningDevice device) {
        for (ProvisioningCallback listener : (Vector<ProvisioningCallback>) this.provisioningListeners) {
            try {
                listener.onProvisioningRequestReceived(device);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Duplicate-checked, so a single remove call undoes the registration.
     */
    public void addProvisioningListener(ProvisioningCallback listener) {
        if (!this.provisioningListeners.contains(listener)) {
            this.provisioningListeners.add(listener);
        }
    }

    public void removeProvisioningListener(ProvisioningCallback listener) {
        if (this.provisioningListeners != null) {
            // Vector.remove(Object) drops the first equal element and returns false if none is
            // found; that result is ignored here.
            this.provisioningListeners.remove(listener);
        }
    }

    /**
     * The canceled device is forwarded as is, with a try for each listener.
     */
    @Override
    public void onProvisioningRequestCanceled(ProvisioningDevice device) {
        for (ProvisioningCallback listener : (Vector<ProvisioningCallback>) this.provisioningListeners) {
            try {
                listener.onProvisioningRequestCanceled(device);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * step is forwarded unchanged to each provisioning listener.
     */
    @Override
    public void onSMSProvisioningStepChanged(int step) {
        for (ProvisioningCallback listener : (Vector<ProvisioningCallback>) this.provisioningListeners) {
            try {
                listener.onSMSProvisioningStepChanged(step);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Index loop without the instance lock, like onBuddyListUpdated. The result flags and
     * errorDescription go unchanged to each buddy listener.
     */
    @Override
    public void onDiscoverUserNetworkFinished(String uri, boolean success, boolean capable, String errorDescription) {
        for (int i = 0; i < this.buddyListeners.size(); ++i) {
            BuddyListListener listener = (BuddyListListener)this.buddyListeners.elementAt(i);
            try {
                listener.onDiscoverUserNetworkFinished(uri, success, capable, errorDescription);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Location shares go to the file transfer listeners and get the same single-try handling.
     */
    @Override
    public void onLocationShareReceived(LocationShareInfo locationShareInfo) {
        try {
            for (FileTransferListener l : (Vector<FileTransferListener>) this.fileTransferListeners) {
                l.onLocationShareReceived(locationShareInfo);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same single-try loop over fileTransferListeners. id and response are passed as received.
     */
    @Override
    public void onLocationPullReceived(String id, String response) {
        try {
            for (FileTransferListener l : (Vector<FileTransferListener>) this.fileTransferListeners) {
                l.onLocationPullReceived(id, response);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The only call listener dispatch with a try per listener, so every call listener hears about
     * recording even if one throws. A listener added twice hears it twice.
     */
    @Override
    public void onRemoteIsRecording(boolean isRecording) {
        for (CallListener listener : (Vector<CallListener>) this.callListeners) {
            try {
                listener.onRemoteIsRecording(isRecording);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * A throwing listener stops the rest from receiving the failure message.
     */
    @Override
    public void onFileTransferFailed(String message) {
        try {
            for (FileTransferListener l : (Vector<FileTransferListener>) this.fileTransferListeners) {
                l.onFileTransferFailed(message);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Duplicate-checked. These listeners receive onSessionReceived, onCustomSessionStateChanged
     * and onSessionDataReceived.
     */
    public void addSessionListener(SessionListener listener) {
        if (!this.sessionListeners.contains(listener)) {
            this.sessionListeners.add(listener);
        }
    }

    /**
     * Single try: with [A,B] and A throwing, B never sees the data.
     */
    @Override
    public void onSessionReceived(String data, String mimeType, String messageId) {
        try {
            for (SessionListener l : (Vector<SessionListener>) this.sessionListeners) {
                l.onSessionReceived(data, mimeType, messageId);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same single-try shape. chatId and state are forwarded unchanged.
     */
    @Override
    public void onCustomSessionStateChanged(String chatId, int state) {
        try {
            for (SessionListener l : (Vector<SessionListener>) this.sessionListeners) {
                l.onCustomSessionStateChanged(chatId, state);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The data array is shared, not copied, across session listeners.
     */
    @Override
    public void onSessionDataReceived(String chatId, String mimeType, byte[] data) {
        try {
            for (SessionListener l : (Vector<SessionListener>) this.sessionListeners) {
                l.onSessionDataReceived(chatId, mimeType, data);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The participants array is shared by all group chat listeners. The first exception ends the
     * loop.
     */
    @Override
    public void onNewGroupChat(String chatId, String conversationId, String[] participants, int status) {
        try {
            for (RcsGroupChatListener l : (Vector<RcsGroupChatListener>) this.groupChatListeners) {
                l.onNewGroupChat(chatId, conversationId, participants, status);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * All six values, including replyId, are passed through unchanged.
     */
    @Override
    public void onGroupMessage(String chatId, String msgId, String replyId, String contentType, String content, int status) {
        try {
            for (RcsGroupChatListener l : (Vector<RcsGroupChatListener>) this.groupChatListeners) {
                l.onGroupMessage(chatId, msgId, replyId, contentType, content, status);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * url, status and reason are relayed without interpretation.
     */
    @Override
    public void onParticipantChange(String chatId, String url, int status, int reason) {
        try {
            for (RcsGroupChatListener l : (Vector<RcsGroupChatListener>) this.groupChatListeners) {
                l.onParticipantChange(chatId, url, status, reason);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A throwing listener leaves later group chat listeners without this connectivity change.
     */
    @Override
    public void onConnectivityChange(String chatId, int status) {
        try {
            for (RcsGroupChatListener l : (Vector<RcsGroupChatListener>) this.groupChatListeners) {
                l.onConnectivityChange(chatId, status);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * statusIdList is passed by reference to each listener.
     */
    @Override
    public void onComposing(String chatId, String[] statusIdList) {
        try {
            for (RcsGroupChatListener l : (Vector<RcsGroupChatListener>) this.groupChatListeners) {
                l.onComposing(chatId, statusIdList);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Failure codes go through unchanged under the single group chat try.
     */
    @Override
    public void onChatMessageFailed(String chatId, String messageId, int error) {
        try {
            for (RcsGroupChatListener l : (Vector<RcsGroupChatListener>) this.groupChatListeners) {
                l.onChatMessageFailed(chatId, messageId, error);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Success is relayed the same way as failure, with one try around the loop.
     */
    @Override
    public void onChatMessageSucceeded(String chatId, String messageId) {
        try {
            for (RcsGroupChatListener l : (Vector<RcsGroupChatListener>) this.groupChatListeners) {
                l.onChatMessageSucceeded(chatId, messageId);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Single try: if the first message store listener throws, the others never receive the start
     * notice.
     */
    @Override
    public void onSyncStarted() {
        try {
            for (MessageStoreListener l : (Vector<MessageStoreListener>) this.messageStoreListeners) {
                l.onSyncStarted();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same handling as onSyncStarted, so a failure can leave later listeners without the
     * completion notice.
     */
    @Override
    public void onSyncCompleted() {
        try {
            for (MessageStoreListener l : (Vector<MessageStoreListener>) this.messageStoreListeners) {
                l.onSyncCompleted();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * statusCode and responseMsg are relayed unchanged.
     */
    @Override
    public void onSyncFailed(int statusCode, String responseMsg) {
        try {
            for (MessageStoreListener l : (Vector<MessageStoreListener>) this.messageStoreListeners) {
                l.onSyncFailed(statusCode, responseMsg);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Walks syncListeners, filled by addSyncListener, with one try around the whole loop.
     */
    @Override
    public void notifyReady() {
        try {
            for (ServiceListener l : (Vector<ServiceListener>) this.syncListeners) {
                l.notifyReady();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mirrors notifyReady over the same list.
     */
    @Override
    public void notifyClosed() {
        try {
            for (ServiceListener l : (Vector<ServiceListener>) this.syncListeners) {
                l.notifyClosed();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPridResponse(String message) {
        try {
            // The log call sits inside the try, so an exception thrown while logging also skips
            // every listener.
            Log.log("ListenerManager: onPridResponse:object = ", message);
            // Unlike the index loops for registration events above, these registration callbacks
            // share one try around the loop. The first exception therefore skips the later
            // RegistrationListeners. The same shape is used by onVerizonSpcResponseFail,
            // onAddressValidationResponse, onAddressSetResponse, onRemovePridResponse and the
            // emergency address callbacks.
            for (ConnectionStateListener l : (Vector<ConnectionStateListener>) this.registrationListeners) {
                l.onPridResponse(message);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * All four values are relayed without logging under one shared try.
     */
    @Override
    public void onVerizonSpcResponseFail(int responseCode, int errorCode, String title, String message) {
        try {
            for (ConnectionStateListener l : (Vector<ConnectionStateListener>) this.registrationListeners) {
                l.onVerizonSpcResponseFail(responseCode, errorCode, title, message);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The log line shows locationId and messageId as received, before any listener runs.
     */
    @Override
    public void onAddressValidationResponse(boolean validationSuccess, String locationId, String messageId) {
        try {
            Log.log("ListenerManager: onAddressValidationResponse: success = ", validationSuccess, " locationId = ", locationId, " messageId =", messageId);
            for (ConnectionStateListener l : (Vector<ConnectionStateListener>) this.registrationListeners) {
                l.onAddressValidationResponse(validationSuccess, locationId, messageId);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logs the result, then relays it under the shared try.
     */
    @Override
    public void onAddressSetResponse(boolean setResult) {
        try {
            Log.log("ListenerManager: onAddressSetResponse: success = ", setResult);
            for (ConnectionStateListener l : (Vector<ConnectionStateListener>) this.registrationListeners) {
                l.onAddressSetResponse(setResult);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Index loop over imListeners with a try for each listener, so listeners added during the
     * dispatch are also called.
     */
    @Override
    public void onMessageStored(String chatId, String messageId, String senderURI) {
        for (int i = 0; i < this.imListeners.size(); ++i) {
            IMListener l = (IMListener)this.imListeners.elementAt(i);
            try {
                l.onMessageStored(chatId, messageId, senderURI);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The same guarded index loop; deliveryNotification is forwarded as an int without
     * interpretation.
     */
    @Override
    public void onDispositionNotification(String uri, String messageId, String dispositionType, int deliveryNotification) {
        for (int i = 0; i < this.imListeners.size(); ++i) {
            IMListener l = (IMListener)this.imListeners.elementAt(i);
            try {
                l.onDispositionNotification(uri, messageId, dispositionType, deliveryNotification);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Conference call details go to telephony listeners, each with its own try.
     */
    @Override
    public void onConfCallEvent(String uri, int identity, String displayText, String subServiceSpecificData) {
        for (TelephonyServiceListener listener : (Vector<TelephonyServiceListener>) this.telephonyListeners) {
            try {
                listener.onConfCallEvent(uri, identity, displayText, subServiceSpecificData);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Same single-try shape as onPridResponse, including the log call inside the try.
     */
    @Override
    public void onRemovePridResponse(String message) {
        try {
            Log.log("ListenerManager: onRemovePridResponse:object = ", message);
            for (ConnectionStateListener l : (Vector<ConnectionStateListener>) this.registrationListeners) {
                l.onRemovePridResponse(message);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * match and numberType are relayed unchanged to each telephony listener.
     */
    @Override
    public void onDialStringResult(boolean match, String numberType) {
        for (TelephonyServiceListener listener : (Vector<TelephonyServiceListener>) this.telephonyListeners) {
            try {
                listener.onDialStringResult(match, numberType);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The seven address fields are forwarded in the same order. None is checked here, so null
     * fields reach listeners as they are.
     */
    @Override
    public void onQueriedEmergencyAddress(String id, String street, String floor, String apartment, String postalCode, String description, String alias) {
        try {
            Log.log("ListenerManager: onQueriedEmergencyAddress:");
            for (ConnectionStateListener l : (Vector<ConnectionStateListener>) this.registrationListeners) {
                l.onQueriedEmergencyAddress(id, street, floor, apartment, postalCode, description, alias);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same shape as onQueriedEmergencyAddress, for a changed address.
     */
    @Override
    public void onChangedEmergencyAddress(String id, String street, String floor, String apartment, String postalCode, String description, String alias) {
        try {
            Log.log("ListenerManager: onChangedEmergencyAddress:");
            for (ConnectionStateListener l : (Vector<ConnectionStateListener>) this.registrationListeners) {
                l.onChangedEmergencyAddress(id, street, floor, apartment, postalCode, description, alias);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The array of alternatives is shared by all registration listeners.
     */
    @Override
    public void onAlternateEmergencyAddresses(EmergencyAddress[] alternateAddresses) {
        try {
            Log.log("ListenerManager: onAlternateEmergencyAddresses:");
            for (ConnectionStateListener l : (Vector<ConnectionStateListener>) this.registrationListeners) {
                l.onAlternateEmergencyAddresses(alternateAddresses);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * method and serverId are relayed after a log line that omits them.
     */
    @Override
    public void onEmergencyAddressNeeded(int method, String serverId) {
        try {
            Log.log("ListenerManager: onEmergencyAddressNeeded");
            for (ConnectionStateListener l : (Vector<ConnectionStateListener>) this.registrationListeners) {
                l.onEmergencyAddressNeeded(method, serverId);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
