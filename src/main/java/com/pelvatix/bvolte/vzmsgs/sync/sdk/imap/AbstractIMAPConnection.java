/*
 * Runs one background thread per IMAP connection type, which logs in through a VMAStore, calls the
 * subclass's execute() while hasPendingTask() reports work, and then sleeps on waitLock until
 * woken. Callers wake the thread with startOrWakeUp(), and network changes from the connection
 * manager notify the same lock. Failures are mapped to account errors or to timed retries that
 * follow DEFAULT_RETRY_SCHEME. stopWorkerThreads() sets the shared shutdown flag and notifies the
 * lock so the loop exits; the loop then signs out and clears the store and thread so a later
 * wake-up builds a new one. Subclasses supply the task, the pending check and their own shutdown
 * step.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.HandlerThread;

import com.shared.util.log.core.Logger;
import com.sun.mail.iap.ProtocolException;
import com.sun.mail.iap.Response;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncManager$IMAPConnectionManger;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncService;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncService$SyncEventHandler;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.VMASyncMessageMapper;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.api.TypingEvent;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.VMAStore;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.VmaSelectResponse;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.impl.VMAStoreJavaMailImpl;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.DataConnectivityListener;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.IMAPConnectionListener;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem.ItemAction;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem.ItemPriority;
import com.pelvatix.messaging.vzmsgs.provider.dao.SyncItemDao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.Timer;

/**
 * 
 * Abstract imap connection class which all the imap connection extends this.
 * 
 * 
 */
public abstract class AbstractIMAPConnection implements DataConnectivityListener, Runnable {

    public static final int MAX_ITEM_RETRY = 3;
    public static boolean DEBUG_CRASH_ME = false;

    /**
     * Set, named and started only in createNewThread, and cleared at the end of run() so the next
     * wake-up creates a fresh thread.
     */
    private Thread thread;
    /**
     * Guarded by this; true from just before thread start until the loop's final cleanup, and it
     * decides whether startOrWakeUp notifies or spawns.
     */
    private boolean isThreadAlive;
    /**
     * When false the store is signed out after every executed task; when true the session stays
     * open and a refresh timer is armed while the thread waits.
     */
    private final boolean keepAlive;
    private boolean isTaskRunning;
    /**
     * Shared by all instances and only incremented, so each new thread of a type gets a higher
     * suffix; the second FETCH thread is named connectionType followed by "-2".
     */
    private static int appendSelfCount = 0;
    private static int fecthSelfCount = 0;
    private static int attachementSelfCount = 0;
    private static int restoreSelfCount = 0;
    private static int fullsyncSelfCount = 0;
    private static int idleSelfCount = 0;
    private static int timerCount;

    protected final VMASyncMessageMapper mapper;
    protected final SyncItemDao syncItemDao;
    /**
     * Read by the loop condition and by sendXType; set by stopWorkerThreads, by the force-upgrade
     * and max-retry exits, and reset to false only in createNewThread.
     */
    protected boolean shutdown;
    /**
     * Single monitor the connection thread waits on; startOrWakeUp, stopWorkerThreads and
     * onDataConnectionChanged notify it to end a retry delay or an open-ended wait early.
     */
    protected final Object waitLock = new Object();
    /**
     * Index into DEFAULT_RETRY_SCHEME for the next delay, incremented after each timed wait and
     * reset to 0 after a task runs without throwing.
     */
    private int retryCount;
    protected VmaSelectResponse mailbox;
    protected String threadName;
    private String mdn;
    private Timer timer;
    /**
     * Raw stack filled by sendTypingEvent and drained by sendXType; it is cleared on
     * stopWorkerThreads.
     */
    protected Stack typingQueue;

    // Default retry count - sleeps for 3 seconds to 8 minutes between each
    // retry.
    private final int[] DEFAULT_RETRY_SCHEME = { 3 * 1000, 30 * 1000, 60 * 1000, 3 * 60 * 1000,
            5 * 60 * 1000, 8 * 60 * 1000 };
    /**
     * Result codes for subclass execute(); the loop here ignores the returned value and reacts
     * only to exceptions.
     */
    protected static final int TASK_FAILED = 1;
    protected static final int TASK_SUCCESS = 0;
    protected static final int TASK_WAIT = 2;
    /**
     * Subtracted from the store's idle timeout so the refresh message fires before the timeout; an
     * idle timeout of 30000 ms would arm the timer for 25000 ms.
     */
    private static final int DEFAULT_DELAY = 5 * 1000; // 5 second delay

