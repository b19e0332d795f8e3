/*
 * Bridges UI clients and the background sync engine. Most client calls only post a Message to the
 * service's event handler, and that handler's thread later calls handleEvent, which turns each
 * event into a queued sync item, a connection start or a shutdown. Queued items reach the IMAP
 * connection manager through onNewSyncItem callbacks from the sync item DAO; start() registers
 * those callbacks and stop() clears them. Connection, progress and typing callbacks go to the
 * registered UI listeners, and errors fall back to an ACTION_SYNC_STATUS broadcast when none are
 * registered. A background sync ends through an alarm that posts a stop event back to the service.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.format.DateUtils;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.vzmsgs.sync.provisioning.ProvisionManager;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.api.ISyncClient;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.api.ISyncListener;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.api.TypingEvent;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.handset.CancelEventHandler;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.handset.HandsetPersister;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.http.HttpTaskExecuter;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.IMAPConnectionType;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.IMAPConnectionListener;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.PDUDao;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.pdu.PDUDaoImpl;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.tablet.TabletPersister;
import com.pelvatix.common.VZUris;
import com.pelvatix.messaging.vzmsgs.AppInitPhase;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.VMAProvision.ProvisionStatusListener;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem.ItemAction;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem.ItemPriority;
import com.pelvatix.messaging.vzmsgs.provider.dao.SyncItemDao;
import com.pelvatix.messaging.vzmsgs.provider.dao.SyncItemDao.SyncItemListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Binder that implements the sync client API and receives IMAP connection and sync item callbacks.
 * The client methods only post Message codes to the SyncService$SyncEventHandler, and the real work runs later
 * in handleEvent on the handler's thread, so the code numbers used by the senders must match the
 * switch in handleEvent.
 */
public class SyncManager extends Binder implements ISyncClient, IMAPConnectionListener, SyncItemListener {

    private static final int ALREADY_IN_PROGRESS = 1;

    private static final int SUCCESS = 0;

    /** intent action for receiving sync errors */
    public static final String ACTION_SYNC_STATUS = "vzm.sync.STATUS";

    /**
     * Extra key carrying the error or confirmation code in ACTION_SYNC_STATUS broadcasts.
     */
    public static final String EXTRA_STATUS = "x-status";

    /**
     * Extra key for the content URI of the failed SMS or MMS; only onMessageSendError sets it.
     */
    public static final String EXTRA_URI = "vma.uri";

    private final SyncService syncService;

    /**
     * Every posted Message targets this handler, and the EVENT_SHUTDOWN case quits its looper.
     */
    private final SyncService$SyncEventHandler syncHandler;

    final HttpTaskExecuter httpConnection;

    /**
     * Fixed in the constructor from settings.isTablet(): either the tablet or the handset
     * persister, for this manager's whole lifetime.
     */
    final AbstractVMAMessagePersister persister;

    private final PDUDao pduDao;

    private final VMASyncMessageMapper mapper;

    private final SyncManager$IMAPConnectionManger imapConnectionManager;

    final DataConnectionManager dataConnectionManager;

    private final ProvisionManager provisionManager;

    final SyncItemDao syncItemDao;

    final AppSettings settings;

    /**
     * Always this same object; the constructor hands it to the persisters as their
     * IMAPConnectionListener.
     */
    final IMAPConnectionListener listener;

    /**
     * Raw list of ISyncListener objects; each notification loop casts the elements back, and
     * stop() empties it.
     */
    private final List uiListeners;

    /**
     * True only while disconnect or unsubscribe runs; during that window handleEvent drops every
     * event instead of deferring it.
     */
    private boolean disconnectInProgress;

    /**
     * Set by EVENT_BACKGROUND_SYNC and cleared by doSync or an idle self-stop check; it decides
     * whether a still-busy stop check re-arms the alarm.
     */
    private boolean backgroundSyncInProgress;

    /*
     * Handler running on its own thread for cancel events. Only created on handsets.
     */
    CancelEventHandler cancelEventHandler;
    /**
     * Owns the looper of cancelEventHandler; it is created in start() on handsets and quit and
     * nulled in stop().
     */
    private HandlerThread cancelEventThread;

    /**
     * Returns null on tablets, and on handsets before the first start() or after stop().
     */
    public Handler getCancelEventHandler() {
        return cancelEventHandler;
    }

    /**
     * Only handsets create it, so it stays null on tablets; start() and stop() check for null
     * before using it.
     */
    SignalStrengthMonitor signalStrengthMonitor;

