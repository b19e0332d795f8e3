/*
 * Process-wide timer that runs OblafenTimerTask objects at wall-clock times through AlarmManager,
 * so they can fire while the device sleeps. scheduleTask stores each task with an absolute due
 * time and arms one exact alarm for the earliest pending task. The alarm's broadcast returns to
 * this receiver, which takes a partial wake lock and starts a single KeepLockRunnable thread that
 * executes due tasks, re-arms the alarm and releases the lock. taskLock guards changes to the task
 * list; release clears the tasks and undoes the registration, alarm and lock.
 */
package com.meldevo.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimerTask;
import java.util.Vector;

public class OblafenTimer extends BroadcastReceiver {

	final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
	
	private static int instanceCount;
	private static OblafenTimer instance = null;
	private final String action;
	private Context context;
	private final Vector tasks = new Vector();
	/**
	 * Each constructed instance gets its own PendingIntent request code, starting at 99100, so a
	 * timer created after releaseInstance does not reuse the previous code.
	 */
	private int requestCode = (99100 + instanceCount++);
	private PendingIntent alarmIntent;
	/**
	 * Due time of the alarm currently armed, Long.MAX_VALUE before the first one; setAlarm skips
	 * re-arming when the next task has this same time.
	 */
	private long nextAlarmTime = Long.MAX_VALUE;
	private PowerManager.WakeLock wakeLock;
	
	final Object taskLock = new Object();
	boolean keepLockActive = false;

	private boolean ignoreActions;
	
	private OblafenTimer(Context context) {
		
			this.context = context;
			// The receiver is registered at runtime for this package-specific action, so alarm
			// broadcasts reach it only while it stays registered.
			action = context.getPackageName() + ".OBLAFEN_TIMER_ACTION";
			context.registerReceiver(this, new IntentFilter(action));
			Log.log("OblafenTimer: <init> action=", action);
	}

	public static OblafenTimer getInstance(Context context) {

		// Only the Context from the first call is kept; later calls return the existing instance
		// and ignore theirs.
		if (instance == null) {
			instance = new OblafenTimer(context) ;
		}
		return instance;
	}

	public static void releaseInstance() {

		Log.log("OblafenTimer: release");
		if (instance != null) {
			instance.release();
			instance = null;
		}
	}

