/*
 * Runnable that copies each key/value row of the settings content URI into the cache of the given
 * ApplicationSettings, using its context and resolver. The cache is written on whatever thread
 * runs this.
 */
package com.pelvatix.messaging.vzmsgs;

import android.database.Cursor;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;

class ApplicationSettingsCacheLoader implements Runnable
{

    final ApplicationSettings settings;

    ApplicationSettingsCacheLoader(ApplicationSettings appsettings)
    {
        settings = appsettings;
    }

    @Override
    public void run()
    {
        Logger.debug( "loadSettingOnCache():");
        Cursor cursor = null;

        // A null cursor leaves the cache untouched.
        cursor = SqliteWrapper.query(settings.context, settings.resolver, AppSettings.SETTINGS_URI, null, null, null, null);
        if (cursor != null)
        {
            try
            {
                while (cursor.moveToNext())
                {
                    String key = cursor.getString(cursor.getColumnIndex("key"));
                    String value = cursor.getString(cursor.getColumnIndex("value"));
                    settings.cache.put(key, value);
                    Logger.debug( "Settings:k=" + key + ",v=" + value);
                }
            }
            finally
            {
                // Closes the cursor in finally, so it is released even if a read or put throws.
                cursor.close();
            }
        }
    }
}