    /**
     * One minute; enableSelfStop uses it as the delay of the background self-stop alarm.
     */
    private static final long DISABLE_AUTOREPLY_DELAY = DateUtils.MINUTE_IN_MILLIS;

    /** maintain static counter that will ensure unique name of the CancelEvent-x thread */
    private static int cancelThreadSelfCount;

    /**
     * Creates a sync manager. Needs to be initialized to start the syncing
     *
     * @param syncService
     * @param handler
     * @param connectionManager
     */
    public SyncManager(SyncService syncService,
                        SyncService$SyncEventHandler handler,
                        DataConnectionManager connectionManager) {
        this.syncService = syncService;

        syncHandler = handler;

        listener = this;

        settings = ApplicationSettings.getInstance(syncService);

        dataConnectionManager = connectionManager;

        imapConnectionManager = new SyncManager$IMAPConnectionManger(this);

        uiListeners = new ArrayList(3);

        provisionManager = new ProvisionManager(syncService);

        mapper = VMASyncMessageMapper.getInstance();

        syncItemDao = mapper.getSyncItemDao();

        pduDao = new PDUDaoImpl(syncService);

        // Gives settings the same DAO instance that the mapper returned, so both work on one queue
        // object.
        settings.setSyncItemDao(syncItemDao);

        httpConnection = new HttpTaskExecuter(settings, provisionManager);
        // Handsets also pass this manager as an extra argument to their persister and get a
        // network signal monitor.
        if (settings.isTablet()) {
            persister = new TabletPersister(settings, listener);
        } else {
            persister = new HandsetPersister(settings, listener, this);
            signalStrengthMonitor =
                    new SignalStrengthMonitor(settings.getContext());
        }

    }

    /**
     * Runs on every foreground sync, background sync and service-start event, so it can run many
     * times. The listener registration and the connection manager start repeat each time, but a
     * cancel thread is created only when none exists.
     */
    private void start() {
        Logger.debug(SyncManager.class, "start()");

        // After this, newly queued items start IMAP work through onNewSyncItem; stop() sets the
        // listener back to null.
        syncItemDao.setSyncItemChangesListener(this);

        // start connection manager
        imapConnectionManager.start();

        // start monitoring the cell network
        if (signalStrengthMonitor != null) {
            signalStrengthMonitor.startListentingNetworkSignalChanges();
        }

        if (settings.isHandset() && null == cancelEventThread) {
            // The counter is pre-incremented, so starting from 0 the first thread is CancelEvent-1
            // and the thread created after a stop and restart is CancelEvent-2.
            cancelEventThread = new HandlerThread("CancelEvent-" + ++cancelThreadSelfCount);
            cancelEventThread.start();
            // The thread must be started first so getLooper() returns its looper for the handler
            // to run on.
            cancelEventHandler = new CancelEventHandler(cancelEventThread.getLooper(), settings,
                provisionManager);
        }
    }

    /*
     * Stop
     */
    @Override
    public void stop() {
        // Reverses start() and also shuts down the HTTP executor and drops UI listeners, so
        // listeners must register again to hear from a later start().
        Logger.debug(SyncManager.class, "stop()");

        // stop monitoring the cell network
        if (signalStrengthMonitor != null) {
            signalStrengthMonitor.stopListentingNetworkSignalChanges();
        }

        dataConnectionManager.clearAllListener();

        // From here on, queued items no longer trigger onNewSyncItem.
        syncItemDao.setSyncItemChangesListener(null);

        imapConnectionManager.stop();

        if (httpConnection != null) {
            httpConnection.shutdown();
        }
        // UI will release the sync client and this object might not be
        // cleared. As UI is no more
        // interacting with the sync client, clear the listener.
        uiListeners.clear();

        if (settings.isHandset() && null != cancelEventHandler) {
            // Marks the handler cancelled before its looper quits, then drops both references so
            // the next start() builds a fresh thread with a new name.
            cancelEventHandler.setCancelled(true);
            cancelEventHandler.getLooper().quit();
            if (cancelEventThread != null) {
                cancelEventThread.quit();
            }
            cancelEventHandler = null;
            cancelEventThread = null;
        }
    }

    /**
     * Only logs the current application state.
     */
    @Override
    public void onApplicationStatusChanged(boolean inBackground) {
        Logger.debug(SyncManager.class, "Application status changes:" + settings.isApplicationInBackground());
    }

