/*
 * Keeps the app's message notifications, launcher badge count and widget count up to date from one
 * lazily created instance. Callers queue work through asyncUpdate or its public wrappers.
 * postHandler spaces out requests that touch unseen messages by the last ringtone length and caps
 * how many may wait, and a dedicated handler thread runs update, which refuses to run on any other
 * thread. Under a shared lock, update refreshes unread and failed counts and works on the
 * in-memory unseen-message maps that initData loads and the add, remove and rebuild methods keep
 * in step. The constructor registers a preference listener and replays every monitored key through
 * it, so the volatile setting fields hold stored values before the first update.
 */
package com.pelvatix.bvolte.mms.transaction;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.shared.util.log.core.Logger;
import com.pelvatix.VMASDK;
import com.pelvatix.bvolte.mms.DeviceConfig;
import com.pelvatix.bvolte.mms.data.Contact;
import com.pelvatix.bvolte.mms.data.ContactList;
import com.pelvatix.bvolte.mms.data.Conversation;
import com.pelvatix.bvolte.mms.db.MessageAddress;
import com.pelvatix.bvolte.mms.db.MessageDb;
import com.pelvatix.bvolte.mms.db.MessageId;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageStatus;
import com.pelvatix.bvolte.mms.db.MessageStatusData;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.mms.db.MessageStoreListener;
import com.pelvatix.bvolte.mms.db.MsgThreadQuery;
import com.pelvatix.bvolte.mms.db.ThreadQuery;
import com.pelvatix.bvolte.mms.util.DownloadManager;
import com.pelvatix.bvolte.mms.util.Util;
import com.pelvatix.messaging.vzmsgs.AppUtils;
import com.pelvatix.bvolte.vmasmscore.R;
import com.pelvatix.bvolte.vzmsgs.drivemode.DrivingModeManager;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@SuppressLint("UseSparseArrays")
public class MessagingNotification {

	public static final String THREAD_ID_ANDROID_WEAR = "threadId";
	public static final String MSG_ROW_ID_ANDROID_WEAR = "rowId";
	public static final String ANDROID_WEAR_OPTIONS = "android_wear_option";
	public static final String EXTRA_VOICE_REPLY = "extra_voice_reply";

	public static final int NOTIFICATION_OPTION_FOR_REPLY = 101;
	public static final int NOTIFICATION_OPTION_FOR_READ = 102;
	public static final int NOTIFICATION_OPTION_FOR_DELETE = 103;

	// LED colours
	public static final int RED_LED = -65536;
	public static final int ORANGE_LED = -33024;
	public static final int YELLOW_LED = -256;
	public static final int GREEN_LED = -16711936;
	public static final int BLUE_LED = -16776961;
	public static final int INDIGO_LED = -8453889;

	/**
	 * Written once by the synchronized getInstance; volatile so other threads see the fully built
	 * object.
	 */
	private static volatile MessagingNotification instance;

	private static final String NOTIFICATION_ENABLED = "pref_key_enable_notifications";

	private static final String POPUP_LOCKSCREEN_ENABLED = "pref_key_lock_screen";

	private static final String DELIVERY_TOAST_MESSAGE = "pref_key_delivery_status_toast";

	private static final String NOTIFICATION_DISABLE_DURING_PHONE_CALL = "pref_key_notifications_during_phone_call";

	private static final String NOTIFICATION_REPEAT_TIMES = "pref_key_repeatTimes";

	private static final String NOTIFICATION_VIBRATE_WHEN = "pref_key_vibrateWhen";

	private static final String NOTIFICATION_RINGTONE = "pref_key_ringtone";

	private static final String NOTIFICATION_LED_COLOUR = "pref_key_led_colour";

	/**
	 * The constructor passes each of these keys to prefsListener once at startup, so every setting
	 * field below starts from its stored value instead of its Java default.
	 */
	private static final String[] monitoredPrefs = new String[] { NOTIFICATION_ENABLED, "pref_key_enable_popup",
			POPUP_LOCKSCREEN_ENABLED, NOTIFICATION_DISABLE_DURING_PHONE_CALL, NOTIFICATION_REPEAT_TIMES,
			NOTIFICATION_VIBRATE_WHEN, NOTIFICATION_RINGTONE, NOTIFICATION_LED_COLOUR, DELIVERY_TOAST_MESSAGE };

	private static final String TEL_SCHEME = "tel:";
	private static final String EMAIL_SCHEME = "mailto:";

	/**
	 * Used as the action of the receiver the constructor registers and of
	 * notificationOnDeleteIntent, so both are built from this same string.
	 */
	private static final String NOTIFICATION_DELETED_ACTION = "com.pelvatix.messaging.vzmsgs.NOTIFICATION_DELETED_ACTION";

	// message codes for the notifier handler
	private static final int MSG_INIT = 1;
	/**
	 * Only MSG_UPDATE messages carry an UpdateReq, and postHandler delays them only when the
	 * request's mask has the ID_UNSEEN bit.
	 */
	private static final int MSG_UPDATE = 2;
	private static final int MSG_FINAL = 3;

	private static final String INTENT_REPEAT_COUNT = "repeatCount";
	private static final String INTENT_UNDELIVERED = "undelivered_flag";

	// primary notification id and our update bit masks
	private static final int ID_UNREAD = 0x01;
	/**
	 * Each ID_* value is a single bit, so the values combine into the "updated" mask that update
	 * tests with &. The same values are also used as notification ids for nm.cancel, for example
	 * ID_UNREAD|ID_UNSEEN|ID_FAILED_SEND|ID_FAILED_RECEIVE = 0x0F in updateAll.
	 */
	private static final int ID_UNSEEN = 0x02;
	private static final int ID_FAILED_SEND = 0x04;
	private static final int ID_FAILED_RECEIVE = 0x08;
	public static final int ID_SYNC = 0x10;
	public static final int ID_SYNC_OVER_WIFI = 0x20;
	public static final int ID_SMS_REJECTED = 0x40;

	// maximum number of unseen messages turned into notification infos
	static final int MAX_MESSAGES = 12;

	/**
	 * buildUnseenMessageList keeps at most this many of the newest unseen items, and
	 * getNotificationInfo then uses at most MAX_MESSAGES of those.
	 */
	private static final int MAX_RECENT_MESSAGES = 24;

	// maximum number of unseen message we will query from the db
	private static final int MAX_MESSAGES_TO_QUERY = 100;

	/**
	 * setRingtoneDuration uses MIN_RINGTONE_DURATION when a ringtone's length reads as zero and
	 * caps lengths at MAX_RINGTONE_DURATION. postHandler spaces unseen updates by at least
	 * MIN_UPDATE_DELAY.
	 */
	private static final long MIN_RINGTONE_DURATION = 1000L;
	private static final long MAX_RINGTONE_DURATION = 2500L;
	private static final long MIN_UPDATE_DELAY = 1500L;
	// 2 mins
	private static final int REMINDER_INTERVAL = 2 * 60 * 1000;