    protected final SyncManager$IMAPConnectionManger connectionManger;
    protected final AppSettings settings;
    protected final Context context;
    protected final IMAPConnectionListener statusListener;
    protected VMAStore store;

    protected final IMAPConnectionType connectionType;

    private boolean hasNetwork;

    protected static final String _SEND_ONLY = "_SEND-ONLY";

    protected static final String _ARCHIVE = "_ARCHIVE";

    private RefreshHandler refreshHandler;

    private HandlerThread refreshWorkerThread;

    private int MAX_FAILURE_RETRY_COUNT = 6;

    protected static int MAX_FETCH_QUEUE_SIZE = 5;

    protected static final int MAX_QUEUE_SIZE = 5;

    protected static final int MAX_DB_QUERY_SIZE = 5;

    /**
     * Default-branch status codes from 400 up to but not including 500 mark items as permanently
     * failed; 500 and above go to the DAO's failed-items update instead.
     */
    private static final int PERMANENT_FAILURE_LIMIT = 400;
    private static final int TEMP_FAILURE_LIMIT = 500;

    /**
     * 3 for IDLE and 6 (the scheme length) for every other type, set in the constructor.
     */
    private int MAX_RETRY_COUNT;

    /**
     * Registering with the manager and as a connectivity listener comes before startOrWakeUp, so
     * the new thread can already be notified of network changes; the last line may start the
     * connection thread immediately if the device is provisioned.
     */
    public AbstractIMAPConnection(IMAPConnectionType connectionType, AppSettings settings,
            IMAPConnectionListener statusListener, boolean isIdle, SyncManager$IMAPConnectionManger connectionManger) {
        this.connectionManger = connectionManger;
        this.connectionType = connectionType;
        this.settings = settings;
        this.context = settings.getContext();
        this.statusListener = statusListener;
        keepAlive = isIdle;
        hasNetwork = true;
        if (connectionType == IMAPConnectionType.IDLE) {
            MAX_RETRY_COUNT = 3;
        } else {
            MAX_RETRY_COUNT = DEFAULT_RETRY_SCHEME.length;
        }
        connectionManger.add(this);
        connectionManger.addDataConnectivityListener(this);
        syncItemDao = settings.getSyncItemDao();
        mapper = VMASyncMessageMapper.getInstance();
        typingQueue = new Stack();
        startOrWakeUp();
    }

    /**
     * True only while executeTask is inside execute(), not while the thread is logging in or
     * waiting.
     */
    public final boolean isRunning() {
        return isTaskRunning;
    }

    /**
     * The checks run in priority order: on a handset that is not the default messaging app the
     * task is cancelled whatever else holds, then a missing network cancels it, and only otherwise
     * does the shutdown field decide.
     */
    public final boolean isCancelled() {
        boolean shutdown = false;
        if (settings.isHandset() && !settings.isDefaultMessagingApp()) {
            Logger.debug(getClass(), " APP IS NOT DEFAULT MSGING.SHUTDOWN= true");
            shutdown = true;
        } else if (!hasNetwork) {
            Logger.debug(getClass(), " Canceling the task as there is not network");
            shutdown = true;
        } else {
            shutdown = this.shutdown;
        }
        return shutdown;
    }

    /**
     * Reports the store's live connection, and is false between runs because the store is set to
     * null when the thread ends.
     */
    public final boolean isAlive() {
        return store != null ? store.isConnected() : false;
    }