    /**
     * send GCM token
     */
    @Override
    public void pushGCMToken() {
        Logger.debug(SyncManager.class, "push GCM Token()");
        // obtainMessage(0) sets what to 0 and the next line overwrites it; each sender in this
        // class follows this pattern.
        Message msg = syncHandler.obtainMessage(0);
        msg.what = SyncService$SyncEventHandler.EVENT_REGISTER_PUSH;
        syncHandler.sendMessage(msg);
    }

    @Override
    public void getStarbuckCode(long message) {
        Logger.debug(SyncManager.class, "getStarbuckCode() for messageId" + message);
        Message msg = syncHandler.obtainMessage(0);
        msg.what = SyncService$SyncEventHandler.EVENT_GET_STARBUCK_CODE;
        // The id travels as a boxed Long, which handleEvent unboxes into luid.
        msg.obj = Long.valueOf(message);
        syncHandler.sendMessage(msg);
    }

    /**
     * Request to enable push notification
     *
     */
    @Override
    public void enablePushNotification() {
        Logger.debug(SyncManager.class, "enablePushNotification() ");
        Message msg = syncHandler.obtainMessage(0);
        msg.what = SyncService$SyncEventHandler.EVENT_ENABLE_PUSH;
        syncHandler.sendMessage(msg);
    }

    /**
     * Request to disable the Push Enable
     *
     */
    @Override
    public void disablePushNotification() {
        Logger.debug(SyncManager.class,"disablePushNotification()");
        Message msg = syncHandler.obtainMessage(0);
        msg.what = SyncService$SyncEventHandler.EVENT_DISABLE_PUSH;
        syncHandler.sendMessage(msg);
    }

    /**
     * Request to enable AutoReply for the message.
     *
     * @param message
     * @param date
     */
    @Override
    public void enableAutoReply(String message, Date date) {
        Logger.debug(SyncManager.class,"enableAutoReply()");
        Message msg = syncHandler.obtainMessage(0);
        msg.what = SyncService$SyncEventHandler.EVENT_ENABLE_AUTOREPLY;
        syncHandler.sendMessage(msg);
    }

    /**
     * Request to disable the Auto Reply
     */
    @Override
    public void disableAutoReply(long delay) {
        Logger.debug(SyncManager.class,"disableAutoReply()");
        // Dedupes: while a disable event is still queued, including one waiting out its delay,
        // later calls are dropped and the first delay stands. Example: a call with 60000 ms
        // followed by a call with 0 ms leaves only the first, which fires 60 s after it was
        // posted.
        if (!syncHandler.hasMessages(SyncService$SyncEventHandler.EVENT_DISABLE_AUTOREPLY)) {
            final Message msg = syncHandler.obtainMessage(0);
            msg.what = SyncService$SyncEventHandler.EVENT_DISABLE_AUTOREPLY;
            syncHandler.sendMessageDelayed(msg, delay);
        } else {
            Logger.debug(SyncManager.class, "Ignore disableAutoReply(), event is already enqueud");
        }
    }

    /**
     * Request to send SMS
     *
     * @param luid - used to get message details from the database
     */
    @Override
    public void sendSMS(long luid) {
        Logger.debug(SyncManager.class,"sendSMS() luid=" + luid);
        Message msg = syncHandler.obtainMessage(0);
        msg.what = SyncService$SyncEventHandler.EVENT_SEND_SMS;
        // luid is boxed into obj; handleEvent reads it back and passes it to addSendSmsEvent.
        msg.obj = Long.valueOf(luid);
        syncHandler.sendMessage(msg);
    }

    /**
     * Request to send MMS
     *
     * @param luid - used to get details of the message from the database
     */
    @Override
    public void sendMMS(long luid) {
        Logger.debug(SyncManager.class,"sendMMS()");
        Message msg = syncHandler.obtainMessage(0);
        msg.what = SyncService$SyncEventHandler.EVENT_SEND_MMS;
        msg.obj = Long.valueOf(luid);
        syncHandler.sendMessage(msg);
    }

    /**
     * Not supported; always throws.
     */
    @Override
    public void syncSettings() {
        Logger.debug(SyncManager.class,"syncSettings()");
        throw new UnsupportedOperationException();
    }

    /**
     * Requests a pull of the server changes.
     */
    @Override
    public void doSync() {
        Logger.debug(SyncManager.class,"doSync() backgroundSyncInProgress=" + backgroundSyncInProgress);
        // A foreground sync ends background mode and cancels any pending self-stop alarm, so the
        // service is not stopped while the user is syncing.
        backgroundSyncInProgress = false;
        disableSelfStop();
        final Message msg = syncHandler.obtainMessage(0);
        msg.what = SyncService$SyncEventHandler.EVENT_FOREGROUND_SYNC;
        syncHandler.sendMessage(msg);
    }

