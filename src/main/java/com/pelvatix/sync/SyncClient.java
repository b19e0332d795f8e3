package com.pelvatix.sync;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.api.ISyncClient;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.api.ISyncListener;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.util.ArrayList;

/**
 * The app's way to the message store sync: binds to SyncService and hands out its sync manager.
 */
public class SyncClient {
    /**
     * setClassName(context, ...) looks for this class in the app's own package.
     */
    private static final String SYNC_SERVICE = "com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncService";

    /** The server uids of messages, as the sync service reads them (the last path segment). */
    private static final Uri UID_URI = Uri.parse("content://bvolte.vma/uid");

    /**
     * Created lazily by getInstance under the class lock, then kept for the life of the process.
     */
    private static SyncClient instance;

    private final Context context;
    /**
     * This is volatile because the connection callbacks write it while callers read it without the
     * lock. Callers copy it to a local once, since it can turn null between a check and a call.
     */
    private volatile ISyncClient syncManager;
    private ISyncListener statusListener;

    private final ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.debug(SyncClient.class, "onServiceConnected: " + name);
            // Uses the same lock as setSyncProgressListener. A listener set while the service is
            // connecting is therefore added once, either there or here.
            synchronized (SyncClient.this) {
                // The cast holds only when the service hands back its ISyncClient object itself. A
                // binder proxy would throw ClassCastException.
                syncManager = (ISyncClient) service;
                if (statusListener != null && syncManager != null) {
                    syncManager.addStatusListener(statusListener);
                }
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            Logger.debug(SyncClient.class, "onServiceDisconnected: " + name);
            // statusListener is kept, so it is added again when the service connects again.
            syncManager = null;
        }
    };

    private SyncClient(Context context) {
        this.context = context;
        // Binding starts here, and syncManager stays null until onServiceConnected runs.
        // BIND_AUTO_CREATE creates the service if it is not running.
        context.bindService(new Intent().setClassName(context, SYNC_SERVICE), connection, Context.BIND_AUTO_CREATE);
    }

    public static synchronized SyncClient getInstance() {
        if (instance == null) {
            instance = new SyncClient(ApplicationSettings.getInstance().getContext());
        }
        return instance;
    }

    /**
     * The sync manager of the bound service, or null until it is bound.
     */
    public ISyncClient getSyncManager() {
        return syncManager;
    }

    /**
     * Sets the listener told of the sync's progress (null to stop telling).
     */
    public synchronized void setSyncProgressListener(final SyncProgressListener listener) {
        // The old wrapper must be removed before it is replaced, or the manager would go on
        // telling the previous listener.
        if (statusListener != null && syncManager != null) {
            syncManager.removeStatusListener(statusListener);
        }
        // A new wrapper is made on every call, so removal relies on the stored reference, not on
        // the listener passed in.
        statusListener = listener == null ? null : new ISyncListener() {
            public void onSyncStarted(int syncId) {
                listener.onSyncStarted(syncId);
            }

            public void onSyncFailure(int errorCode) {
                listener.onSyncFailure(errorCode);
            }

            public void onSyncCompleted(int syncId) {
                listener.onSyncCompleted(syncId);
            }

            public void onIMAPConnectionStatusChanged(boolean connected) {
                listener.onIMAPConnectionStatusChanged(connected);
            }

            public void onSyncProgressUpdate(int progressType, int itemCount, int progress) {
                listener.onSyncProgressUpdate(progressType, itemCount, progress);
            }

            public void onTypingEvent(String sender, ArrayList receptionsList, boolean typingOff) {
                // a progress listener is not told of typing
            }
        };
        // When the service is not bound yet, onServiceConnected adds the listener later.
        if (statusListener != null && syncManager != null) {
            syncManager.addStatusListener(statusListener);
        }
    }

    /**
     * Restores the messages from the server store; false where the sync service is not bound yet.
     */
    public boolean restoreOnline() {
        ISyncClient manager = syncManager;
        // Uses the local copy, so a disconnect after the null check cannot cause a
        // NullPointerException.
        return manager != null && manager.restoreOnline();
    }

    /**
     * Has the sync service send the MMS of the uri.
     */
    public void sendMMS(int action, Uri msgUri) {
        // Goes through startService, so it works even before the binding is made.
        startSyncService(action, msgUri);
    }

    /**
     * Has the sync service fetch the MMS with the server uid.
     */
    public void fetchMMS(int action, long uid) {
        startSyncService(action, ContentUris.withAppendedId(UID_URI, uid));
    }

    private void startSyncService(int action, Uri uri) {
        Intent intent = new Intent().setClassName(context, SYNC_SERVICE);
        intent.putExtra("sync.action", action);
        intent.putExtra("vma.uri", uri);
        context.startService(intent);
    }

    public void checkGiftingAvailability() {
        ISyncClient manager = syncManager;
        if (manager != null) {
            manager.checkGiftingAvail();
        }
    }

    public void enablePushNotification() {
        ISyncClient manager = syncManager;
        if (manager != null) {
            manager.enablePushNotification();
        }
    }

    public void disablePushNotification() {
        ISyncClient manager = syncManager;
        if (manager != null) {
            manager.disablePushNotification();
        }
    }
}
