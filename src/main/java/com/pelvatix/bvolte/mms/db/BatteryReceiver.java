/*
 * Tracks the battery charge while a sync is still in progress and stores it on the shared
 * MessageDb as a whole percentage. Once the global sync state reads SYNCED, the next broadcast
 * unregisters the receiver instead.
 */
package com.pelvatix.bvolte.mms.db;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.shared.util.log.core.Logger;

class BatteryReceiver extends BroadcastReceiver
{
    final MessageDb messageDb;

    BatteryReceiver(MessageDb db)
    {
        messageDb = db;
    }

    public void onReceive(Context context, Intent intent)
    {
        if (messageDb.globalSyncState.state == MessageSchema.SyncState.State.SYNCED)
            try
            {
                // If unregistering fails, the error is logged and the receiver stays registered.
                context.unregisterReceiver(this);
            }
            catch(Exception e)
            {
                Logger.error(e);
            }
        else
        {
            int level = intent.getIntExtra("level", -1);
            int scale = intent.getIntExtra("scale", -1);
            // The level is scaled to a percentage of scale, for example level 45 and scale 50 give
            // (45*100)/50 = 90; the float cast then truncates any fraction.
            messageDb.batteryLevel = (int)((float)(level * 100) / (float)scale);
            Logger.debug(MessageDb.cls, "onReceive: batteryLevel = " + messageDb.batteryLevel);
        }
    }
}