    /**
     * This is the heart of the sync logic Handle the events sent by the handler, received from the
     * UI,connection events,timer events
     *
     * @param event
     * @param msgId
     */
    public void handleEvent(int event, int msgId, Message msg) {
        Logger.debug(getClass(),"handleEvent: event=" + event + ",startId=" + msgId);
        long luid = 0;
        // Guards run before the init wait: on an unprovisioned device, or while a disconnect is
        // running, the event is logged and discarded for good.
        if (!settings.isVmaProvisioned()) {
            Logger.debug(getClass(),"handleEvent: event=" + event + ",device is not provisioned");
            return;
        } else if (disconnectInProgress) {
            Logger.debug(getClass(), "handleEvent: event=" + event + ",Ignore. Disconnect in progress.");
            return;
        }
        // Blocks this handler thread until app init completes, so events queued early wait here
        // instead of failing.
        settings.waitForInit(AppInitPhase.INIT_COMPLETE);

        // Only events posted with a Long obj fill luid; the others leave it at 0, and
        // EVENT_SEND_TYPING reads obj as a TypingEvent instead.
        if (msg.obj instanceof Long) {
            luid = ((Long) msg.obj).longValue();
        }

        switch (event) {
            case SyncService$SyncEventHandler.EVENT_FOREGROUND_SYNC: { // pull changes from server

                // We will perform all deffered HTTP request
                // 1. Mark all deferred request to ready, Start will pick it.
                syncItemDao.updateDefferedItemsBackToQueue();

                // 2. Run start regardless of existing connection.
                start();
                break;
            }

            // Background sync: start and schedule the self stop
            case SyncService$SyncEventHandler.EVENT_BACKGROUND_SYNC:
                // The flag is set before the one-minute alarm is armed because the alarm's stop
                // event checks it.
                backgroundSyncInProgress = true;
                enableSelfStop();
                start();
                break;

            case SyncService$SyncEventHandler.EVENT_SHUTDOWN:
                Logger.debug(getClass(),"EVENT SHUTDOWN");
                stop();
                // Quits the looper of the handler that is running this very call, so no later
                // event is handled; then the service stops itself.
                syncHandler.getLooper().quit();
                syncService.stopSelf();
                break;

            case SyncService$SyncEventHandler.EVENT_SEND_SMS:
                syncItemDao.addSendSmsEvent(luid, false);
                break;

            case SyncService$SyncEventHandler.EVENT_SEND_MMS:
                // The MMS item records whether the message with this luid has attachments and
                // whether Wi-Fi messaging is on, both read at the moment it is queued.
                syncItemDao.addSendMmsEvent(luid, pduDao.mmsHasAttachement(luid),
                    settings.isWiFiMessagingEnabled());
                break;

            case SyncService$SyncEventHandler.EVENT_ENABLE_PUSH: {

                // Delete all pending disable push events
                int deleteCount = syncItemDao.deleteDisablePush();

                Logger.debug(getClass(), "Cleared pending disable queue. count=" + deleteCount);

                if (!settings.isPushNotificationEnabled()) {
                    Logger.debug(getClass(), "Push Notification not enabled.");
                    syncItemDao.addHttpEvent(ItemAction.ENABLE_GCM, ItemPriority.ENABLE_GCM);
                } else {
                    Logger.debug(getClass(), "Push Notification already enabled.");
                }

                break;
            }

            case SyncService$SyncEventHandler.EVENT_DISABLE_PUSH: {

                // Delete all pending enable push events
                int deleteCount = syncItemDao.deleteEnablePush();

                Logger.debug(getClass(), "Cleared pending enable queue. count=" + deleteCount);

                if (settings.isPushNotificationEnabled()) {
                    Logger.debug(getClass(), "Push Notification already enabled.");
                    syncItemDao.addHttpEvent(ItemAction.DISABLE_GCM, ItemPriority.DISABLE_GCM);
                } else {
                    Logger.debug(getClass(), "Push Notification already disabled. count=" + deleteCount);
                }

                break;
            }

                // Disable AutoReply only
            case SyncService$SyncEventHandler.EVENT_DISABLE_AUTOREPLY: {

                // Delete all pending auto events
                int deleteCount = syncItemDao.deleteAutoReplyEvents();
                Logger.debug(getClass(), "Cleared pending auto reply events . count=" + deleteCount);

                syncItemDao.addHttpEvent(ItemAction.DISABLE_AUTOREPLY,
                    ItemPriority.DISABLE_AUTOREPLY);

                break;
            }

                // Enable AutoReply only
            case SyncService$SyncEventHandler.EVENT_ENABLE_AUTOREPLY: {

                // Delete all pending auto events
                int deleteCount = syncItemDao.deleteAutoReplyEvents();
                Logger.debug(getClass(), "Cleared pending auto reply events . count=" + deleteCount);
                syncItemDao.addHttpEvent(ItemAction.ENABLE_AUTOREPLY, ItemPriority.ENABLE_AUTOREPLY);

                break;
            }

            case SyncService$SyncEventHandler.EVENT_REGISTER_PUSH: {

                syncItemDao.addHttpEvent(ItemAction.PUSH_GCM_TOKEN, ItemPriority.PUSH_GCM_TOKEN);
                break;
            }

            case SyncService$SyncEventHandler.EVENT_DEPROVISION:
                syncItemDao.addHttpEvent(ItemAction.ACCOUNT_DEPROVISION, ItemPriority.PROVISION);
                break;

            case SyncService$SyncEventHandler.EVENT_SEND_TYPING:
                // Typing skips the sync item queue and goes straight to the IMAP connection
                // manager; if obj is not a TypingEvent, this cast throws.
                TypingEvent typingArgs = (TypingEvent) msg.obj;
                imapConnectionManager.sendXType(typingArgs);
                break;

            case SyncService$SyncEventHandler.EVENT_CHECK_GIFTING:
                syncItemDao.addHttpEvent(ItemAction.CHECK_GIFTING, ItemPriority.CHECK_GIFTING);
                break;

            case SyncService$SyncEventHandler.EVENT_GET_STARBUCK_CODE:
                // luid carries the message id the caller posted as obj.
                syncItemDao.addStarbuckHttpEvent(ItemAction.GET_STARBUCK_CODE,
                    ItemPriority.GET_STARBUCK_CODE, luid);
                break;

            case SyncService$SyncEventHandler.EVENT_BACKGROUND_SYNC_STOP:

                // Alarm-driven check. While IMAP is still syncing, the alarm is re-armed only in
                // background mode. Once idle, the service stops only if the app is in the
                // background. Example: a background sync is still running after one minute, so the
                // alarm is re-armed; a minute later it is idle with the app backgrounded, so
                // stop() and stopSelf() run.
                if (imapConnectionManager.isSyncing()) {
                    // Sync is still going on.
                    if (backgroundSyncInProgress) {
                        // Start the timer again. Check again is needed for user callback to UI
                        enableSelfStop();
                    }
                } else {
                    Logger.debug(getClass(), "EVENT_BACKGROUND_SYNC_STOP");
                    backgroundSyncInProgress = false;

                    if (settings.isApplicationInBackground()) {
                        stop();
                        syncService.stopSelf();
                    } else {
                        Logger.debug(getClass(), "Application in foreground, Ignoring the background stop.");
                    }
                }
                break;

            case SyncService$SyncEventHandler.EVENT_CHECK_VOLTE_USER:
                syncItemDao.addHttpEvent(ItemAction.CHECK_VOLTE, ItemPriority.CHECK_VOLTE);
                break;

            case SyncService$SyncEventHandler.EVENT_SERVICE_START: {

                // Init all connection.
                start();
                break;
            }

            case SyncService$SyncEventHandler.EVENT_FETCH_MESSAGE_FALLBACK:

                // Queued at critical on-demand priority, using the luid posted by fetchMMS.
                syncItemDao.addFetchMessageFallBackEvent(luid, ItemPriority.ONDEMAND_CRITICAL);
                break;
            case SyncService$SyncEventHandler.EVENT_STOP_INITIAL_SYNC:
                Logger.debug(getClass(), "Stop the FULLSYNC");
                // restoreOnline posts this event before it deletes the full sync items.
                imapConnectionManager.stopFullsync();
                break;

            default:
                break;
        }
    }

