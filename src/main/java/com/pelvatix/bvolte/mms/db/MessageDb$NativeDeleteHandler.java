/*
 * Runs on the given Looper and drains MessageDb's shared nativeDeletes list, deleting each queued
 * native URI through SqliteWrapper. The list is read and changed only while the database write
 * lock is held. The delete call itself runs without the lock.
 */
package com.pelvatix.bvolte.mms.db;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;

class MessageDb$NativeDeleteHandler extends Handler
{
    final MessageDb db;
    
    public MessageDb$NativeDeleteHandler(MessageDb db, Looper looper)
    {
        super(looper);
        this.db = db;
    }
    
    // Deletes the queued native messages one at a time until the queue is empty
    @Override
    public void handleMessage(Message msg)
    {
        // The Message's contents are never read, so any message sent here starts a full drain of
        // the list.
        final DatabaseContext dbc = db.getDatabaseContext();
        Uri nativeMmsUri = null;
        
        // Take the head of the list under the lock. An empty list leaves nativeMmsUri null, so the
        // loop does not run.
        db.lockWriteLock();
        
        try
        {
            if (db.nativeDeletes.size() != 0)
            {
                nativeMmsUri = (Uri) db.nativeDeletes.get(0);
            }
        }
        
        finally
        {
            db.unlockWriteLock();
        }
        
        while (nativeMmsUri != null)
        {
            Logger.debug(MessageDb.cls, "handleMessage: deleting " + nativeMmsUri);
            
            try
            {
                // A failed delete is only logged. The URI is still removed below, so it is not
                // retried.
                SqliteWrapper.delete(db.context, db.res, nativeMmsUri, null, null);
            }
            
            catch (Throwable t)
            {
                Logger.error(MessageDb.cls, "handleMessage: error deleting native msg " + nativeMmsUri, t);
            }
            
            db.lockWriteLock();
            
            try
            {
                // Entries that other threads added during the unlocked delete are picked up when
                // index 0 is read again.
                db.nativeDeletes.remove(nativeMmsUri);
                // The NATIVE_DELETES global state is set after each removal, while the lock is
                // still held.
                db.setGlobalState(dbc, MessageSchema.GlobalState.StateType.NATIVE_DELETES);
                
                if (db.nativeDeletes.size() != 0)
                {
                    nativeMmsUri = (Uri) db.nativeDeletes.get(0);
                }
                
                else
                {
                    nativeMmsUri = null;
                }
            }
            
            finally
            {
                db.unlockWriteLock();
            }
        }
    }
}
