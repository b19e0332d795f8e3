/*
 * Routes messages on its Looper to MessageDb native-sync methods by what code: 11 updates a
 * thread, 9 syncs one message, 10 updates messages.
 */
package com.pelvatix.bvolte.mms.db;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.shared.util.log.core.Logger;

class MessageDb$NativeHandler extends Handler
{
    final MessageDb db;
    
    public MessageDb$NativeHandler(MessageDb db, Looper looper)
    {
        super(looper);
        this.db = db;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        Logger.debug(getClass(), "handleMessage: msg = " + msg);
        
        // Each case casts msg.obj to its own payload type, so a sender must pair the code with
        // that type. Any other code is only logged.
        switch (msg.what)
        {
            case 11:
                db.updateNativeThread((ThreadUpdateData) msg.obj);
                break;
            
            case 9:
                db.syncMessageToNative((MessageSyncData) msg.obj);
                break;
            
            case 10:
                db.updateNativeMessages((MessageUpdateData) msg.obj);
                break;
        }
    }
}