    /**
     * send message to sync service to stop when configured time on sync operations
     */
    private void enableSelfStop() {
        // The alarm sends SyncService an intent whose sync.action extra holds
        // EVENT_BACKGROUND_SYNC_STOP. Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier
        // pending intent, and set() with an equal intent replaces the earlier alarm, so at most
        // one self-stop is pending. RTC_WAKEUP fires one minute from now even if the device
        // sleeps.
        AlarmManager alarmManager = (AlarmManager) syncService.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(syncService, SyncService.class);
        intent.putExtra("sync.action", SyncService$SyncEventHandler.EVENT_BACKGROUND_SYNC_STOP);
        PendingIntent pending = PendingIntent.getService(syncService, 0, intent,
            PendingIntent.FLAG_CANCEL_CURRENT);

        // We will always reset the timer if user is syncing. No harm.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + DISABLE_AUTOREPLY_DELAY, pending);
    }

    /**
     * cancel the handler event
     */
    private void disableSelfStop() {
        // Rebuilds the same component intent and request code as enableSelfStop so that
        // AlarmManager.cancel matches the pending alarm; extras play no part in that match.
        AlarmManager alarmManager = (AlarmManager) syncService.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(syncService, SyncService.class);
        intent.putExtra("sync.action", SyncService$SyncEventHandler.EVENT_BACKGROUND_SYNC_STOP);
        PendingIntent pending = PendingIntent.getService(syncService, 0, intent,
            PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pending);
    }

