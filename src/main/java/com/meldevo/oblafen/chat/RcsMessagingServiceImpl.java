/*
 * Connects a native RCS chat stack to Java listeners and to the message history. The constructor
 * attaches this object to native code, and the native side calls back into the private on*
 * methods, which normalise URIs, update history entries and pass events on to registered
 * IMListener and IsComposingListener objects. Outgoing text goes through sendMessage. It sends
 * natively when the client's connection state is 2; otherwise it writes a history entry with a
 * placeholder id, and sendQueuedMessages later resends the entries that HistoryHandler reports as
 * flagged. A message sent online can arm a delivery-timeout task and a push-fallback entry in the
 * messages map, and a disposition notification of exactly 1 or 128 for that id removes both.
 * onInit must run before any path that touches historyService, imServiceImpl or the file-transfer
 * service, because those fields stay null until then.
 */
package com.meldevo.oblafen.chat;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.ft2.FileTransferSerializedServiceImpl;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.oblafen.im.IMSessionImpl;
import com.meldevo.oblafen.im.InstantMessagingServiceImpl;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SharedTimer;
import com.meldevo.utils.TaskScheduler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.chat.RcsMessagingService;
import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferListener;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.im.IMListener;
import oblafen.im.IMSession;
import oblafen.im.IsComposingListener;
import oblafen.netconfig.StackConfig;

/**
 * The static initializer calls nativeInit once when the class loads. Each instance is attached in
 * the constructor and detached in terminate, so after terminate the native side no longer holds
 * this instance.
 */
public class RcsMessagingServiceImpl extends InternalService implements RcsMessagingService {
    /**
     * Keys of the header map passed to IMListener.onInstantMessageReceived. All values are
     * strings: the disposition flag in decimal, the timestamp only when it is positive, and the
     * blocked flag as "true" or "false".
     */
    public static final String HEADER_DISPOSITION_FLAG = "HEADER_DISPOSITION_FLAG";
    public static final String HEADER_TIMESTAMP        = "HEADER_TIMESTAMP";
    public static final String HEADER_IS_JUNK          = "HEADER_IS_JUNK";

    /**
     * Values for a file-transfer history entry's content6 field. The large-mode callbacks below
     * write the same literals for the done, stored and error states instead of referring to these
     * constants.
     */
    public static final String LARGE_MODE_STATE_SENDING        = "msrp_sending";
    public static final String LARGE_MODE_STATE_TRANSFERRED    = "msrp_done";
    public static final String LARGE_MODE_STATE_STORED         = "msrp_stored";
    public static final String LARGE_MODE_STATE_IMAP           = "imap";
    public static final String LARGE_MODE_STATE_FAILED         = "msrp_error";

    private long peer;
    /**
     * Holds the remote URIs currently reported as composing, each at most once. It is guarded by
     * its own monitor rather than the service lock.
     */
    private final ArrayList<String>         isComposingList       = new ArrayList(3);
    /**
     * The same map instance is refilled for every incoming message and handed to listeners. It is
     * cleared and filled under its own monitor.
     */
    private final HashMap<String, String>   headers               = new HashMap(5);
    /**
     * Push-fallback queue keyed by message id. Entries are added on an online send and when the
     * peer is suspected offline. They are removed by a disposition of exactly 1 or 128, or by a
     * suspected-offline report before re-queueing.
     */
    final         ConcurrentHashMap         messages              = new ConcurrentHashMap();
    private       InstantMessagingServiceImpl imServiceImpl;
    /**
     * The single pending push-notification task. While it is non-null, scheduleNextGCMNotification
     * ignores new dates unless called with force.
     */
    TimerTask mGCMNotificationTask = null;
    /**
     * Delay of 35 seconds from sending a message to its push-fallback expiry.
     */
    private static final long PUSH_NOTIFICATION_DELAY = 35000L;
    /**
     * Holds the message id from the most recent onLargeModeFailed call, whether or not a matching
     * entry was found.
     */
    String                   largeModeFailedMsgId;
    HistoryServiceImpl       historyService;
    /**
     * Read by onConnectionStateChanged so that a second SendQueuedMessagesAndNotificationsTask is
     * not scheduled while this flag is set.
     */
    boolean isDeferredThreadRunning;

    private final ArrayList<IMListener>           listeners          = new ArrayList(3);
    private final ArrayList<IsComposingListener>  isComposingListeners   = new ArrayList(3);
    /**
     * Weak references to armed delivery-timeout tasks, so this list alone does not keep a task
     * alive. Cleared references are pruned in stopRcsDeliveryTimeoutTask. Vector synchronizes each
     * single call, but not the index-based walk as a whole.
     */
    private final Vector<WeakReference<TimerTask>>  deliveryTimerTasks = new Vector(10);
    private       FileTransferSerializedServiceImpl mFileTransferSerializedServiceImpl;

    /**
     * Registers this instance with the native stack, which is what lets native code reach the
     * private on* callbacks.
     */
    public RcsMessagingServiceImpl(OblafenClientImpl client) {
        super(client);
        nativeAttach(this, client);
    }

    private static native boolean nativeInit();

    private static native void nativeAttach(Object service, Object client);

    private static native void nativeDetach(Object service);