	public void release() {

		Log.log("OblafenTimer: release");
		synchronized(taskLock) {
			tasks.clear();
		}
		
		// The runner is only flagged and dropped, not interrupted; unregistering a receiver that
		// is not registered throws, and that is caught here.
		stopKeepLockThread();
		releasePowerLock();

		try {
			context.unregisterReceiver(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (alarmIntent != null) {

			final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(alarmIntent);
			alarmIntent = null;
		}
	}

	public boolean cancelTask(OblafenTimerTask timerTask) {
		
		// Marking the task canceled first makes every later findFirstTask or findNextTask search
		// skip it.
		timerTask.isCanceled = true;
		return removeTask(timerTask);
	}
	
	/**
	 * Remove the specified task from the timer.
	 * 
	 * @param task The task to be removed
	 * @return true if the task was in the task list
	 */
	private boolean removeTask(TimerTask task) {

		Log.log("OblafenTimer: removeTask");
		synchronized(taskLock) {
			boolean found = tasks.remove(task);
			
			logTasks();
			return found;
		}
	}
	
	/**
	 * Schedule a task to be executed after the 'delay' period, passing the
	 * 'period' interval on to the task.
	 * 
	 * @param delay    relative delay from the current time in milliseconds
	 * @param period   time period between task executions
	 * @return  the scheduled task
	 */
	public TimerTask scheduleTask(OblafenTimerTask task, final long delay, final long period) {

		Log.log("OblafenTimer: schedule: task=", task.getClass().getSimpleName(), ", delay=", delay, ", interval=", period);

		synchronized(taskLock) {

			// The due time is absolute: a delay of 5000 at current time T gives T + 5000; setAlarm
			// then re-arms for whichever task is now earliest.
			task.init(this, System.currentTimeMillis() + delay, delay, period);
			
			tasks.add(task);

			logTasks();
			setAlarm();
			return task;
		}
	}

	private void logTasks() {

		try {
			Log.log("OblafenTimer: logTasks: -----");
			Log.log("OblafenTimer: logTasks: size: ", tasks.size());
			for (TimerTask task : (Vector<OblafenTimerTask>)tasks) {
				Log.log("OblafenTimer: logTasks: task: ", task.getClass().getSimpleName(), ", executionTime: ", timeFormat.format(new Date(((OblafenTimerTask)task).timestampToExecute)));
			}			
			Log.log("OblafenTimer: logTasks: -----");
			
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Finds the earliest uncanceled task strictly in the future, searching a copy of the list; on
	 * equal times the task added first wins.
	 */
	private OblafenTimerTask findNextTask() {

		OblafenTimerTask nextTask = null;
		long nextTaskTime = Long.MAX_VALUE;
		long timeNow = System.currentTimeMillis();
		for(OblafenTimerTask task: (OblafenTimerTask[])tasks.toArray(new OblafenTimerTask[0])) {

			if (!task.isCanceled && (task.timestampToExecute > timeNow) && (task.timestampToExecute < nextTaskTime)) {

				nextTask = task;
				nextTaskTime = task.timestampToExecute;
			}
		}
		return nextTask;
	}

	/**
	 * Like findNextTask, but overdue tasks count too, so it returns the earliest uncanceled task
	 * of all, or null when there is none.
	 */
	final OblafenTimerTask findFirstTask() {

		OblafenTimerTask nextTask = null;
		long nextTaskTime = Long.MAX_VALUE;
		for(OblafenTimerTask task: (OblafenTimerTask[])tasks.toArray(new OblafenTimerTask[0])) {

			if (!task.isCanceled && (task.timestampToExecute < nextTaskTime)) {

				nextTask = task;
				nextTaskTime = task.timestampToExecute;
			}
		}
		return nextTask;
	}

	final void setAlarm() {

		OblafenTimerTask nextTask = findNextTask();
		if (nextTask == null) {
			// An overdue task gets an alarm that fires at once.
			nextTask = findFirstTask();
		}
		Log.log("OblafenTimer: setAlarm: nextTask=", nextTask);
		if (nextTask == null) {

			Log.log("OblafenTimer: setAlarm: there is no next task");
			return;
		}

		if (nextAlarmTime == nextTask.timestampToExecute) {

			Log.log("OblafenTimer: setAlarm: alarm manager already scheduled");
			return;
		}
		
		nextAlarmTime = nextTask.timestampToExecute;
		final AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		// The previous PendingIntent is cancelled and FLAG_CANCEL_CURRENT builds a fresh one, so
		// only one alarm with this request code stays armed.
		if (alarmIntent != null) {
			alarmManager.cancel(alarmIntent);
			alarmIntent = null;
		}

		Intent intent = new Intent(action);
		alarmIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		try {
			Log.logMessage("OblafenTimer: setAlarm: nextAlarm: ", timeFormat.format(new Date(nextAlarmTime)));
			Log.logMessage("OblafenTimer: setAlarm: requestCode=", requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// setExactAndAllowWhileIdle lets the alarm fire during Doze from API 23; setExact is
		// needed from API 19, where set became inexact; before that, set is exact.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			
			alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextAlarmTime, alarmIntent);
		
		} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextAlarmTime, alarmIntent);
		
		} else {
			
			alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmTime, alarmIntent);
		}
	}


	private void acquirePowerLock() {

		try {
			// Only one wake lock is held at a time; a call while one is held does nothing.
			if (wakeLock == null) {

				PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
				wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "OblafenTimer");
				wakeLock.acquire();
				Log.logMessage("OblafenTimer: PARTIAL_WAKE_LOCK acquired -- ", timeFormat.format(new Date()));
			}

		} catch (Throwable t) {

			t.printStackTrace();
			Log.logMessage("OblafenTimer: acquirePowerLock: EXCEPTION");
		}
	}

	final void releasePowerLock() {

		try {
			if (wakeLock != null) {

				wakeLock.release();
				// Cleared so that the next acquirePowerLock creates a new lock.
				wakeLock = null;
				Log.logMessage("OblafenTimer: PARTIAL_WAKE_LOCK released -- ", timeFormat.format(new Date()));
			}

		} catch (Throwable t) {

			t.printStackTrace();
			Log.logMessage("OblafenTimer: releasePowerLock: EXCEPTION");
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			Log.logMessage("OblafenTimer: onReceive: action=", intent.getAction());

			if (!action.equals(intent.getAction()) || ignoreActions)
				return;

			Log.logMessage("OblafenTimer: onReceive: ", timeFormat.format(new Date()));
			startKeepLockThread();

		} catch (Throwable t) {

			t.printStackTrace();
		}
	}
	
	private KeepLockRunnable keepLockRunnable;
	private synchronized void startKeepLockThread() {

		if (keepLockRunnable == null) {
			
			// The wake lock is taken before the thread starts so the CPU stays awake after
			// onReceive returns; an alarm that arrives while a runner exists starts nothing new.
			acquirePowerLock();
	
			keepLockRunnable = new KeepLockRunnable(this);
			new Thread(keepLockRunnable).start();
			Log.logMessage("OblafenTimer: startKeepLockThread started");
			
		} else {
			
			Log.logMessage("OblafenTimer: startKeepLockThread: already active");
		}
	}

	final synchronized void onKeepLockFinished() {

		// Called from the runner's finally block so that the next alarm can start a new runner.
		keepLockRunnable = null;
	}

	private synchronized void stopKeepLockThread() {

		if (keepLockRunnable != null) {
			
			keepLockRunnable.cancelled = true;
			keepLockRunnable = null;
		}
	}
}