    /**
     * Matches the action against this connection's type only, so an action claimed by one type
     * (for example a send action for APPEND) returns false on every other connection.
     */
    public boolean isMine(SyncItem.ItemAction actionType) {
        return connectionType == IMAPConnectionType.IDLE && SyncItem.ItemAction.isIdleAction(actionType)
                || connectionType == IMAPConnectionType.FETCH && SyncItem.ItemAction.isFetchAction(actionType)
                || connectionType == IMAPConnectionType.FETCH_ATTACHEMENT
                        && SyncItem.ItemAction.isAttachmentFetchAction(actionType)
                || connectionType == IMAPConnectionType.FULLSYNC && actionType == SyncItem.ItemAction.FULLSYNC
                || connectionType == IMAPConnectionType.RESTORE_ONLINE && SyncItem.ItemAction.isRestoreOnlien(actionType)
                || connectionType == IMAPConnectionType.APPEND && SyncItem.ItemAction.isSendAction(actionType);
    }

    /**
     * Status handling like handleProtocolException but without touching sync items; the account
     * errors sent to the listener follow the status code, so 450 gives 9450 and a literal "LOGIN
     * failed." gives 9401. Codes 402 and 403 sign out and ask for a retry without stopping, and a
     * null response returns false with no other action.
     */
    protected boolean handelProtocolError(ProtocolException protocolException) {
        Logger.debug(new Object[] { AbstractIMAPConnection.class, " handelProtocolError ", protocolException });
        final Response errorResponse = protocolException.getResponse();
        boolean retry = false;
        if (errorResponse == null) {
            Logger.debug(getClass(), " handelProtocolError Response is NULL ,store=" + store);
        } else {
            Logger.debug(new Object[] { getClass(), " handelProtocolError Response", errorResponse + ", and store=" + store });
            Logger.debug(new Object[] { getClass(), " handelProtocolError Response Rest", errorResponse.getRest() });
            // Handling login failure error.
            if ("LOGIN failed.".equalsIgnoreCase(errorResponse.getRest().trim())) {
                statusListener.onAccountError(9401);
                stopWorkerThreads();
            } else {
                // The store parses the numeric code out of the response text; account-level codes
                // stop all work, while session-state codes only drop the session.
                final int statusCode = store.getStatusCode(errorResponse.getRest());
                switch (statusCode) {
                case 400:
                    Logger.debug(getClass(), "LOGIN [400] Missing login/password.");
                    statusListener.onAccountError(9400);
                    stopWorkerThreads();
                    break;
                case 450:
                    Logger.debug(getClass(), " NO [450] Subscriber not found with that MDN");
                    statusListener.onAccountError(9450);
                    stopWorkerThreads();
                    break;
                case 408:
                    Logger.debug(getClass(), "NO SELECT [408] Mailbox does not exist.");
                    statusListener.onAccountError(9408);
                    stopWorkerThreads();
                    break;
                case 452:
                    Logger.debug(getClass(), "NO [452] Subscriber is suspended.");
                    statusListener.onAccountError(9452);
                    stopWorkerThreads();
                    break;
                case 499:
                    Logger.debug(getClass(), " [499] Other permanent failure, IDLE command not active");
                    statusListener.onAccountError(9499);
                    stopWorkerThreads();
                    break;
                case 402:
                    Logger.debug(getClass(), "LOGIN [402] Session in wrong state.");
                    // Session in wrong state
                    store.signout();
                    retry = true;
                    break;
                case 403:
                    Logger.debug(getClass(), "LOGIN [403] Another command already in progress" + store.isIdling());
                    store.signout();
                    retry = true;
                    break;
                default:
                    Logger.debug(getClass(), "Unknown error " + errorResponse.getRest());
                    retry = true;
                }
            }
        }
        return retry;
    }

    public boolean handleProtocolException(ProtocolException protocolException) {
        return handleProtocolException(null, protocolException);
    }

