/*
 * Keeps process-wide UI state in static fields: the activity in front, its handler with a default
 * fallback, the application context, one UiCallback listener and a held keyguard lock. Dialogs and
 * toasts become task objects posted to getHandler(), so they are shown on that handler's thread
 * whatever thread asks. setCurrentActivity detects moves to the foreground or background and
 * starts message and contact sync on the way forward. Most other methods are stateless device,
 * network, file-type, alarm and database-migration helpers. The app context and a handler must be
 * set before the helpers that use them; release clears both.
 */
package com.meldevo.portal.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import com.oblafen.service.OblafenService;
import com.meldevo.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import oblafen.mmtel.MMtelSession;

public class UIController
{

	public static int sharedCounter = 0;
	/**
	 * Volatile so a change made on one thread is seen by others; setCurrentActivity treats its
	 * switch between null and non-null as a move to the foreground or background.
	 */
	private static volatile Activity currentActivity;

	static {

		// Java allows these assignments before the fields are declared below; because those
		// declarations have no initializers, the values set here are the ones that remain.
		threshold = new float[] { 13, 21, 24, 53 };
		threshold_size = 2;
		emptyIntsA = new int[0];
		emptyIntsB = new int[0];

	}

	private static Handler defaultHandler;
	/**
	 * Set together with currentActivity and preferred by getHandler; while it is null, posts fall
	 * back to defaultHandler.
	 */
	private static volatile Handler currentHandler;
	private static Context appContext;
	private static UiCallback listener;
	private static int mode;
	private static float[] threshold;
	private static int threshold_size;
	/**
	 * Non-null while a lock that disabled the keyguard is kept; releaseScreenLock re-enables it
	 * and clears this field.
	 */
	private static KeyguardManager.KeyguardLock keyguardLock;
	private static ArrayList receivedItems;
	private static int[] tableTwo;
	private static int[] tableOne;
	private static int[] savedInts;
	public static int[] emptyIntsA;
	public static int[] emptyIntsB;
	private static long lastTime = -1L;
	private static List pendingList = new ArrayList();

	/**
	 * Clears every cached reference, then unregisters the listener before dropping it, so the
	 * listener is told exactly once per release.
	 */
	public static void release()
	{
		// After these assignments, getHandler and getAppContext return null, so showToast,
		// showDialog and vibratePattern need a handler and a context set again before use.
		currentActivity = null;
		currentHandler = null;
		defaultHandler = null;
		appContext = null;
		if (listener != null)
		{
			listener.unregister();
			listener = null;
		}
		// Re-enables any keyguard this class disabled so it is not left off once the state is
		// dropped; System.gc below only requests a collection.
		releaseScreenLock();
		System.gc();
	}

	private static void setComponentEnabled(final Context context, final ComponentName componentName, final boolean isEnabled)
	{
		final PackageManager packageManager = context.getPackageManager();
		// PackageManager values: 1 enables the component and 2 disables it; the flag 1 keeps the
		// app's process from being killed by the change.
		final int enabledSetting = (isEnabled) ? 1 : 2;
		packageManager.setComponentEnabledSetting(componentName, enabledSetting, 1);
	}

	public static void setNFCActivityEnabled(final Context context, final boolean isEnabled)
	{
		Log.logMessage("UIController: setNFCActivityEnabled: isEnabled=", isEnabled);
		// The activity class name is fixed and resolved inside this app's own package.
		final ComponentName componentName = new ComponentName(context.getPackageName(), "com.meldevo.beam.NFCActivity");
		setComponentEnabled(context, componentName, isEnabled);

	}

	public static void setListener(final UiCallback listener)
	{
		// Replaces any earlier listener without calling its unregister.
		UIController.listener = listener;
	}

	public static void addReceivedItems(final ArrayList receivedItems)
	{
		// The list is created on first use. Each call appends every item, keeping duplicates, then
		// re-sorts the whole list with LabelLengthComparator; a null argument makes addAll throw.
		if (UIController.receivedItems == null) UIController.receivedItems = new ArrayList();
		UIController.receivedItems.addAll(receivedItems);
		Collections.sort(UIController.receivedItems, new LabelLengthComparator());
	}

	public static void setTables(final int[] tableOne, final int[] tableTwo)
	{
		// Keeps the caller's arrays themselves, not copies, so later changes by the caller show
		// here; setSavedInts copies instead.
		UIController.tableOne = tableOne;
		UIController.tableTwo = tableTwo;
	}

