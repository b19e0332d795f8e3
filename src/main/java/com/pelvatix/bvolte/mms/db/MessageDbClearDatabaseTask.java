/*
 * Wipes the message store and rebuilds it empty. Under MessageDb's write lock and inside one
 * transaction, it drops and recreates the tables and resets MessageDb's in-memory maps and
 * counters. It then reinitialises the contact, conversation and recipient-id caches and finally
 * calls messageDb.init on the fresh database.
 */
package com.pelvatix.bvolte.mms.db;

import android.database.sqlite.SQLiteDatabase;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.data.Contact;
import com.pelvatix.bvolte.mms.data.Conversation;
import com.pelvatix.bvolte.mms.data.RecipientIdCache;
import com.pelvatix.bvolte.mms.util.DbUtil;

/*package*/ class MessageDbClearDatabaseTask implements Runnable {

    /*package*/ final MessageDb messageDb;

    /*package*/ MessageDbClearDatabaseTask(final MessageDb msgDb) {
        messageDb = msgDb;
    }

    public void run() {
        final SQLiteDatabase db = messageDb.dbHelper.getWritableDatabase();
        // The writable database is fetched before the lock is taken; the outer finally releases
        // the lock on every path, after the transaction has ended.
        messageDb.lockWriteLock();
        try {
            DbUtil.beginTransaction(db);
            messageDb.loadInterrupted = false; // reset load state since cleared anyways
            Logger.debug(MessageDb.cls, "clearDatabase: start");
            try {
                messageDb.dbHelper.dropTables(db);
                messageDb.dbHelper.createTables(db);
                messageDb.msgToThread = null;
                messageDb.syncState.clear();
                messageDb.threadData.clear();
                messageDb.globalSyncState.clear();
                messageDb.priorityThread.set(0L);
                MessageDb.normalizedAddrs.clear();
                messageDb.addressIds.clear();
                // Both counters are zeroed in one chained assignment.
                messageDb.dupMsgs = messageDb.invalidMsgs = 0;

                // clear the Contact caching also
                Contact.init(messageDb.context);

                // clear the Conversations caching
                Conversation.init(messageDb.context);
                RecipientIdCache.getInstance(messageDb.context).clear();

                messageDb.init(db);
                // Marked successful only if every step above returned normally; an exception skips
                // this line and goes straight to the inner finally, which still ends the
                // transaction.
                DbUtil.setTransactionSuccessful(db);
            } finally {
                Logger.debug(MessageDb.cls, "clearDatabase: done");
                DbUtil.endTransaction(db);
            }
        } finally {
            messageDb.unlockWriteLock();
        }
    }
}