    /**
     * Returns whether the run loop should wait and retry; a null response or a login failure stops
     * the worker without retry. When items are given, unknown status codes also update those items
     * in the DAO before stopping.
     */
    public boolean handleProtocolException(List<SyncItem> items, ProtocolException protocolException) {

        Logger.debug(new Object[] { getClass(), " handelProtocolException ", protocolException });
        final Response errorResponse = protocolException.getResponse();
        int statusCode = 0;
        boolean retry = false;
        if (errorResponse == null) {
            Logger.error(getClass(), " handelProtocolException Response is NULL ,store=" + store);
            stopWorkerThreads();
        } else {
            // Handling login failure error.
            if ("LOGIN failed.".equalsIgnoreCase(errorResponse.getRest().trim())) {
                Logger.error(getClass(), " handelProtocolException Response Login Failed ,store=" + store);
                statusListener.onAccountError(9401);
                stopWorkerThreads();
            } else {
                Logger.error(getClass(), " handelProtocolException Response", errorResponse + ", and store=" + store);
                Logger.error(getClass(), " handelProtocolException ResponseCode " + errorResponse.getRest());
                // The switch handles 400, 450, 408 and 452 before the default branch, so the
                // permanent-failure range below only sees other 4xx codes, such as 499, which has
                // no case here.
                statusCode = store.getStatusCode(errorResponse.getRest());
                switch (statusCode) {
                case 400:
                    Logger.debug(getClass(), "LOGIN [400] Missing login/password.");
                    statusListener.onAccountError(9400);
                    stopWorkerThreads();
                    break;
                case 450:
                    Logger.debug(getClass(), " NO [450] Subscriber not found with that MDN");
                    statusListener.onAccountError(9450);
                    stopWorkerThreads();
                    break;
                case 408:
                    Logger.debug(getClass(), "NO SELECT [408] Mailbox does not exist.");
                    statusListener.onAccountError(9408);
                    stopWorkerThreads();
                    break;
                case 452:
                    Logger.debug(getClass(), "NO [452] Subscriber is suspended.");
                    statusListener.onAccountError(9452);
                    stopWorkerThreads();
                    break;
                case 402:
                    Logger.debug(getClass(), "LOGIN [402] Session in wrong state.");
                    // Session in wrong state
                    store.signout();
                    retry = true;
                    break;
                case 403:
                    Logger.debug(getClass(), "LOGIN [403] Another command already in progress" + store.isIdling());
                    store.signout();
                    retry = true;
                    break;
                default:
                    Logger.debug(getClass(), "Unknown error " + errorResponse.getRest());
                    // mark to permanent failure
                    if (items != null && items.size() > 0) {
                        // Example: a 499 with two items sets each item's lastPriority to its old
                        // priority and priority to PERMANENT_FAILURE, saving both; a 503 passes
                        // the whole list to updateFailedItems with false; a code below 400 changes
                        // no items.
                        if (statusCode >= PERMANENT_FAILURE_LIMIT && statusCode < TEMP_FAILURE_LIMIT) {
                            Logger.debug(getClass(), "Permanent Failure 4xx - 5xx " + errorResponse.getRest());
                            for (SyncItem item : items) {
                                Logger.debug(getClass(), "syncItem processsed :: " + item.id);
                                item.lastPriority = item.priority;
                                item.priority = SyncItem.ItemPriority.PERMANENT_FAILURE;
                                syncItemDao.updateSyncItem(item);
                            }
                        } else if (statusCode >= TEMP_FAILURE_LIMIT) {
                            Logger.debug(getClass(), "Temp Failure 5xx and above " + errorResponse.getRest());
                            syncItemDao.updateFailedItems(items, false);
                        }
                        // Both default paths stop the worker and still return true; since shutdown
                        // is now set, the loop's retry wait is followed by the while check
                        // failing.
                        stopWorkerThreads();
                        retry = true;
                    } else {
                        Logger.debug(getClass(), "HEADERS NULL ");
                        stopWorkerThreads();
                        retry = true;
                    }
                    break;
                }
            }
        }
        return retry;
    }

    /**
     * Start or wakeup the thread.
     */
    public final void startOrWakeUp() {
        // Holding this makes the alive check and thread creation atomic, so two concurrent callers
        // cannot both spawn a thread; the nested lock on this is re-entrant.
        synchronized (this) {
            Logger.debug(getClass(), "startOrWakeUp(): " + connectionType + " thread=" + thread + ",shutdown=" + shutdown
                    + ",isThreadAlive=" + isThreadAlive + ",running=" + isTaskRunning);
            if (isThreadAlive) {
                synchronized (waitLock) {
                    Logger.debug(getClass(), "startOrWakeUp(): " + threadName + "-Notifying wait");
                    // notify wakes only one waiter, which is the connection thread when it is
                    // parked in either wait.
                    waitLock.notify();
                }
            } else {
                synchronized (this) {
                    Logger.debug(getClass(), "startOrWakeUp(): Creating new thread for " + connectionType + ",isRunning="
                            + isThreadAlive);
                    createNewThread();
                }
            }
        }
    }

