/*
 * Loads the native pending messages into the writable database, doing nothing if dbHelper is null
 * when it runs.
 */
package com.pelvatix.bvolte.mms.db;

class MessageDbNativePendingMessagesTask
    implements Runnable
{
    final MessageDb messageDb;

    MessageDbNativePendingMessagesTask(MessageDb db)
    {
        messageDb = db;
    }

    public void run()
    {
        if (messageDb.dbHelper != null)
            messageDb.getNativePendingMessages(messageDb.dbHelper.getWritableDatabase());
    }
}
