/*
 * Turns the local message and call history into hourly usage counts and posts them as JSON to a
 * statistics endpoint, driven by a twelve-hour repeating alarm. start creates the single
 * controller and schedules the alarm, and stop cancels it. uploadPendingStats queues a
 * StatisticsUploadTask, which calls uploadStatistics in the background. uploadStatistics walks the
 * history hour by hour and feeds each entry that isInHourBucket places in that hour into
 * countEntry. buildStatsJson then turns the shared static counters into one JSON element, and
 * resetCounters clears them before the next hour is counted. After a successful post, the newest
 * counted entry's timestamp is stored in preferences and becomes the start of the next run.
 */
package com.oblafen.service.statistics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.oblafen.service.ConnectionMonitor;
import com.oblafen.service.listeners.ClientSession;
import com.oblafen.service.listeners.SettingsStore;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.oblafen.utils.ClientLicensingAbstract;
import com.meldevo.cap.HttpStatsPoster;
import com.meldevo.utils.IdentityUtils;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.pelvatix.v4b.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import oblafen.OblafenClient;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.netconfig.StackConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsController {

    /**
     * Twelve hours, used three ways: as the alarm period, as the threshold for a stale last
     * upload, and divided by 12 as the one-hour bucket step.
     */
    private static final long STATS_INTERVAL = AlarmManager.INTERVAL_HALF_DAY;
    /**
     * Supplies productName, which both decides debug mode and is sent as "product", and
     * productRevision for the payload.
     */
    private final StackConfig config;
    /**
     * Set by scheduleAlarm and cleared by cancelAlarm; while non-null it is the broadcast that the
     * repeating alarm fires.
     */
    private PendingIntent alarmIntent;
    /**
     * The one active controller; start replaces it and stop clears it, so uploadPendingStats does
     * nothing between stop and the next start.
     */
    private static StatisticsController instance;
    /**
     * These counters are static, so every instance adds to the same values; countEntry raises them
     * and resetCounters zeroes them after each hourly element is built.
     */
    private static int chatOutgoing = 0;// 1. chat_outgoing
    private static int chatOutgoingFailed = 0;// 2. chat_outgoing_failed
    private static int chatIncoming = 0;// 3. chat_incoming
    private static int groupChatOutgoing = 0;// 4. groupchat_outgoing
    private static int groupChatIncoming = 0;// 5. groupchat_incoming
    private static int ftOutgoing = 0;// 6. ft_outgoing
    private static int ftOutgoingFailed = 0;// 7. ft_outgoing_failed
    private static int ftIncoming = 0;// 8. ft_incoming
    private static int ftIncomingFailed = 0;// 9. ft_incoming_failed

    /**
     * Running total of file-transfer sizes parsed from content3, taken from entries in either
     * direction; buildStatsJson overwrites it in place with the average sum / ftSizeCount.
     */
    private static float ftSizeSum = 0;
    /**
     * Number of sizes added to ftSizeSum, used as the divisor for the average.
     */
    private static int ftSizeCount = 0;

    private static int geoPushIncoming = 0;// 12. geo_push_incoming
    private static int geoPushIncomingFailed = 0;// 13. geo_push_incoming_failed

    private static int geoPushOutgoing = 0;// 10. geo_push_outgoing
    private static int geoPushOutgoingFailed = 0;// 11. geo_push_outgoing_failed


    private static int geoPullIncoming = 0;// 16. geo_pull_incoming
    private static int geoPullIncomingFailed = 0;// 17. geo_pull_incoming_failed

    private static int geoPullOutgoing = 0;// 14. geo_pull_outgoing
    private static int geoPullOutgoingFailed = 0;// 15. geo_pull_outgoing_failed

    private static int voipOutgoing = 0;// 18. voip_call_outgoing
    private static int voipOutgoingFailed = 0;// 19. voip_call_outgoing_failed
    private static int voipIncoming = 0;// 20. voip_call_incoming
    private static int voipIncomingFailed = 0;// 21. voip_call_incoming_failed

    private static int videoOutgoing = 0;// 22. video_call_outgoing
    private static int videoOutgoingFailed = 0;// 23. video_call_outgoing_failed
    private static int videoIncoming = 0;// 24. video_call_incoming
    private static int videoIncomingFailed = 0;// 25. video_call_incoming_failed
    // 26. ft_outgoing_average_size > ftSizeSum/ftSizeCount
    private static float videoRatingSum = 0;// 27.video_call_average_rating

    /**
     * Number of ratings added to videoRatingSum, used as the divisor for its average.
     */
    private static int videoRatingCount = 0;

    private static float voipRatingSum = 0;// 28.voip_call_average_rating

    /**
     * Number of ratings added to voipRatingSum, used as the divisor for its average.
     */
    private static int voipRatingCount = 0;


    /**
     * Passes the application context, so the queued task holds a long-lived context rather than
     * the caller's; without a started controller the call is a no-op.
     */
    public static void uploadPendingStats(final Context context) {
        if (instance != null) {
            instance.uploadInBackground(context.getApplicationContext());
        }
    }

    /**
     * Stopping first cancels the previous instance's alarm before its reference is dropped, so
     * repeated starts leave one alarm instead of several.
     */
    public static void start(final Context context, final StackConfig config) {
        stop(context);
        instance = new StatisticsController(config);
        instance.scheduleAlarm(context);
    }

    /**
     * The alarm is cancelled before the field is nulled because the PendingIntent is reachable
     * only through the instance.
     */
    public static void stop(final Context context) {
        if (instance != null) {
            instance.cancelAlarm(context);
            instance = null;
        }
    }

    private StatisticsController(final StackConfig config) {
        this.config = config;
    }

    /**
     * alarmIntent is cleared only when cancel succeeds; on an exception the trace is printed and
     * the field is kept.
     */
    private void cancelAlarm(final Context context) {
        if (alarmIntent != null) {
            try {
                final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(alarmIntent);
                alarmIntent = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Debug mode needs both a product name from a fixed set of three and the stats debug
     * capability; any other product is never in debug mode. In debug mode the last-upload time is
     * ignored, so the first alarm comes soon and each upload recounts all history.
     */
    private boolean isDebugStatsEnabled(final Context context) {
        boolean isDebug = "beammeto_summit_dogfood".equals(config.productName)
                || "beammeto_telus_lab_manual".equals(config.productName)
                || "beammeto_telus_prod_acs_test".equals(config.productName);
        if (isDebug) {
            isDebug = isStatsDebugCapEnabled(context);
        }

        Log.info("StatisticsController: isDebugStatsEnabled: isDebug=", isDebug);

        return isDebug;
    }

    /**
     * True only when the stored settings hold exactly the string "1" under the stats debug key; a
     * missing key gives false.
     */
    private boolean isStatsDebugCapEnabled(final Context context) {
        final Map<String, String> caps = SettingsStore.loadSettings(context);
        return "1".equals(caps.get("Cap.Stats.Debug"));
    }

    /**
     * Schedules a device-waking (RTC_WAKEUP) broadcast to ConnectionMonitor with a fixed action,
     * repeating every twelve hours.
     */
    private void scheduleAlarm(final Context context) {

        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent intent = new Intent(context, ConnectionMonitor.class);
        intent.setAction("com.meldevo.beam.stat");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent for this intent,
        // so rescheduling and cancelAlarm target the same alarm.
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        long initialDelay = STATS_INTERVAL;

        long lastStatsUploadTs = PreferencesController.getLongPreference(context, "HIDDEN_PREF_LAST_STAT_UPLOAD_TIMESTAMP", 0L);
        if (isDebugStatsEnabled(context)) {
            lastStatsUploadTs = 0;
        }
        // Example: a last upload 13 hours ago gives 13h > 12h, so the first alarm comes in two
        // minutes, while one 3 hours ago keeps the full 12-hour delay. A stored 0 (never uploaded)
        // or debug mode always takes the two-minute delay.
        if (System.currentTimeMillis() - lastStatsUploadTs > STATS_INTERVAL) {
            initialDelay = 2 * DateUtils.MINUTE_IN_MILLIS;
        }

        Log.info("StatisticsController: scheduleAlarm: initialDelay=", initialDelay, ", interval=", STATS_INTERVAL);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + initialDelay,
                STATS_INTERVAL, alarmIntent);
    }

    /**
     * When the scheduler is not ready nothing is queued and no retry is made here.
     */
    private void uploadInBackground(final Context context) {
        if (TaskScheduler.isReady()) {
            TaskScheduler.schedule(new StatisticsUploadTask(this, context), 0);
        }
    }

    /**
     * Returns true only when a payload was built and the poster reported success. Every early
     * exit, a missing client or URL, and any Throwable give false. It is package-private so
     * StatisticsUploadTask can call it.
     */
    final boolean uploadStatistics(final Context context) {
        Log.info("StatisticsController: compileStat");
        final long lastUpdate = PreferencesController.getLongPreference(context, "HIDDEN_PREF_LAST_STAT_UPLOAD_TIMESTAMP", 0L);
        final String myselfUri = ClientSession.getInstance().getLocalUserUri();
        boolean isDebug = isDebugStatsEnabled(context);
        String userID = null;
        // Start of the history window: the newest entry counted by the last successful post, or 0
        // in debug mode or before any upload, which selects all history.
        long compileFrom = lastUpdate;
        if (isDebug) {
            compileFrom = 0;
        }
        if (myselfUri != null) {
            userID = IdentityUtils.extractUserId(myselfUri, context.getString(R.string.contact_unknown));
        }
        Log.debug("StatisticsController: loadAllHistory: myselfUri=", myselfUri, ", userID=", userID,
                ", lastUpdate=", compileFrom, "(", StatisticsController.formatTime(context, compileFrom), ")");
        // Without a local user URI there is no history owner to query, so nothing is compiled.
        if (TextUtils.isEmpty(myselfUri)) {
            Log.debug("StatisticsController: loadAllHistory: myselfUri is not set yet. abort.");
            return false;
        }
        // One Calendar is reused through the loop, and isInHourBucket overwrites its time on every
        // call.
        final Calendar cal = GregorianCalendar.getInstance();
        final List<HistoryEntry> newEntries;

        // Get New Entries
        if (compileFrom == 0) {
            // A window start of 0 loads all history; if that is empty, the run ends here.
            newEntries = HistoryHandler.getAllEntries(context.getContentResolver(), myselfUri);
            if (newEntries.size() == 0) {
                Log.debug("StatisticsController: no stats to upload, abort");
                return false;
            }
        } else {
            // Otherwise only entries since the saved timestamp are loaded; an empty result reaches
            // the else branch below and returns false.
            newEntries = HistoryHandler.getEntriesSince(context.getContentResolver(), myselfUri, compileFrom);
        }

        Log.debug("StatisticsController: newEntries size=", newEntries.size());

        if (newEntries.size() > 0) {
            // Upper bound of one hour before now (12h / 12). Buckets starting past it are not
            // built, so the current, incomplete hour waits for a later run.
            long maxUploadTimeStamp = System.currentTimeMillis() - STATS_INTERVAL/12 /* 1hr */;
            // The walk begins at the last entry's timestamp, which the log below names as the
            // oldest, so the code depends on the list holding the oldest entry last.
            long currentUploadTimeStamp = newEntries.get(newEntries.size() - 1).timestamp;
            // Stays 0 when no entry is counted, but the run then returns before it can be saved.
            long mostRecentUploadedEntry = 0;
            try {
                final JSONObject parentJsonObject = new JSONObject();
                final JSONArray jsonArray = new JSONArray();
                Log.debug("StatisticsController: " + "oldestTimestamp = " + formatTime(context, currentUploadTimeStamp) +
                        " | maxTimestamp =" + formatTime(context, maxUploadTimeStamp));
                // Worked example: oldest entry 09:40, now 13:10, so the bound is 12:10. Buckets
                // start at 09:40, 10:40 and 11:40 and cover hours 9, 10 and 11. The step to 12:40
                // ends the loop, leaving hour 12 for the next run.
                while (currentUploadTimeStamp <= maxUploadTimeStamp) {
                    boolean haveEntries = false;

                    cal.setTimeInMillis(currentUploadTimeStamp);
                    Log.debug("StatisticsController: " + "time1=" + cal.get(Calendar.HOUR_OF_DAY));

                    // Each bucket scans the whole list, so a run costs buckets times entries; an
                    // entry is counted only in the bucket whose calendar hour matches its own.
                    for (int i = 0; i < newEntries.size(); i++) {
                        final HistoryEntry entry = newEntries.get(i);
                        final boolean uploadCondition =
                                isInHourBucket(cal, entry.timestamp, currentUploadTimeStamp, maxUploadTimeStamp);
                        if (uploadCondition) {
                            // Also moves mostRecentUploadedEntry forward, so after a successful
                            // post the next run loads from the newest entry actually counted.
                            countEntry(entry);
                            haveEntries = true;
                            //get most recent uploaded entry to start upload next time from this date
                            if (entry.timestamp > mostRecentUploadedEntry) {
                                mostRecentUploadedEntry = entry.timestamp;
                            }
                        }
                    }

                    // Hours without entries add no element, so the array can have gaps between
                    // hours.
                    if (haveEntries) {
                        //create stats message body
                        jsonArray.put(buildStatsJson(currentUploadTimeStamp));
                        //reset some static fielddata
                        resetCounters();
                    }

                    // Steps exactly one hour and keeps the first entry's minute offset, so each
                    // step lands in the next calendar hour.
                    currentUploadTimeStamp = currentUploadTimeStamp + STATS_INTERVAL/12 /* 1hr */;
                }

                final int length = jsonArray.length();
                Log.debug("StatisticsController: element length =", length);
                // No filled hour (for example, when all entries fall in the last, partial hour)
                // means nothing is posted and the stored timestamp stays unchanged.
                if (length == 0) {
                    Log.debug("StatisticsController: there is no statistics to report, abort");
                    return false;
                }

                parentJsonObject.put("user_id", userID);
                parentJsonObject.put("product", config.productName);
                try {
                    // A failure to read the version only leaves out product_version; the rest of
                    // the payload is still sent.
                    parentJsonObject.put("product_version", ClientLicensingAbstract.getVersionName(context));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                parentJsonObject.put("product_revision", config.productRevision);

                parentJsonObject.put("elements", jsonArray);

                // With no client or no stats URL, control leaves the try block and the method
                // returns false without saving anything.
                final OblafenClient oblafenClient = ClientSession.getClient();
                if (oblafenClient != null) {
                    final String statsUrl = HttpStatsPoster.getCapBaseUrl(context, oblafenClient);
                    if (statsUrl != null) {
                        boolean response = HttpStatsPoster.postStatistic(statsUrl, parentJsonObject);
                        // The timestamp is saved only on success, so after a failed post the same
                        // entries are loaded and resent on the next run.
                        if (response) {
                            Log.debug("StatisticsController: postStatistic: saving lastupdate: mostRecentUploadedEntry=", mostRecentUploadedEntry,
                                    "(", formatTime(context, mostRecentUploadedEntry), ")");
                            PreferencesController.setPreference(context,
                                    "HIDDEN_PREF_LAST_STAT_UPLOAD_TIMESTAMP",
                                    mostRecentUploadedEntry);
                        }
                        return response;
                    }
                }
            } catch (final Throwable e) {
                // Any Throwable ends the run with false, including a NumberFormatException from
                // parsing content3 in countEntry or a JSONException while building the payload.
                e.printStackTrace();
            }
        } else {
            Log.debug("StatisticsController: there is no statistics to send, abort");
        }

        return false;
    }

    /**
     * Adds one history entry to the static counters by type and direction; types other than the
     * six handled here are ignored. Each type uses its own failure test: chat uses flag 2, file
     * transfer the extra value against 8, 4 and 9, locations extra 1, and calls content2 equal to
     * "0".
     */
    private static void countEntry(HistoryEntry entry) {
        Log.debug("StatisticsController: setElementCompte : chat_outgoing =" + entry.toString());
        if (entry.type == HistoryEntry.TYPE_CHAT) {
            if (entry.outgoing)
                chatOutgoing++;// 1. chat_outgoing
            else
                chatIncoming++;// 3. chat_incoming

            // Chat failures are counted only for outgoing entries; incoming chats have no failure
            // counter.
            if (entry.outgoing && (entry.hasFlag(2))) {
                chatOutgoingFailed++;// 2. chat_outgoing_failed
            }

        } else if (entry.type == HistoryEntry.TYPE_GROUP_CHAT) {
            if (entry.outgoing)
                groupChatOutgoing++;// 4. groupchat_outgoing
            else
                groupChatIncoming++;// 5. groupchat_incoming

        } else if (entry.type == HistoryEntry.TYPE_FILE_TRANSFER) {
            if (entry.outgoing)
                ftOutgoing++;// 6. ft_outgoing
            else
                ftIncoming++;// 8. ft_incoming

            // The else-if repeats the same extra test, so it counts a failure only for incoming
            // entries; an outgoing entry whose extra is 8, 4 or 9 matches neither branch.
            if (entry.outgoing
                    && ((entry.extra != 8)
                    && (entry.extra != 4) && (entry.extra != 9))) { // 7. ft_outgoing_failed
                ftOutgoingFailed++;
            } else if ((entry.extra != 8)
                    && (entry.extra != 4) && (entry.extra != 9)) { // 9. ft_incoming_failed
                ftIncomingFailed++;
            }

            // content3 holds the size as text. Each entry that has one, in either direction, adds
            // to the sum and count behind ft_outgoing_average_size.
            if (entry.content3 != null) {
                Log.debug("StatisticsController: fileTransfert size=" + entry.content3);
                ftSizeSum = ftSizeSum + Float.parseFloat(entry.content3);
                ftSizeCount = ftSizeCount + 1;
            }

        } else if (entry.type == HistoryEntry.TYPE_LOCATION) {
            if (entry.outgoing)
                geoPushOutgoing++;// 10. geo_push_outgoing
            else
                geoPushIncoming++;// 12. geo_push_incoming

            // The direction picks which failure counter gets an extra of 1; location pulls below
            // use the same split.
            if (entry.outgoing && (entry.extra == 1)) {
                Log.debug("StatisticsController: geo_push_outgoing_fail:he.extra=" + entry.extra);
                geoPushOutgoingFailed++;// 11. geo_push_outgoing_failed
            } else if (entry.extra == 1) {
                geoPushIncomingFailed++;// 13. geo_push_incoming_failed
            }

        } else if (entry.type == HistoryEntry.TYPE_LOCATION_PULL) {

            if (entry.outgoing) {
                geoPullOutgoing++;// 14. geo_pull_outgoing
            } else {
                geoPullIncoming++;// 16. geo_pull_incoming
            }

            if (entry.outgoing && entry.extra == 1) {
                geoPullOutgoingFailed++;// 15. geo_pull_outgoing_failed
            } else if (entry.extra == 1) {
                geoPullIncomingFailed++;// 17. geo_pull_incoming_failed
            }

        } else if (entry.type == HistoryEntry.TYPE_VOIP_CALL) {
            Log.debug("StatisticsController: voip_call duration=" + entry.content2);
            if (entry.outgoing) {
                voipOutgoing++;// 18. voip_call_outgoing
            } else {
                voipIncoming++;// 20. voip_call_incoming
            }

            // content2 is the value logged above as the call duration; "0" counts the call as
            // failed in its own direction.
            if (entry.outgoing
                    && entry.content2.equals("0")) { // 19. voip_call_outgoing_failed
                voipOutgoingFailed++;
            } else if (entry.content2.equals("0")) {// 21. voip_call_incoming_failed
                voipIncomingFailed++;
            }

            // content3 is parsed as a rating; entries without one leave both the rating sum and
            // its count unchanged.
            if (entry.content3 != null) {
                voipRatingSum = voipRatingSum + Float.parseFloat(entry.content3);// 28.voip_call_average_rating
                voipRatingCount = voipRatingCount + 1;
            }

        } else if (entry.type == HistoryEntry.TYPE_VIDEO_CALL) {

            if (entry.outgoing) {
                videoOutgoing++;// 22. video_call_outgoing
            } else {
                videoIncoming++;// 24. video_call_incoming
            }

            if (entry.outgoing
                    && entry.content2.equals("0")) { // 23. video_call_outgoing_failed
                videoOutgoingFailed++;
            } else if (entry.content2.equals("0")) {// 25. video_call_incoming_failed
                videoIncomingFailed++;
            }

            if (entry.content3 != null) {
                videoRatingSum = videoRatingSum + Float.parseFloat(entry.content3);// 27.video_call_average_rating
                videoRatingCount = videoRatingCount + 1;
            }
        }
    }

    /**
     * Builds one element {"statistics": {"date", "hour", "values"}} for the hour holding
     * currentUploadTimeStamp, from whatever the static counters hold now. Zero counters are left
     * out of values, so a missing key means zero.
     */
    private static JSONObject buildStatsJson(final long currentUploadTimeStamp) throws JSONException {
        final JSONObject elementJsonObject = new JSONObject();
        final JSONObject statisticsJsonObject = new JSONObject();
        statisticsJsonObject.put("date", formatDate(
                currentUploadTimeStamp, "yyyy-MM-dd").toString());
        // Pattern "kk" gives the hour of day as 1-24, so the midnight hour is written as "24", not
        // "00".
        statisticsJsonObject.put("hour", formatDate(
                currentUploadTimeStamp, "kk").toString());
        final JSONObject valuesJsonObject = new JSONObject();
        final Calendar cal = GregorianCalendar.getInstance();
        cal.setTimeInMillis(currentUploadTimeStamp);
        Log.debug("StatisticsController: date=" + cal.get(Calendar.DATE) + " hour"
                + cal.get(Calendar.HOUR_OF_DAY));

        if (chatOutgoing != 0)
            valuesJsonObject.put("chat_outgoing", chatOutgoing);// 1. chat_outgoing
        if (chatOutgoingFailed != 0)
            valuesJsonObject.put("chat_outgoing_failed", chatOutgoingFailed);// 2. chat_outgoing_failed
        if (chatIncoming != 0)
            valuesJsonObject.put("chat_incoming", chatIncoming);// 3. chat_incoming
        if (groupChatOutgoing != 0)
            valuesJsonObject.put("group_chat_outgoing", groupChatOutgoing);// 4. groupchat_outgoing
        if (groupChatIncoming != 0)
            valuesJsonObject.put("group_chat_incoming", groupChatIncoming);// 5. groupchat_incoming

        if (ftOutgoing != 0)
            valuesJsonObject.put("ft_outgoing", ftOutgoing);// 6. ft_outgoing
        if (ftOutgoingFailed != 0)
            valuesJsonObject.put("ft_outgoing_failed", ftOutgoingFailed);// 7. ft_outgoing_failed
        if (ftIncoming != 0)
            valuesJsonObject.put("ft_incoming", ftIncoming);// 8. ft_incoming
        if (ftIncomingFailed != 0)
            valuesJsonObject.put("ft_incoming_failed", ftIncomingFailed);// 9. ft_incoming_failed

        if (geoPushOutgoing != 0)
            valuesJsonObject.put("geo_push_outgoing", geoPushOutgoing);// 10. geo_push_outgoing
        if (geoPushOutgoingFailed != 0)
            valuesJsonObject.put("geo_push_outgoing_failed", geoPushOutgoingFailed);// 11. geo_push_outgoing_failed
        if (geoPushIncoming != 0)
            valuesJsonObject.put("geo_push_incoming", geoPushIncoming);// 12. geo_push_incoming
        if (geoPushIncomingFailed != 0)
            valuesJsonObject.put("geo_push_incoming_failed", geoPushIncomingFailed);// 13. geo_push_incoming_failed

        if (geoPullOutgoing != 0)
            valuesJsonObject.put("geo_pull_outgoing", geoPullOutgoing);// 14.geo_pull_outgoing
        if (geoPullOutgoingFailed != 0)
            valuesJsonObject.put("geo_pull_outgoing_failed", geoPullOutgoingFailed);// 15 geo_pull_outgoing_failed
        if (geoPullIncoming != 0)
            valuesJsonObject.put("geo_pull_incoming", geoPullIncoming);// 16 geo_pull_incoming
        if (geoPullIncomingFailed != 0)
            valuesJsonObject.put("geo_pull_incoming_failed", geoPullIncomingFailed);// 17 geo_pull_incoming_failed

        if (voipOutgoing != 0)
            valuesJsonObject.put("voip_call_outgoing", voipOutgoing);// 18. voip_call_outgoing
        if (voipOutgoingFailed != 0)
            valuesJsonObject.put("voip_call_outgoing_failed", voipOutgoingFailed);// 19.  voip_call_outgoing_failed
        if (voipIncoming != 0)
            valuesJsonObject.put("voip_call_incoming", voipIncoming);// 20. voip_call_incoming
        if (voipIncomingFailed != 0)
            valuesJsonObject.put("voip_call_incoming_failed", voipIncomingFailed);// 21. voip_call_incoming_failed

        if (videoOutgoing != 0)
            valuesJsonObject.put("video_call_outgoing", videoOutgoing);// 22.video_call_outgoing
        if (videoOutgoingFailed != 0)
            valuesJsonObject.put("video_call_outgoing_failed", videoOutgoingFailed);// 23. video_call_outgoing_failed
        if (videoIncoming != 0)
            valuesJsonObject.put("video_call_incoming", videoIncoming);// 24. video_call_incoming
        if (videoIncomingFailed != 0)
            valuesJsonObject.put("video_call_incoming_failed", videoIncomingFailed);// 25.video_call_incoming_failed

        // The sum is replaced by the average in place, so resetCounters must run before the next
        // bucket. Example: sizes 1000 and 2001 give 3001 / 2 = 1500.5, rounded to 1501. A zero
        // sum, as with no sized transfers, skips both the key and the division by a zero count.
        if (ftSizeSum != 0) {
            ftSizeSum = ftSizeSum / ftSizeCount;
            valuesJsonObject.put("ft_outgoing_average_size", Math.round(ftSizeSum));// 26. ft_outgoing_average_size
        }
        if (videoRatingSum != 0) {

            Log.debug("StatisticsController: video_call_average_rating=" + videoRatingSum);
            Log.debug("StatisticsController: nbr_video_call_average_rating=" + videoRatingCount);

            // Example: ratings 4 and 5 give 9 / 2 = 4.5, sent as the string "4.50". String.format
            // uses the default locale, so the decimal separator follows that locale.
            videoRatingSum = videoRatingSum / videoRatingCount;
            valuesJsonObject.put("video_call_average_rating", String.format("%.2f", videoRatingSum));// 27. video_call_average_rating
        }
        if (voipRatingSum != 0) {

            Log.debug("StatisticsController: voip_call_average=" + voipRatingSum);
            Log.debug("StatisticsController: nbr_voip_call_average_rating=" + voipRatingCount);

            // Same in-place averaging as for video; when all ratings are zero the sum stays 0 and
            // the key is omitted.
            voipRatingSum = voipRatingSum / voipRatingCount;
            valuesJsonObject.put("voip_call_average_rating", String.format("%.2f", voipRatingSum));// 28. voip_call_average_rating
        }

        statisticsJsonObject.put("values", valuesJsonObject);
        elementJsonObject.put("statistics", statisticsJsonObject);
        return elementJsonObject;
    }

    /**
     * Must run after each buildStatsJson, because the counters are static and the averaged sums
     * were overwritten there; it zeroes every counter, sum and count.
     */
    private static void resetCounters() {
        chatOutgoing = 0;// 1. chat_outgoing
        chatOutgoingFailed = 0;// 2. chat_outgoing_failed
        chatIncoming = 0;// 3. chat_incoming
        groupChatOutgoing = 0;// 4. groupchat_outgoing
        groupChatIncoming = 0;// 5. groupchat_incoming
        ftOutgoing = 0;// 6. ft_outgoing
        ftOutgoingFailed = 0;// 7. ft_outgoing_failed
        ftIncoming = 0;// 8. ft_incoming
        ftIncomingFailed = 0;// 9. ft_incoming_failed
        geoPushOutgoing = 0;// 10. geo_push_outgoing
        geoPushOutgoingFailed = 0;// 11. geo_push_outgoing_failed
        geoPushIncoming = 0;// 12. geo_push_incoming
        geoPushIncomingFailed = 0;// 13. geo_push_incoming_failed
        geoPullOutgoing = 0;// 14. geo_pull_outgoing
        geoPullOutgoingFailed = 0;// 15. geo_pull_outgoing_failed
        geoPullIncoming = 0;// 16. geo_pull_incoming
        geoPullIncomingFailed = 0;// 17. geo_pull_incoming_failed
        voipOutgoing = 0;// 18. voip_call_outgoing
        voipOutgoingFailed = 0;// 19. voip_call_outgoing_failed
        voipIncoming = 0;// 20. voip_call_incoming
        voipIncomingFailed = 0;// 21. voip_call_incoming_failed
        videoOutgoing = 0;// 22. video_call_outgoing
        videoOutgoingFailed = 0;// 23. video_call_outgoing_failed
        videoIncoming = 0;// 24. video_call_incoming
        videoIncomingFailed = 0;// 25. video_call_incoming_failed
        //26. ft_outgoing_average_size
        ftSizeSum = 0;
        ftSizeCount = 0;

        videoRatingSum = 0;// 27. video_call_average_rating
        videoRatingCount = 0;

        voipRatingSum = 0;// 28. voip_call_average_rating
        voipRatingCount = 0;
    }

    /**
     * True when the entry falls in the same local calendar hour (year, month, day, hour) as
     * coveredPeriodStart, except that an entry in the same hour as coveredPeriodEnd is held back.
     * Example: with end 12:10, bucket start 12:05 and an entry at 12:08 all share hour 12, so the
     * entry is refused; an entry at 11:30 passes because hour 11 differs.
     */
    private static boolean isInHourBucket(final Calendar cal, final long entryTimestamp,
                                          final long coveredPeriodStart, final long coveredPeriodEnd) {
        // Now we should upload this batch only if it is from the covered period (its timestamp is inside the period)
        boolean uploadCondition = false;
        // Overwrites the caller's Calendar; the caller reads it only for its log line before this
        // call.
        cal.setTimeInMillis(entryTimestamp);
        final int historyEntryHour = cal.get(Calendar.HOUR_OF_DAY);
        final int historyEntryDate = cal.get(Calendar.DATE);
        final int historyEntryMonth = cal.get(Calendar.MONTH);
        final int historyEntryYear = cal.get(Calendar.YEAR);
        cal.setTimeInMillis(coveredPeriodStart);
        final int rangeStartHour = cal.get(Calendar.HOUR_OF_DAY);
        final int rangeStartDate = cal.get(Calendar.DATE);
        final int rangeStartMonth = cal.get(Calendar.MONTH);
        final int rangeStartYear = cal.get(Calendar.YEAR);
        if (historyEntryHour == rangeStartHour && historyEntryDate == rangeStartDate
                && historyEntryMonth == rangeStartMonth && historyEntryYear == rangeStartYear) {
            uploadCondition = true;
        }
        if (uploadCondition) { // check if the current hour is not the last batch(whcih can be not a whole hour)
            // An entry an hour or more before the end cannot share its calendar hour, so the end's
            // fields are computed only for entries closer than that.
            if (coveredPeriodEnd - entryTimestamp < 1 * DateUtils.HOUR_IN_MILLIS) {
                cal.setTimeInMillis(coveredPeriodEnd);
                final int periodEndHour = cal.get(Calendar.HOUR_OF_DAY);
                final int periodEndDate = cal.get(Calendar.DATE);
                final int periodEndMonth = cal.get(Calendar.MONTH);
                final int periodEndYear = cal.get(Calendar.YEAR);
                if (historyEntryHour != periodEndHour || historyEntryDate != periodEndDate
                        || historyEntryMonth != periodEndMonth || historyEntryYear != periodEndYear) {
                    // yes, not the last hour, use it
                } else { // do not use it, store this for the next round
                    uploadCondition = false;
                }
            } else {
                // yes, not the last hour, use it directly
            }
        }
        return uploadCondition;
    }

    /**
     * return date format string
     *
     * @param milliSeconds - dateTime in millis
     * @param dateFormat   - date format string i.e "HH:mm"
     * @return String - formatted date
     */
    public static String formatDate(final long milliSeconds, final String dateFormat) {
        // Creates a new formatter on every call, using the default locale and time zone.
        final SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        return formatter.format(milliSeconds);
    }

    /**
     * Shows only the time for timestamps from today, and date plus time otherwise; used for log
     * output.
     */
    public static String formatTime(final Context context, final long timeMillis) {
        return DateUtils.formatDateTime(context, timeMillis,
                DateUtils.isToday(timeMillis) ? DateUtils.FORMAT_SHOW_TIME : DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);
    }
}