    /**
     * Stops the connection thread and the refresh timer.
     */
    public void stopWorkerThreads() {
        Logger.debug(getClass(), "stopWorkerThreads() ,isRunning=" + isThreadAlive);
        // Runs under this so it cannot interleave with startOrWakeUp creating a thread; the lock
        // order this then waitLock matches startOrWakeUp.
        synchronized (this) {
            this.shutdown = true;
            // clearing the type queue
            typingQueue.clear();
            cancelRefreshTimer();
            if (refreshHandler != null) {
                // Quitting the looper ends the refresh HandlerThread, and nulling the handler
                // makes enableRefreshTimer build a new one next time.
                refreshHandler.getLooper().quit();
                refreshHandler = null;
                refreshWorkerThread = null;
            }
            shutdown();
            synchronized (waitLock) {
                // notifyAll wakes the connection thread from any wait so it rechecks shutdown and
                // leaves the loop.
                waitLock.notifyAll();
            }
        }
    }

    /**
     * Connection loop: runs the pending tasks and, after a failure, waits
     * according to the retry scheme before trying again.
     */
    @Override
    public void run() {
        Logger.debug(AbstractIMAPConnection.class, "Connection thread started. " + "shutdown=" + shutdown + ",threadName="
                + threadName + ",connection=" + connectionType + ",isRunning=" + isThreadAlive + ",keepAlive="
                + keepAlive);
        // Lowers the OS scheduling priority of this thread in addition to the Java priority set
        // before start.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        boolean retry = false;

        mainloop: while (!shutdown) {

            // A debug setting exits the loop without setting shutdown; the cleanup after the loop
            // still runs.
            if (settings.getBooleanSetting("vma.debug.disable", false)) {
                Logger.debug(getClass(), "VMA Sync is disabled, Enable it from debug pannel");
                break;
            }

            if (settings.isForceUpgradeEnabled()) {
                Logger.debug(getClass(), " Force upgrade enabled. shutdown the connection.");
                shutdown = true;
                statusListener.onConnectionStatusChanged(connectionType, 15);
                break;
            }

            // Check for default and ultrasave mode
            if (settings.isDefaultMessagingApp() && !settings.isUltraPowerSavingmode()) {
                try {
                    boolean hasTask = hasPendingTask();
                    // With no task or no network nothing is sent, retry stays false, and the
                    // thread falls through to the open-ended wait until woken.
                    if (hasTask && hasNetwork) {
                        if (settings.getConnectionManager().hasWiFiDataConnectivity()) {
                        }
                        // Login
                        if (!store.isConnected()) {
                            // login
                            mailbox = store.login();
                            if (connectionType == IMAPConnectionType.IDLE) {
                                statusListener.onConnectionStatusChanged(connectionType, 20);
                            }
                        }

                        // execute
                        executeTask();
                        // reset the retry count for each task
                        retryCount = 0;

                        if (!keepAlive) {
                            store.signout();
                        }
                        retry = false;
                    } else {
                        final StringBuffer msgDisplay = new StringBuffer().append(
                                hasTask ? " NO Network " : "NO PENDING TASK.").append(
                                "hasNetwork=" + hasNetwork + ",hasTask=" + hasTask).append("keepAlive=" + keepAlive);
                        
                        
                        Logger.debug(getClass(), msgDisplay.toString());
                    }
                } catch (ProtocolException e) {
                    Logger.error(getClass(), connectionType + " ", e);
                    // Passes no items, so protocol failures here never change item priorities; the
                    // return value alone decides the retry.
                    retry = handleProtocolException(e);
                } catch (RuntimeException re) {
                    Logger.error(getClass(), connectionType + " ", re);
                    retry = true;
                } catch (Exception e) {
                    Logger.error(getClass(), connectionType + " ", e);
                    if (e instanceof IOException) {
                        // Dropping the broken session makes the next attempt log in again rather
                        // than reuse it.
                        signout();
                        Logger.warn(getClass(), "IO ERROR " + connectionType + " msg=" + e.getMessage(), e);
                    } else {
                        Logger.error(getClass(), connectionType + " ", e);
                    }
                    retry = true;
                } finally {
                    // IDLE example with MAX_RETRY_COUNT 3: after the third failed wait retryCount
                    // is 3, the listener is told, and in the foreground the count returns to 0 so
                    // the 3 s, 30 s, 60 s delays repeat; in the background retry is cleared and
                    // the thread waits for a wake-up.
                    if (connectionType == IMAPConnectionType.IDLE) {
                        // notify UI for idle connection failure.
                        if (retryCount >= MAX_RETRY_COUNT || !hasNetwork) {
                            statusListener.onConnectionStatusChanged(connectionType, 14);
                            if (settings.isApplicationInBackground()) {
                                Logger.debug(getClass(), "Application in background and disabling retry");
                                retry = false;
                            } else {
                                retryCount = 0;
                            }
                        }
                    } else {
                        // Other types stop timed retries once all six delays have been used, so
                        // the sixth failure leads to the open-ended wait.
                        if (retryCount >= MAX_RETRY_COUNT) {
                            retry = false;
                        }
                    }
                }

                synchronized (waitLock) {
                    /*
                     * The wait may get notify from various sources. so it will verify
                     * the retry count and then continue with either of the wait.
                     */
                    if (retry && hasNetwork) {
                        Logger.debug(getClass(), connectionType + " CONNECTION FAILED. RETRYING AFTER "
                                + (DEFAULT_RETRY_SCHEME[retryCount] / 1000) + " sec. RETRIED=" + retryCount + "/"
                                + MAX_RETRY_COUNT + ",keepAlive=" + keepAlive);
                        // retry after certain
                        try {
                            // Waits up to the scheme delay for this attempt, so retryCount 0 waits
                            // 3 s and 2 waits 60 s; an earlier notify ends the wait and the
                            // attempt still counts.
                            waitLock.wait(DEFAULT_RETRY_SCHEME[retryCount]);
                        } catch (InterruptedException e) {
                            Logger.error(getClass(), "InterruptedException ", e);
                        }
                        retryCount++;
                    } else {
                        // The comparison is strictly greater, so a count equal to MAX_RETRY_COUNT
                        // reaches the open-ended wait instead of this exit.
                        if (retryCount > MAX_RETRY_COUNT) {
                            Logger.debug(getClass(), "Reached MAX RETRY COUNT.self shutdown enabled.");
                            this.shutdown = true;

                            if (keepAlive) {
                                store.signout();
                            }
                            break mainloop;
                        } else {
                            // undelievered messages on demand
                            
                            Logger.debug(getClass(), "INFINITY WAITING. RETRIED=" + retryCount + "/" + MAX_RETRY_COUNT
                                    + ",keepAlive=" + keepAlive + ",retry=" + retry + ",hasNetwork=" + hasNetwork);

                            dumpPendingItems();

                            try {
                                if (keepAlive) {
                                    // The refresh message is timed against the server idle timeout
                                    // and is removed in the finally below whichever way the wait
                                    // ends.
                                    enableRefreshTimer(store.getIdleTimeout() - DEFAULT_DELAY);
                                }
                                try {
                                    // Rechecking shutdown under waitLock means a stop that
                                    // happened after the loop condition was tested is seen here
                                    // instead of blocking forever.
                                    if (!shutdown) {
                                        waitLock.wait();
                                    } else {
                                        break mainloop;
                                    }
                                } catch (InterruptedException e) {
                                    Logger.error(getClass(), "InterruptedException ", e);
                                }
                            } finally {
                                if (keepAlive) {
                                    cancelRefreshTimer();
                                }
                            }
                        }
                    }
                }
            } else {
                Logger.debug(getClass(), "Application is not default. self stop.Default messaging app is " + settings.isDefaultMessagingApp()
					 + "Ultra powersaving mode is " + settings.isUltraPowerSavingmode());
				shutdown =  true;
				// Sends the shutdown event to SyncService as an intent extra, then leaves the
				// loop.
				Intent i = new Intent(context,SyncService.class);
				i.putExtra("sync.action", SyncService$SyncEventHandler.EVENT_SHUTDOWN);
				context.startService(i);
                break;
            }
        } // main loop

        // per connection signout
        synchronized (this) {
            // Runs under this so startOrWakeUp sees either the live thread or the fully cleared
            // state, never a half-cleared one.
            signout();
            isThreadAlive = false;
            Logger.debug(AbstractIMAPConnection.class, "Connection closed " + "shutdown=" + shutdown + ",isRunning="
                    + isThreadAlive + ",threadName=" + threadName + ",connection=" + connectionType + "keepAlive="
                    + keepAlive);
            // Nulling the store means a later createNewThread builds a new store with fresh
            // settings such as the login token.
            store = null;
            threadName = null;
            thread = null;
        }
    }