    @Override
    public void onAttachementDownload(Uri fileUri) {
        Logger.debug(getClass(),"onAttachementDownload =" + fileUri);
    }

    /*
     * Inform the status to listeners about the message sending error
     * @param item
     * @param errorCode
     */
    @Override
    public void onMessageSendError(SyncItem item, int errorCode) {
        // With no UI listener, the error goes out as a broadcast carrying the code and a URI built
        // from item.itemId. Otherwise each listener gets onSyncFailure with the code only, and no
        // URI.
        Logger.debug(getClass(),"onMessageSendError uri=" + item + ",errorCode=" + errorCode);
        // No UI listener, send the error as broadcast
        if (uiListeners.isEmpty()) {
            Intent intent = new Intent(ACTION_SYNC_STATUS);
            intent.putExtra(EXTRA_STATUS, errorCode);
            // Example: an SMS item with itemId 42 gives the SMS base URI with 42 appended as its
            // id; non-SMS items use the MMS base URI.
            intent.putExtra(EXTRA_URI, item.isSMS() ? ContentUris.withAppendedId(
                VZUris.getSmsUri(), item.itemId): ContentUris.withAppendedId(VZUris
                    .getMmsUri(), item.itemId));
            syncService.sendBroadcast(intent);
        } else {
            for (Object object : uiListeners) {
                ISyncListener listener = (ISyncListener) object;
                listener.onSyncFailure(errorCode);
            }
        }

    }

    @Override
    public void onTyping(String conversationId, ArrayList extn, boolean typing) {
        Logger.debug(getClass(),"onTyping sender=" + conversationId + " receiptions=" + extn + " typingOff="
            + typing);
        // Typing events are dropped when no listener is registered; there is no broadcast
        // fallback.
        if (!uiListeners.isEmpty()) {
            for (Object object : uiListeners) {
                ISyncListener listener = (ISyncListener) object;
                listener.onTypingEvent(conversationId, extn, typing);
            }
        }
    }

    @Override
    public void syncing(int totalSynced, int cycle, int connectionType) {
        // Only listeners hear of progress. The argument order changes on the way: connectionType
        // comes first, then totalSynced and cycle.
        Logger.debug(getClass(), "Syncing " + totalSynced + " of" + cycle);
        if (!uiListeners.isEmpty()) {
            for (Object object : uiListeners) {
                ISyncListener listener = (ISyncListener) object;
                listener.onSyncProgressUpdate(connectionType, totalSynced, cycle);
            }
        }
    }

    /*
     * Inform the status of connection to listeners
     */
    @Override
    public void onConnectionStatusChanged(IMAPConnectionType imapConnectionType,
                        int connectionStatus) {
        // Status 21 only starts the fetch-message connection and returns before any listener is
        // told. A FULLSYNC connection reporting 7 also calls the default start() and then goes on
        // to notify.
        Logger.debug(getClass(), "onConnectionStatusChanged(): " + imapConnectionType + " , status=" +
			connectionStatus);

        if (connectionStatus == 21) {
            // start fetch message connection
            imapConnectionManager.start(ItemAction.FETCH_MESSAGE);
            return;
        }

        if (imapConnectionType == IMAPConnectionType.FULLSYNC && connectionStatus == 7) {
            // Its time to start IDLE connection as Server initial sync is done
            imapConnectionManager.start();
        }

        // Read once before the loop, so every listener gets the same started or completed answer.
        final boolean isSyncing = imapConnectionManager.isSyncing();

        Logger.debug(getClass(), "onConnectionStatusChanged(): isSyncing=" + isSyncing);

        // For each listener: status 14 becomes onSyncFailure(8514), status 20 becomes
        // onIMAPConnectionStatusChanged, and any other status becomes onSyncStarted(16) while
        // syncing or onSyncCompleted(17) when idle.
        if (!uiListeners.isEmpty()) {
            for (Object object : uiListeners) {
                ISyncListener listener = (ISyncListener) object;
                if (connectionStatus == 14) {
                    listener.onSyncFailure(8514);
                } else if (connectionStatus == 20) {
                    // Inside this branch the comparison is always true, so listeners always
                    // receive true.
                    listener.onIMAPConnectionStatusChanged(connectionStatus == 20);
                } else {
                    if (isSyncing) {
                        listener.onSyncStarted(16);
                    } else {
                        listener.onSyncCompleted(17);
                    }
                }

            }
        }

    }

