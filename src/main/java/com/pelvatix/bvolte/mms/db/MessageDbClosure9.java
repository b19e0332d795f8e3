package com.pelvatix.bvolte.mms.db;

class MessageDbClosure9
    implements Runnable
{
    final MessageDb messageDb;

    MessageDbClosure9(MessageDb db)
    {
        messageDb = db;
    }

    public void run()
    {
        // Does nothing if dbHelper is null.
        if (messageDb.dbHelper != null)
            messageDb.getNativePendingMessages(messageDb.dbHelper.getWritableDatabase());
    }
}
