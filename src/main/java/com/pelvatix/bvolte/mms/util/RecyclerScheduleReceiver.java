/*
 * Once scheduleOnLaunchAlarm has set the alarm, its broadcast reaches onReceive. onReceive checks
 * the preference, takes the message store and the per-thread limit, then runs recycle on a
 * background thread that goAsync keeps alive. recycle walks every thread id from ThreadQuery and
 * deletes that thread's surplus messages one row at a time.
 */
package com.pelvatix.bvolte.mms.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.MmsConfig;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.mms.db.ThreadQuery;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.util.List;

/**
 * The message recycler: when the auto-delete preference is on, it deletes the oldest unlocked
 * messages of every thread beyond the per-thread limit of the MMS config. It runs from an alarm
 * set at launch.
 */
public class RecyclerScheduleReceiver extends BroadcastReceiver {
    static final String PREF_AUTO_DELETE = "pref_key_auto_delete";
    /** The recycler runs a minute after launch. */
    private static final long LAUNCH_DELAY = 60 * 1000L;

    public static void scheduleOnLaunchAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A fixed request code of 0 and the same explicit intent give one PendingIntent per app,
        // so setting the alarm on a later launch replaces the earlier alarm instead of adding
        // another.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, RecyclerScheduleReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // ELAPSED_REALTIME counts from boot but does not wake the device, so the recycler may run
        // later than a minute if the device is asleep.
        am.set(AlarmManager.ELAPSED_REALTIME, android.os.SystemClock.elapsedRealtime() + LAUNCH_DELAY, pi);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // With a default of false, the recycler does nothing until the user has turned the
        // preference on.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_AUTO_DELETE, false)) {
            Logger.debug(getClass(), "onReceive: auto delete is off");
            return;
        }
        final MessageStore store = ApplicationSettings.getInstance(context).getMessageStore();
        if (store == null) {
            return;
        }
        final int limit = MmsConfig.getDefaultSMSMessagesPerThread();
        // goAsync keeps the broadcast alive after onReceive returns; finish in the finally block
        // releases it even when recycle throws, so the receiver never stays pending.
        final PendingResult result = goAsync();
        new Thread(new Runnable() {
            public void run() {
                try {
                    recycle(context, store, limit);
                } finally {
                    result.finish();
                }
            }
        }, "Recycler").start();
    }

    static void recycle(Context context, MessageStore store, int limit) {
        Cursor c = new ThreadQuery(context, new String[] {"_id"}, null, null).runQuery(0, 0);
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                long threadId = c.getLong(0);
                // newest first: everything after the first limit messages goes
                List messages = store.getMessages(threadId, null, null, 0, 0, 0);
                // The list is fetched once, so deleting a row does not shift the indexes still to
                // be read. For example, with limit 200 and 250 messages, indexes 200 to 249 are
                // candidates. Locked ones are kept, so a thread can stay above the limit, and a
                // thread at or under the limit is left alone.
                for (int i = limit; i < messages.size(); i++) {
                    MessageItem item = (MessageItem) messages.get(i);
                    if (!item.locked) {
                        store.deleteMessages(new Long[] {item.rowId}, true, null, null);
                    }
                }
            }
        } finally {
            c.close();
        }
    }
}