    @Override
    public void requestUserConfirmation(int message) {
        // Confirmation codes use the failure paths: a broadcast with only the status extra when no
        // listener is registered, otherwise onSyncFailure with the code.
        Logger.debug(getClass(),"requestUserConfirmation():confirmationCode=" + message);

        if (uiListeners.isEmpty()) {
            // If the Listener is not available we will notify the error through broadcast.
            Intent intent = new Intent(ACTION_SYNC_STATUS);
            intent.putExtra(EXTRA_STATUS, message);
            syncService.sendBroadcast(intent);
        } else {
            for (Object object : uiListeners) {
                ISyncListener listener = (ISyncListener) object;
                listener.onSyncFailure(message);

            }
        }
    }

    /**
     * Inform the Account Error Codes.
     *
     * @param errorCode
     */
    @Override
    public void onAccountError(int errorCode) {
        Logger.debug(getClass(),"onAccountError() " + errorCode);
        // The copy is needed because stop() clears uiListeners; without it the registered
        // listeners would miss the error and a broadcast would go out instead.
        final List listenersToNotify = new ArrayList(uiListeners);
        // Stop any connection we have now. They will fail without result.
        stop();

        if (listenersToNotify.isEmpty()) {
            // If the Listener is not available we will notify the error through broadcast.
            Intent intent = new Intent(ACTION_SYNC_STATUS);
            intent.putExtra(EXTRA_STATUS, errorCode);
            syncService.sendBroadcast(intent);
        } else {
            for (Object object : listenersToNotify) {
                ISyncListener listener = (ISyncListener) object;
                listener.onSyncFailure(errorCode);
            }
        }

    }

    /**
     * Add status listener for the notifications
     *
     * @param listener
     */
    @Override
    public void addStatusListener(ISyncListener listener) {
        Logger.debug(getClass(),"addStatusListener():" + listener);
        // No duplicate check is made, so a listener added twice gets every callback twice, and
        // each remove call takes out one copy.
        uiListeners.add(listener);
    }

    /**
     * remove the listener
     *
     * @param listener
     */
    @Override
    public void removeStatusListener(ISyncListener listener) {
        Logger.debug(getClass(),"removeStatusListener():" + listener);
        uiListeners.remove(listener);
    }

    /**
     * Event received from the UI (typing start and stop)
     *
     * @param typingArgs
     */
    @Override
    public void sendTypingEvent(TypingEvent typingArgs) {
        Logger.debug(SyncManager.class,"sendTypingEvent()");
        Message msg = syncHandler.obtainMessage(0);
        msg.what = SyncService$SyncEventHandler.EVENT_SEND_TYPING;
        msg.obj = typingArgs;
        syncHandler.sendMessage(msg);
    }

    public SyncService getService() {
        return syncService;
    }

    @Override
    public void reconnect(ProvisionStatusListener listener) {
        Logger.debug(getClass(), "unsubscribe():" + listener);
    }

    @Override
    public void subscribe(ProvisionStatusListener listener) {
        Logger.debug(getClass(),"subscribe():" + listener);
        // Once the device is provisioned the listener is not passed on, so this call gives it no
        // callback.
        if (!settings.isVmaProvisioned()) {
            provisionManager.subscribe(listener);
        }
    }

    @Override
    public int disconnect(ProvisionStatusListener listener) {
        // Runs on the caller's thread and blocks for at least five seconds. handleEvent ignores
        // events until the finally block clears the flag, which happens even if the deletion
        // throws. Returns provisionManager's result for the linked device whose id is stored under
        // vma.key.device.id.
        Logger.debug(getClass(),"disconnect():" + listener);
        try {
            disconnectInProgress = true;
            imapConnectionManager.stop();
            // Wait for 5 seconds. To give other threads to shutdown
            try {
                // An interrupt only ends the wait early; the thread's interrupt status is not set
                // again.
                Thread.sleep(5000);
            } catch (InterruptedException ex) {
                //ignore
            }

            final String cStnDeviceId = settings.getStringSettings("vma.key.device.id");
            return provisionManager.deleteLinkedDevice(cStnDeviceId, null);
        } finally {
            disconnectInProgress = false;
        }
    }