    /**
     * Called with the lock on this held; does nothing when the device is not provisioned, leaving
     * isThreadAlive false so the next wake-up tries again.
     */
    private void createNewThread() {
        if (settings.isVmaProvisioned()) {

            thread = new Thread(this);
            mdn = settings.getMDN();
            if (connectionType == IMAPConnectionType.IDLE) {
                threadName = connectionType + "-" + ++idleSelfCount;
                thread.setPriority(Thread.NORM_PRIORITY - 1);
            } else if (connectionType == IMAPConnectionType.FETCH) {
                threadName = connectionType + "-" + ++fecthSelfCount;
                thread.setPriority(Thread.MIN_PRIORITY);
            } else if (connectionType == IMAPConnectionType.FULLSYNC) {
                threadName = connectionType + "-" + ++fullsyncSelfCount;
                thread.setPriority(settings.isTablet() ? Thread.MIN_PRIORITY : Thread.NORM_PRIORITY - 1);
            } else if (connectionType == IMAPConnectionType.APPEND) {
                threadName = connectionType + "-" + ++appendSelfCount;
                thread.setPriority(Thread.NORM_PRIORITY - 1);
            } else if (connectionType == IMAPConnectionType.FETCH_ATTACHEMENT) {
                threadName = connectionType + "-" + ++attachementSelfCount;
                thread.setPriority(Thread.NORM_PRIORITY - 1);
            } else if (connectionType == IMAPConnectionType.RESTORE_ONLINE) {
                threadName = connectionType + "-" + ++restoreSelfCount;
                thread.setPriority(Thread.NORM_PRIORITY - 1);
            } else {
                threadName = connectionType.toString();
            }
            Logger.debug(getClass(), "createNewThread(): " + threadName);
            // The store must exist before start, since run() uses it for login and signout without
            // a null check.
            createIMAPConnection();

            thread.setName(threadName);
            // Set before start so a concurrent startOrWakeUp notifies this thread instead of
            // creating a second one.
            isThreadAlive = true;// must be set before thread start
            // Clears a shutdown left by an earlier stop so the new loop runs.
            shutdown = false; // reset the shutdown value
            thread.start();
        } else {
            Logger.debug(getClass(), "startOrWakeUp(): " + connectionType + " device is not provisioned.");
        }
    }

