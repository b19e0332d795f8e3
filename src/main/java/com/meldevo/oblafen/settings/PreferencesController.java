/*
 * Holds the keys, defaults and typed accessors for the app's named settings, as static methods
 * synchronized on this class. Each generic getter, setter and remover checks IS_USING_SHARED_PREF
 * and either goes to Android SharedPreferences through getPrefs, or to UserPreferences, which is
 * given every value as a string. The typed helpers further down wrap those generic calls with a
 * fixed key and default, so an unset key yields that default. A PIN is stored only as the output
 * of computePinCodeHash and is checked by comparing hashes. The NAB blacklist is kept as one
 * joined string under a hidden key. Because the lock is the class itself and is reentrant, nested
 * calls such as setPinCode into setPreference run without deadlock, and calls from different
 * threads run one at a time.
 */
package com.meldevo.oblafen.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldevo.utils.HashUtils;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oblafen.netconfig.UserPreferences;

public class PreferencesController {
    /**
     * Used by getChatMessagesLimit as the limit when no value is stored.
     */
    public final static int MAX_MESSAGE_PER_CONVERSTATION = 1000;
    /**
     * Name of the file that getPrefs opens in MODE_PRIVATE.
     */
    private static final String SHARED_PREF_NAME = "OblafenPreferences";

    /**
     * Several constants here store under a string that differs from the constant's name; this one
     * writes "USER_PREF_NAB_ON_CSC". Code that reads the store directly must use the string value.
     */
    public static final String USER_PREF_NAB_ENABLED = "USER_PREF_NAB_ON_CSC";

    public static final String USER_PREF_INCOMING_CALL_ON_CSC = "USER_PREF_INCOMING_CALL_ON_CSC";

    public static final String USER_PREF_CSC_MESSAGING_ENABLED = "USER_PREF_RCS_MESSAGE_ON_CSC";

    public static final String USER_PREF_JOYN_SERVICE = "USER_PREF_JOYN_SERVICE_ON_OFF";

    public static final String USER_PREF_MESSAGE_NOTIFICATION = "USER_PREF_MESSAGE_NOTIFICATION_ON_OFF";

    public static final String USER_PREF_VOICEMAIL_NOTIFICATION = "USER_PREF_VOICEMAIL_NOTIFICATION_ON_OFF";

    /**
     * Holds the output of computePinCodeHash. The key is private, so only the PIN methods below
     * read or write it.
     */
    private static final String USER_PREF_PIN_CODE_VALUE = "USER_PREF_PIN_CODE_VALUE";

    private static final String PREF_IS_BADGING_SUPPORTED = "PREF_IS_BADGING_SUPPORTED";

    // File transfer auto accept
    public static final String USER_PREF_AUTO_ACCEPT_FT = "USER_PREF_AUTO_ACCEPT_FT";
    public static final boolean USER_PREF_AUTO_ACCEPT_FT_DEFAULT = true;
    public static final String USER_PREF_AUTO_ACCEPT_FT_SIZE = "USER_PREF_AUTO_ACCEPT_FT_SIZE";
    /**
     * Kept in units that getUserPrefFtAutoAcceptMaxSize multiplies by 1024, so this default gives
     * a limit of 0.
     */
    public static final int USER_PREF_AUTO_ACCEPT_FT_SIZE_DEFAULT = 0;
    public static final String USER_PREF_AUTO_ACCEPT_ON_ROAMING_FT = "USER_PREF_AUTO_ACCEPT_ON_ROAMING_FT";
    public static final boolean USER_PREF_AUTO_ACCEPT_ON_ROAMING_FT_DEFAULT = false;

    // Hidden Preferences
    private static final String NAB_BLACK_LIST_SEP = ";sep;";
    public static final String HIDDEN_NAB_BLACKLIST = "HIDDEN_NAB_BLACKLIST";