	public static void setThresholds(final float[] threshold, final int threshold_size)
	{
		UIController.threshold = threshold;
		UIController.threshold_size = threshold_size;
	}

	public static void setSavedInts(final int[] ints)
	{
		// Copies the values, so later changes to the caller's array do not reach savedInts; a null
		// array throws NullPointerException.
		UIController.savedInts = new int[ints.length];
		System.arraycopy(ints, 0, UIController.savedInts, 0, ints.length);
	}

	public static void setMode(final int mode)
	{
		UIController.mode = mode;
	}

	public static void setCurrentActivity(final Activity activity, final Handler handler)
	{
		boolean hasLocked = false;
		boolean transitionToForeground = false;
		boolean transitionToBackground = false;

		// Transitions are judged against the old value, so they must be worked out before the
		// assignment below. Example: null to A is foreground, A to null is background, and A to B
		// is neither.
		if ((currentActivity == null) && (activity != null))
		{
			transitionToForeground = true;
		}
		else if ((currentActivity != null) && (activity == null))
		{
			transitionToBackground = true;
		}

		currentActivity = activity;
		currentHandler = handler;

		// Runs after the assignment. Below HONEYCOMB_MR2, with a held lock and a null activity, it
		// also releases the keyguard lock; its result is only logged.
		hasLocked = isActivityRestricted(activity);
		Log.logMessage("UIController: setCurrentActivity: activity=", activity, ", hasLocked=", hasLocked, ", transitionToForeground=", transitionToForeground, ", transitionToBackground=", transitionToBackground);

		if (transitionToBackground)
		{
			DeviceController.getInstance().refreshRegistrationPeriod(false);
		}
		else if (transitionToForeground)
		{
			// On a move forward the registration period is refreshed with true. Two start requests
			// then go to OblafenService with the message-sync and contact-sync actions, using the
			// new activity as the context.
			DeviceController.getInstance().refreshRegistrationPeriod(true);
			final Intent serviceIntent = new Intent(activity, OblafenService.class);
			serviceIntent.setAction("com.oblafen.service.SYNC_MESSAGES");
			activity.startService(serviceIntent);

			final Intent contactsIntent = new Intent(activity, OblafenService.class);
			contactsIntent.setAction("com.oblafen.service.SYNC_NAB");
			activity.startService(contactsIntent);
		}

	}

	public static void setDefaultHandler(final Handler defaultHandler)
	{
		UIController.defaultHandler = defaultHandler;
	}

	public static void setAppContext(final Context appContext)
	{
		UIController.appContext = appContext;
	}

	public static Activity getCurrentActivity()
	{
		return currentActivity;
	}

	public static Handler getDefaultHandler()
	{
		return defaultHandler;
	}

	public static Handler getHandler()
	{
		// Returns the current activity's handler when set, else the default one; it is null if
		// neither is set, and callers that post would then throw.
		return (currentHandler == null ? defaultHandler : currentHandler);
	}

	public static Context getAppContext()
	{
		return appContext;
	}

	public static void showMessage(final String title, final String message)
	{
		showDialog(currentActivity, title, message, false);
	}

	public static void showDialog(final Activity activity, final String title, final String message, final boolean cancelable)
	{
		// The request is dropped without notice when there is no activity or the activity is
		// finishing; otherwise the dialog is built only once the handler runs the task.
		if ((activity != null) && (!activity.isFinishing())) getHandler().post(new MessageDialogTask(activity, title, message, cancelable));
	}

	public static void showToast(final String text, final boolean longDuration, final boolean centered)
	{
		final ToastTask toastTask = new ToastTask();
		toastTask.text = text;
		toastTask.longDuration = longDuration;
		toastTask.centered = centered;
		// The toast is posted rather than shown here so it is made on the handler's thread; this
		// needs getHandler to return non-null.
		getHandler().post(toastTask);
	}

	public static void notifyString(final String message)
	{
		// Each notify method forwards to the single listener when one is set and does nothing
		// otherwise.
		if (listener != null) listener.onOperation(message);
	}

	public static void notifyStateC()
	{
		if (listener != null) listener.onUiShown();
	}

	public static void notifySession(final MMtelSession session, final int i)
	{
		if (listener != null) listener.onVideoOfferDialog(session, i);
	}

