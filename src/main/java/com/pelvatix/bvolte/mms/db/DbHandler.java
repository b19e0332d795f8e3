/*
 * Runs MessageDb work on the thread of the given Looper, choosing the operation by the message's
 * what code and casting obj to the data type that operation takes. Because one Looper dispatches
 * messages one after another, these operations never overlap each other on this handler. Each
 * message lowers the shared queueLen by one before it is handled.
 */
package com.pelvatix.bvolte.mms.db;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.shared.util.log.core.Logger;

class DbHandler
    extends Handler
{
    final MessageDb messageDb;

    public DbHandler(MessageDb db, Looper looper)
    {
        super(looper);
        messageDb = db;
    }

    public void handleMessage(Message msg)
    {
        // The pre-decrement runs while the log string is built, so queueLen drops even when debug
        // output is off.
        Logger.debug(getClass(), "handleMessage: queueLen = " + --messageDb.queueLen + ", msg = " + msg);
        switch(msg.what)
        {
        // Unknown what codes are only logged and counted off the queue.
        default:
            break;

        case 2: // '\002'
            messageDb.addMessage((MessageAddData)msg.obj);
            break;

        case 3: // '\003'
            messageDb.updateMessage((MessageUpdateData)msg.obj);
            break;

        case 4: // '\004'
            messageDb.setMessageStatus((MessageUpdateData)msg.obj, null, null);
            break;

        case 5: // '\005'
            messageDb.setMessagesStatus((MessageUpdateData)msg.obj);
            break;

        case 6: // '\006'
            MessageDb.access$5000(messageDb, (ThreadUpdateData)msg.obj);
            break;

        case 7: // '\007'
            messageDb.deleteMessages((MessageDeleteData)msg.obj);
            break;

        case 8: // '\b'
            messageDb.deleteThreads((MessageDb$ThreadDeleteData)msg.obj);
            break;

        // Only this case catches exceptions, so a failing global state write is logged; exceptions
        // from the other cases propagate out of handleMessage.
        case 1: // '\001'
            try
            {
                messageDb.setGlobalState(messageDb.getDatabaseContext(), (MessageSchema.GlobalState.StateType)msg.obj);
            }
            catch(Exception e)
            {
                Logger.error(e);
            }
            break;
        }
    }
}