    public final static String HIDDEN_CLEAR_PROV_DATA = "HIDDEN_CLEAR_PROV_DATA";
    public final static String HIDDEN_LAST_ACCEPTED_EULA = "HIDDEN_LAST_ACCEPTED_EULA";
    public final static String DATA_PROV_USERNAME = "DATA_PROV_USERNAME";
    public final static String DATA_PROV_DEVICENAME = "DATA_PROV_DEVICENAME";
    public final static String DATA_PROV_PRID = "DATA_PROV_PRID";
    public final static String DATA_PROV_PHONE_NUMBER = "DATA_PROV_PHONE_NUMBER";

    // HIDDEN Settings to enable/disable Push Notification
    private static final boolean HIDDEN_PREF_PUSH_NOTIFICATION_ENABLED_DEFAULT = true;
    public static final String HIDDEN_PREF_PUSH_NOTIFICATION_ENABLED = "HIDDEN_PREF_PUSH_NOTIFICATION_ENABLED";

    // HIDDEN server url to use for Push Notification
    public static final String HIDDEN_PREF_PUSH_NOTIFICATION_SERVER_URL = "HIDDEN_PREF_PUSH_NOTIFICATION_SERVER_URL";

    public static final String HIDDEN_PREF_LAST_STAT_UPLOAD_TIMESTAMP = "HIDDEN_PREF_LAST_STAT_UPLOAD_TIMESTAMP";

    // VoLTE user preferences
    public static final String USER_PREF_IS_TUTORIAL_COMPLETED = "USER_PREF_IS_TUTORIAL_COMPLETED";
    public static final String USER_PREF_WELCOME_VALUE = "USER_PREF_WELCOME_VALUE";
    public static final String USER_PREF_VIDEO_HW_ENCODER = "USER_PREF_VIDEO_HW_ENCODER";

    public static final String USER_PREF_LOCATION_PUBLISHED_LAT = "USER_PREF_LOCATION_PUBLISHED_LAT";
    public static final String USER_PREF_LOCATION_PUBLISHED_LONG = "USER_PREF_LOCATION_PUBLISHED_LONG";
    public static final String USER_PREF_LOCATION_PUBLISHED_PLACE = "USER_PREF_LOCATION_PUBLISHED_PLACE";

    public static final String CALL_FORWARDING_LAST_ACTIVATED_TYPE = "CALL_FORWARDING_LAST_ACTIVATED_TYPE";

    public static final String SETTINGS_CUSTOM_RINGTONE_URI = "SETTINGS_CUSTOM_RINGTONE_URI";
    public static final String SETTINGS_CUSTOM_MUSIC_ON_HOLD_URI = "SETTINGS_CUSTOM_MUSIC_ON_HOLD_URI";
    public static final String SETTINGS_CUSTOM_VOICEMAIL_NOTIFICATION_URI = "SETTINGS_CUSTOM_VOICEMAIL_NOTIFICATION_URI";

    public static final String MESSAGING_NOTIFICATION = "notification_enabled";
    public static final String MESSAGING_VIBRATE = "vibrate_enabled";
    public static final String MESSAGING_SIGNATURE = "enable_signatures";
    public static final String MESSAGING_LED = "settings_led_color";
    public static final String NOTIFICATION_CALL = "notification_during_call";

    public static final String MAIN_ACTIVITY_LAST_OPENED_TAB = "MAIN_ACTIVITY_LAST_OPENED_TAB";
    public static final String CONTACT_LAST_OPENED_TAB = "CONTACT_LAST_OPENED_TAB";
    public static final String HIDDEN_LAST_USED_PCAP_FILE = "HIDDEN_LAST_USED_PCAP_FILE";


    // VoLTE user preferences Sharing Photo
    public static String USER_PREF_CHAT_FILE_SHARE_OLD_CHAT_MESSAGE_KEY = "USER_PREF_CHAT_FILE_SHARE_OLD_CHAT_MESSAGE_KEY";

    public static String USER_PREF_CHAT_FILE_SHARE_CHAT_MESSAGE_LIMIT_KEY = "USER_PREF_CHAT_FILE_SHARE_CHAT_MESSAGE_LIMIT_KEY";