    /**
     * The local mdn gets a suffix for APPEND and ARCHIVE types, and the store receives both the
     * plain field value and this local value; an APPEND connection passes the number and the
     * number plus "_SEND-ONLY".
     */
    private void createIMAPConnection() {
        Logger.debug("createIMAPConnection:" + connectionType + " mdn=" + mdn);
        String mdn = this.mdn;
        if (IMAPConnectionType.APPEND == connectionType) {
            mdn = this.mdn + _SEND_ONLY;
        } else if (IMAPConnectionType.ARCHIVE == connectionType) {
            mdn = this.mdn + _ARCHIVE;
        }

        // Tablets and other devices send different client identifiers to the store.
        final String os = settings.isTablet() ? "D20" : "C20";
        store = new VMAStoreJavaMailImpl(context, settings.getImapHost(), settings.getImapPort(),
                settings.isSSLEnabled(), this.mdn, mdn, settings.getDecryptedLoginToken(), false, os);
    }

    /**
     * The finally block clears the running flag and, for non-IDLE types, removes the type from the
     * manager's queue and reports status, even when execute() throws.
     */
    private void executeTask() throws IOException {
        try {
            isTaskRunning = true;
            if (connectionType != IMAPConnectionType.IDLE) {
                connectionManger.addSyncConnectionQueue(connectionType);
                statusListener.onConnectionStatusChanged(connectionType, 16);
            }
            // execute
            execute();
        } finally {
            isTaskRunning = false;
            if (connectionType != IMAPConnectionType.IDLE) {
                connectionManger.removeSyncConnectionQueue(connectionType);
                statusListener.onConnectionStatusChanged(connectionType, 17);
            }
        }
    }