	private static final String MOTOROLA_BADGE_ACTION = "com.android.launcher2.dynamicicon.Action.setDynamicIcon";
	private static final String MOTOROLA_BADGE_ICON = "android.intent.extra.shortcut.ICON";

	/**
	 * postHandler admits at most this many delayed unseen updates. Further ones lose their
	 * ID_UNSEEN bit until clearNotifications resets the counter to zero.
	 */
	private static final int MAX_UNSEEN_QUEUE = 4;

	private static final String GROUP_KEY_MESSAGES = "group_key_msg";

	/**
	 * The data MIME type queried by both favourite-contact lookups below. The contact ids they
	 * return fill the favourites set.
	 */
	private static String MIMETYPE = "vnd.android.cursor.item/important_people";

	final MessageStore msgStore;
	final DrivingModeManager drivingMgr;
	/**
	 * formatter writes into formatBuilder. showDeliveryStatus resets the builder's length to zero
	 * before reuse, so earlier text does not leak into later output.
	 */
	private final StringBuilder formatBuilder;
	private final Formatter formatter;

	private final NotificationManagerCompat nm;
	private final AudioManager audioManager;
	private final TelephonyManager tm;

	private final ApplicationSettings settings;
	final DownloadManager downloadMgr;
	private final Intent notificationOnDeleteIntent;

	/**
	 * Guards the unseen maps, the list and the counters. getUnreadCount and clearData throw
	 * IllegalStateException if the caller does not hold it.
	 */
	final Object lock;
	/**
	 * Row id to MessageItem. This is the full set of tracked unseen messages, and unseenCount is
	 * always set from its size.
	 */
	final HashMap unseenMessageMap;
	/**
	 * Newest-first copy of at most MAX_RECENT_MESSAGES items, rebuilt from unseenMessageMap by
	 * buildUnseenMessageList.
	 */
	private final ArrayList unseenMessageList;
	/**
	 * Caches a clamped duration in milliseconds for each ringtone Uri, so the ringtone length is
	 * measured only once per Uri.
	 */
	private final HashMap ringtoneDurations;
	private final SharedPreferences prefs;
	/**
	 * setVibrateWhen matches a preference string against this resource array and uses the matching
	 * index as a position in the VibrateWhen values.
	 */
	private final String[] vibratePrefs;

	private Bitmap appIcon;

	/**
	 * The setting fields below are written by the setters and read by update on the handler
	 * thread, so they are volatile.
	 */
	volatile boolean notificationsEnabled;

	volatile boolean popupEnabled;
	volatile boolean showPopupOverLock;

	volatile boolean disableIfOnCall;
	volatile int repeatTimes;
	volatile MessagingNotification$VibrateWhen vibrateWhen;
	volatile Uri ringtoneUri;
	volatile boolean showDeliveryToast;
	volatile int ledColor;

	/**
	 * Thread id to the list of that thread's unseen items. Empty lists are removed, so the map's
	 * size is the number of threads with unseen messages.
	 */
	final HashMap unseenThreadMap;

	/**
	 * Set by postHandler when the unseen queue is full and the request carried default infos, and
	 * cleared when an unseen update is admitted. updateUnseen falls back to it when there are no
	 * unseen messages.
	 */
	private volatile List lastDefaultInfos;
	/**
	 * The infos from the last accepted unseen pass. updateUnseen compares new infos against it to
	 * skip unchanged content.
	 */
	private List lastInfos;
	/**
	 * The uptime at which the most recently admitted unseen update is scheduled. The next one is
	 * placed at least one delay after it.
	 */
	private long lastUpdate;
	private long lastRingtoneDuration;

	/**
	 * Counts from the previous check. getFailedSend and getFailedReceive compare against them to
	 * report only changes.
	 */
	int failedSend;
	int failedReceive;
	int unreadCount;
	int unseenCount;
	int unseenQueueLength;

	boolean notificationFired;

	boolean screenOff;

	private final HandlerThread handlerThread;
	private final Handler handler;
	private final Context context;
	private final BroadcastReceiver deleteReceiver = new MessagingNotification$NotificationDeletedReceiver(this);
	private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new MessagingNotification$PreferenceListener(
			this);
	private final BroadcastReceiver drivingModeReceiver = new MessagingNotification$DrivingModeReceiver(this);

	// orders the unseen messages
	private final Comparator messageComparator = new MessagingNotification$NewestFirstComparator(this);

	private final MessageStoreListener msgListener = new MessagingNotification$MessageStoreWatcher(this);

	/**
	 * Holds Notification.extras when the constructor finds it by reflection on flagged devices.
	 * When it is non-null, updateUnseen loads the favourite-contact set and collects per-contact
	 * extras.
	 */
	private static Field samsungExtras = null;

	private MessagingNotification() {
		context = VMASDK.getApplicationContext();

		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(NOTIFICATION_DELETED_ACTION);
		// Registered on the application context for the NOTIFICATION_DELETED_ACTION broadcast.
		context.registerReceiver(deleteReceiver, intentFilter);

		settings = ApplicationSettings.getInstance(context);
		msgStore = settings.getMessageStore();
		drivingMgr = DrivingModeManager.getInstance(context);
		formatBuilder = new StringBuilder(256);
		// The formatter is bound to the default locale at construction time, so a later locale
		// change does not affect it.
		formatter = new Formatter(formatBuilder, Locale.getDefault());

		nm = NotificationManagerCompat.from(context);
		tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		downloadMgr = DownloadManager.getInstance();
		notificationOnDeleteIntent = new Intent(NOTIFICATION_DELETED_ACTION);

		lock = new Object();
		unseenThreadMap = new HashMap<>();
		unseenMessageMap = new HashMap<>();
		unseenMessageList = new ArrayList<>(MAX_MESSAGES);
		ringtoneDurations = new HashMap<>();
		// Must be loaded before the preference replay below, because setVibrateWhen falls back to
		// this array.
		vibratePrefs = context.getResources().getStringArray(R.array.prefValues_vibrateWhen);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.registerOnSharedPreferenceChangeListener(prefsListener);
		// Replaying each key sets every volatile setting from storage before MSG_INIT runs.
		for (final String pref : monitoredPrefs) {
			prefsListener.onSharedPreferenceChanged(prefs, pref);
		}
		handlerThread = new HandlerThread("MessagingNotifier");
		// The thread must be started before getLooper, which returns null for a thread that is not
		// alive.
		handlerThread.start();
		handler = new MessagingNotification$NotifierHandler(this, handlerThread.getLooper());

		final MessageDb messageDb = MessageDb.getInstance();
		messageDb.addNotificationListener(msgListener);
		messageDb.addLoadListener(new MessagingNotification$LoadListener(this));
		// A null request makes postHandler send an empty message at the current uptime, so
		// initialization runs on the handler thread.
		postHandler(MSG_INIT, null);

		// track the screen on/off state
		if (DeviceConfig.OEM.fireNotificationOnScreenOff) {
			screenOff = false;
			context.registerReceiver(new MessagingNotification$ScreenOffReceiver(this),
					new IntentFilter(Intent.ACTION_SCREEN_OFF));
			context.registerReceiver(new MessagingNotification$ScreenOnReceiver(this),
					new IntentFilter(Intent.ACTION_SCREEN_ON));
		}

		LocalBroadcastManager.getInstance(context).registerReceiver(drivingModeReceiver,
				new IntentFilter("com.vzw.intent.drivingmode.action"));

		// If the field is missing, the exception is logged, samsungExtras stays null and all
		// favourite handling stays off.
		if (DeviceConfig.OEM.isSAMSUNG && DeviceConfig.OEM.isLolyPop) {

			try {
				// look up the extras field by reflection
				samsungExtras = Notification.class.getField("extras");
				Logger.debug(MessagingNotification.class, " samsung Extras field present ");

			} catch (NoSuchFieldException e) {
				Logger.error(e);
			}
		}
	}

