/*
 * A Handler that forwards each message's what, arg1 and the message itself to the service's
 * SyncManager.handleEvent on the looper it was built with; the constants are the event codes
 * carried in what.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.shared.util.log.core.Logger;

public class SyncService$SyncEventHandler extends Handler {
    public static final int EVENT_SERVICE_START = 0x0;
    public static final int EVENT_SHUTDOWN = 51;
    public static final int EVENT_SEND_TYPING = 2;
    public static final int EVENT_SEND_SMS = 3;
    public static final int EVENT_SEND_MMS = 4;
    public static final int EVENT_BACKGROUND_SYNC = 11;
    public static final int EVENT_FOREGROUND_SYNC = 12;
    public static final int EVENT_DEPROVISION = 15;
    public static final int EVENT_REGISTER_PUSH = 16;
    public static final int EVENT_ENABLE_PUSH = 17;
    public static final int EVENT_DISABLE_PUSH = 18;
    public static final int EVENT_DISABLE_AUTOREPLY = 19;
    public static final int EVENT_ENABLE_AUTOREPLY = 20;
    public static final int EVENT_CHECK_GIFTING = 21;
    public static final int EVENT_GET_STARBUCK_CODE = 22;
    public static final int EVENT_CHECK_VOLTE_USER = 23;
    public static final int EVENT_APPLICATION_STATUS_CHANGED = 52;
    public static final int EVENT_BACKGROUND_SYNC_STOP = 53;
    public static final int EVENT_STOP_INITIAL_SYNC = 54;
    public static final int EVENT_FETCH_MESSAGE_FALLBACK = 61;
    final SyncService service;

    /**
     * The looper decides which thread runs handleMessage; SyncService passes its "SyncAgent"
     * HandlerThread looper, so events are handled off the main thread.
     */
    SyncService$SyncEventHandler(SyncService syncservice, Looper looper)
    {
        super(looper);
        service = syncservice;
    }

    @Override
    public void handleMessage(Message message)
    {
        // If the service has no SyncManager, the message is logged and dropped.
        if(service.syncManager != null)
            service.syncManager.handleEvent(message.what, message.arg1, message);
        else
            Logger.debug(getClass(), "Sync Manager is null.");
    }
}
