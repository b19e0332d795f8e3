/*
 * Runnable that saves one setting to the settings content URI through the context and resolver of
 * ApplicationSettings. With updateRecord set, it updates the value of the row whose key matches;
 * otherwise it inserts a new key/value row.
 */
package com.pelvatix.messaging.vzmsgs;

import android.content.ContentValues;

import com.pelvatix.bvolte.mms.util.SqliteWrapper;

class ApplicationSettingsValueWriter implements Runnable
{

    final ApplicationSettings settings;
    /**
     * The caller picks update or insert; updating a key that has no row changes nothing.
     */
    final boolean updateRecord; 
    final String value;
    final String key;

    ApplicationSettingsValueWriter(ApplicationSettings appsettings, boolean updateRecord, String newvalue, String key2)
    {
        this.settings = appsettings;
        this.updateRecord = updateRecord;
        value = newvalue;
        key = key2;

    }

    @Override
    public void run()
    {
        if (updateRecord)
        {
            ContentValues values = new ContentValues(1);
            values.put(Settings._VALUE, value);

            // The key is bound to the "=?" placeholder as a selection argument, not pasted into
            // the clause.
            SqliteWrapper.update(settings.context, settings.resolver, AppSettings.SETTINGS_URI, values,
                    Settings._KEY + "=?", new String[]
                        {key});
        }
        else
        {
            ContentValues values = new ContentValues(2);
            values.put(Settings._VALUE, value);
            values.put(Settings._KEY, key);

            SqliteWrapper.insert(settings.context, settings.resolver, AppSettings.SETTINGS_URI, values);
        }

    }

}
