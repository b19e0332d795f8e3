/*
 * Exercises SQLCipher's open helper and database. A keyed database goes through create,
 * transactions, update, query, delete and error types, then a version bump that triggers
 * onUpgrade. The second test copies a plain file's schema and rows into a keyed file via ATTACH
 * and sqlcipher_export.
 */
package net.sqlcipher.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.SQLException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SQLiteOpenHelperTest {

    /**
     * The fixed file name means helpers of different versions share one file. Opening it at
     * version 2 after version 1 triggers onUpgrade.
     */
    static class Helper extends SQLiteOpenHelper {
        /**
         * Stays -1 unless onUpgrade runs, then holds the version upgraded from.
         */
        int upgradedFrom = -1;

        Helper(Context context, int version) {
            super(context, "test.encrypted.db", null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE T (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, n INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            upgradedFrom = oldVersion;
            // Dropping and recreating the table loses every row, which is why the upgraded
            // database is expected to be empty.
            db.execSQL("DROP TABLE IF EXISTS T");
            onCreate(db);
        }
    }

    private static ContentValues row(String name, int n) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("n", n);
        return values;
    }

    @Test
    public void opensWritesAndQueriesWithAPassword() {
        Context context = RuntimeEnvironment.getApplication();
        Helper helper = new Helper(context, 1);
        SQLiteDatabase db = helper.getWritableDatabase("secret");
        // A second open with the same password returns the same instance as the writable one.
        assertSame(db, helper.getReadableDatabase("secret"));

        db.beginTransaction();
        try {
            assertTrue(db.insert("T", null, row("a", 1)) > 0);
            db.insert("T", null, row("b", 2));
            // Without this mark, endTransaction would roll back both inserts.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // update returns the count of rows changed: only the row named a.
        assertEquals(1, db.update("T", row("a", 10), "name=?", new String[]{"a"}));

        Cursor cursor = db.rawQuery("SELECT n FROM T WHERE name=?", new String[]{"a"});
        assertTrue(cursor.moveToFirst());
        assertEquals(10, cursor.getInt(0));
        cursor.close();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("T");
        // With no selection both rows come back; the DESC ordering does not change the count.
        cursor = qb.query(db, new String[]{"name"}, null, null, null, null, "n DESC");
        assertEquals(2, cursor.getCount());
        cursor.close();

        assertEquals(1, db.delete("T", "name=?", new String[]{"b"}));
        cursor = db.query("T", null, null, null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.close();

        try {
            // T already exists, so this must throw. The thrown exception is both Android's
            // SQLException and SQLCipher's subclass, so catching either type works.
            db.execSQL("CREATE TABLE T (x)");
            fail();
        } catch (android.database.SQLException e) {
            assertTrue(e instanceof SQLException);
        }
        helper.close();

        Helper upgraded = new Helper(context, 2);
        // Version 2 against the file left at 1 runs onUpgrade with old version 1, and the SELECT
        // then sees the recreated, empty table.
        cursor = upgraded.getWritableDatabase("").rawQuery("SELECT * FROM T", null);
        assertEquals(0, cursor.getCount());
        cursor.close();
        assertEquals(1, upgraded.upgradedFrom);
        upgraded.close();
    }

    /** The calls UIController.migrateDatabase makes to move a plain file into the keyed one. */
    @Test
    public void exportCopiesSchemaAndRowsIntoTheAttachedFile() {
        Context context = RuntimeEnvironment.getApplication();
        File plain = context.getDatabasePath("history.db");
        File encrypted = context.getDatabasePath("history.encrypted.db");
        // The databases directory may not exist yet in a fresh test environment.
        plain.getParentFile().mkdirs();

        SQLiteDatabase source = SQLiteDatabase.openOrCreateDatabase(plain, "", null);
        source.execSQL("CREATE TABLE H (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg TEXT)");
        source.execSQL("CREATE INDEX H_msg ON H (msg)");
        source.insert("H", null, values("hello"));
        source.insert("H", null, values("bye"));
        // The user version set on the plain file is read back below from the same file after the
        // export.
        source.setVersion(4);
        source.close();

        // ATTACH opens the new file with the main connection's flags, so it needs CREATE_IF_NECESSARY
        SQLiteDatabase db = SQLiteDatabase.openDatabase(plain.getAbsolutePath(), "", null,
                SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
        // The path and key are formatted straight into the SQL. The KEY clause gives the attached
        // file its own key.
        db.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';", encrypted.getAbsolutePath(), "k3y"));
        // Copies every table, index and row from main into the attached database.
        db.rawExecSQL("SELECT sqlcipher_export('encrypted')");
        db.rawExecSQL("DETACH DATABASE encrypted;");
        int version = db.getVersion();
        db.close();
        assertEquals(4, version);

        // Must be opened with the same key given in ATTACH.
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(encrypted.getAbsolutePath(), "k3y", null, SQLiteDatabase.OPEN_READWRITE);
        Cursor cursor = copy.rawQuery("SELECT msg FROM H ORDER BY _id", null);
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("hello", cursor.getString(0));
        cursor.close();
        cursor = copy.rawQuery("SELECT name FROM sqlite_master WHERE type='index' AND name='H_msg'", null);
        assertTrue(cursor.moveToFirst());
        cursor.close();
        // AUTOINCREMENT goes on from the copied sequence
        assertEquals(3, copy.insert("H", null, values("again")));
        copy.close();
    }

    private static ContentValues values(String msg) {
        ContentValues values = new ContentValues();
        values.put("msg", msg);
        return values;
    }
}