    @Override
    public int unsubscribe(ProvisionStatusListener listener) {
        // Same guard and five-second wait as disconnect, but it returns the result of deleting the
        // account.
        Logger.debug(getClass(),"unsubscribe():" + listener);
        try {
            disconnectInProgress = true;
            imapConnectionManager.stop();
            // Wait for 5 seconds. To give other threads to shutdown
            try {
                Thread.sleep(5000);
            } catch (InterruptedException ex) {
                //ignore
            }

            return provisionManager.deleteVMAAccount();
        } finally {
            disconnectInProgress = false;
        }
    }

    public void setBackgroundSyncInProgress(boolean inProgress) {
        backgroundSyncInProgress =inProgress;
    }

    @Override public void onNewSyncItem(ItemAction itemAction) {
        Logger.debug(SyncManager.class, "onNewSyncItem(): action=" + itemAction);
        // The DAO calls this when an item is queued, but only while start() has registered this
        // manager; the item's action is handed to the connection manager's start.
        imapConnectionManager.start(itemAction);
    }

    @Override public void checkGiftingAvail() {
        Logger.debug(SyncManager.class,"checkGiftingAvail()");
        Message msg = syncHandler.obtainMessage(0);
        msg.what = SyncService$SyncEventHandler.EVENT_CHECK_GIFTING;
        syncHandler.sendMessage(msg);
    }

    @Override public void checkVolteUser() {
        Logger.debug(SyncManager.class, "checkVolteUser()");
        Message msg = syncHandler.obtainMessage(0);
        msg.what = SyncService$SyncEventHandler.EVENT_CHECK_VOLTE_USER;
        syncHandler.sendMessage(msg);
    }

    @Override public void onNewSyncItem(Set itemAction) {
        Logger.debug(SyncManager.class, "onNewSyncItem(): actions=" + itemAction);
        // Unchecked cast from the raw set; each action is started on its own, so a set of two
        // actions calls start twice.
        for(ItemAction action : (Set<ItemAction>)itemAction){
            imapConnectionManager.start(action);
        }
    }

    @Override public void fetchMMS(long luid) {
        // Fetches go through the fallback fetch event, which handleEvent queues at critical
        // on-demand priority.
        Logger.debug(SyncManager.class,"MMSOVERWIFI fetchMMS() uid=" + luid);
        Message msg = syncHandler.obtainMessage(0);
        msg.what = SyncService$SyncEventHandler.EVENT_FETCH_MESSAGE_FALLBACK;
        msg.obj = Long.valueOf(luid);
        syncHandler.sendMessage(msg);
    }


    @Override
    public boolean restoreOnline() {

        // isInProgress never changes, so the method returns false when a restore is already
        // pending and true after it queues a new one.
        boolean isInProgress = true;

        Logger.debug(SyncManager.class, "restoreOnline()");

        // Return false if a Restore/Restore-Online is already in progress.
        if (syncItemDao.hasAnyPendingItem(ItemAction.RESTORE_ONLINE)
            || syncItemDao.hasAnyPendingItem(ItemAction.RESTORE, true)) {
            Logger.debug(SyncManager.class, "restoreOnline(): Already in progress");
            return !isInProgress;
        }

        // The full sync is stopped later on the handler thread, but its queue item is deleted
        // right here, so the item is gone before the stop event runs.
        if (syncItemDao.hasAnyPendingItem(ItemAction.FULLSYNC)) {
            final Message msg = syncHandler.obtainMessage(0);
            msg.what = SyncService$SyncEventHandler.EVENT_STOP_INITIAL_SYNC;
            syncHandler.sendMessage(msg);
            syncItemDao.deleteFullSyncEvent();
        }

        // Then removes every item whose priority falls in the range bounded by FULLSYNC_MAX and
        // FULLSYNC_MIN, before the restore-online item is added.
        syncItemDao.deleteEvents(ItemPriority.FULLSYNC_MAX, ItemPriority.FULLSYNC_MIN);

        // Add new restore online item
        syncItemDao.addEventRestoreOnline();
        Logger.debug(SyncManager.class, "restoreOnline(): return true");
        return isInProgress;
    }

}