	/**
	 * Synchronized on the class so only one instance is built. That first call also starts the
	 * handler thread and registers all receivers and listeners.
	 */
	public static synchronized MessagingNotification getInstance() {
		if (instance == null) {
			instance = new MessagingNotification();
		}
		return instance;

	}

	/**
	 * null, "0" (case-insensitive) and "Never" give 0. A number string such as "3" gives 3. Any
	 * unparsable text is logged and also gives 0.
	 */
	final void setRepeatTimes(final String repeatTimesString) {
		int times = 0;
		if (repeatTimesString != null && !repeatTimesString.equalsIgnoreCase("0")
				&& !repeatTimesString.equals("Never")) {
			try {
				times = Integer.parseInt(repeatTimesString);

			} catch (final Exception x) {
				Logger
						.error(getClass(),
								"setRepeatTimes: error parsing pref " + repeatTimesString, x);
			}
		}
		repeatTimes = times;
	}

	/**
	 * First tries the upper-cased string as an enum constant name, for example "silent" becomes
	 * SILENT. Failing that, it finds the string case-insensitively in vibratePrefs and takes the
	 * constant at the same index. An unmatched string, or an index beyond the enum's size, logs an
	 * error and falls back to SILENT. A null string leaves vibrateWhen unchanged.
	 */
	final void setVibrateWhen(final String vibrateWhenString) {
		MessagingNotification$VibrateWhen when = null;
		if (vibrateWhenString != null) {
			try {
				when = MessagingNotification$VibrateWhen.valueOf(vibrateWhenString.toUpperCase(Locale.US));
			} catch (final Exception e) {
				if (vibratePrefs != null) {
					final int n = vibratePrefs.length;
					for (int i = 0; i < n; i++) {
						if (vibrateWhenString.equalsIgnoreCase(vibratePrefs[i])) {
							final MessagingNotification$VibrateWhen[] whens = MessagingNotification$VibrateWhen.values();
							if (i < whens.length) {
								when = whens[i];
							}
							break;
						}
					}
				}
			}
			if (when == null) {
				Logger.error(getClass(),
						"setVibrateWhen: bad pref " + vibrateWhenString + ", vibratePrefs = "
								+ Arrays.toString(vibratePrefs));
				when = MessagingNotification$VibrateWhen.SILENT;
			}

			vibrateWhen = when;
		}

	}

	/**
	 * Both null and the empty string give a null Uri.
	 */
	final void setRingtoneUri(final String uriString) {
		ringtoneUri = uriString == null || uriString.length() == 0 ? null : Uri
				.parse(uriString);
	}

	/**
	 * "1" to "5" choose red, orange, yellow, blue and indigo. Any other number, such as "0" or
	 * "6", and any unparsable or null string (parseInt throws) leave the default green.
	 */
	final void setLedColor(final String colorString) {
		int color = GREEN_LED;
		try {
			switch (Integer.parseInt(colorString)) {
			case 1:
				color = RED_LED;
				break;
			case 2:
				color = ORANGE_LED;
				break;
			case 3:
				color = YELLOW_LED;
				break;
			case 4:
				color = BLUE_LED;
				break;
			case 5:
				color = INDIGO_LED;
				break;
			}
		} catch (final Exception ignore) {
		}
		ledColor = color;
	}

	/**
	 * Queues a full update of all four bits without clearing the cached data.
	 */
	public void nonBlockingUpdateAll() {
		updateAll(true, false);
	}

	/**
	 * Queues an update with only ID_UNREAD, so update refreshes the badge and widget but does not
	 * touch the unseen notification.
	 */
	public void updateWidget() {
		asyncUpdate(ID_UNREAD, false, false, null, false, null);
	}

	/**
	 * Schedules a handler message. For MSG_UPDATE the caller must pass a non-null request, because
	 * its mask is read. Example: with lastRingtoneDuration 0 the delay d is 1500; if lastUpdate is
	 * 10000 and now is 10500, the message goes at 11500 and lastUpdate becomes 11500, so a second
	 * unseen request at 10600 lands at 13000.
	 */
	private void postHandler(final int what, final MessagingNotification$UpdateReq req) {
		Logger.debug(getClass(),
				"postHandler: what = " + what + ", req = " + req + ", stack = "
						+ Logger.getCallerStack(5, true, true));
		final long now = SystemClock.uptimeMillis();
		long when = now;
		if (what == MSG_UPDATE && (req.updated & ID_UNSEEN) != 0) {
			synchronized (lock) {
				if (unseenQueueLength < MAX_UNSEEN_QUEUE) {
					// A ringtone length below MIN_UPDATE_DELAY is raised to it. A length above
					// MAX_RINGTONE_DURATION is capped and logged.
					long d = lastRingtoneDuration < MIN_UPDATE_DELAY ? MIN_UPDATE_DELAY
							: lastRingtoneDuration;
					if (d > MAX_RINGTONE_DURATION) {
						d = MAX_RINGTONE_DURATION;
						Logger.error(getClass(),
								"postHandler: bad lastRingtoneDuration "
										+ lastRingtoneDuration);
					}

					final long end = lastUpdate + d;
					// If the previous slot has already passed, the message is sent immediately at
					// now.
					if (end > when) {
						when = end;
					}
					Logger.debug(
							getClass(),
							"postHandler: lastRingtoneDuration = " + lastRingtoneDuration
									+ ", lastUpdate = " + lastUpdate + ", lastEnd = "
									+ end + ", when = " + when + ", minDelay = " + d
									+ ", delay = " + (when - now)
									+ ", unseenQueueLength = " + unseenQueueLength);
					// The request is admitted. Clearing lastDefaultInfos makes updateUnseen use
					// fresh data rather than an older queued default.
					unseenQueueLength++;
					lastUpdate = when;
					lastDefaultInfos = null;
				} else {
					Logger.debug(getClass(),
							"postHandler: full unseen queue at " + unseenQueueLength);
					// With the queue full, only the unseen bit is dropped. The request's other
					// bits still go through, and its default infos are kept for later use.
					req.updated &= ~ID_UNSEEN;
					if (req.defaultInfos != null) {
						lastDefaultInfos = req.defaultInfos;
					}
				}
			}
		}
		if (req == null) {
			handler.sendEmptyMessageAtTime(what, when);
		} else if (req.updated != 0) {
			handler.sendMessageAtTime(Message.obtain(handler, what, req), when);
		}
	}