    /**
     * Queues a sent message for push fallback only when the stack config enables it and the native
     * send returned a non-null id. The expiry is now plus 35 s; for example, a send at 1,000,000
     * ms expires at 1,035,000 ms. Any Throwable, including a null stack config, is printed and
     * swallowed, so sendMessage continues with history and timeout setup.
     */
    private void addToGCMQueue(String remoteUri, String messageId, String message) {
        try {
            Log.logMessage("RcsMessagingServiceVerizon: addToGCMQueue: remoteUri=", remoteUri, ", msgId=", messageId, ", message=", message);
            if (this.oblafenClient.getStackConfig().pushFallbackEnabled && messageId != null) {
                long expiry = System.currentTimeMillis() + PUSH_NOTIFICATION_DELAY;
                Message messageObject = new Message(remoteUri, messageId, message, expiry);
                this.messages.put(messageId, messageObject);
                // Not forced, so a task that is already scheduled keeps its earlier date, and this
                // later expiry does not replace it.
                this.scheduleNextGCMNotification(expiry, false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void removeFromGCMQueue(String messageId) {
        Log.logMessage(new Object[]{"RcsMessagingServiceVerizon: removeFromGCMQueue: msgId=", messageId});
        if (messageId != null) {
            this.messages.remove(messageId);
        }
    }

    /**
     * Synchronized on the service so that checking and replacing mGCMNotificationTask happen
     * together. With force true, the current reference is dropped without cancelling that task,
     * and a new one may be scheduled. With force false, nothing happens while a task is pending.
     * An expiry of 0 or less schedules nothing, and the push preference from PreferencesController
     * must also be on.
     */
    final synchronized void scheduleNextGCMNotification(long expiry, boolean force) {
        Log.logMessage(new Object[]{"RcsMessagingServiceVerizon: scheduleNextGCMNotification: time=", Long.valueOf(expiry), " forceRestart =", Boolean.valueOf(force), " mGCMNotificationTask =", this.mGCMNotificationTask});
        this.mGCMNotificationTask = force ? null : this.mGCMNotificationTask;
        if (this.mGCMNotificationTask == null && expiry > 0L) {
            // java.sql.Date extends java.util.Date, so here it simply carries the absolute run
            // time in milliseconds.
            Date date = new Date(expiry);
            boolean enabled = PreferencesController.isPushNotificationEnabled(this.oblafenClient.getContext());
            Log.logMessage("RCSMessagingServiceImpl: scheduleNextGCMNotification: isPushNotificationEnabled=", Boolean.valueOf(enabled));
            if (enabled) {
                this.mGCMNotificationTask = new GCMNotificationTask(this);
                SharedTimer.getTimer().schedule(this.mGCMNotificationTask, date);
            }
        }

    }

    @Override
    public void terminate() {
        // Clears the composing state before detaching from native code, so isComposing returns
        // false for every URI afterwards.
        this.isComposingList.clear();
        nativeDetach(this);
    }

    @Override
    public String getName() {
        return "chat";
    }

    @Override
    public void onProvisioned() {
    }

    @Override
    public void onSignIn() {
    }

    @Override
    public void onSignOut() {
    }

    @Override
    public void onConnectionStateChanged(int connectionState) {
        // 2 is the same connection state that sendMessage requires for a direct native send. When
        // it is reached, a task is scheduled with arguments 0 and 500 to flush offline messages
        // and pending display notifications, unless the running flag is already set.
        if (connectionState == 2) {
            Log.logMessage("RcsMessagingServiceVerizon: onConnectioStateChanged: isDeferredThreadRunning=", Boolean.valueOf(this.isDeferredThreadRunning));
            if (!this.isDeferredThreadRunning) {
                TaskScheduler.schedule(new SendQueuedMessagesAndNotificationsTask(this), 0, 500);
            }
        }

    }

    @Override
    public void onInit(OblafenClient oblafenClient) throws OblafenException {
        // Resolves the sibling services by name. A different implementation registered under one
        // of these names makes the cast throw ClassCastException, and later methods depend on
        // these fields being non-null.
        this.historyService = (HistoryServiceImpl) oblafenClient.getService("history");
        this.imServiceImpl = (InstantMessagingServiceImpl)oblafenClient.getService("im");
        this.mFileTransferSerializedServiceImpl = (FileTransferSerializedServiceImpl) oblafenClient.getService("ft2");
    }

    @Override
    public synchronized void addInstantMessageListener(IMListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }

    }

    @Override
    public synchronized void removeInstantMessageListener(IMListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void addIsComposingListener(IsComposingListener isComposingListener) {
        if (!this.isComposingListeners.contains(isComposingListener)) {
            this.isComposingListeners.add(isComposingListener);
        }
    }

    @Override
    public void removeIsComposingListener(IsComposingListener isComposingListener) {
        this.isComposingListeners.remove(isComposingListener);
    }

    @Override
    public boolean isComposing(String remoteUri) {
        // Uses the list's own monitor, the same one onIsComposingUpdate takes when it changes the
        // list.
        synchronized(this.isComposingList) {
            return this.isComposingList.contains(remoteUri);
        }
    }

    /**
     * Reads the delivery timeout in seconds from OMA ACS config and defaults to 300. For example,
     * "60" yields 60000 ms. A non-numeric value throws, is printed, and keeps 300. Zero or a
     * negative value yields 0, which startRcsDeliveryTimeoutTask treats as disabled.
     */
    private int getRcsDeliveryTimeoutMillis() {
        int timeoutSeconds = 300;

        try {
            String configValue = this.oblafenClient.getOmaAcsConfig("APPLICATION/SERVICEPROVIDEREXT/joyn/Messaging/deliveryTimeout", (String)null);
            if (configValue != null && configValue.length() > 0) {
                timeoutSeconds = Integer.parseInt(configValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The multiplication uses int arithmetic, so a setting above 2147483 seconds wraps to a
        // different value.
        return timeoutSeconds > 0?timeoutSeconds * 1000:0;
    }

    /**
     * Resends the entries that HistoryHandler.getFlaggedSentEntries returns for the local user.
     * For each one, the stored id moves to content2, the native send supplies the new msgId, and
     * extra is reset to 0. A delivery timeout starts only if the history update succeeded. These
     * resent entries are not added to the push-fallback queue.
     */
    final void sendQueuedMessages() {
        List entries = HistoryHandler.getFlaggedSentEntries(this.oblafenClient.getContext().getContentResolver(), this.oblafenClient.getLocalUserUri());
        if (entries != null) {
            Log.logMessage("RCSMessagingServiceImpl: sendQueuedMessages: found ", Integer.valueOf(entries.size()));

            for (HistoryEntry entry : (List<HistoryEntry>) entries) {
                try {
                    Log.logMessage(new Object[]{"RCSMessagingServiceImpl: sendQueuedMessages: sending", entry.content});
                    // Keeps the placeholder id in content2, the same way onMessageIdUpdate keeps
                    // an old id when native code renames a message.
                    entry.content2 = entry.msgId;
                    entry.msgId = this.nativeSendMessage(entry.remoteUri, entry.content);
                    entry.extra = 0;
                    boolean updated = this.historyService.updateHistoryEntry(entry);
                    Log.logMessage(new Object[]{"RCSMessagingServiceImpl: sendQueuedMessages: msgId=", entry.msgId, ", updated=", Boolean.valueOf(updated)});
                    if (updated) {
                        this.startRcsDeliveryTimeoutTask(entry.msgId);
                    }

                    // Spaces sends one second apart. An interrupt during the sleep is caught by
                    // the handler below, and the loop moves on to the next entry.
                    Thread.sleep(1000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Sends a display notification again for each entry that HistoryHandler.getPendingEntries
     * returns. A failure on one entry is printed, and the rest are still processed.
     */
    final synchronized void sendQueuedIMDNNotifications() {
        List pendingEntries = HistoryHandler.getPendingEntries(this.oblafenClient.getContext().getContentResolver(), this.oblafenClient.getLocalUserUri());
        if (pendingEntries != null) {
            Log.log(new Object[]{"RcsMessagingServiceVerizon: sendQueuedIMDNNotifications: size=", Integer.valueOf(pendingEntries.size())});

            for (HistoryEntry pendingEntry : (List<HistoryEntry>) pendingEntries) {
                try {
                    this.markEntryAsDisplayed(pendingEntry);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void notifyIsComposing(String remoteUri, boolean isComposing) {
        Log.logMessage(new Object[]{"RCSMessagingServiceImpl: notifyIsComposing: remoteUri=", remoteUri, ", isComposing=", Boolean.valueOf(isComposing)});
        this.nativeNotifyIsComposing(remoteUri, isComposing);
    }

    @Override
    public int markMessageAsDisplayed(String remoteUri, String messageId) {
        Log.logMessage(new Object[]{"RcsMessagingService: markMessageAsDisplayed: remoteUri=", remoteUri, ", msgId=", messageId});
        HistoryEntry entry = this.historyService.getHistoryEntry(HistoryEntry.TYPE_CHAT, messageId);
        return entry != null?this.markEntryAsDisplayed(entry):0;
    }

    /**
     * Sends the display notification natively and maps a non-negative result to 16 and a negative
     * result to 32, storing that status in extra. The history write is skipped when extra already
     * holds the same status, so repeating the call for an unchanged result writes nothing.
     */
    private int markEntryAsDisplayed(HistoryEntry entry) {
        int nativeResult = this.nativeMarkAsDisplayed(entry.remoteUri, entry.msgId);
        Log.logMessage(new Object[]{"RcsMessagingService: markMessageAsDisplayed: nativeResult=", Integer.valueOf(nativeResult), ", msgId=", entry.msgId});
        int status = nativeResult >= 0?16:32;
        if (entry.extra != status) {
            entry.extra = status;
            this.historyService.updateHistoryEntry(entry);
        }

        return status;
    }

    @Override
    public synchronized void sendMessage(String remoteUri, String contents) {
        if(this.oblafenClient.getConnectionState() == 2) {
            String st = this.nativeSendMessage(remoteUri, contents);
            Log.logMessage(new Object[]{"RCSMessagingServiceImpl: sendMessage: msgId=", st});
            this.addToGCMQueue(remoteUri, st, contents);
            this.addToHistory(remoteUri, contents, st, false);
            this.startRcsDeliveryTimeoutTask(st);
        } else {
            Log.logMessage(new Object[]{"RCSMessagingServiceImpl: sendMessage: offline, store msg"});
            this.addToHistory(remoteUri, contents, String.valueOf(System.currentTimeMillis()), true);
        }

    }

    /**
     * Test hook that only performs the native send and returns its id. It writes no history, push
     * entry or timeout.
     */
    public String sendMessageDirect_TESTONLY(String remoteUri, String message) {
        String st = this.nativeSendMessage(remoteUri, message);
        Log.logMessage(new Object[]{"RCSMessagingServiceImpl: sendMessageDirect: msgId=", st});
        return st;
    }

    /**
     * Arms a one-shot RcsDeliveryTimeoutTask for the id when the configured timeout is positive.
     * For example, the 300-second default fires after 300000 ms unless stopRcsDeliveryTimeoutTask
     * cancels it first. Only a weak reference is stored here.
     */
    private void startRcsDeliveryTimeoutTask(String messageId) {
        int timeoutMillis = this.getRcsDeliveryTimeoutMillis();
        if (timeoutMillis > 0) {
            RcsDeliveryTimeoutTask task = new RcsDeliveryTimeoutTask(this, messageId);
            SharedTimer.getTimer().schedule(task, (long)timeoutMillis);

            try {
                this.deliveryTimerTasks.add(new WeakReference(task));
                Log.logMessage(new Object[]{"RcsMessagingServiceVerizon: startRcsDeliveryTimeoutTask: deliveryTimerTasks size: ", Integer.valueOf(this.deliveryTimerTasks.size())});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Walks the list backwards so that removing index i never shifts an entry that has not been
     * visited yet. Cleared references are pruned, and every task whose messageId equals the given
     * id is cancelled and removed. A null id does nothing.
     */
    private void stopRcsDeliveryTimeoutTask(String messageId) {
        if (messageId != null) {
            try {
                for (int i = this.deliveryTimerTasks.size() - 1; i > -1; --i) {
                    // The cast holds because startRcsDeliveryTimeoutTask is the only method in
                    // this class that adds to the list.
                    RcsDeliveryTimeoutTask task = (RcsDeliveryTimeoutTask) this.deliveryTimerTasks.get(i).get();
                    if (task == null) {
                        this.deliveryTimerTasks.remove(i);
                    } else if (messageId.equals(task.messageId)) {
                        task.cancel();
                        this.deliveryTimerTasks.remove(i);
                    }
                }

                Log.logMessage(new Object[]{"RcsMessagingServiceVerizon: stopRcsDeliveryTimeoutTask: deliveryTimerTasks size: ", Integer.valueOf(this.deliveryTimerTasks.size())});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void chatOpened(String remoteUri) {
        Log.logMessage(new Object[]{"RCSMessagingServiceImpl: chatOpened: remoteUri=", remoteUri});
        this.nativeChatOpened(remoteUri);
    }

    @Override
    public void endChat(String remoteUri) {
        Log.logMessage(new Object[]{"RCSMessagingServiceImpl: endChat: remoteUri=", remoteUri});
        this.nativeEndChat(remoteUri);
    }

    /**
     * Builds an outgoing TYPE_CHAT entry. storedInPortal true sets extra to 4096. Otherwise extra
     * becomes 2048 when IMDN is enabled, or keeps whatever value the HistoryEntry constructor
     * assigned.
     */
    void addToHistory(String remoteUri, String contents, String msgId, boolean storedInPortal) {
        HistoryEntry entry = new HistoryEntry(contents, HistoryEntry.TYPE_CHAT);
        entry.outgoing = true;
        entry.remoteUri = remoteUri;
        entry.msgId = msgId;
        if (storedInPortal) {
            entry.extra = 4096;
        } else if (this.isIMDNEnabled()) {
            entry.extra = 2048;
        }

        this.historyService.addToHistory(remoteUri, entry);
    }

    /**
     * IMDN counts as enabled unless the RCS.IMDN config is exactly "0", so a missing (null) value
     * also counts as enabled.
     */
    private boolean isIMDNEnabled() {
        return !"0".equals(this.oblafenClient.getConfig("RCS.IMDN"));
    }

    /**
     * Returns a copy taken under the service lock. The fire* loops iterate this copy, so listeners
     * can be added or removed, including from inside a callback, without disturbing a delivery in
     * progress.
     */
    private synchronized IMListener[] getListenersArray() {
        return this.listeners.toArray(new IMListener[0]);
    }

    private synchronized IsComposingListener[] getIsComposingListenersArray() {
        return this.isComposingListeners.toArray(new IsComposingListener[0]);
    }

    /**
     * Passes null as the first argument to every listener, followed by the normalised remote URI,
     * the peer URI and the composing state.
     */
    void fireIsComposingUpdateEvent(String remoteUri, String peerUri, boolean val) {
        for (IsComposingListener listener : this.getIsComposingListenersArray()) {
            try {
                listener.onIsComposingUpdate((String)null, remoteUri, peerUri, val);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Each listener call is wrapped separately: a Throwable from one listener is printed, and the
     * remaining listeners still receive the event. The other fire* methods follow the same
     * pattern.
     */
    void fireIncomingImEvent(String msgId, String remoteUri, String remoteUriDisplayName, byte[] body, String contentType, Map headers) {
        for (IMListener listener : this.getListenersArray()) {
            try {
                listener.onInstantMessageReceived(msgId, remoteUri, remoteUriDisplayName, body, contentType, headers);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    void fireMessageSentEvent(String msgId, boolean onSent, int reason, String cause) {
        for (IMListener listener : this.getListenersArray()) {
            try {
                listener.onInstantMessageSentConfirmation(msgId, onSent, reason, cause);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Delivers the URI, the original message id and the storage id unchanged to each IM listener,
     * logging each one as it is called.
     */
    private void fireMessageStored(String destination, String messageId, String storageMessageId) {
        IMListener[] listenersArray = this.getListenersArray();
        Log.logMessage(new Object[]{"RcsMessagingService: fireMessageStored-----"});

        for (IMListener listener : listenersArray) {
            try {
                Log.logMessage(new Object[]{"RcsMessagingService: fireMessageStored: listener=", listener});
                listener.onMessageStored(destination, messageId, storageMessageId);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        Log.logMessage(new Object[]{"RcsMessagingService: fireMessageStored-----"});
    }

    private void fireDispositionNotification(String destination, String txnId, String notice, int disposition) {
        // Passes its four arguments through to each listener in the order it received them.
        for (IMListener listener : this.getListenersArray()) {
            try {
                listener.onDispositionNotification(destination, txnId, notice, disposition);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void addBlockedUri(String uri) {
        Log.logMessage(new Object[]{"RcsMessagingServiceVerizon: addBlockedUri: uri=", uri});
        this.nativeAddBlockedUri(uri);
    }

    @Override
    public String[] getBlockedList() {
        return this.nativeGetBlockedUris();
    }

    @Override
    public void removeBlockedUri(String uri) {
        Log.logMessage(new Object[]{"RcsMessagingServiceVerizon: removeBlockedUri: uri=", uri});
        this.nativeRemoveBlockedUri(uri);
    }

    @Override
    public boolean isBlockedUri(String uri) {
        boolean isBlocked = this.nativeIsBlockedUri(uri);
        Log.logMessage(new Object[]{"RcsMessagingServiceVerizon: isBlockedUri: isBlocked=", Boolean.valueOf(isBlocked)});
        return isBlocked;
    }

    private native void nativeAddBlockedUri(String uri);

    private native String[] nativeGetBlockedUris();

    private native void nativeRemoveBlockedUri(String uri);

    private native boolean nativeIsBlockedUri(String uri);

    private native IMSessionImpl nativeExtendToConference(String localUri, String[] remoteUris, String chatTitle);

    @Override
    public IMSession extendToConference(String localUri, String[] remoteUris, String chatTitle) {
        Log.logMessage(new Object[]{"RcsMessagingServiceVerizon: extendToConference"});
        IMSessionImpl session = this.nativeExtendToConference(localUri, remoteUris, chatTitle);
        if (session != null) {
            this.imServiceImpl.onNewExtendedGroupChatSession(session, remoteUris, chatTitle);
        }

        return session;
    }

    private native String[] nativeGetOngoingChatSessions();

    private native int nativeMarkAsDisplayed(String remoteUri, String msgId);

    private native String nativeSendMessage(String remoteUri, String contents);

    private native void nativeNotifyIsComposing(String remoteUri, boolean isComposing);

    private native void nativeChatOpened(String remoteUri);

    private native void nativeEndChat(String remoteUri);

    // The on* callbacks below are invoked from native code.
    private void onIsComposingUpdate(String remoteUri, String peerUri, boolean val) {
        // Normalises the URI with reformatUriIfNeeded before storing it, so isComposing matches
        // only the reformatted form. The list keeps each URI at most once, and removing a URI that
        // is not present changes nothing.
        try {
            Log.logMessage(new Object[]{"RCSMessagingServiceImpl: onIsComposingUpdate: from=", remoteUri, ", displayName=", peerUri, ", isComposing=", Boolean.valueOf(val)});
            String fixed = this.oblafenClient.reformatUriIfNeeded(remoteUri);
            synchronized(this.isComposingList) {
                if (val) {
                    if (!this.isComposingList.contains(fixed)) {
                        this.isComposingList.add(fixed);
                    }
                } else {
                    this.isComposingList.remove(fixed);
                }
            }

            // Listeners are notified after the lock is released, so a slow listener does not block
            // isComposing or later composing updates.
            this.fireIsComposingUpdateEvent(fixed, peerUri, val);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void onInstantMessageSuccessful(String messageId) {
        // A native success becomes a sent confirmation with reason 0 and a null cause.
        // onInstantMessageFailed below passes the native error code and message through instead.
        try {
            Log.logMessage(new Object[]{"RCSMessagingServiceImpl: onInstantMessageSuccessful: msgId=", messageId});
            this.fireMessageSentEvent(messageId, true, 0, (String)null);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void onInstantMessageFailed(String messageId, int errorCode, String errorMessage) {
        try {
            Log.logMessage(new Object[]{"RCSMessagingServiceImpl: onInstantMessageFailed: msgId=", messageId});
            this.fireMessageSentEvent(messageId, false, errorCode, errorMessage);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void onInstantMessageReceived(String messageId, String remoteUri, String remoteDisplayName, byte[] message, String contentType, int disposition, long timestamp, boolean isBlocked) {
        // Drops the message when a stack config exists with chat disabled; a null config lets it
        // through. The message is also dropped when a TYPE_CHAT history entry with the same id and
        // the same normalised URI already exists.
        try {
            StackConfig stackConfig = this.oblafenClient.getStackConfig();
            if (stackConfig != null && !stackConfig.chatEnabled) {
                Log.logMessage(new Object[]{"RCSMessagingServiceImpl: onInstantMessageReceived: chat disabled"});
                return;
            }

            Log.logMessage(new Object[]{"RCSMessagingServiceImpl: onInstantMessageReceived: msgId=", messageId, ", remoteUri=", remoteUri, ", displayName=", remoteDisplayName, ", dispositionFlag=", Integer.valueOf(disposition), ", timestamp=", Long.valueOf(timestamp), ", isBlocked=", Boolean.valueOf(isBlocked)});
            String fixedRemoteUri = this.oblafenClient.reformatUriIfNeeded(remoteUri);
            if (this.isDuplicateMessage(messageId, fixedRemoteUri)) {
                Log.logMessage(new Object[]{"RCSMessagingServiceImpl: onInstantMessageReceived: ignore duplicated message, msgId=", messageId});
                return;
            }

            // Because one map instance is shared, filling it and notifying listeners both happen
            // under its monitor. A concurrent incoming message waits here instead of overwriting
            // the headers during delivery.
            synchronized(this.headers) {
                this.headers.clear();
                this.headers.put("HEADER_DISPOSITION_FLAG", String.valueOf(disposition));
                // A timestamp of 0 or less leaves HEADER_TIMESTAMP out of the map entirely. The
                // disposition and junk keys are always present.
                if (timestamp > 0L) {
                    this.headers.put("HEADER_TIMESTAMP", String.valueOf(timestamp));
                }

                this.headers.put("HEADER_IS_JUNK", String.valueOf(isBlocked));
                this.fireIncomingImEvent(messageId, fixedRemoteUri, remoteDisplayName, message, contentType, this.headers);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * A message is a duplicate only when a TYPE_CHAT entry with this id exists and its remoteUri
     * equals the given one. The same id from another URI, a null URI, or a failed lookup all count
     * as new.
     */
    private boolean isDuplicateMessage(String messageId, String remoteUri) {
        try {
            HistoryEntry entry = this.historyService.getHistoryEntry(HistoryEntry.TYPE_CHAT, messageId);
            if (entry != null && remoteUri != null) {
                return remoteUri.equals(entry.remoteUri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private void onDispositionNotification(String messageId, String remoteUri, String displayName, int disposition) {
        // Looks the id up as chat, then group chat, then file transfer. A file-transfer match sets
        // extra to 5 and returns without notifying listeners. When no entry is found at all,
        // listeners are still notified.
        try {
            remoteUri = this.oblafenClient.reformatUriIfNeeded(remoteUri);
            Log.logMessage(new Object[]{"RCSMessagingServiceImpl: onDispositionNotification: msgId=", messageId, ", remoteUri=", remoteUri, ", disposition=", Integer.valueOf(disposition)});
            HistoryEntry entry = this.historyService.getHistoryEntry(HistoryEntry.TYPE_CHAT, messageId);
            if (entry == null) {
                entry = this.historyService.getHistoryEntry(HistoryEntry.TYPE_GROUP_CHAT, messageId);
            }

            if (entry == null) {
                entry = this.historyService.getHistoryEntry(HistoryEntry.TYPE_FILE_TRANSFER, messageId);
                if (entry != null) {
                    entry.extra = 5;
                    this.historyService.updateHistoryEntry(entry);
                    Log.logMessage(new Object[]{"RCSMessagingServiceImpl: onDispositionNotification: FT entry found and updated, msgId=", messageId});
                    return;
                }
            }

            if (entry == null) {
                Log.logMessage(new Object[]{"RCSMessagingServiceImpl: onDispositionNotification: entry not found, msgId=", messageId});
            } else {
                // Once extra is 128, the entry is final: the notification is logged and the method
                // returns without writing history or notifying listeners.
                if (entry.extra == 128) {
                    Log.logMessage(new Object[]{"RCSMessagingServiceImpl: onDispositionNotification: msgId=", messageId, ", disposition=", Integer.valueOf(disposition), ", previous=", Integer.valueOf(entry.extra)});
                    return;
                }

                // Group chat entries move to 2 when bit 1 or bit 128 is set. Other entries already
                // at 1 can advance only on bit 128. Otherwise the first set bit in the order 128,
                // 1, 2, 16 wins; for example, disposition 3 (bits 1 and 2) gives 1, and 0 leaves
                // extra unchanged.
                if (entry.type == HistoryEntry.TYPE_GROUP_CHAT) {
                    if ((disposition & 1) != 0 || (disposition & 128) != 0) {
                        entry.extra = 2;
                    }
                } else if (entry.extra == 1) {
                    if ((disposition & 128) != 0) {
                        entry.extra = 128;
                    }
                } else if ((disposition & 128) != 0) {
                    entry.extra = 128;
                } else if ((disposition & 1) != 0) {
                    entry.extra = 1;
                } else if ((disposition & 2) != 0) {
                    entry.extra = 2;
                } else if ((disposition & 16) != 0) {
                    entry.extra = 16;
                }

                // Only the exact values 1 and 128 clear the push queue and the timeout. A combined
                // value such as 129 still sets extra to 128 for a one-to-one entry, but leaves
                // both in place.
                if (disposition == 1 || disposition == 128) {
                    this.removeFromGCMQueue(messageId);
                }

                boolean updated = this.historyService.updateHistoryEntry(entry);
                Log.logMessage(new Object[]{"RCSMessagingServiceImpl: onDispositionNotification: isUpdated=", Boolean.valueOf(updated)});
                // The timeout task is cancelled only after the history write succeeds, so a failed
                // write leaves the timer armed.
                if (updated && (disposition == 1 || disposition == 128)) {
                    this.stopRcsDeliveryTimeoutTask(messageId);
                }
            }

            this.fireDispositionNotification(messageId, remoteUri, displayName, disposition);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void onResponseNotification(String messageId, String remoteUri, String displayName, int returnValue) {
    }

    private void onChatEnded(String remoteUri) {
        Log.logMessage(new Object[]{"RCSMessagingServiceImpl: onChatEnded: remoteUri=", remoteUri});
    }

    private void onMessageIdUpdate(String oldMsgId, String newMsgId) {
        // Renames TYPE_CHAT entries only. The old id goes into content2 and the new id becomes
        // msgId, so later lookups by the new id (dispositions, display marks and duplicate checks)
        // find this entry. An unknown old id is logged and ignored.
        try {
            Log.logMessage(new Object[]{"RCSMessagingServiceImpl: onMessageIdUpdate: old=", oldMsgId, ", new=", newMsgId});
            HistoryEntry entry = this.historyService.getHistoryEntry(HistoryEntry.TYPE_CHAT, oldMsgId);
            if (entry == null) {
                Log.logMessage(new Object[]{"RCSMessagingServiceImpl: onMessageIdUpdate: entry not found, msgId=", oldMsgId});
                return;
            }

            entry.content2 = oldMsgId;
            entry.msgId = newMsgId;
            boolean isUpdated = this.historyService.updateHistoryEntry(entry);
            Log.logMessage(new Object[]{"RCSMessagingServiceImpl: onMessageIdUpdate: isUpdated=", Boolean.valueOf(isUpdated)});
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void onRemoteUserSuspectedOffline(String remoteUri, String messageId) {
        // With push fallback enabled, this drops any queued entry for the id. If the push
        // preference is on, a scheduler task re-queues the message with an expiry of now. A null
        // stack config throws here, and the exception is printed.
        try {
            Log.logMessage(new Object[]{"RCSMessagingServiceImpl: onRemoteUserSuspectedOffline: remoteUri=", remoteUri, ", msgId=", messageId});
            if (this.oblafenClient.getStackConfig().pushFallbackEnabled) {
                this.removeFromGCMQueue(messageId);
                boolean enabled = PreferencesController.isPushNotificationEnabled(this.oblafenClient.getContext());
                Log.logMessage(new Object[]{"RCSMessagingServiceImpl: onRemoteUserSuspectedOffline: isPushNotificationEnabled=", Boolean.valueOf(enabled)});
                if (enabled) {
                    TaskScheduler.schedule(new SimpleTask() {
                        protected void doTask() {
                            // Queue the message for an immediate push notification.
                            HistoryEntry entry = RcsMessagingServiceImpl.this.historyService.getHistoryEntry(HistoryEntry.TYPE_CHAT, messageId);
                            if (entry != null) {
                                long now = System.currentTimeMillis();
                                RcsMessagingServiceImpl.this.messages.put(messageId, new Message(remoteUri, messageId, entry.content, now));
                                // Forced, so the pending task reference is replaced rather than
                                // waited for, and the new task is dated now.
                                RcsMessagingServiceImpl.this.scheduleNextGCMNotification(now, true);
                            }
                        }
                    }, 0);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public synchronized void sendFileInLargeMode(String toUri, String filePath) {
        TaskScheduler.schedule(new SimpleTask() {
            protected void doTask() {
                RcsMessagingServiceImpl.this.nativeSendLargeMode(toUri, filePath);
            }
        }, 0);
    }

    /**
     * Test hook that sends on the calling thread and returns the native message id.
     */
    public String sendFileInLargeModeDirect_TESTONLY(String toUri, String filePath) {
        String st = this.nativeSendLargeMode(toUri, filePath);
        Log.logMessage(new Object[]{"RCSMessagingServiceImpl: sendFileDirect: msgId=", st});
        return st;
    }

    final native String nativeSendLargeMode(String toUri, String filePath);

    /**
     * Returns the file length in bytes, or -1 if File.length throws; File.length itself returns 0
     * for a file that does not exist.
     */
    final long logFileSize(String filePath) {
        long fileSize = -1L;

        try {
            fileSize = (new File(filePath)).length();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileSize;
    }

    private void onLargeModeStart(String remoteUri, String peerUri, String messageId, String contentType, boolean isIncoming) {
        // Only logs the start; no history entry or event is created at this point.
        try {
            Log.logMessage(new Object[]{"RcsMessagingServiceVerizon: onLargeModeStart: remote=", remoteUri, ", msgId=", messageId, ", contenttype=", contentType, ", incoming=", Boolean.valueOf(isIncoming)});
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void onLargeModeProgress(String remoteUri, String messageId, String txnId, int percent, boolean isIncoming) {
    }

    private boolean onLargeModeComplete(String rUri, String remoteDisplayName, String filePath, String txnId, String contentType, boolean isIncoming) {
        // For incoming transfers, the TYPE_FILE_TRANSFER entry keyed by txnId is created when
        // absent, or updated in place, with the local path as content, extra 4 and content6
        // "msrp_done". The resulting FileTransferInfo is then added to the file-transfer service
        // and its completed event fires. For outgoing transfers, only an existing entry's content6
        // is set, and no event is raised. The method returns true on every path, including after a
        // caught exception.
        try {
            String fixedRemoteUri = this.oblafenClient.reformatUriIfNeeded(rUri);
            FileTransferInfo ftInfo = null;
            HistoryEntry ftEntry = null;
            Log.logMessage(new Object[]{"RcsMessagingServiceVerizon: onLargeModeComplete: remote=", fixedRemoteUri, ", path=", filePath, ", contentType=", contentType, ", incoming=", Boolean.valueOf(isIncoming), ", messageId=", txnId});
            if (isIncoming) {
                ftEntry = this.historyService.getHistoryEntry(HistoryEntry.TYPE_FILE_TRANSFER, txnId);
                if (ftEntry == null) {
                    Log.logMessage(new Object[]{"RcsMessagingServiceVerizon: onLargeModeComplete: can not find entry: id=", txnId});
                    ftInfo = new FileTransferInfo(fixedRemoteUri, filePath, txnId);
                    ftInfo.state = 3;
                    // isIncoming is true in this branch, so the transfer is recorded as not
                    // outgoing.
                    ftInfo.isOutgoing = !isIncoming;
                    // A null or empty display name leaves the FileTransferInfo default unchanged.
                    if (remoteDisplayName != null && remoteDisplayName.length() > 0) {
                        ftInfo.remoteDisplayName = remoteDisplayName;
                    }

                    ftInfo.state = 4;
                    ftEntry = ftInfo.toHistoryEntry((HistoryEntry)null);
                    ftEntry.content = filePath;
                    ftEntry.extra = 4;
                    ftEntry.content6 = "msrp_done";
                    this.historyService.addToHistory(ftEntry.remoteUri, ftEntry);
                } else {
                    ftEntry.content = filePath;
                    ftEntry.extra = 4;
                    ftEntry.content6 = "msrp_done";
                    // The info is rebuilt from the entry after content, extra and content6 are
                    // set, so the event carries the updated values.
                    ftInfo = FileTransferInfo.fromHistoryEntry(ftEntry);
                    boolean isUpdated = this.historyService.updateHistoryEntry(ftEntry);
                    Log.logMessage(new Object[]{"RcsMessagingServiceVerizon: onLargeModeComplete: found , is updated: ", Boolean.valueOf(isUpdated), ", updatedEntry.content2=", ftEntry.content2});
                }

                this.mFileTransferSerializedServiceImpl.addFakeFileTransferInfo(ftInfo);
                this.mFileTransferSerializedServiceImpl.triggerFileTransferCompletedEvent(ftInfo);
            } else {
                ftEntry = this.historyService.getHistoryEntry(HistoryEntry.TYPE_FILE_TRANSFER, txnId);
                if(ftEntry != null) {
                    ftEntry.content6 = "msrp_done";
                    boolean isUpdated = this.historyService.updateHistoryEntry(ftEntry);
                    Log.logMessage(new Object[]{"RcsMessagingServiceVerizon: onLargeModeComplete: found , is updated: ", Boolean.valueOf(isUpdated), ", updatedEntry.content2=", ftEntry.content2});
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }

    private void onLargeModeFailed(String remoteUri, String peerUri, String largeModeFailedMsgId, int errorCode, boolean isIncoming) {
        // Marks the existing file-transfer entry with extra 5 and content6 "msrp_error", then
        // notifies the FileTransferListener instances with isIncoming false and the native error
        // code. For an unknown id, only largeModeFailedMsgId is set before returning.
        try {
            remoteUri = this.oblafenClient.reformatUriIfNeeded(remoteUri);
            // The parameter shadows the field of the same name, so the explicit this is what
            // stores it.
            this.largeModeFailedMsgId = largeModeFailedMsgId;
            Log.logMessage(new Object[]{"RcsMessagingServiceVerizon: onLargeModeFailed: remoteUri=", remoteUri, ", messageId=", largeModeFailedMsgId, ", errorCode=", Integer.valueOf(errorCode)});
            HistoryEntry entry = this.historyService.getHistoryEntry(HistoryEntry.TYPE_FILE_TRANSFER, largeModeFailedMsgId);
            if (entry == null) {
                Log.logMessage(new Object[]{"RcsMessagingServiceVerizon: onLargeModeFailed: can not find entry: id=", largeModeFailedMsgId});
                return;
            }

            entry.extra = 5;
            entry.content6 = "msrp_error";
            boolean isUpdated = this.historyService.updateHistoryEntry(entry);
            Log.logMessage(new Object[]{"RcsMessagingServiceVerizon: onLargeModeFailed: found , is updated: ", Boolean.valueOf(isUpdated), ", updatedEntry.content2=", entry.content2});
            this.fireOnFileTransferCompleteEvent(FileTransferInfo.fromHistoryEntry(entry), false, errorCode);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void onMessageStored(String remoteUri, String peerUri, String messageId, String storageMessageId) {
        // Reconciles the local entry found by messageId with the stored copy found by
        // storageMessageId, both looked up for the device's local user. With no stored copy yet,
        // the local entry takes the storage id; chat entries keep the old id in content2, and file
        // transfers get content6 "msrp_stored". If both exist, the local row is deleted so that
        // only the stored copy remains. Listeners are notified on every path that does not throw,
        // even when neither entry exists.
        try {
            Log.logMessage(new Object[]{"RcsMessagingService: onMessageStored: remote=", remoteUri, ", messageId=", messageId, ", storageId=", storageMessageId});
            boolean found = true;
            boolean updated = false;
            // The user URI comes from DeviceController here, while the queue methods use
            // oblafenClient.getLocalUserUri.
            String portal = DeviceController.getInstance().getLocalUserUri();
            HistoryEntry entry = HistoryHandler.getEntryByMsgId(this.oblafenClient.getContentResolver(), messageId, portal);
            HistoryEntry storedEntry = HistoryHandler.getEntryByMsgId(this.oblafenClient.getContentResolver(), storageMessageId, portal);
            if (storedEntry == null) {
                if (entry != null) {
                    entry.msgId = storageMessageId;
                    if (entry.type == HistoryEntry.TYPE_CHAT) {
                        entry.content2 = messageId;
                    }

                    if (entry.type == HistoryEntry.TYPE_FILE_TRANSFER) {
                        entry.content6 = "msrp_stored";
                    }

                    updated = this.historyService.updateHistoryEntry(entry);
                } else {
                    found = false;
                }

                Log.logMessage(new Object[]{"RcsMessagingService: onMessageStored: found=", Boolean.valueOf(found), ", updated=", Boolean.valueOf(updated)});
            } else if (entry != null) {
                int deleted = HistoryHandler.deleteById(this.oblafenClient.getContentResolver(), entry.id, portal);
                Log.logMessage(new Object[]{"RcsMessagingService: onMessageStored: race condition detected: deleted=", Integer.valueOf(deleted)});
            }

            this.fireMessageStored(remoteUri, messageId, storageMessageId);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void fireOnFileTransferProgress(String transferId, int percent) {
        // Converts the integer percent to the double that
        // FileTransferListener.onFileTransferProgress takes.
        for (FileTransferListener listener : this.getListeners()) {
            try {
                listener.onFileTransferProgress(transferId, (double)percent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    private void fireOnFileTransferCompleteEvent(FileTransferInfo ftInfo, boolean isIncoming, int errorCode) {
        // The event uses the transfer id taken from the history entry, not the native message id
        // directly.
        for (FileTransferListener listener : this.getListeners()) {
            try {
                listener.onFileTransferComplete(ftInfo.ftId, isIncoming, errorCode);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * File-transfer listeners are the registered IMListeners that also implement
     * FileTransferListener; there is no separate registration list. The array is built under the
     * service lock, so it is a snapshot like getListenersArray.
     */
    private synchronized FileTransferListener[] getListeners() {
        ArrayList<FileTransferListener> ftListeners = new ArrayList<FileTransferListener>();
        for (IMListener listener : this.listeners) {
            if (listener instanceof FileTransferListener) {
                ftListeners.add((FileTransferListener) listener);
            }
        }
        return ftListeners.toArray(new FileTransferListener[ftListeners.size()]);
    }

    @Override
    public int getPendingVoicemailCount() {
        // The count comes straight from native code on each call and is not cached.
        int pendingCount = this.nativeGetPendingVoicemail();
        Log.logMessage(new Object[]{"RcsMessagingServiceVerizon: getPendingVoicemailCount: pendingCount=", Integer.valueOf(pendingCount)});
        return pendingCount;
    }

    private void onPendingVoicemailUpdate(int pendingVoicemails) {
        // Passes the count to every IM listener with a null second argument. Each listener call is
        // isolated, and an outer catch guards the listener snapshot.
        try {
            Log.logMessage(new Object[]{"RcsMessagingServiceVerizon: onPendingVoicemailUpdate: pendingVoicemails=", Integer.valueOf(pendingVoicemails)});

            for (IMListener listener : this.getListenersArray()) {
                try {
                    listener.onPendingVoicemailIndicator(pendingVoicemails, (String)null);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private native int nativeGetPendingVoicemail();

    static {
        // Runs once when the class is initialized, before any constructor can call nativeAttach.
        nativeInit();
    }
}