	public static boolean isAppForeground()
	{
		boolean foreground = false;

		// Returns false without asking the system when no activity is tracked.
		if (currentActivity != null)
		{
			final ActivityManager manager = (ActivityManager) getAppContext().getSystemService(android.content.Context.ACTIVITY_SERVICE);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
			{
				foreground = false;
				final List<ActivityManager.RunningAppProcessInfo> procList = manager.getRunningAppProcesses();
				// On API 21 and later the result is true if any process with foreground importance
				// lists this app's package. The loops do not stop at the first match, which leaves
				// the result unchanged.
				for (final ActivityManager.RunningAppProcessInfo appProc : procList)
				{
					if (appProc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
					{
						final String[] pkgList = appProc.pkgList;
						for (final String s : pkgList)
						{
							if (s.equals(getAppContext().getPackageName()))
							{
								foreground = true;
							}
						}
					}
				}
			}
			else
			{
				// On older versions only the single top task is read, and the package of its top
				// activity decides the result.
				final List<ActivityManager.RunningTaskInfo> taskList = manager.getRunningTasks(1);
				final ActivityManager.RunningTaskInfo tInfo = taskList.get(0);
				final ComponentName topActivity = tInfo.topActivity;
				if (topActivity.getPackageName().equals(getAppContext().getPackageName()))
				{
					foreground = true;
				}
				else
					foreground = false;
			}
		}

		return foreground;

	}

	public static void vibrate2(final int val)
	{
		try
		{
			final Context con = getAppContext();
			final AudioManager audioManager = (AudioManager) con.getSystemService(Context.AUDIO_SERVICE);
			// Vibrates for val milliseconds only when the audio settings say notification
			// vibration should happen; any failure, such as a null context, is printed and
			// swallowed.
			if (audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_NOTIFICATION))
			{
				final Vibrator v = (Vibrator) con.getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(val);
			}
		}
		catch (final Throwable e1)
		{
			e1.printStackTrace();
		}
	}

