package com.pelvatix.sync;

/**
 * Told how the message store sync goes.
 */
public interface SyncProgressListener {
    /**
     * SyncClient forwards ISyncListener calls here, except typing events.
     */
    void onSyncStarted(int syncId);

    void onSyncFailure(int errorCode);

    void onSyncCompleted(int syncId);

    void onIMAPConnectionStatusChanged(boolean connected);

    void onSyncProgressUpdate(int progressType, int itemCount, int progress);
}
