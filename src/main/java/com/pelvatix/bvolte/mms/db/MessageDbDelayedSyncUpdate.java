/*
 * Runs a deferred sync update: it clears maxDelayTime so the next native change opens a new delay
 * window, then calls update with true.
 */
package com.pelvatix.bvolte.mms.db;

class MessageDbDelayedSyncUpdate
    implements Runnable
{
    final MessageDb messageDb;

    MessageDbDelayedSyncUpdate(MessageDb db)
    {
        messageDb = db;
    }

    public void run()
    {
        messageDb.maxDelayTime = 0L;
        messageDb.update(true);
    }
}
