/*
 * Resets all sync progress so the next update starts the sync over. Under the write lock and in
 * one transaction it clears the global sync state and the invalid and duplicate counts, then
 * resets each thread's sync state and writes it. After the lock is released it calls update to
 * begin again.
 */
package com.pelvatix.bvolte.mms.db;

import android.database.sqlite.SQLiteDatabase;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.util.DbUtil;

import java.util.Iterator;

class MessageDbResyncDatabaseTask
    implements Runnable
{
    final MessageDb messageDb;

    MessageDbResyncDatabaseTask(MessageDb db)
    {
        messageDb = db;
    }

    public void run()
    {
        DatabaseContext context = messageDb.getDatabaseContext();
        SQLiteDatabase db = context.db;
        // The lock is taken after getDatabaseContext and released in the outer finally, so it is
        // freed even if the transaction fails.
        messageDb.lockWriteLock();
        try {
            DbUtil.beginTransaction(db);
            Logger.debug(MessageDb.cls, "resyncDatabase: start");
            try {
                messageDb.globalSyncState.clear();
                messageDb.invalidMsgs = messageDb.dupMsgs = 0;
                Iterator i = messageDb.syncState.values().iterator();
                // The loop's update step runs after the body, so each thread state is written only
                // after its fields are reset.
                for (ThreadSyncState ts; i.hasNext(); MessageDb.access$2900(messageDb, context, ts)) {
                    ts = (ThreadSyncState)i.next();
                    // Each minimum goes back to Long.MAX_VALUE, leaving no id inside the thread's
                    // ranges.
                    ts.minSmsId = ts.minMmsId = Long.MAX_VALUE;
                    ts.state = MessageSchema.SyncState.State.THREAD_SYNCED;
                }
                // Only reached when every reset succeeded; if any write throws, the transaction
                // ends without being marked successful.
                DbUtil.setTransactionSuccessful(db);
            } finally {
                Logger.debug(MessageDb.cls, "resyncDatabase: done");
                DbUtil.endTransaction(db);
            }
        } finally {
            messageDb.unlockWriteLock();
        }
        // Called after the lock is released, outside the transaction, so the update does not run
        // while this task holds the lock.
        messageDb.update(false);
    }
}
