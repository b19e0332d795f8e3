/*
 * An Android Service that owns a background "SyncAgent" thread, an event handler on that thread, a
 * DataConnectionManager and a SyncManager. It turns start intents into handler messages and
 * returns the SyncManager as its binder.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.shared.util.log.core.Logger;
import com.pelvatix.messaging.vzmsgs.AppUtils;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

public class SyncService extends Service {

    public static final String EXTRA_SYNC_EVENT = "sync.action";
    private ApplicationSettings settings;
    private DataConnectionManager dataConnectionManager;
    public SyncService$SyncEventHandler syncHandler;
    SyncManager syncManager;

    public SyncService()
    {
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        settings = ApplicationSettings.getInstance(this);
        HandlerThread handlerthread = new HandlerThread("SyncAgent");
        handlerthread.start();
        // The handler must exist before the SyncManager, which receives it in its constructor.
        syncHandler = new SyncService$SyncEventHandler(this, handlerthread.getLooper());
        dataConnectionManager = new DataConnectionManager(settings);
        syncManager = new SyncManager(this, syncHandler, dataConnectionManager);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        Logger.debug(getClass(), "onBind()");
        return syncManager;
    }

    @Override
    public void onDestroy()
    {
        Logger.debug(getClass(), "onDestroy()");
        // Shutdown is queued on the handler thread rather than run here, and the connectivity
        // manager is shut down right after posting it.
        Message message = syncHandler.obtainMessage(SyncService$SyncEventHandler.EVENT_SHUTDOWN);
        message.what = SyncService$SyncEventHandler.EVENT_SHUTDOWN;
        syncHandler.sendMessage(message);
        dataConnectionManager.shutdown();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Logger.debug(getClass(), "onStartCommand is called with intent" + AppUtils.dumpIntent(intent, null) + ", and startID" + startId);
        // An unprovisioned service stops itself for this startId and queues nothing. A null intent
        // is also ignored.
        if(!settings.isVmaProvisioned())
        {
            Logger.debug((new StringBuilder()).append("VMA service is not activated. firing selfstop.startId=").append(startId).toString());
            stopSelf(startId);
        } else
        if(intent != null)
        {
            Message message = syncHandler.obtainMessage(0);
            message.arg1 = startId;
            if(intent.hasExtra("vma.uri"))
                message.obj = Long.valueOf(ContentUris.parseId((Uri)intent.getExtras().getParcelable("vma.uri")));
            // An intent without "sync.action" gives code 0, which is EVENT_SERVICE_START.
            message.what = intent.getIntExtra("sync.action", 0);
            if(intent.getBooleanExtra("sync.ondemand", false))
            {
                Logger.debug("VMA service started on demand in background");
                // The flag is set before the message is queued, so it is already true when the
                // handler processes the event.
                syncManager.setBackgroundSyncInProgress(true);
            }
            syncHandler.sendMessage(message);
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until a new start intent arrives.
        return START_NOT_STICKY;
    }
}
