/*
 * Holds the portal's settings in two maps read by getValue. defaults is filled with hard-coded
 * values and then overwritten by every entry stored in the private portal_user_preferences file,
 * so stored preferences count as defaults too. overrides is filled by setValue and consulted only
 * when defaults has no entry for the key. init must be called with a Context before getInstance
 * returns a usable object.
 */
package com.meldevo.portal.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Singleton which manages the settings used by the portal application.
 * <p/>
 * Default values are hard-coded in the defaults HashMap and completed with the stored user preferences.
 * <p/>
 * Values set with setValue are used only for keys that have no default value.
 */
public class PortalSettings {

    public static final String PREFERENCE_KEY_CONTACT_FILTER = "CONTACT_FILTER";
    public static final String PREFERENCE_KEY_FOREGROUND_RE_REGISTER_PERIOD = "FOREGROUND_RE_REGISTER_PERIOD";

    // key settings needed for login
    public static final String PREFERENCE_KEY_USERNAME = "IMS_USERNAME";
    public static final String PREFERENCE_KEY_PASSWORD = "IMS_PASSWORD";
    public static final String PREFERENCE_KEY_OBLAFEN_DOMAIN = "oblafen_domain";
    public static final String PREFERENCE_KEY_OBLAFEN_DOMAIN_PORT = "oblafen_domain_port";
    public static final String PREFERENCE_KEY_OBLAFEN_PROXY = "oblafen_proxy";
    public static final String PREFERENCE_KEY_AVATAR_REPOSITORY_URL = "oblafen_avatar_repository_url";
    public static final String PREFERENCE_KEY_SNAS_BASE_URL = "oblafen_snas_base_url";
    public static final String PREFERENCE_KEY_AUTO_SIGNIN = "IMS_AUTO_SIGNIN";
    public static final String PREFERENCE_KEY_AGC = "Wavein.agc";
    public static final String PREFERENCE_KEY_USE_RLS = "oblafen_use_rls";
    public static final String PREFERENCE_KEY_USE_LOGS = "oblafen_use_logs";
    public static final String PREFERENCE_KEY_VIDEOCALL_CODEC = "oblafen_videocall_codec";
    public static final String PREFERENCE_KEY_VIDEOMAIL_CODEC = "oblafen_videomail_codec";
    public static final String PREFERENCE_KEY_VIDEOMAIL_NATIVE_ENCODING = "oblafen_videomail_native_encoding";
    public static final String PREFERENCE_KEY_VIDEOMAIL_INCOMING_MESSAGES_RESOLUTION = "oblafen_videomail_max_resolution";
    public static final String PREFERENCE_KEY_VIDEOCALL_PREFERRED_RESOLUTION = "VIDEO_CALL_PREFERRED_RESOLUTION";
    public static final String PREFERENCE_KEY_NAB_PRIVACY = "OBLAFEN_NAB_PRIVACY";
    public static final String PREFERENCE_KEY_LATEST_INCOMING_CHAT_MESSAGES_TIME_STAMP =
            "LATEST_INCOMING_CHAT_MESSAGES_TIME_STAMP";
    public static final String PREFERENCE_KEY_SORT_CONTACTS_LAST_NAME = "SORT_CONTACTS_LAST_NAME";
    public static final String PREFERENCE_KEY_IM_SOUND_SETTINGS = "IM_SOUND_SETTINGS";
    public static final String PREFERENCE_KEY_IS_INTRODUCTION_MESSAGE_DISPLAYED = "IS_INTRODUCTION_MESSAGE_DISPLAYED";
    public static final String PREFERENCE_KEY_IMDN_SETTINGS = "IMDN_SETTINGS";
    public static final String PREFERENCE_KEY_IM_MESSAGE_STATUS = "IM_MESSAGE_STATUS";
    public static final String PREFERENCE_KEY_RINGTONE_SELECTED = "RINGTONE_SELECTED_KEY";
    public static final String PREFERENCE_KEY_SEND_FT_THUMBNAIL = "RCS_SEND_FT_THUMBNAIL";
    public static final String PREFERENCE_KEY_USER_NA_NOTIFICATION = "SHOW_USER_NA_NOTIFICATION_IN_CHAT";
    public static final String PREFERENCE_KEY_USE_DISCOVERY_FOR_CALLS = "USE_DISCOVERY_FOR_CALLS";
    public static final String PREFERENCE_KEY_HIGH_RESOLUTION_VIDEO = "SEND_HD_VIDEO_REZ";

    private static final String[] requiredKeys =
            new String[]{PREFERENCE_KEY_USERNAME, PREFERENCE_KEY_PASSWORD,
                    PREFERENCE_KEY_OBLAFEN_DOMAIN, PREFERENCE_KEY_OBLAFEN_DOMAIN_PORT,
                    PREFERENCE_KEY_OBLAFEN_PROXY,
                    PREFERENCE_KEY_AVATAR_REPOSITORY_URL, PREFERENCE_KEY_SNAS_BASE_URL};


    /**
     * Static reference to the single instance of this class
     */
    private static PortalSettings instance;
    /**
     * Filled by setValue and read by getValue when defaults has no entry; nothing here writes
     * these values to storage.
     */
    private final HashMap overrides = new HashMap();
    private final HashMap pendingSettings = new HashMap();
    private final Context appContext;
    /**
     * Mapping of default values for various preference values
     */
    private HashMap defaults;