	/**
	 * Runs from update under lock. With no unseen messages and no force, it cancels the unseen
	 * notification. Otherwise it builds infos from the unseen list and keeps them only for a
	 * forced, new or reminder pass, or when they differ from lastInfos; otherwise infos becomes
	 * null and nothing follows. With zero unseen but forced, it uses lastDefaultInfos, then the
	 * passed infos, then lastInfos.
	 */
	private void updateUnseen(final boolean newMessage, final boolean forceNewMessage,
			final Intent alarmIntent, List infos) {

		Logger.debug(getClass(), "updateUnseen: newMessage = " + newMessage + ", forceNewMessage = "
				+ forceNewMessage + ", unreadCount = " + unreadCount + ", unseenCount = "
				+ unseenCount + ", unseenThreadMap = " + dumpUnseenThreadMap());
		if (unseenCount == 0 && !forceNewMessage) {
			// if we have no unseen messages
			cancelNotification(ID_UNSEEN);
		} else {
			// else we have unseen messages
			HashSet favouritesLookup = null;
			LinkedHashMap favouritesMap = null;

			// The favourites set and the ordered per-contact map are created together, so
			// getNewMessageNotificationInfo can rely on both being null or both being set.
			if (samsungExtras != null) {
				favouritesLookup = loadSamsungFavourites(context);
				favouritesMap = new LinkedHashMap<>();
			}
			if (unseenCount != 0) {
				// we may still not post a notification if we have no change in the messages
				infos = getNotificationInfo(favouritesMap, favouritesLookup);
				if (forceNewMessage || newMessage || alarmIntent != null
						|| !MessagingNotification$NotificationInfo.areEqual(infos, lastInfos)) {
					// forced, new, reminder or changed messages => post
					lastInfos = infos;
				} else {
					// else escape
					infos = null;
				}
			} else {

				// fall back to the default infos or the last posted ones
				if (lastDefaultInfos != null) {
					infos = lastDefaultInfos;
				} else if (infos == null) {
					infos = lastInfos;
				}
			}
			if (infos != null && infos.size() != 0) {
				// Only a forced, new or reminder pass counts as a post. Only then is the ticker
				// taken from the newest info and the existing unseen notification cancelled.
				final boolean doPost = forceNewMessage || newMessage || alarmIntent != null;
				final MessagingNotification$NotificationInfo mostRecent = (MessagingNotification$NotificationInfo) infos
						.get(0);
				CharSequence ticker = null;
				if (doPost) {
					ticker = mostRecent.mTicker;
				}
				int unseenThreads = unseenThreadMap.size();
				if (doPost) {
					nm.cancel(ID_UNSEEN);
				}
				int repeatCount = 0;
				// New or forced passes use a repeat count of 0. A reminder uses the intent's
				// repeatCount extra, defaulting to Integer.MAX_VALUE. Any other pass uses
				// Integer.MAX_VALUE.
				if (!forceNewMessage && !newMessage) {
					repeatCount = alarmIntent != null ? alarmIntent.getIntExtra(
							INTENT_REPEAT_COUNT, Integer.MAX_VALUE) : Integer.MAX_VALUE;
				}
				Logger.debug(getClass(), "updateUnseen: repeatTimes = " + repeatTimes
						+ ", repeatCount = " + repeatCount + ", alarmIntent = "
						+ AppUtils.dumpIntent(alarmIntent, "  "));

			}
		}

	}

	/**
	 * reload calls clearData, which throws unless the caller holds lock. The blocking form calls
	 * update directly and so must run on the handler thread, which is why initData, which uses it,
	 * must run there too.
	 */
	final void updateAll(final boolean nonBlocking, final boolean reload) {
		if (reload) {
			clearData();
		}
		if (nonBlocking) {
			asyncUpdate(ID_UNREAD | ID_UNSEEN | ID_FAILED_RECEIVE | ID_FAILED_SEND, false,
					false, null, true, null);
		} else {
			update(ID_UNREAD | ID_UNSEEN | ID_FAILED_RECEIVE | ID_FAILED_SEND, false, false,
					null, true, null);
		}
	}

	/**
	 * Wraps the arguments in an UpdateReq and sends them through postHandler, so unseen throttling
	 * and the queue cap apply.
	 */
	final void asyncUpdate(final int updated, final boolean newMessage,
			final boolean forceNewMessage, final Intent alarmIntent, final boolean forceUnreadUpdate,
			final List defaultInfos) {
		postHandler(MSG_UPDATE, new MessagingNotification$UpdateReq(updated, newMessage, forceNewMessage,
				alarmIntent, forceUnreadUpdate, defaultInfos));
	}

	final void update(final MessagingNotification$UpdateReq req) {
		update(req.updated, req.newMessage, req.forceNewMessage, req.alarmIntent, req.forceUnreadUpdate,
				req.defaultInfos);
	}