	public static void vibratePattern(final long[] pattern)
	{
		final Context con = getAppContext();
		final AudioManager audioManager = (AudioManager) con.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_NOTIFICATION))
		{
			final Vibrator v = (Vibrator) con.getSystemService(Context.VIBRATOR_SERVICE);
			// Repeat index -1 plays the pattern once; unlike vibrate2 there is no catch, so
			// failures reach the caller.
			v.vibrate(pattern, -1);
		}
	}

	public static void notifyStateD()
	{
		if (listener != null) listener.onUiHidden();
	}

	public static void notifyStateE()
	{
		if (listener != null) listener.onCallEvent();
	}

	public static String getFileExtension(final String filename)
	{
		String fileExtension = null;
		if (filename != null)
		{
			// Example: in "photo.JPG" the last dot is at index 5, so i is 6 and the result is
			// "JPG". "name." makes i equal the length and "noext" makes i 0, so both return null;
			// ".bashrc" gives "bashrc".
			final int i = filename.lastIndexOf('.') + 1;
			if (i > 0 && i < filename.length())
			{
				fileExtension = filename.substring(i);
			}
		}
		return fileExtension;
	}

	public static String getMimeTypeFromFile(final String filename)
	{
		String retvalue = null;
		final String fileExtension = getFileExtension(filename);

		if (fileExtension == null)
			retvalue = null;
		else
			retvalue = getMimeType(fileExtension);

		return retvalue;
	}

	public static String getMimeType(final String fileExtension)
	{
		String retvalue = null;
		// Tries the extension as given, then lower-cased, then a fixed mapping for 3ga in any
		// case, and returns null if all miss; getMimeTypeFromFile only calls this with a non-null
		// extension.
		retvalue = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
		if (retvalue == null)
		{
			// Fix to open file with upper case exension
			retvalue = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
		}
		if (retvalue == null && "3ga".equalsIgnoreCase(fileExtension))
		{
			retvalue = "audio/3ga";
		}
		return retvalue;
	}

	public static String getFileName(final String path)
	{
		String filename = null;
		if (path != null)
		{
			filename = path;
			// Example: "/sdcard/a.txt" gives i of 8 and returns "a.txt"; a path without '/' or
			// ending in '/' is returned whole.
			final int i = filename.lastIndexOf('/') + 1;
			if (i > 0 && i < filename.length())
			{
				filename = filename.substring(i);
			}
		}
		return filename;
	}

	public static boolean isScreenLockHeld()
	{
		return keyguardLock != null;
	}

	/**
	 * Keeps a keyguard lock that has disabled the keyguard, so releaseScreenLock re-enables it;
	 * any lock held before is re-enabled first.
	 */
	public static void holdScreenLock(final KeyguardManager.KeyguardLock lock)
	{
		releaseScreenLock();
		keyguardLock = lock;
	}

	public static void releaseScreenLock()
	{
		try
		{
			if (keyguardLock != null)
			{
				Log.log("UIController: releaseScreenLock");
				// The field is cleared only after re-enabling succeeds; if reenableKeyguard
				// throws, the lock stays recorded and isScreenLockHeld stays true.
				keyguardLock.reenableKeyguard();
				keyguardLock = null;
			}
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
	}

	public static boolean isWifiConnected(Context context)
	{
		try
		{
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiInfo = connManager.getActiveNetworkInfo();
			// True only when an active network exists and it is Wi-Fi; no active network or any
			// exception gives false.
			if (wifiInfo != null)
				return (wifiInfo.getType() == ConnectivityManager.TYPE_WIFI);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public static boolean hasTelephony(final Context context)
	{
		final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		// True when the device reports a phone radio of any type.
		return (telephonyManager.getPhoneType() != android.telephony.TelephonyManager.PHONE_TYPE_NONE);
	}

	public static boolean isServiceRunning(final Context ctx, final String className)
	{
		try
		{
			if (className != null)
			{
				final ActivityManager activityManager = (ActivityManager) ctx.getSystemService(android.content.Context.ACTIVITY_SERVICE);
				// Integer.MAX_VALUE asks for every running service, and each is matched on its
				// full class name; a null className returns false at once.
				final List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
				if (runningServiceInfos != null)
				{
					for (final ActivityManager.RunningServiceInfo i : runningServiceInfos)
					{
						if (i.service != null)
						{
							final String runningServiceName = i.service.getClassName();
							Log.logMessage("UIController: isServiceRunning: className=", runningServiceName);
							if (className.equals(runningServiceName))
							{
								return true;
							}
						}
					}
				}
			}
		}
		catch (final Throwable e)
		{
			e.printStackTrace();
		}

		return false;
	}

	public static String getDeviceId(final Context context)
	{
		String deviceId = null;

		try
		{
			final TelephonyManager manager = (TelephonyManager) context.getSystemService(android.content.Context.TELEPHONY_SERVICE);

			// Devices without a phone radio use the secure ANDROID_ID setting, while others use
			// the telephony device ID; any exception leaves the result null.
			if (manager.getPhoneType() == android.telephony.TelephonyManager.PHONE_TYPE_NONE)
				deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			else
				deviceId = manager.getDeviceId();
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
		return deviceId;
	}

	public static boolean isCallActive(final Context context)
	{
		final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Any state other than idle, that is ringing or off-hook, counts as an active call.
		return (manager.getCallState() != TelephonyManager.CALL_STATE_IDLE);
	}

	public static void setWifiEnabled2(final Context c, final boolean setOn)
	{
		try
		{

			Log.logMessage("UIController: toggleWifiOnOff: setWiFiOn=", setOn);
			final WifiManager mgr = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
			// Failures are printed and swallowed, so the caller gets no sign that the change did
			// not happen.
			mgr.setWifiEnabled(setOn);

		}
		catch (final Throwable e1)
		{
			e1.printStackTrace();
		}
	}

	public static boolean isNetworkConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Needs an active network that reports itself connected; unlike the helpers around it,
		// this method does not catch exceptions.
		return (ni != null && ni.isConnected());
	}

	public static boolean isConnectedToCdma1xRtt(Context context)
	{
		boolean isCDMA = false;
		try
		{
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
			if (networkInfo == null)
			{
				Log.logMessage("UIController: isConnectedToCDMA1xRtt: NetworkInfo = null");
			}
			else
			{
				int keypadType = networkInfo.getType();
				String tName = networkInfo.getTypeName();
				int subType = networkInfo.getSubtype();
				String stName = networkInfo.getSubtypeName();
				Log.logMessage(new Object[]{"UIController: isConnectedToCDMA1xRtt: type=", keypadType, " [", tName , "], subType=", subType, " [", stName, "]"});
				if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
				{
					// Only mobile networks with subtype EVDO_A or 1xRTT give true; other EVDO
					// revisions and all other subtypes give false.
					switch (subType)
					{
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
							isCDMA = true;
							break;
						case TelephonyManager.NETWORK_TYPE_1xRTT:
							isCDMA = true;
							break;
						default:
							break;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return isCDMA;
	}

	public static boolean isActivityRestricted(final Activity activity)
	{
		boolean hasLocked = false;
		// Acts only below HONEYCOMB_MR2: with a held lock and no activity, it releases the lock as
		// a side effect and returns true. In every other case it returns false.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			if (isScreenLockHeld() && (activity == null))
			{
				hasLocked = true;
				releaseScreenLock();
			}
		}
		return hasLocked;
	}

	public static void handleActivityFocus(final Activity activity, final boolean hasFocus)
	{

	}

	public static void checkKeyguardRestricted(final Activity activity)
	{
		// Below HONEYCOMB_MR2 any held lock is released whatever the activity is; on later
		// versions nothing happens.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			Log.log("UIController: checkKeyGuardRestricted:");
			if (isScreenLockHeld())
			{
				Log.log("UIController: checkKeyGuardRestricted: lock");
				releaseScreenLock();
			}
		}
	}

	public static int[] getDisplayResolution(Activity activity)
	{
		int[] coords = null;
		try
		{
			Display display = activity.getWindowManager().getDefaultDisplay();
			// From HONEYCOMB_MR2 the size comes from Display.getSize, and earlier versions read
			// the width and height directly; either way the array is {width, height}.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
			{
				Point size = new Point();
				display.getSize(size);
				coords = new int[]{size.x, size.y};
			}
			else
			{
				coords = new int[]{display.getWidth(), display.getHeight()};
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			coords = null;
		}
		// Any exception ends here as a null result, which is logged.
		if (coords != null && coords.length == 2)
			Log.logMessage("UIController: getDisplayResolution: ", coords[0], "x", coords[1]);
		else
		{
			Log.logMessage("UIController: getDisplayResolution: null");
			coords = null;
		}
		return coords;
	}

	public static String getSimMcc(Context context)
	{
		String cid = null;
		if (context != null)
		{
			TelephonyManager mng;
			try
			{
				mng = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				cid = mng.getSimOperator();
				// Keeps the first three characters, the country-code part of the SIM operator
				// code; for example "123456" gives "123", and shorter strings are returned
				// unchanged.
				if (cid != null && cid.length() > 3)
				{
					cid = cid.substring(0, 3);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return cid;
	}

	public static boolean isLandscapeFormFactor(Context context)
	{
		boolean isLandscapeFormFactor = false;
		try
		{
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			Log.logMessage("UIController: isDeviceLandscapeFormFactor: ", metrics.widthPixels, "x", metrics.heightPixels);
			// A square display counts as not landscape, and failures give false.
			isLandscapeFormFactor = (metrics.widthPixels > metrics.heightPixels);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		return isLandscapeFormFactor;
	}

	public static void scheduleAlarm(Context context, PendingIntent pendingIntent)
	{
		// Uses a default delay of 200 ms with an RTC_WAKEUP alarm.
		scheduleAlarmDelayed(context, 200, pendingIntent);
	}

	public static void scheduleAlarmDelayed(final Context context, final long delayMillis, final PendingIntent alarmPendingIntent)
	{
		scheduleAlarmWithType(context, AlarmManager.RTC_WAKEUP, delayMillis, alarmPendingIntent);
	}

	public static void scheduleAlarmWithType(final Context context, final int alarmType, final long delayMillis, final PendingIntent alarmPendingIntent)
	{
		final AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The trigger time is wall-clock System.currentTimeMillis plus the delay, which matches
		// RTC alarm types. API M and later use exact alarms allowed while idle, KITKAT up to M use
		// exact alarms, and older versions use the plain set call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			alarmMgr.setExactAndAllowWhileIdle(alarmType, System.currentTimeMillis() + delayMillis, alarmPendingIntent);
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			alarmMgr.setExact(alarmType, System.currentTimeMillis() + delayMillis, alarmPendingIntent);
		}
		else
			alarmMgr.set(alarmType, System.currentTimeMillis() + delayMillis, alarmPendingIntent);
	}

	public static String getAndroidId(Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static void migrateDatabase(final Context context, final String fileExt, final String encryptedFileName, final String encryptedDatabaseKey)
	{
		SQLiteDatabase encryptedDb = null;
		boolean dummyNonEncryptedDbCreated = false;

		File originalDbFile;
		File encryptedDbFile = context.getDatabasePath(encryptedFileName);

		// fileExt is appended straight to the folder path with no separator added, so it must
		// begin with one to name a file in the same folder as the encrypted database.
		originalDbFile = new File(encryptedDbFile.getParentFile().getAbsolutePath() + fileExt);
		Log.log("UIController: migrateDatabase: originalFile=", originalDbFile.getAbsolutePath());
		Log.log("UIController: migrateDatabase: newFile=", encryptedDbFile.getAbsolutePath());
		try
		{
			// When the plaintext original is missing there is nothing to migrate, and the method
			// returns before opening anything.
			if (originalDbFile.exists())
			{
				if (!encryptedDbFile.exists())
				{
					Log.log("UIController: migrateDatabase: file NOT found: ", encryptedDbFile.getAbsolutePath());
					// the encrypted file is created by the export; make sure its folder exists
					encryptedDbFile.getParentFile().mkdirs();
				}
				else
				{
					Log.log("UIController: migrateDatabase: file found: ", encryptedDbFile.getAbsolutePath());
					// we need to create the encrypted file
					if (!encryptedDbFile.delete())
					{
						Log.log("UIController: migrateDatabase: Unable to delete dummy db file!");
						dummyNonEncryptedDbCreated = true;
					}
					else
					{
						dummyNonEncryptedDbCreated = false;
					}
				}

			}
			else
			{
				return;
			}

			// A target file that could not be deleted is opened the same way as the original
			// below, and its android_metadata table is dropped before the export writes into it.
			if (dummyNonEncryptedDbCreated)
			{
				SQLiteDatabase dummyNonEncryptedDb = SQLiteDatabase.openOrCreateDatabase(encryptedDbFile, "", null);
				dummyNonEncryptedDb.rawExecSQL("drop table android_metadata;");
				dummyNonEncryptedDb.close();
			}

			Log.log("UIController: migrateDatabase: create tmp file");
			// Despite the variable name, this first handle is the plaintext original, which the
			// export copies from.
			encryptedDb = SQLiteDatabase.openDatabase(originalDbFile.getAbsolutePath(), "", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
			Log.log("UIController: migrateDatabase: export encrypted DB");

			// Attaches the target file under the name encrypted with the given key, copies the
			// schema and data into it with sqlcipher_export, then detaches it.
			encryptedDb.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';", encryptedDbFile.getAbsolutePath(), encryptedDatabaseKey));
			encryptedDb.rawExecSQL("SELECT sqlcipher_export('encrypted')");
			encryptedDb.rawExecSQL("DETACH DATABASE encrypted;");

			// next copy the version over to the encrypted database
			int version = encryptedDb.getVersion();
			// The version must be read before this handle closes. It is written after the target
			// is reopened with the key, and that reopening is the check the log calls
			// verification.
			encryptedDb.close();
			encryptedDb = null;

			Log.log("UIController: migrateDatabase: verify DB is encrypted");
			encryptedDb = SQLiteDatabase.openDatabase(encryptedDbFile.getAbsolutePath(), encryptedDatabaseKey, null, SQLiteDatabase.OPEN_READWRITE);
			encryptedDb.setVersion(version);

			encryptedDb.close();
			encryptedDb = null;

			Log.log("UIController: migrateDatabase: delete original file");
			// The original is deleted only after every step above has succeeded; the result of the
			// delete is not checked.
			originalDbFile.delete();

		}
		finally
		{
			// Closes whichever handle was still open when an exception escaped; with no catch, the
			// exception itself still reaches the caller.
			if (encryptedDb != null)
			{
				encryptedDb.close();
				encryptedDb = null;
			}
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static boolean isScreenOn(Context context)
	{
		final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		boolean screenOn;
		// From KITKAT_WATCH the method uses isInteractive, and older versions call the deprecated
		// isScreenOn, hence the suppressions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
		{
			screenOn = pm.isInteractive();
		}
		else
		{
			screenOn = pm.isScreenOn();
		}
		Log.log("UIController: isScreenOn: isScreenOn=", screenOn);
		return screenOn;
	}
}
