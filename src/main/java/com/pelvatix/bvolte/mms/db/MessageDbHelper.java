/*
 * Opens the single "message.db" SQLite database for the process and ties its lifecycle to the
 * message schema and the message store. A new database gets every table and its indexes built,
 * while an older one is brought forward through MessageSchema.upgrade. On the first open of this
 * helper, the message store is started with that database, and isOpening reports true while that
 * start is running.
 */
package com.pelvatix.bvolte.mms.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.shared.util.log.core.Logger;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Database helper class for the messages.
 *
 */
public class MessageDbHelper extends SQLiteOpenHelper {
    /**
     * Moves from false to true only once, so the store start in onOpen runs on the first open and
     * never again, even if the database is reopened.
     */
    private final AtomicBoolean started = new AtomicBoolean();
    /**
     * Volatile so that threads calling isOpening see the flag set and cleared around the store
     * start.
     */
    private volatile boolean opening;

    /**
     * Built when the class loads, so ApplicationSettings must already supply a context by then.
     */
    private static final MessageDbHelper instance = new MessageDbHelper(ApplicationSettings.getInstance().getContext());

    private MessageDbHelper(Context context) {
        // When the stored version is lower than 128, SQLiteOpenHelper calls onUpgrade with both
        // numbers, and a brand-new file goes through onCreate instead.
        super(context, "message.db", null, 128);
    }

    public static MessageDbHelper getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);

        Logger.debug(getClass(), "onCreate: done");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug(getClass(), "onUpgrade: oldVersion = " + oldVersion + ", newVersion = " + newVersion);

        MessageSchema.upgrade(db, oldVersion, newVersion);

        Logger.debug(getClass(), "onUpgrade: done");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        Logger.debug(getClass(), "onOpen: started = " + started);

        if (started.compareAndSet(false, true)) {
            opening = true;

            // start the message store on the first open
            MessageStore messageStore = ApplicationSettings.getInstance().getMessageStore();
            messageStore.start(db);

            opening = false;
        }
    }

    /**
     * Creates all tables
     */
    public void createTables(SQLiteDatabase db) {
        MessageSchema$Table[] tables = MessageSchema.getTables();
        for (MessageSchema$Table table : tables) {
            table.createTable(db, false);
            table.createIndexes(db, false);
        }
    }

    public void dropTables(SQLiteDatabase db) {
        MessageSchema$Table[] tables = MessageSchema.getTables();
        for (MessageSchema$Table table : tables) {
            table.drop(db);
        }
    }

    /**
     * Return true if the db is in the process of opening.
     */
    public boolean isOpening() {
        return opening;
    }
}