	/**
	 * This method updates our notifications, the badge and the widget. It must only be called on the handlerThread of
	 * this object to prevent inconsistent state issues due to unsynchronized access.
	 * 
	 * @param updated
	 *            a bitmask with any of ID_UNREAD, ID_UNSEEN, ID_FAILED_SEND and/or ID_FAILED_RECEIVE
	 * @param newMessage
	 *            true if we have a new message
	 * @param forceNewMessage
	 *            true to post the unseen notification even without a change
	 * @param alarmIntent
	 *            set to non-null for the periodic reminder alarm
	 * @param forceUnreadUpdate
	 *            true to update the badge and widget even if the unread count did not change
	 * @param defaultInfos
	 *            notification infos to use when there are no unseen messages
	 */
	final void update(final int updated, final boolean newMessage, final boolean forceNewMessage,
			final Intent alarmIntent, final boolean forceUnreadUpdate, final List defaultInfos) {
		if (Thread.currentThread() != handlerThread) {
			throw new IllegalStateException("update: not on handlerThread");
		}
		Logger.debug(getClass(), "update: updated = 0x" + Integer.toHexString(updated)
				+ ", newMessage = " + newMessage + ", forceNewMessage = " + forceNewMessage
				+ ", forceUnreadUpdate = " + forceUnreadUpdate + ", defaultInfos = " + defaultInfos
				+ ", alarmIntent = " + AppUtils.dumpIntent(alarmIntent, "  "));

		try {
			// When the app is not the default messaging app, all notifications are cleared and the
			// badge and widget are forced to zero.
			if (settings.isDefaultMessagingApp()) {
				synchronized (lock) {
					// getUnreadCount is called first, so unreadCount is refreshed even when
					// forceUnreadUpdate is already true.
					final boolean unreadChanged = getUnreadCount() || forceUnreadUpdate;
					if (notificationsEnabled) {
						if ((updated & ID_UNSEEN) != 0) {
							updateUnseen(newMessage, forceNewMessage, alarmIntent, defaultInfos);
						}
						if ((updated & ID_FAILED_SEND) != 0) {
							final MessageStatusData sendData = getFailedSend();
							// A null result means the failed count did not change since the last
							// check, so no update is made.
							if (sendData != null) {
								updateFailed(false, sendData, false);
							}
						}
						if ((updated & ID_FAILED_RECEIVE) != 0) {
							final MessageStatusData recvData = getFailedReceive();
							if (recvData != null) {
								updateFailed(true, recvData, false);
							}
						}
					} else {
						// cancel all
						clearNotifications();
					}
					final boolean updateUnread = (updated & ID_UNREAD) != 0;
					// The badge and widget update when ID_UNREAD was requested or when the unread
					// count changed.
					if (updateUnread || unreadChanged) {
						updateBadge(unreadCount, forceUnreadUpdate);
						updateWidget(unreadCount);
					}
					// Because && binds tighter than ||, this reads as newMessage ||
					// (forceNewMessage && unseenCount != 0).
					if (updateUnread && (newMessage || forceNewMessage && unseenCount != 0)) {

						showPopup();

					}
				}
			} else {

				clearNotifications();
				updateBadge(0, true);
				updateWidget(0);
			}
		} catch (final Throwable t) {
			Logger.error(getClass(), "update:", t);
		}
	}

	/**
	 * Cancels only the unseen and failed notifications. Resetting unseenQueueLength lets
	 * postHandler admit new unseen updates again.
	 */
	final void clearNotifications() {
		Logger.debug(getClass(),
				"clearNotifications: caller = " + Logger.getCallerStack(5, true, true));
		nm.cancel(ID_UNSEEN);
		nm.cancel(ID_FAILED_SEND);
		nm.cancel(ID_FAILED_RECEIVE);
		unseenQueueLength = 0;

	}

	private void showPopup() {
	}

	/**
	 * Requires lock. Stores the fresh unread count and returns true only if it differs from the
	 * previous value.
	 */
	private boolean getUnreadCount() {
		if (!Thread.holdsLock(lock)) {
			throw new IllegalStateException("getUnreadCount: not holding lock");
		}
		final int count = unreadCount;
		unreadCount = ThreadQuery.getUnreadMessageCount(context, 0L);
		Logger.debug(getClass(), "getUnreadCount: unreadCount = " + unreadCount
				+ ", prev = " + count);
		return unreadCount != count;
	}

	/**
	 * Always replaces the stored baseline. Example: if 2 failures were stored and 2 are found, it
	 * returns null; if 2 were stored and 0 are found, it returns the data, so updateFailed cancels
	 * the notification.
	 */
	private MessageStatusData getFailedSend() {
		final int count = failedSend;
		final MessageStatusData sendData = msgStore.getMessageStatusData(
				MessageStatus.FAILED, false);
		failedSend = sendData.messageCount;
		Logger.debug(getClass(), "getFailedSend: failedSend = " + failedSend + ", prev = "
				+ count);
		return failedSend == count ? null : sendData;
	}

	/**
	 * Same change check as getFailedSend, applied to failed receives.
	 */
	private MessageStatusData getFailedReceive() {
		final int count = failedReceive;
		final MessageStatusData recvData = msgStore.getMessageStatusData(
				MessageStatus.FAILED_RECEIVE, false);
		failedReceive = recvData.messageCount;
		Logger.debug(getClass(),
				"getFailedReceive: failedReceive = " + failedReceive + ", prev = "
						+ count);
		return failedReceive == count ? null : recvData;
	}

	/**
	 * Requires lock. After this every counter is 0, so the next check reports any non-zero unread
	 * or failed count as a change.
	 */
	private void clearData() {
		if (!Thread.holdsLock(lock)) {
			throw new IllegalStateException("clearData: not holding lock");
		}
		Logger.debug(getClass(), "clearData: caller = " + Logger.getCallerStack(5, true, true));
		unseenThreadMap.clear();
		unseenMessageList.clear();
		unseenMessageMap.clear();
		failedReceive = failedSend = unseenCount = unreadCount = 0;
	}