    public static final String HIDDEN_PREF_LAST_KNOWN_LOCAL_URI = "HIDDEN_PREF_LAST_KNOWN_LOCAL_URI";

    // HIDDEN - push notification keep cookies
    public static final String HIDDEN_PREF_KEEP_COOKIES = "HIDDEN_PREF_KEEP_COOKIES";

    // User facebook user id.
    public static final String USER_PREF_FACEBOOK_USER_ID = "USER_PREF_FACEBOOK_USER_ID";

    // V&B
    public static final String USER_SELECTED_LANGUAGE = "USER_SELECTED_LANGUAGE";

    public static final String DO_NOT_DISTURB_ENABLED = "DO_NOT_DISTURB_ENABLED";
    public static final String DO_NOT_DISTURB_911_TIMESTAMP = "DO_NOT_DISTURB_911_TIMESTAMP";

    // User preference : activate/deactivate wifiCalling.
    public static final String USER_PREF_WIFI_CALLING_ENABLED = "USER_PREF_WIFI_CALLING_ENABLED";
    public static final boolean USER_PREF_WIFI_CALLING_ENABLED_DEFAULT = false;

    /**
     * This is the key read by isPictureCompressEnabled, despite the _DEFAULT suffix; the value
     * used when unset is the _VALUE constant on the next line.
     */
    public static final String USER_PREF_PICTURE_COMPRESS_ENABLED_DEFAULT = "USER_PREF_PICTURE_COMPRESS_ENABLED_DEFAULT";
    public static final boolean USER_PREF_PICTURE_COMPRESS_ENABLED_DEFAULT_VALUE = true;

    // User preference : use UserPref for Activate WifiCalling
    public static final String USER_PREF_ACTIVATE_WIFI_CALLING_DIALOG = "USER_PREF_ACTIVATE_WIFI_CALLING_DIALOG";
    public static final boolean USER_PREF_ACTIVATE_WIFI_CALLING_DIALOG_DEFAULT = true;

    // User preference : use Vzw address
    public static final String USER_PREF_VZW_EMERGENCY_ADDRESS = "USER_PREF_VZW_EMERGENCY_ADDRESS";

    // User preference storing the display name
    public static final String USER_PREF_DISPLAY_NAME = "USER_PREF_DISPLAY_NAME";

    public static final String HIDDEN_SIM_CARD_PROV = "HIDDEN_SIM_CARD_PROV";

    // V4B Preferences
    public static final String V4B_APP_MODE = "V4B_APP_MODE";
    public static final String V4B_APP_MODE_TIMESTAMP = "V4B_APP_MODE_TIMESTAMP";

    // Audio Tab Settings
    public static final String USER_PREF_AUDIO_FORCE_MODE_NORMAL = "USER_PREF_AUDIO_FORCE_MUSIC_MODE";
    public static final String USER_PREF_AUDIO_FORCE_WAVEOUT_MUSIC_STREAM = "USER_PREF_AUDIO_FORCE_MUSIC_STREAM";
    public static final String USER_PREF_AUDIO_FORCE_WAVEIN_MIC_INPUT = "USER_PREF_AUDIO_FORCE_MIC_INPUT";

    private static boolean USER_VOICECALL_SPEAKERPHONE_LINE_BUSY_IS_ACTIVATED_STATUS = true;

    //Disable Roaming Dialog
    private static boolean DISABLE_ROAMING_DIALOG = false;

    // Whether the presence status can be changed
    public static final String USER_PREF_PRESENCE_STATUS_KEY = "USER_PREF_PRESENCE_STATUS_KEY";

    // Automatic call sound handling during meetings
    public static final String USER_PREF_CALL_VIDEO_AUTO_TURN_CALL_SOUND_MEETING_KEY = "USER_PREF_CALL_VIDEO_AUTO_TURN_CALL_SOUND_MEETING_KEY";

    // Feedback reminder
    public static final String USER_PREF_FEEDBACK_NO_REMIND = "USER_PREF_FEEDBACK_NO_REMIND";

    public static final String USER_PREF_FEEDBACK_COUNTER = "USER_PREF_FEEDBACK_COUNTER";

