/*
 * Keeps the device awake around a scheduled wake-up. setAlarm schedules a waking broadcast for
 * ACTION_TIMER_EVENT, and this object receives it once init has registered it. onReceive then
 * takes a partial wake lock and starts a KeepLockRunnable thread, which sleeps, re-arms the alarm
 * far in the future, frees the wake lock and clears its own reference so the next broadcast can
 * start a fresh thread. The manager's own monitor serializes starting, clearing and aborting that
 * thread, and the runnable takes the same monitor around its setAlarm call. Calls must go init
 * first and release last, since release nulls the client reference.
 */
package com.meldevo.oblafen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.meldevo.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PowerLockManager extends BroadcastReceiver {

    /**
     * While false, the runnable sleeps once, re-arms with a very long delay and exits; when true
     * it re-arms with a short delay and loops holding the wake lock until aborted.
     */
    private static final boolean KEEP_LOCKS_FOREVER = false;
    private static final String ACTION_TIMER_EVENT = "com.meldevo.oblafen.TIMER_EVENT";
    /**
     * Used by both setAlarm and cancelAlarms; the action and this request code together identify
     * the one PendingIntent, so matching values are what let a cancel or re-arm replace the
     * earlier alarm.
     */
    private static final int REQUEST_CODE_TIMER_EVENT = 10123;
    private static final long POWER_LOCK_THREAD_SLEEP_INTERVAL = 3000L;

    private final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
    /**
     * Wall-clock millisecond time of the last scheduled alarm; Long.MAX_VALUE until setAlarm first
     * runs.
     */
    long nextAlarm = Long.MAX_VALUE;
    /**
     * Guards threadActive, which setAlarm reads to decide whether a short delay may replace the
     * current alarm.
     */
    final Object lock = new Object();
    boolean threadActive = false;

    OblafenClientImpl oblafenClient;
    private PowerManager.WakeLock powerWakeLock;
    private KeepLockRunnable keepLockThread;
    /**
     * Set by release so onReceive ignores timer broadcasts still delivered afterwards.
     */
    private boolean isTerminated;

    PowerLockManager(OblafenClientImpl oblafenClient) {
        this.oblafenClient = oblafenClient;
    }

    public void init(){

        IntentFilter intFilter = new IntentFilter(ACTION_TIMER_EVENT);
        // Registers dynamically with the client's context, and release unregisters it; without
        // this the alarm's broadcast reaches nothing here.
        oblafenClient.getContext().registerReceiver(this, intFilter);

        startInitialAlarm();
    }

    /**
     * Order matters: the wake lock is freed first, and isTerminated is set before unregistering so
     * a broadcast already in flight is ignored. cancelAlarms still needs oblafenClient, so nulling
     * it must come last.
     */
    public void release(){

        releasePowerLock();
        isTerminated = true;
        oblafenClient.getContext().unregisterReceiver(this);

        cancelAlarms();
        abortKeepLockThread();

        oblafenClient = null;
    }

    private void startInitialAlarm() {
    }

    private void cancelAlarms() {

        // Throws if called after release, because oblafenClient is null then.
        Context context = oblafenClient.getContext();

        // must match the intent used in setAlarm() so the pending alarm is actually cancelled
        Intent intent = new Intent();
        intent.setAction(ACTION_TIMER_EVENT);
        PendingIntent sender = PendingIntent.getBroadcast(context, REQUEST_CODE_TIMER_EVENT,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Removes any alarm scheduled with a matching PendingIntent and does nothing when none is
        // pending.
        mgr.cancel(sender);
    }

    /**
     * The delay is in milliseconds from now; for example 5000 at wall time T schedules the
     * broadcast for T+5000, replacing any alarm set earlier with the same request code.
     */
    public void setAlarm(long delay) {

        synchronized (lock) {
            // if a previous alarm's background thread is active, do not update the alarm
            if (delay < POWER_LOCK_THREAD_SLEEP_INTERVAL && threadActive)
                return;
        }

        Context context = oblafenClient.getContext();

        Intent intent = new Intent(ACTION_TIMER_EVENT);
        PendingIntent sender = PendingIntent.getBroadcast(context, REQUEST_CODE_TIMER_EVENT,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // RTC_WAKEUP below treats this as wall-clock time, so changing the system clock shifts
        // when the alarm fires.
        nextAlarm = System.currentTimeMillis() + delay;

        // A formatting or logging failure is printed and swallowed, so the alarm is still
        // scheduled.
        try {
            Log.logMessage("PowerLockManager: setAlarm: delay=", delay, ", nextAlarm = ", sdf.format(new Date(nextAlarm)) );
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        mgr.cancel(sender);

        // From API 23 setExactAndAllowWhileIdle lets the alarm fire during Doze; API 19 to 22 need
        // setExact for exact timing, and older releases deliver set() alarms exactly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            mgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextAlarm, sender);
        }
        else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
        {
            mgr.setExact(AlarmManager.RTC_WAKEUP, nextAlarm, sender);
        }
        else
        {
            mgr.set(AlarmManager.RTC_WAKEUP, nextAlarm, sender);
        }
    }

    @SuppressWarnings({"unused", "deprecation"})
    private void acquireLock()
    {
        // acquire partial wake lock
        try {
            // Creates and acquires at most one lock without a timeout, so a second call while one
            // is held does nothing and the lock stays held until releasePowerLock runs.
            if (powerWakeLock == null) {

                PowerManager pm = (PowerManager)oblafenClient.getContext().getSystemService(Context.POWER_SERVICE);
                powerWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "OblafenClient");
                powerWakeLock.acquire();
                Log.logMessage("PowerLockManager: PARTIAL_WAKE_LOCK acquired -- ", sdf.format(new Date()));
            }
        }
        catch (Throwable ex) {
            // Any failure, such as a missing wake-lock permission, is logged and the caller still
            // starts its thread without the lock.
            Log.log(ex, "PowerLockManager: acquirePowerLock: EXCEPTION");
        }
    }

    /**
     * Called from release and at the end of the keep-lock thread; the null check turns the later
     * of these calls into a no-op.
     */
    final void releasePowerLock()
    {
        // release partial wake lock
        try {
            if (powerWakeLock != null) {
                powerWakeLock.release();
                powerWakeLock = null;
                Log.logMessage("PowerLockManager: PARTIAL_WAKE_LOCK released -- ", sdf.format(new Date()));
            }
        }
        catch (Throwable ex) {
            Log.log(ex, "PowerLockManager: releasePowerLock: EXCEPTION");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.logMessage("PowerLockManager: onReceive: action=", action);

        // Ignores other actions and any broadcast arriving after release.
        if( ACTION_TIMER_EVENT.equals(action) && !isTerminated){

            startKeepLockThread();
        }
    }

    /**
     * Shares the manager's monitor with terminateKeepLockThread and abortKeepLockThread so at most
     * one thread is tracked; a broadcast arriving while one runs does nothing.
     */
    private synchronized void startKeepLockThread() {

        if (keepLockThread == null)
        {
            // The lock is taken on the receiving thread before the worker starts, so the device
            // stays awake through the worker's sleep.
            acquireLock();
            keepLockThread = new KeepLockRunnable(this);
            new Thread( keepLockThread ).start();
            Log.logMessage("PowerLockManager: startKeepLockThread started");
        }
    }

    final synchronized void terminateKeepLockThread()
    {
        // Clearing the reference lets the next timer broadcast start a new thread.
        keepLockThread = null;
    }

    // abort thread
    private synchronized void abortKeepLockThread()
    {
        // The thread keeps running until its sleep ends; the flag only stops it from re-arming the
        // alarm, and it still frees the wake lock.
        if (keepLockThread != null)
        {
            keepLockThread.abort = true;
            keepLockThread = null;
        }
    }

    /**
     * Power lock keep alive background thread.
     */
    static final class KeepLockRunnable implements Runnable
    {
        PowerLockManager manager;

        /**
         * Read in run inside the manager's monitor, the same one abortKeepLockThread holds while
         * setting it.
         */
        public boolean abort;

        public KeepLockRunnable(PowerLockManager manager)
        {
            this.manager = manager;
        }

        @Override
        public void run()
        {
            if (!KEEP_LOCKS_FOREVER)
            {
                try
                {
                    Thread.sleep(POWER_LOCK_THREAD_SLEEP_INTERVAL);
                } catch (Throwable ex) {
                }
            }

            // 1000000 × 60 × 1000 = 60,000,000,000 ms, about 694 days, so the re-armed alarm is
            // far off; the L suffix keeps the product in long arithmetic.
            long delay = 1000000L*60*1000 ; // huge
            if (KEEP_LOCKS_FOREVER)
            {
                delay = POWER_LOCK_THREAD_SLEEP_INTERVAL*2;
            }

            // Holding the manager's monitor keeps abortKeepLockThread from setting abort between
            // this check and setAlarm.
            synchronized (manager)
            {
                if (!abort)
                    manager.setAlarm(delay);
            }

            if (KEEP_LOCKS_FOREVER)
            {
                while (!abort)
                {
                    try
                    {
                        Thread.sleep(POWER_LOCK_THREAD_SLEEP_INTERVAL);
                    } catch (Throwable ex) {
                    }

                    try
                    {
                        Log.logMessage("PowerLockManager: Keeplock thread running...");
                    } catch (Throwable ex) {
                    }
                }
            }

            // Runs whether or not the thread was aborted; if release already freed the lock this
            // does nothing.
            manager.releasePowerLock();
            manager.terminateKeepLockThread();
        }

    }
}
