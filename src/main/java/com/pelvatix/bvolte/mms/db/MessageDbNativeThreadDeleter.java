/*
 * Deletes native threads on a low-priority thread, one content-provider delete per native id after
 * a short pause.
 */
package com.pelvatix.bvolte.mms.db;

import android.content.ContentUris;
import android.net.Uri;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.util.LowPriThread;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;

import java.util.ArrayList;

class MessageDbNativeThreadDeleter extends LowPriThread
{
    final MessageDb messageDb;
    final ArrayList nativeIds;

    MessageDbNativeThreadDeleter(MessageDb db, String name, ArrayList nativeIds)
    {
        super(name);
        messageDb = db;
        this.nativeIds = nativeIds;
    }

    public void run()
    {
        // Wait briefly before deleting the native threads.
        try
        {
            // An interrupt ends the pause early and the deletes run anyway.
            sleep(3000L);
        }
        catch(Exception exception) { }
        Logger.debug(MessageDb.cls, "deleteThreads: deleting " + nativeIds.size() + " native threads");
        for(Long id : (ArrayList<Long>)nativeIds)
        {
            // Each thread's URI is its native id appended to threadDeleteUri.
            Uri uri = ContentUris.withAppendedId(messageDb.threadDeleteUri, id.longValue());
            try
            {
                // A failed delete is logged and the loop goes on to the next id, so one bad thread
                // does not stop the others.
                SqliteWrapper.delete(messageDb.context, messageDb.res, uri, null, null);
            }
            catch(Throwable t)
            {
                Logger.error(MessageDb.cls, "deleteThread: error deleting native thread " + uri, t);
            }
        }

    }

}
