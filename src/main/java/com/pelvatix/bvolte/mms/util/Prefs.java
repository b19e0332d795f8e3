/*
 * Reads and writes single values in the application's default shared preferences, looking them up
 * on each call through the context that ApplicationSettings holds, so nothing is cached here.
 */
package com.pelvatix.bvolte.mms.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

/**
 * The messaging side's preferences: the default shared preferences of the application.
 */
public class Prefs {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationSettings.getInstance().getContext());
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void setBoolean(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value even if the write is still pending.
        prefs().edit().putBoolean(key, value).apply();
    }
}