    /**
     * Defaults are loaded before stored preferences, so a stored value for the same key replaces
     * the hard-coded one.
     */
    private PortalSettings(final Context context)
    {
        this.appContext = context;

        loadDefaults();

        loadSharedPreferences();
    }

    private void loadDefaults() {
        defaults = new HashMap();
        defaults.put(PREFERENCE_KEY_CONTACT_FILTER, String.valueOf(0));
        defaults.put(PREFERENCE_KEY_OBLAFEN_DOMAIN, "ims-core.provider.example");
        defaults.put(PREFERENCE_KEY_OBLAFEN_DOMAIN_PORT, "0");
        defaults.put(PREFERENCE_KEY_OBLAFEN_PROXY, "sip:203.0.113.10:6051");
        defaults.put(PREFERENCE_KEY_AVATAR_REPOSITORY_URL,
                "http://203.0.113.11/avatars/");
        defaults.put(PREFERENCE_KEY_SNAS_BASE_URL, "http://cgp.provider.example:8888/");
        defaults.put(PREFERENCE_KEY_AUTO_SIGNIN, String.valueOf(false));
        defaults.put(PREFERENCE_KEY_AGC, String.valueOf(true));
        defaults.put(PREFERENCE_KEY_USE_RLS, String.valueOf(true));
        defaults.put(PREFERENCE_KEY_USE_LOGS, String.valueOf(true));
        defaults.put(PREFERENCE_KEY_VIDEOCALL_CODEC, "H264");
        defaults.put(PREFERENCE_KEY_VIDEOMAIL_CODEC, "H263");
        defaults.put(PREFERENCE_KEY_VIDEOMAIL_NATIVE_ENCODING,
                String.valueOf(true));
        defaults.put(PREFERENCE_KEY_VIDEOMAIL_INCOMING_MESSAGES_RESOLUTION,
                "720x480");
        defaults.put(PREFERENCE_KEY_NAB_PRIVACY, "public");

        // This timestamp default is the time the settings object was built, unless a stored value
        // replaces it.
        long now = System.currentTimeMillis();
        defaults.put(PREFERENCE_KEY_LATEST_INCOMING_CHAT_MESSAGES_TIME_STAMP, String.valueOf(now));
        defaults.put(PREFERENCE_KEY_SORT_CONTACTS_LAST_NAME, String.valueOf(false));
        defaults.put(PREFERENCE_KEY_IM_SOUND_SETTINGS, "SETTINGS_SOUND_IM_MESSAGES");
        defaults.put(PREFERENCE_KEY_IS_INTRODUCTION_MESSAGE_DISPLAYED,
                "false");
        defaults.put(PREFERENCE_KEY_IMDN_SETTINGS, "ON");
        defaults.put(PREFERENCE_KEY_IM_MESSAGE_STATUS,
                "false");
        defaults.put(PREFERENCE_KEY_RINGTONE_SELECTED,
                "RINGTONE_SELECTED_KEY_DEFAULT");
        defaults.put(PREFERENCE_KEY_SEND_FT_THUMBNAIL,
                "true");
        defaults.put(PREFERENCE_KEY_USER_NA_NOTIFICATION,
                "false");
        defaults.put(PREFERENCE_KEY_HIGH_RESOLUTION_VIDEO,
                "true");
        defaults.put(PREFERENCE_KEY_USE_DISCOVERY_FOR_CALLS,
                "true");
    }

    /**
     * Each call builds a new instance and reloads stored preferences, discarding earlier setValue
     * entries; getInstance returns null until the first call.
     */
    public static void init(Context context)
    {
        instance = new PortalSettings(context);
    }

    public static PortalSettings getInstance()
    {
        return instance;
    }

    /**
     * Sets the value for the specified key; it is used only when the key has no default value.
     */
    public void setValue(String key, String value)
    {
        // If key is already in defaults, including any key loaded from stored preferences, this
        // value is never returned.
        overrides.put(key, value);
    }

    /**
     * Get the value for the specified key
     */
    public String getValue(String key)
    {
        // Example: after setValue("CONTACT_FILTER", "2") this still returns "0", the hard-coded
        // default. After setValue on a key with no default, the stored value comes back. A key in
        // neither map gives null.
        String rc = (String) defaults.get(key);
        if (null == rc) {
            rc = (String) overrides.get(key);
        }
        return rc;
    }


    /**
     * Copies every key in the private portal_user_preferences file into defaults. The file is read
     * at construction only, so later changes to it are not seen until init runs again.
     */
    private synchronized void loadSharedPreferences()
    {
        SharedPreferences prefs = appContext
                .getSharedPreferences("portal_user_preferences",
                        Context.MODE_PRIVATE);

        Map values = prefs.getAll();
        Iterator it = values.keySet().iterator();

        final String EMPTY_STRING = "";
        while (it.hasNext())
        {
            String key = (String) it.next();
            // Each entry is read with getString, so every value in that file must be stored as a
            // string; SharedPreferences throws ClassCastException for any other type.
            defaults.put(key, prefs.getString(key, EMPTY_STRING));
        }
    }

    /**
     * Lists the defaults map alone, with hard-coded and stored values merged, one "key: value" per
     * line ending in CRLF. setValue entries do not appear, and the order follows HashMap
     * iteration.
     */
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        final Set entries = defaults.entrySet();
        for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            sb.append((String) entry.getKey());
            sb.append(": ");
            sb.append((String) entry.getValue());
            sb.append("\r\n");
        }

        return sb.toString();
    }


}
