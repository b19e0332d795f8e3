package com.pelvatix.bvolte.mms.db;

/**
 * Sync state of one thread against its native thread: a row of the sync_state table.
 */
class ThreadSyncState {
    /**
     * nativeId and threadId pair a native thread with its thread here; the other fields hold its
     * sync progress.
     */
    long nativeId;
    long threadId;
    MessageSchema.SyncState.State state;
    long minSmsId;
    long minMmsId;

    /**
     * Prints every field, so a logged state can be matched against its sync_state row.
     */
    @Override
    public String toString() {
        return "{nativeId = " + nativeId + ", threadId = " + threadId + ", state = " + state + ", minSmsId = " +
                minSmsId + ", minMmsId = " + minMmsId + "}";
    }
}