	/**
	 * Load the most recent unseen messages and
	 * <ul>
	 * <li>create a map of all messages by thread ID
	 * <li>create a map of all messages by row ID
	 * </ul>
	 */
	final void initData() {
		// Holds lock for the whole reload. Items are added without re-sorting, and a single
		// rebuild follows. On an error the items read so far are kept, the error is logged, and
		// the cursor is always closed.
		synchronized (lock) {
			clearData();
			Cursor cursor = null;
			try {
				cursor = MsgThreadQuery.getUnseenMessages(context, MAX_MESSAGES_TO_QUERY);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						final MessageItem item = MsgThreadQuery.getMessageItem(cursor);
						addUnseenMessage(item, false);
					}
				}
			} catch (final Throwable t) {
				Logger.error(
						getClass(),
						"initData: count = " + (cursor == null ? -1 : cursor.getCount()),
						t);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			buildUnseenMessageList();
			updateAll(false, false);
		}
	}

	/**
	 * Adds the item to both indexes. A second add with the same row id replaces the row-map entry
	 * but appends the item to its thread list again. Pass updateUi false for bulk loads and
	 * rebuild once afterwards.
	 */
	final void addUnseenMessage(final MessageItem item, final boolean updateUi) {
		final Long threadId = item.threadId;
		final Long rowId = item.rowId;
		List list = (List) unseenThreadMap.get(threadId);
		if (list == null) {
			list = new ArrayList<>();
			unseenThreadMap.put(threadId, list);
		}
		list.add(item);
		unseenMessageMap.put(rowId, item);
		if (updateUi) {
			buildUnseenMessageList();
		}
	}

	/**
	 * Returns true only when the row is tracked and its time differs. In that case the list is
	 * re-sorted to match the new time.
	 */
	final boolean updateMessageTime(final long rowId, final long time) {
		boolean built = false;
		final MessageItem item = (MessageItem) unseenMessageMap.get(rowId);
		if (item != null) {
			built = item.time != time;
			if (built) {
				item.setTime(time);
				buildUnseenMessageList();
			}
		}
		return built;
	}

	/**
	 * Removes each item first and rebuilds once at the end, and only if at least one item was
	 * tracked.
	 */
	final boolean removeMessages(final Collection items) {
		boolean build = false;
		for (final MessageId item : (Collection<MessageId>) items) {
			build |= removeMessage(item.rowId);
		}
		if (build) {
			buildUnseenMessageList();
		}
		return build;
	}

	/**
	 * Keeps both indexes in step and drops a thread's list once it is empty. It does not rebuild
	 * the list itself, so callers must call buildUnseenMessageList when it returns true.
	 */
	final boolean removeMessage(final long messageId) {
		boolean rebuild = false;
		final MessageItem item = (MessageItem) unseenMessageMap.remove(Long.valueOf(messageId));
		rebuild = item != null;
		if (rebuild) {
			final Long threadId = item.threadId;
			final List list = (List) unseenThreadMap.get(threadId);
			if (list != null) {
				list.remove(item);
				if (list.size() == 0) {
					unseenThreadMap.remove(threadId);
				}
			}
		}
		return rebuild;
	}

	/**
	 * Returns true if any of the thread's items was still in the row map, and rebuilds the list in
	 * that case.
	 */
	final boolean removeThread(final long threadId) {
		final List list = (List) unseenThreadMap.remove(Long.valueOf(threadId));
		boolean rebuild = false;
		if (list != null) {
			for (final MessageItem item : (List<MessageItem>) list) {
				rebuild |= unseenMessageMap.remove(Long.valueOf(item.rowId)) != null;
			}
			if (rebuild) {
				buildUnseenMessageList();
			}
		}
		return rebuild;
	}

	/**
	 * unseenCount is the full total, while the list is capped. Example: with 30 unseen items,
	 * unseenCount is 30 and the list holds the first 24 in comparator order.
	 */
	final void buildUnseenMessageList() {
		final ArrayList items = new ArrayList<>(unseenMessageMap
				.values());
		Collections.sort(items, messageComparator);
		unseenMessageList.clear();
		unseenCount = unseenMessageMap.size();
		final int n = unseenCount < MAX_RECENT_MESSAGES ? unseenCount : MAX_RECENT_MESSAGES;
		for (int i = 0; i < n; i++) {
			unseenMessageList.add(items.get(i));
		}
		dumpUnseenMessages();
	}

	private void dumpUnseenMessages() {
		final ArrayList unseenMessages = new ArrayList<>(unseenMessageList.size());
		for (final MessageItem item : (ArrayList<MessageItem>) unseenMessageList) {
			unseenMessages.add(Long.valueOf(item.rowId));
		}
		Logger.debug(getClass(), "unseen messages = " + unseenMessages + ", caller = "
				+ Logger.getCallerStack(5, true, true));
	}

	/**
	 * Produces text such as {5={101,102},7={110}}: thread ids, each followed by its row ids.
	 */
	private String dumpUnseenThreadMap() {
		final StringBuilder sb = new StringBuilder(512);
		sb.append('{');
		boolean printComma = false;
		for (final Map.Entry entry : (Set<Map.Entry>) unseenThreadMap.entrySet()) {
			if (printComma) {
				sb.append(',');
			} else {
				printComma = true;
			}
			sb.append(entry.getKey()).append('=').append('{');
			boolean printComma2 = false;
			for (final MessageItem item : (List<MessageItem>) entry.getValue()) {
				if (printComma2) {
					sb.append(',');
				} else {
					printComma2 = true;
				}
				sb.append(item.rowId);
			}
			sb.append('}');
		}
		sb.append('}');
		return sb.toString();
	}

	/**
	 * Converts up to MAX_MESSAGES list items in order. threadMap lives for one call, so each
	 * thread's group lookup happens once.
	 */
	final List getNotificationInfo(final LinkedHashMap extrasMap, HashSet favouritesLookup) {
		final int n = unseenMessageList.size();
		final ArrayList infos = new ArrayList<>(n);
		final HashMap threadMap = new HashMap<>();
		final int lim = n < MAX_MESSAGES ? n : MAX_MESSAGES;
		for (int i = 0; i < lim; i++) {
			final MessageItem item = (MessageItem) unseenMessageList.get(i);
			infos.add(getNewMessageNotificationInfo(item.rowId, item.from, item.to, item.body,
					item.subject, item.threadId, item.time, threadMap, extrasMap,
					favouritesLookup));
		}
		return infos;
	}

	private final MessagingNotification$NotificationInfo getNewMessageNotificationInfo(final long messageId,
			final String address, final MessageAddress[] addresses, final String body, final String subject,
			final long threadId, final long time, final HashMap threadMap,
			final LinkedHashMap extrasMap, HashSet favouritesLookup) {

		final Contact contact = Contact.get(address, true);
		final String name = contact.getName().replace('\n', ' ').replace('\r', ' ');
		long contactId = contact.getContactId();
		// Favourite extras are collected only when the favourites map exists. Each thread's flag
		// records whether it has more than one recipient.
		if (extrasMap != null) {
			if (!threadMap.containsKey(threadId)) {
				Conversation conversation = Conversation.get(context, threadId, false);

				threadMap.put(threadId, conversation.getRecipients().size() > 1);

			}

			// Only known contacts (id > 0) in one-to-one threads whose id is in the favourites set
			// are counted.
			if (contactId > 0) {

				if ((Boolean) threadMap.get(threadId)) {
					Logger.debug(" group conversation ignore threadId: " + threadId);

				} else {

					String tempContactId = Long.toString(contactId);

					if (favouritesLookup.contains(tempContactId)) {

						MessagingNotification$SamsungExtras desc = (MessagingNotification$SamsungExtras) extrasMap.get(tempContactId);
						// The first message seen for a contact seeds its number, subject, thread,
						// time and name. Each later message for that contact only raises the
						// count.
						if (desc == null) {
							desc = new MessagingNotification$SamsungExtras();

							extrasMap.put(tempContactId, desc);
							desc.number = address;
							desc.description = subject;
							desc.threadId = threadId;
							desc.timestamps = time;
							desc.subtitle = name;

						}
						desc.count++;
						Logger.debug(" aded extra " + desc.toString());
					}
				}

			}
		}
		final int count = addresses.length;
		// For multiple recipients the title appends the address count, for example three addresses
		// give "name +3".
		String title = count > 1 ? name + " +" + (count) : name;

		final CharSequence ticker = buildTickerMessage(context, name, subject, body);
		final ContactList contacts = ContactList.getByMessageAddrs(address, addresses, false, true);

		return null;
	}

	/**
	 * Given the sender's name, subject and body, this function creates a nicely formatted string that can be used for
	 * notification ticker message. The final output is of the format:-
	 * 
	 * Sender: subject body
	 * 
	 * Where Sender is bolded.
	 */
	@SuppressWarnings("unused")
	private CharSequence buildTickerMessage(final Context context, final String sender,
			final String subject, final String body) {
		// offset is taken after "sender: ", so the bold span covers the name, the colon and the
		// space. For sender "Home", no subject and body "hi\nthere", the result is "Home: hi
		// there" with characters 0 to 6 bold. A null sender gives a bold ": ".
		final StringBuilder buf = new StringBuilder(sender == null ? "" : sender);

		buf.append(':').append(' ');

		final int offset = buf.length();
		if (!TextUtils.isEmpty(subject)) {
			buf.append(subject.replace('\n', ' ').replace('\r', ' '));
			buf.append(' ');
		}

		if (!TextUtils.isEmpty(body)) {
			String sanitizedBody = body.replace('\n', ' ').replace('\r', ' ');
			buf.append(sanitizedBody);
		}

		final SpannableString spanText = new SpannableString(buf.toString());
		spanText.setSpan(new StyleSpan(Typeface.BOLD), 0, offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spanText;
	}

	/**
	 * Adds the launch flags on top of any flags already set.
	 */
	private void initClickIntent(final Intent clickIntent) {
		clickIntent.setFlags(clickIntent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	public void cancelNotification(final int id) {
		Logger.debug(getClass(), "cancelNotification: id = " + id + ", caller = "
				+ Logger.getCallerStack(5, true, true));
		nm.cancel(id);
	}

	private void notify(final int id, final Notification n) {
		nm.notify(id, n);
	}

	private void updateWidget(final int count) {
		Logger.debug(getClass(), "updateWidget: count = " + count);
	}

	/**
	 * Public entry point that queues an ID_UNREAD-only update on the handler thread.
	 */
	public void updateBadge(final boolean forceUnreadUpdate) {
		asyncUpdate(ID_UNREAD, false, false, null, forceUnreadUpdate, null);
	}

	/**
	 * Picks the first matching vendor flag and sends that vendor's badge update. Some branches
	 * also require an API-level flag, and devices matching no flag get no badge update.
	 */
	private void updateBadge(final int count, final boolean forceUpdate) {
		Logger.debug(getClass(), "updateBadge: count = " + count + ", force = " + forceUpdate);
		if (DeviceConfig.OEM.isSAMSUNG) {
			updateSamsungBadge(count, forceUpdate);
			if (DeviceConfig.OEM.isSamsungZeroDevice) {
				sendCoverUpdateBroadcast(count);
			}
		} else if (DeviceConfig.OEM.isHTC) {
			if (DeviceConfig.OEM.isJellyBean17) {
				updateHtcBadge(count);
			}
		} else if (DeviceConfig.OEM.isLG) {
			if (DeviceConfig.OEM.isJellyBean17) {
				updateLGBadge(count);
			}

		} else if (DeviceConfig.OEM.isSONY) {
			if (DeviceConfig.OEM.isKitKat) {
				updateSonyBadge(count);
			}
		} else if (DeviceConfig.OEM.isMOTOROLA) {
			if (DeviceConfig.OEM.isKitKat) {
				updateMotorolaBadge(count, DEFAULT_BADGE_WIDTH);
			}
		}

	}

	/**
	 * Broadcasts the unread count with fixed type and visibility extras to the cover accessory on
	 * flagged devices.
	 */
	private void sendCoverUpdateBroadcast(final int count) {
		Logger.debug(getClass(), "sendCoverUpdateBroadcast: count = " + count);
		final Intent intent = new Intent("com.samsung.cover.REMOTEVIEWS_UPDATE");
		intent.putExtra("type", "new_message");
		intent.putExtra("visibility", true);
		intent.putExtra("count", count);
		context.sendBroadcast(intent);
	}

	/**
	 * Chosen from a device flag at class load and passed as the width argument of the badge
	 * update.
	 */
	public static final int DEFAULT_BADGE_WIDTH = DeviceConfig.OEM.isMotoQuantum ? 220
			: 170;

	public void updateMotorolaBadge(final int unreadCount, final int width) {
		Logger.debug(getClass(), "updateMotorolaBadge");
	}

	private void updateSonyBadge(final int unreadCount) {
		Logger.debug(getClass(), "updateSonyBadge");
		try {

			final String appPackageName = context.getApplicationContext().getPackageName();

		} catch (final Throwable t) {
			Logger.error(getClass(), "updateSonyBadge:", t);
		}
	}

	/**
	 * Broadcasts the count together with the app's package name. Any failure is logged and not
	 * rethrown.
	 */
	private void updateLGBadge(final int unreadCount) {
		Logger.debug(getClass(), "updateLGBadge count: " + unreadCount);
		try {
			final Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
			intent.putExtra("badge_count", unreadCount);
			intent.putExtra("badge_count_package_name", context.getApplicationContext()
					.getPackageName());
			context.sendBroadcast(intent);

		} catch (final Throwable t) {
			Logger.error(getClass(), "updateLGBadge:", t);
		}
	}

	/**
	 * Same pattern as the previous badge method, with the package name sent as the component
	 * extra.
	 */
	private void updateHtcBadge(final int unreadCount) {
		Logger.debug(getClass(), "updateHtcBadge count: " + unreadCount);

		try {
			final Intent badge = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
			badge.putExtra("com.htc.launcher.extra.COMPONENT", context.getApplicationContext()
					.getPackageName());
			badge.putExtra("com.htc.launcher.extra.COUNT", unreadCount);
			context.sendBroadcast(badge);
		} catch (final Throwable t) {
			Logger.error(getClass(), "updateHtcBadge:", t);
		}

	}

	private void updateSamsungBadge(final int unreadCount, final boolean forceUpdate) {
		Logger.debug(getClass(), "updateSamsungBadge: count: " + unreadCount);

	}

	/**
	 * Returns the colour chosen by setLedColor, green by default.
	 */
	public int getNotificationColour() {
		return ledColor;
	}

	/**
	 * Returns the notification ringtone Uri and records its length through setRingtoneDuration,
	 * which postHandler uses to space unseen updates. An exception is logged, and a null Uri then
	 * records a duration of 0.
	 */
	private Uri getRingtone(final Context context, final long threadId) {
		// uses the default notification ringtone
		String ringtoneUriString = "";
		Uri ringtoneUri = null;
		try {
			final Conversation c = Conversation.get(context, threadId, false);
			if (TextUtils.isEmpty(ringtoneUriString)) {
				ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_NOTIFICATION);
			} else {
				ringtoneUri = null;
			}
			Logger.debug(getClass(), "getRingtone: threadId = " + threadId + ", ringtone = "
					+ ringtoneUriString + ", uri = " + ringtoneUri);
		} catch (final Exception e) {
			Logger.error(getClass(), "getRingtone: threadId = " + threadId, e);
		}
		setRingtoneDuration(ringtoneUri);
		return ringtoneUri;
	}

	/**
	 * Example: a measured length of 0 is stored as 1000, 4000 becomes 2500, and 1800 stays 1800.
	 * Clamped values are cached. A null Uri sets lastRingtoneDuration to 0, so postHandler then
	 * uses MIN_UPDATE_DELAY.
	 */
	private void setRingtoneDuration(final Uri ringtoneUri) {
		long duration = 0L;
		if (ringtoneUri != null) {
			final Long l = (Long) ringtoneDurations.get(ringtoneUri);
			if (l != null) {
				duration = l.longValue();
			} else {
				duration = Util.getRingtoneDuration(ringtoneUri);
				if (duration == 0L) {
					duration = MIN_RINGTONE_DURATION;
				} else if (duration > MAX_RINGTONE_DURATION) {
					duration = MAX_RINGTONE_DURATION;
				}
				ringtoneDurations.put(ringtoneUri, Long.valueOf(duration));
			}
		}
		Logger.debug(getClass(), "setRingtoneDuration: uri = " + ringtoneUri + ", dur = "
				+ duration);
		lastRingtoneDuration = duration;
	}

	private void updateFailed(final boolean receive, final MessageStatusData statusData,
			final boolean forceUpdate) {

		final int id = receive ? ID_FAILED_RECEIVE : ID_FAILED_SEND;
		// A count of zero means the failures have cleared, so the matching failed notification is
		// cancelled.
		if (statusData.messageCount != 0) {
			if (statusData.threadIds.size() == 1) {
				final long threadId = ((Long) statusData.threadIds.iterator().next())
						.longValue();

			}
		} else {
			cancelNotification(id);
		}

	}

	/**
	 * True only for a non-null intent whose undelivered extra is true.
	 */
	public static boolean isFailedToDeliver(final Intent intent) {
		return intent != null && intent.getBooleanExtra(INTENT_UNDELIVERED, false);
	}

	final void showDeliveryStatus(final String address, final MessageStatus status) {
		Logger.debug(getClass(), "showDeliveryStatus: addr = " + address + ", status = " + status
				+ ", showDeliveryToast = " + showDeliveryToast + ", enabled = "
				+ notificationsEnabled);
		if (notificationsEnabled) {

			switch (status) {
			case DELIVERED:
			case UNREAD:
				// DELIVERED and UNREAD continue only when delivery toasts are enabled, then fall
				// through to the READ and DELETED case. Every other status returns without doing
				// anything.
				if (!showDeliveryToast) {
					return;
				}
			case READ:
			case DELETED:

				break;
			default:
				return;
			}
			final Contact contact = Contact.get(address, true, false);
			final String dispName = contact.getName();
			formatBuilder.setLength(0);

		}

	}

	public void reminderAlarm(final Intent intent) {
		// Passing the alarm intent makes updateUnseen treat this as a reminder and read its
		// repeatCount extra.
		asyncUpdate(ID_UNSEEN, false, false, intent, false, null);
	}

	/**
	 * Adds the contact id of every Data row with MIMETYPE to the set as a string. All exceptions
	 * are printed rather than thrown, and the cursor is always closed.
	 */
	private static void getPhoneNumber(final Context context, final HashSet favoriteLookup) {
		Logger.debug(MessagingNotification.class, "getPhoneNumber()");
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.Data.CONTACT_ID }, ContactsContract.Data.MIMETYPE + "=?", new String[] { MIMETYPE }, null);
			if (null != cursor && cursor.moveToFirst()) {

				do {

					String contactId = cursor.getString(0);
					Logger.debug(MessagingNotification.class, "getPhoneNumber() , contactId :" + contactId);
					favoriteLookup.add(contactId);

				} while (cursor.moveToNext());

			}
		} catch (SQLiteException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * Runs the same query as getPhoneNumber, so both add the same ids, which the HashSet
	 * collapses. Here only SQLiteException is caught, so other exceptions reach the caller after
	 * the cursor is closed.
	 */
	public static void getFavoriteEmail(final Context context, final HashSet favoriteLookup) {
		Logger.debug(MessagingNotification.class, "getFavoriteEmail()");
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.Data.CONTACT_ID }, ContactsContract.Data.MIMETYPE + "=?", new String[] { MIMETYPE }, null);
			if (null != cursor && cursor.moveToFirst()) {
				do {

					String contactId = cursor.getString(0);
					Logger.debug(MessagingNotification.class, "getFavoriteEmail() , contactId :" + contactId);
					favoriteLookup.add(contactId);

				} while (cursor.moveToNext());

			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Builds parallel lists with one entry per favourite contact, in the map's insertion order.
	 * timestamps is sized to the map, so index keeps it aligned with the lists. The extras bundle
	 * is set only when there is at least one entry.
	 */
	private static void addSamsungExtras(NotificationCompat.Builder builer, LinkedHashMap extrasMap) {

		final ArrayList/* <String> */uris = new ArrayList/* <String> */();
		final ArrayList/* <String> */titles = new ArrayList/* <String> */();
		final ArrayList/* <String> */subtitles = new ArrayList/* <String> */();
		final ArrayList pendingIntents = new ArrayList();
		long timestamps[] = new long[extrasMap.entrySet().size()];
		int index = 0;

		for (Map.Entry entry : (Set<Map.Entry>) extrasMap.entrySet()) {

			MessagingNotification$SamsungExtras e = (MessagingNotification$SamsungExtras) entry.getValue();

			Contact c = Contact.get(e.number, false);
			// Email contacts get a mailto: uri and all others a tel: uri, each built from the
			// contact's number.
			String mime = c.isEmail() ? EMAIL_SCHEME : TEL_SCHEME;

			String uri = mime + c.getNumber();
			Logger.debug(MessagingNotification.class, "Uri :" + uri);

			String description = e.description;
			String title = e.subtitle;

			// More than one message replaces the subject, for example a count of 3 gives "3 New
			// Messages".
			if (e.count > 1) {
				description = e.count + " New Messages";
			}

			timestamps[index] = e.timestamps;
			uris.add(uri);
			titles.add(title);
			subtitles.add(description);
			pendingIntents.add(e.pendintIntent);

			index++;

		}

		if (titles.size() > 0) {

			Bundle bundle = new Bundle();
			bundle.putLongArray("samsung.people.timestamps", timestamps);

			bundle.putCharSequenceArrayList("samsung.people.titles", titles);

			bundle.putCharSequenceArrayList("samsung.people.uris", uris);
			bundle.putCharSequenceArrayList("samsung.people.subtitles", subtitles);
			bundle.putParcelableArrayList("samsung.people.pendingIntents", pendingIntents);

			Logger.debug(MessagingNotification.class, "Added Samsung Extras :" + Util.dumpBundle(bundle));
			builer.setExtras(bundle);
		}

	}

	/**
	 * Merges the results of both contact-id queries into one set, which updateUnseen uses to pick
	 * favourite contacts.
	 */
	private static HashSet loadSamsungFavourites(Context context) {

		Logger.debug(MessagingNotification.class, " addSamsungExtras() ");

		HashSet favouriteLookup = new HashSet();
		getPhoneNumber(context, favouriteLookup);
		getFavoriteEmail(context, favouriteLookup);

		Logger.debug(MessagingNotification.class, " important contacts " + favouriteLookup);

		return favouriteLookup;

	}
}