    // Call feedback reminder
    public static final String USER_PREF_CALL_FEEDBACK_NO_REMIND = "USER_PREF_CALL_FEEDBACK_NO_REMIND";

    // VoLTE Packet loss Simulation
    private static final boolean USER_PREF_PACKETLOSS_ENABLED_DEFAULT = false;
    public static final String USER_PREF_PACKETLOSS_ENABLED = "USER_PREF_PACKETLOSS_ENABLED";
    public static final String USER_PREF_PACKETLOSS_PATTERN = "USER_PREF_PACKETLOSS_PATTERN";

    public static final String USER_PREF_SEND_SMS_DELIVERY_REPORT = "USER_PREF_SEND_SMS_DELIVERY_REPORT";

    // In-call services during VoIP calls
    public static final String USER_PREF_INCALL_SERVICES_IN_VOIP = "SETTING_INCALL_SERVICES_IN_VOIP_KEY";
    public static final boolean USER_PREF_INCALL_SERVICES_IN_VOIP_DEFAULT_VALUE = false;

    // Toggle PCAP
    public static final String USER_PREF_TOGGLE_PCAP_KEY = "USER_PREF_TOGGLE_PCAP_KEY";

    // Toggle logging
    public static final String USER_PREF_TOGGLE_LOGGING_KEY = "USER_PREF_TOGGLE_LOGGING_KEY";


    public static final boolean USER_PREF_ENABLED_DISPLAY_NAB_CONTACT_DEFAULT_VALUE = true;
    /**
     * Key read by isDisplayNabContactEnabled; the value used when unset is the constant just above
     * it.
     */
    public final static String USER_PREF_ENABLED_DISPLAY_NAB_CONTACT_DEFAULT = "USER_PREF_CONTACT_DISPLAY";

    public final static boolean HIDDEN_PREF_NAB_FORCE_DISABLED_DEFAULT_VALUE = false;
    public static final String HIDDEN_PREF_NAB_FORCE_DISABLED = "HIDDEN_PREF_NAB_FORCE_DISABLED";

    public static final String IS_VMA_PROV_PIN_FORCED = "IS_VMA_PROV_PIN_FORCED";