    /**
     * subclass types should implement this method to do the work.
     */
    public abstract int execute() throws IOException;

    /**
     * Called from stopWorkerThreads while the lock on this is held.
     */
    protected abstract void shutdown();

    protected abstract void markPendingItemsAsFailed();

    /**
     * Returns whether this connection has work to do.
     */
    public abstract boolean hasPendingTask();

    protected abstract void refreshConnection();

    /**
     * The connection check keeps signout from running on a null or already closed store.
     */
    protected void signout() {
        Logger.debug(getClass(), "signout() ");
        if (store != null && store.isConnected()) {
            store.signout();
        }
    }

    /**
     * Dumps the pending items on a background task.
     */
    private void dumpPendingItems() {
        // Runs the dump on a separate background task just before each open-ended wait.
        new AbstractIMAPConnectionPendingItemsDumper(this).execute(new Void[0]);
    }

    /**
     * Queries a single COUNT(*) column and returns 0 when the cursor is null or has no rows; the
     * cursor is closed on every non-null path.
     */
    final int getCount(Uri uri, String selection) {
        String[] columns = { " COUNT(*) AS mrCount " };
        final Cursor c = context.getContentResolver().query(uri, columns, selection, null, null);
        int count = 0;
        if (c != null) {
            if (c.moveToFirst()) {
                count = c.getInt(0);
            }
            c.close();
        }
        return count;
    }

    /**
     * Lazily starts one HandlerThread and handler, then queues message 1 after the delay; a second
     * call before the message runs queues another, which cancelRefreshTimer removes along with the
     * first.
     */
    protected void enableRefreshTimer(long jobDelay) {

        if (null == this.refreshHandler) {
            this.refreshWorkerThread = new HandlerThread("RefreshMonitor");
            this.refreshWorkerThread.start();
            this.refreshHandler = new RefreshHandler(this, this.refreshWorkerThread.getLooper());
        }

        this.refreshHandler.sendEmptyMessageDelayed(1, jobDelay);

    }

    protected void cancelRefreshTimer() {
        if (refreshHandler != null) {
            refreshHandler.removeMessages(1);
        }
    }

    @Override
    public void onDataConnectionChanged(boolean isConnected, int type) {
        Logger.debug(getClass(), "onDataConnectionChanged():isConnected=" + isConnected + ",type=" + type);
        hasNetwork = isConnected;
        // immediately start a connection
        if (isConnected) {
            synchronized (waitLock) {
                waitLock.notifyAll();
            }
        }
    }

    /**
     * Queues the event and wakes or starts the thread; it is sent only when the subclass calls
     * sendXType.
     */
    public void sendTypingEvent(TypingEvent event) {
        typingQueue.add(event);
        startOrWakeUp();
    }

    /**
     * Pops from the stack, so the most recently queued event is sent first; any events left when
     * shutdown is set stay until stopWorkerThreads clears the queue.
     */
    protected void sendXType() throws ProtocolException {
        while (!shutdown && !typingQueue.isEmpty()) {
            final TypingEvent event = (TypingEvent) typingQueue.pop();
            store.sendTypingEvent(event.receptitions, event.typingOff);
        }
    }

    public VMAStore getStore() {
        return store;
    }
    
	public IMAPConnectionType getConnectionType() { return connectionType; }

    
}
