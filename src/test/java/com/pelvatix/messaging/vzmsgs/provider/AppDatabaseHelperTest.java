package com.pelvatix.messaging.vzmsgs.provider;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * The app database brought up to the current version from an older one.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseHelperTest {

    /** A helper of its own, so the app's single instance is left alone. */
    private static AppDatabaseHelper newHelper() throws Exception {
        // The constructor is reached through reflection and marked accessible. The test never
        // opens the helper's own database and only passes databases to onUpgrade.
        Constructor<AppDatabaseHelper> c = AppDatabaseHelper.class.getDeclaredConstructor(Context.class,
                String.class, SQLiteDatabase.CursorFactory.class, int.class);
        c.setAccessible(true);
        return c.newInstance(RuntimeEnvironment.getApplication(), null, null, UpgradeTable.VERSION);
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<String>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (c.moveToNext()) {
            names.add(c.getString(c.getColumnIndexOrThrow("name")));
        }
        c.close();
        return names;
    }

    @Test
    public void upgradeFromTheFirstVersionsGivesTheCurrentColumns() throws Exception {
        AppDatabaseHelper helper = newHelper();
        // Version 1 has no oldLuid, so the upgrade must add it. None of the three versions has
        // transport_type.
        for (int oldVersion = 1; oldVersion <= 3; oldVersion++) {
            // the mapping table as those versions had it: oldLuid came with version 2, transport_type later
            SQLiteDatabase db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE vma_sync_mapping ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    + "'time_created' INTEGER DEFAULT 0,'time_updated' INTEGER DEFAULT 0,"
                    + "'source_created_from' INTEGER DEFAULT 0,'type' INTEGER DEFAULT 0,'luid' INTEGER DEFAULT 0,"
                    + "'tid' INTEGER DEFAULT 0,'msgid' VARCHAR(128),'uid' INTEGER DEFAULT 0,"
                    + "'timeofmessage' INTEGER DEFAULT 0,'smschecksum' INTEGER DEFAULT 0,'vmaflags' INTEGER DEFAULT 0,"
                    + "'pending_ui_events' INTEGER DEFAULT 0,'source' INTEGER DEFAULT 0,'msgbox' INTEGER DEFAULT 0,"
                    + (oldVersion >= 2 ? "'oldLuid' INTEGER DEFAULT 0," : "")
                    + " UNIQUE ('uid','luid','msgid','type') ON CONFLICT REPLACE)");

            helper.onUpgrade(db, oldVersion, UpgradeTable.VERSION);

            List<String> mapping = columns(db, "vma_sync_mapping");
            // The message names the old version and the columns found, so a failure shows which
            // starting point broke.
            assertTrue(oldVersion + ": " + mapping, mapping.contains("oldLuid") && mapping.contains("transport_type"));
            // cancel_queue is never created here, so only the upgrade can have made it.
            List<String> cancelQueue = columns(db, "cancel_queue");
            assertTrue(oldVersion + ": " + cancelQueue, cancelQueue.contains("uid") && cancelQueue.contains("created_time"));
            db.close();
        }
    }
}