    /**
     * Constant false, so every accessor below goes to UserPreferences and the
     * SharedPreferences branches are never taken.
     */
    private static final boolean IS_USING_SHARED_PREF = false;
    /**
     * Reached only from the SharedPreferences branches. Clearing the cache before each open makes
     * getSharedPreferences build a fresh object from the file instead of returning one cached
     * earlier in the process. The application context is used so that the returned handle does not
     * depend on the caller's own context, such as an Activity.
     */
    private synchronized static SharedPreferences getPrefs(Context context) {
        // Android caches shared prefs, make sure the cache is always cleared
            clearPrefCache();

        Context appContext = context.getApplicationContext();
        return appContext.getSharedPreferences(SHARED_PREF_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * The caller's default goes to whichever store is active. Many callers pass null so that they
     * can tell an absent key apart from a stored value.
     */
    public synchronized static String getPreference(Context context,
                                                    String prefName, String defaultValue) {
        if (IS_USING_SHARED_PREF) {
            SharedPreferences prefs = getPrefs(context);
            return prefs.getString(prefName, defaultValue);
        } else {
            return UserPreferences.getSetting(context, prefName, defaultValue);
        }
    }

    /**
     * Uses reflection to reach ContextImpl's static sSharedPrefs map and empty it. Any Throwable,
     * such as a missing class, a missing field or refused access, is caught and printed. In that
     * case the cache stays as it is and getPrefs still returns preferences. The log line runs only
     * when every step succeeds.
     */
    private synchronized static void clearPrefCache() {
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.app.ContextImpl");
            java.lang.reflect.Field sSharedPrefs = c.getDeclaredField("sSharedPrefs");
            java.lang.reflect.AccessibleObject.setAccessible(new java.lang.reflect.Field[]{sSharedPrefs}, true);
            // The field is static, so get takes null as its target. The unchecked cast assumes a
            // map keyed by String.
            Map<String, Object> shMap = (Map<String, Object>) sSharedPrefs.get(null);
            if (shMap != null) {
                shMap.clear();
            }
            Log.logMessage("PreferencesController: pref cache cleared");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Same two-way dispatch as getPreference, typed as int. Values written by the int
     * setPreference overload come back through this method.
     */
    public synchronized static int getIntPreference(Context context,
                                                    String prefName, int defaultValue) {
        if (IS_USING_SHARED_PREF) {
            SharedPreferences prefs = getPrefs(context);
            return prefs.getInt(prefName, defaultValue);
        } else {
            return UserPreferences.getIntSetting(context, prefName, defaultValue);
        }
    }

    /**
     * Long version of the same dispatch, pairing with the long setPreference overload.
     */
    public synchronized static long getLongPreference(Context context,
                                                      String prefName, long defaultValue) {
        if (IS_USING_SHARED_PREF) {
            SharedPreferences prefs = getPrefs(context);
            return prefs.getLong(prefName, defaultValue);
        } else {
            return UserPreferences.getLongSetting(context, prefName, defaultValue);
        }
    }

    /**
     * Boolean version. In the store branch it reads back the "1"/"0" form written by the boolean
     * setter.
     */
    public synchronized static boolean getBooleanPreference(Context context,
                                                            String prefName, boolean defaultValue) {
        if (IS_USING_SHARED_PREF) {
            SharedPreferences prefs = getPrefs(context);
            return prefs.getBoolean(prefName, defaultValue);
        } else {
            return UserPreferences.getBooleanSetting(context, prefName, defaultValue);
        }

    }

    /**
     * In the SharedPreferences branch, commit() writes synchronously before this method returns,
     * so the next read sees the new value.
     */
    public synchronized static void setPreference(Context context,
                                                  String prefName, String value) {
        if (IS_USING_SHARED_PREF) {
            SharedPreferences prefs = getPrefs(context);
            prefs.edit().putString(prefName, value).commit();
        } else {
            UserPreferences.setPreference(context, prefName, value);
        }
    }

    /**
     * After removal, each getter returns its caller-supplied default for this key. forgetPin
     * relies on this.
     */
    public synchronized static void removePreference(Context context,
                                                     String prefName) {
        if (IS_USING_SHARED_PREF) {
            SharedPreferences prefs = getPrefs(context);
            prefs.edit().remove(prefName).commit();
        } else {
            UserPreferences.deleteSetting(context, prefName);
        }
    }

    /**
     * In the store branch numbers are written as decimal strings, so getIntPreference and
     * getLongPreference rely on UserPreferences to parse them back.
     */
    public synchronized static void setPreference(Context context,
                                                  String prefName, int value) {
        if (IS_USING_SHARED_PREF) {
            SharedPreferences prefs = getPrefs(context);
            prefs.edit().putInt(prefName, value).commit();
        } else {
            UserPreferences.setPreference(context, prefName, String.valueOf(value));

        }
    }

    public synchronized static void setPreference(Context context,
                                                  String prefName, long value) {
        if (IS_USING_SHARED_PREF) {
            SharedPreferences prefs = getPrefs(context);
            prefs.edit().putLong(prefName, value).commit();
        } else {
            UserPreferences.setPreference(context, prefName, String.valueOf(value));
        }
    }

    /**
     * In the store branch a boolean is saved as "1" or "0", not "true" or "false";
     * getBooleanPreference relies on UserPreferences to read that form back.
     */
    public synchronized static void setPreference(Context context,
                                                  String prefName, boolean value) {
        if (IS_USING_SHARED_PREF) {
            SharedPreferences prefs = getPrefs(context);
            prefs.edit().putBoolean(prefName, value).commit();
        } else {
            UserPreferences.setPreference(context, prefName, (value ? "1" : "0"));
        }
    }

    /**
     * An unset key counts as updatable (default true).
     */
    public synchronized static boolean isPresenceStatusUpdatable(Context context) {
        return getBooleanPreference(context, USER_PREF_PRESENCE_STATUS_KEY,
                true);
    }

    /**
     * Values that getAutoTurnCallSound returns after matching the stored text against three string
     * resources.
     */
    public enum AUTO_TURN_CALL_OPTION {
        do_nothing,
        turn_silent_mode,
        send_voicemail
    }

    /**
     * The stored value is compared with three localized resource strings, so what is saved must
     * equal one option's display text in the current resources. For example, null gives
     * turn_silent_mode, the opt3 text gives send_voicemail, and any other text also gives
     * turn_silent_mode.
     */
    public synchronized static AUTO_TURN_CALL_OPTION getAutoTurnCallSound(Context context) {
        // Initialization
        String Option = getPreference(context,
                USER_PREF_CALL_VIDEO_AUTO_TURN_CALL_SOUND_MEETING_KEY, null);
        // Returned when the key is absent or the stored text matches no option.
        AUTO_TURN_CALL_OPTION opt = AUTO_TURN_CALL_OPTION.turn_silent_mode;
        if (Option != null) {
            if (Option.equals(context.getString(R.string.settings_call_video_turn_call_silence_meeting_opt1))) {
                opt = AUTO_TURN_CALL_OPTION.do_nothing;
            } else if (Option.equals(context.getString(R.string.settings_call_video_turn_call_silence_meeting_opt2))) {
                opt = AUTO_TURN_CALL_OPTION.turn_silent_mode;
            } else if (Option.equals(context.getString(R.string.settings_call_video_turn_call_silence_meeting_opt3))) {
                opt = AUTO_TURN_CALL_OPTION.send_voicemail;
            }else {
        return opt;
            }
        } else {
            return opt;
        }
        return opt;
    }


    public synchronized static boolean getUserPrefFtAutoAcceptOnRoaming(Context context) {
        return getBooleanPreference(context, USER_PREF_AUTO_ACCEPT_ON_ROAMING_FT, USER_PREF_AUTO_ACCEPT_ON_ROAMING_FT_DEFAULT);
    }

    public synchronized static boolean getUserPrefFtAutoAccept(Context context) {
        return getBooleanPreference(context, USER_PREF_AUTO_ACCEPT_FT, USER_PREF_AUTO_ACCEPT_FT_DEFAULT);
    }

    // The stored size is multiplied by 1024 before being returned.
    public synchronized static long getUserPrefFtAutoAcceptMaxSize(Context context) {
        // Worked example: a stored 500 gives 512000, and the default 0 gives 0.
        return 1024 * getIntPreference(context, USER_PREF_AUTO_ACCEPT_FT_SIZE, USER_PREF_AUTO_ACCEPT_FT_SIZE_DEFAULT);
    }

    public synchronized static boolean isWiFiCallingEnabled(Context context) {
        return getBooleanPreference(context, USER_PREF_WIFI_CALLING_ENABLED, USER_PREF_WIFI_CALLING_ENABLED_DEFAULT);
    }

    public synchronized static boolean isActivateWiFiCallingDialogEnabled(Context context) {
        return getBooleanPreference(context, USER_PREF_ACTIVATE_WIFI_CALLING_DIALOG, USER_PREF_ACTIVATE_WIFI_CALLING_DIALOG_DEFAULT);
    }

    public synchronized static boolean isPushNotificationEnabled(Context context) {
        return getBooleanPreference(context,
                HIDDEN_PREF_PUSH_NOTIFICATION_ENABLED, HIDDEN_PREF_PUSH_NOTIFICATION_ENABLED_DEFAULT);
    }


    /**
     * Returns the stored limit, or MAX_MESSAGE_PER_CONVERSTATION (1000) when none is stored.
     */
    public synchronized static int getChatMessagesLimit(Context context) {
        int limit = getIntPreference(context,
                USER_PREF_CHAT_FILE_SHARE_CHAT_MESSAGE_LIMIT_KEY, MAX_MESSAGE_PER_CONVERSTATION);
        return limit;
    }

    /**
     * An unset key means old messages are deleted (default true).
     */
    public synchronized static boolean isDeleteOldMessage(Context context) {
        boolean delete = getBooleanPreference(context,
                USER_PREF_CHAT_FILE_SHARE_OLD_CHAT_MESSAGE_KEY, true);
        return delete;
    }

    public synchronized static boolean isPacketLossSimulationEnabled(Context context) {
        return getBooleanPreference(context, USER_PREF_PACKETLOSS_ENABLED,
                USER_PREF_PACKETLOSS_ENABLED_DEFAULT);
    }

    public synchronized static boolean isInCallServicesInVoipCallEnabled(Context context) {
        return getBooleanPreference(context,
                USER_PREF_INCALL_SERVICES_IN_VOIP, USER_PREF_INCALL_SERVICES_IN_VOIP_DEFAULT_VALUE);
    }
    
    public synchronized static boolean isPictureCompressEnabled(Context context) {
        return getBooleanPreference(context,
                USER_PREF_PICTURE_COMPRESS_ENABLED_DEFAULT, USER_PREF_PICTURE_COMPRESS_ENABLED_DEFAULT_VALUE);
    }
        
    public synchronized static boolean isDisplayNabContactEnabled(Context context) {
        return getBooleanPreference(context,
                USER_PREF_ENABLED_DISPLAY_NAB_CONTACT_DEFAULT, USER_PREF_ENABLED_DISPLAY_NAB_CONTACT_DEFAULT_VALUE);
    }

    public synchronized static boolean isNabForceDisabled(Context context) {
        return getBooleanPreference(context,
                HIDDEN_PREF_NAB_FORCE_DISABLED, HIDDEN_PREF_NAB_FORCE_DISABLED_DEFAULT_VALUE);
    }
    
    /**
     * The key is passed as a literal string rather than a constant. The default is false.
     */
    public synchronized static boolean isVoiceCallLineBusySpeakerPhoneEnabled(Context context) {
        return getBooleanPreference(context, "USER_VOICECALL_SPEAKERPHONE_LINE_BUSY_IS_ACTIVATED_STATUS",
                false);
    }

    public synchronized static boolean isRoamingDialogDisabled(Context context) {
        // Literal key; an unset key means the roaming dialog is not disabled.
        return getBooleanPreference(context, "DISABLE_ROAMING_DIALOG",
                false);
    }
    /**
     * The default comes from a boolean resource and is read on every call, so it follows the
     * resource configuration of the given context.
     */
    public synchronized static boolean isSendSmsDeliveryReportEnabled(Context context) {
        return getBooleanPreference(context, USER_PREF_SEND_SMS_DELIVERY_REPORT,
                context.getResources().getBoolean(R.bool.send_sms_delivery_report_default_value));
    }

    public synchronized static boolean isIncomingCallOnVoipEnabled(Context context) {
        return getBooleanPreference(context, USER_PREF_INCOMING_CALL_ON_CSC, false);
    }

    public synchronized static boolean isRcsMessageEnabled(Context context) {
        return getBooleanPreference(context, USER_PREF_CSC_MESSAGING_ENABLED, false);
    }

    public synchronized static boolean isNabEnabled(Context context) {
        return getBooleanPreference(context, USER_PREF_NAB_ENABLED, false);
    }

    public synchronized static boolean isJoynServiceEnabled(Context context) {
        return getBooleanPreference(context, USER_PREF_JOYN_SERVICE,
                true);
    }

    public synchronized static boolean isMessageNotificationEnabled(Context context) {
        return getBooleanPreference(context, USER_PREF_MESSAGE_NOTIFICATION,
                true);
    }

    public synchronized static boolean isVoicemailNotificationEnabled(Context context) {
        return getBooleanPreference(context, USER_PREF_VOICEMAIL_NOTIFICATION,
                true);
    }

    /**
     * A null hash means no PIN was stored. An empty string also counts as not set, which matches
     * how verifyPinCode treats it.
     */
    public synchronized static boolean isPinCodeSet(Context context) {
        String pinCodeHash = getPreference(context, USER_PREF_PIN_CODE_VALUE, null);
        if (pinCodeHash != null) {
            if (pinCodeHash.length() == 0) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Null or empty input returns null. Otherwise the result of HashUtils.hash is returned. If
     * hashing throws, the stack trace is printed and the input is returned unchanged.
     */
    public synchronized static String computePinCodeHash(String pinCode) {
        if (pinCode == null || pinCode.length() == 0) {
            pinCode = null;
        } else {
            try {
                pinCode = HashUtils.hash(pinCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pinCode;
    }

    public synchronized static String getPinCodeHash(Context context) {
        return getPreference(context, USER_PREF_PIN_CODE_VALUE, null);
    }

    public synchronized static String getUserPrefVrzEmergencyAddress(Context context) {
        return getPreference(context, USER_PREF_VZW_EMERGENCY_ADDRESS, null);
    }

    /**
     * A null or empty pinCode sends null to setPreference rather than removing the key; forgetPin
     * is the method that removes it.
     */
    public synchronized static void setPinCode(Context context, String pinCode) {
        setPreference(context, USER_PREF_PIN_CODE_VALUE, computePinCodeHash(pinCode));
    }

    public synchronized static boolean getIsBadgingSupported(Context context) {
        return getBooleanPreference(context, PREF_IS_BADGING_SUPPORTED, false);
    }

    public synchronized static void setIsBadgingSupported(Context context, boolean value) {
        setPreference(context, PREF_IS_BADGING_SUPPORTED, value);
    }


    /**
     * Both sides are compared as hashes. The result is true when no PIN is stored (null or empty)
     * or when the hashes are equal. Example: with the hash of "1234" saved, input "1234" matches
     * and gives true. Input "" hashes to null, which does not equal the saved hash, so the result
     * is false.
     */
    public synchronized static boolean verifyPinCode(Context context, String pinCode) {
        String hashedPin = computePinCodeHash(pinCode);
        String savedPin = getPinCodeHash(context);
        if (savedPin == null || savedPin.length() == 0 || savedPin.equals(hashedPin)) {
            return true;
        }
        return false;
    }

    /**
     * After this, isPinCodeSet is false and verifyPinCode accepts any input.
     */
    public synchronized static void forgetPin(Context context) {
        removePreference(context, USER_PREF_PIN_CODE_VALUE);
    }

    /**
     * Reads the current list, appends the new entries after it without removing duplicates, then
     * writes back the whole joined string. Example: stored "111" plus {"222","333"} becomes
     * "111;sep;222;sep;333". A null or empty array returns before anything is read or written.
     */
    public synchronized static void addToNabBlacklist(Context context,
                                                      String[] blacklistEntities) {
        if (blacklistEntities == null || blacklistEntities.length == 0) {
            return;
        }
        String[] currentBlacklist = loadNABBlackList(context);
        List<String> fullBlackList = new ArrayList<String>();
        for (String number : currentBlacklist) {
            fullBlackList.add(number);
        }
        for (String number : blacklistEntities) {
            fullBlackList.add(number);
        }
        StringBuilder b = new StringBuilder();
        // The separator goes only between entries, so the string never starts with one.
        boolean addSep = false;
        for (String number : fullBlackList) {
            if (addSep) {
                b.append(NAB_BLACK_LIST_SEP);
            } else {
                addSep = true;
            }
            b.append(number);
        }
        setPreference(context, HIDDEN_NAB_BLACKLIST, b.toString());
    }


    /**
     * An absent or empty value gives an empty array, never null, so callers can loop over the
     * result directly.
     */
    public synchronized static String[] loadNABBlackList(Context context) {
        String preferenceStatusMessage = getPreference(context, HIDDEN_NAB_BLACKLIST, null);
        if (preferenceStatusMessage == null || preferenceStatusMessage.length() == 0) {
            return new String[0];
        }
        // split treats its argument as a regex, but the separator has no metacharacters, so it is
        // matched literally. Trailing empty pieces are dropped, so "a;sep;" gives ["a"].
        return preferenceStatusMessage.split(NAB_BLACK_LIST_SEP);
    }

}
