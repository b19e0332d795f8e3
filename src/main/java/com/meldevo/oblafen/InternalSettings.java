/*
 * Keeps string settings in a synchronized in-memory map that mirrors a private SharedPreferences
 * file. The constructor loads every stored key. set and get touch only the map, so changes reach
 * storage only when save writes every entry back.
 */
package com.meldevo.oblafen;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class InternalSettings {
    private static final String PREFERENCE_NAME = "oblafen_internal_settings";

    public static final String SETTING_PRESENCE_STATE = "PRESENCE_STATE";

    private final Context context;
    private final HashMap settings = new HashMap();

    public InternalSettings(Context context) {
        this.context = context;
        load();
    }

    private synchronized void load() {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        Map<String,?> map = prefs.getAll();
        Set<String> keys = map.keySet();
        for(String key : keys) {
            // Reads each value with getString, so every value stored under this preference name is
            // expected to be a string, as save writes.
            settings.put(key,prefs.getString(key,""));
        }
    }

    public synchronized void save() {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        for( String key : (Set<String>)settings.keySet() ) {
            editor.putString(key, (String)settings.get(key));
        }
        // commit writes synchronously, so the values are stored when save returns.
        editor.commit();
    }

    public synchronized void set(String key, String val) {
        settings.put(key, val);
    }

    public synchronized String get(String key) {
        return (String)settings.get(key);
    }

    /**
     * For example, "42" gives 42, while a missing key or "abc" gives defaultVal; a parse failure
     * only prints its stack trace.
     */
    public synchronized int getInteger(String key, int defaultVal) {
        String val = get(key);
        if( val!=null ) {
            try {
                defaultVal = Integer.parseInt(val);
            } catch( Exception e ) {
                e.printStackTrace();
            }
        }
        return defaultVal;
    }
}
