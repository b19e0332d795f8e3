/*
 * Keeps the client's configuration in step with rows in a preference content provider. init seeds
 * a default IMDN_ENABLED row if missing, registers this observer for the provider URI and its
 * descendants, and then pushes the current values into the client. Each change notification not
 * marked as a self-change rereads every row. Only IMDN_ENABLED is mapped, to
 * "RCS.Chat.NotifyDisplayed", and terminate unregisters the observer.
 */
package com.meldevo.oblafen.settings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import oblafen.netconfig.UserPreferences;
import oblafen.netconfig.PreferenceContract;

public class UserPreferencesController extends ContentObserver {
    private static final String PREFERENCE_IMDN_ENABLED_DEFAULT_VALUE = "1";

    private final OblafenClientImpl oblafenClient;

    public UserPreferencesController(OblafenClientImpl oblafenClient) {
        // Notifications are posted to a main-looper Handler, so onChange and the config updates it
        // triggers run on the main thread.
        super(new Handler(Looper.getMainLooper()));
        this.oblafenClient = oblafenClient;
    }

    public void init() {
        // Seeding comes before the first apply so that IMDN_ENABLED always has a row to push.
        createDefaults();
        oblafenClient.getContext().getContentResolver().registerContentObserver(PreferenceContract.CONTENT_URI, true, this);
        applyPreferences();
    }

    public void terminate() {
        oblafenClient.getContext().getContentResolver().unregisterContentObserver(this);
    }

    private Cursor getCursor() {
        String [] projection = {"name", "value"};
        return oblafenClient.getContext().getContentResolver().query(PreferenceContract.CONTENT_URI, projection, null, null, null);
    }

    private void createDefaults() {
        ContentResolver cr = oblafenClient.getContext().getContentResolver();
        insertSettingIfNeeded(cr, "IMDN_ENABLED", PREFERENCE_IMDN_ENABLED_DEFAULT_VALUE);
    }

    public void applyPreferences() {
        Cursor cursor = getCursor();

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String name = cursor.getString(0);
                        String value = cursor.getString(1);
                        Log.logMessage("UserPreferencesController: ", name, "=", value);
                        applyPreference(name, value);

                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Names other than IMDN_ENABLED are ignored.
     */
    private void applyPreference(String name, String value) {
        if ("IMDN_ENABLED".equals(name)) {
            String boolint = getIntBoolean(value);
            oblafenClient.setConfig("RCS.Chat.NotifyDisplayed", boolint);
        }
    }

    /**
     * Inserts only when the name is absent, so a value already set is never overwritten by the
     * default.
     */
    private void insertSettingIfNeeded(ContentResolver cr, String name, String value) {
        boolean preferenceExists = UserPreferences.settingExists(cr, name);

        if (!preferenceExists) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("value", value);
            cr.insert(PreferenceContract.CONTENT_URI, values);
        }
    }

    /**
     * Example: "1" gives "1"; null, "true" or "0" all give "0".
     */
    private String getIntBoolean(String value) {
        if ("1".equals(value)) return "1";
        else return "0";
    }

    @Override
    public void onChange(boolean selfChange) {
        Log.logMessage("UserPreferencesController: onChange");
        if (!selfChange) {
            applyPreferences();
        }
    }
}
