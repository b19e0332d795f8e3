/*
 * Manages the app's private SQLite database as one process-wide helper. onCreate builds the full
 * schema from scratch, and onUpgrade moves an older schema forward in two steps: first one branch
 * picked by the old version, then separate steps keyed on version thresholds. onDowngrade drops
 * everything and recreates it. The first writable open starts one background thread running init.
 * The package-visible helpers below rewrite stored message, thread and recipient ids against the
 * MessageStore in msgStore, and record each finished step per component in the upgrade table
 * (comp, version). Until they are resolved, old native message ids in vma_sync_mapping.luid are
 * kept apart from new row ids by fixed SMS and MMS offsets.
 */
package com.pelvatix.messaging.vzmsgs.provider;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.db.MessageId;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageLoadData;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.mms.db.MessageStoreLoadListener;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.mms.db.ThreadLoadData;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.bvolte.vzmsgs.schedulemessage.Attachment;
import com.pelvatix.bvolte.vzmsgs.schedulemessage.ScheduleMessage;
import com.pelvatix.common.VZUris;
import com.pelvatix.messaging.vzmsgs.AcraReports;
import com.pelvatix.messaging.vzmsgs.Settings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SQLiteOpenHelper subclass of which only one instance is kept; it is built by the four-argument
 * getInstance.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {

    /**
     * The single parameter is bound to the table name; the query yields one row when sqlite_master
     * lists a table of that name.
     */
    private static final String TABLE_EXISTS_QUERY = "SELECT name FROM sqlite_master WHERE type = 'table' " + "AND name = ?";

    /**
     * Background job, given this helper, that onOpen starts at most once on a thread named
     * AppDbInit.
     */
    private final Runnable init = new InitRunnable(this);

    /**
     * Lazily built singleton; it stays null until the four-argument getInstance runs.
     */
    private static AppDatabaseHelper instance = null;

    /**
     * This cache table and the next have no create method here; they are only dropped, by dropMsb
     * during upgrades from below 13 and by dropAllTable.
     */
    private static final String MSB_MEDIA_CACHE = "msb_media_cache";

    private static final String MSB_THREAD_CACHE = "msb_thread_cache";

    /**
     * Static store read by convertCustomizationIds, updateIds, updateMutedThreads and
     * getVmaMessage; it is not assigned in this class and must be set before those run, since they
     * use it without a null check.
     */
    static MessageStore msgStore;

    private static final int MESSAGE_DB_VERSION = 13;

    final Context context;

    /**
     * Starts false; compareAndSet in onOpen lets only the first writable open start the init
     * thread, even when two opens race.
     */
    private final AtomicBoolean started;

    /**
     * Added to a native SMS id to mark it as not yet resolved: SMS 42 is stored as luid
     * 1000000042. isOffsetNativeId reads any luid from this value up to just below
     * MDB_MMS_ID_OFFSET as SMS.
     */
    public static final long MDB_SMS_ID_OFFSET = 1000000000;

    /**
     * Added to a native MMS id: MMS 42 is stored as 2000000042. isOffsetNativeId reads every luid
     * at or above this value as MMS.
     */
    public static final long MDB_MMS_ID_OFFSET = 2000000000;

    /**
     * Lower bound of the offset ranges; a luid below it is treated as a plain row id and one at or
     * above it as an offset native id.
     */
    public static final long MDB_MIN_ID_OFFSET = MDB_SMS_ID_OFFSET;

    MessageStoreLoadListener loadListener = new LoadListener(this);

    /**
     * Set at the end of onCreate; volatile so a value written while the database opens is seen by
     * other threads that read it.
     */
    volatile boolean created;

    /**
     * Cached result of the last hasOffsetVmaMessages(db) call.
     */
    volatile boolean hasOffsetVmaMessages;

    /**
     * Raised by onUpgrade only for old versions 13 through 16, together with lowering every
     * upgrade component to 16.
     */
    volatile boolean resyncMdb;

    /**
     * Old schema version seen by the last onUpgrade call; it stays 0 when the database was created
     * or opened with no upgrade.
     */
    volatile int oldVersion;

    /**
     * Builds the singleton on the first call. Later calls ignore all four arguments, so a
     * different name or version passed later has no effect. synchronized so that two threads
     * cannot each build a helper.
     */
    public static synchronized AppDatabaseHelper getInstance(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        if (instance == null)
            instance = new AppDatabaseHelper(context, name, factory, version);
        return instance;
    }

    /**
     * Returns null until the four-argument overload has run once.
     */
    public static synchronized AppDatabaseHelper getInstance() {
        return instance;
    }

    /**
     * started begins false, so the init thread has not run for a new helper.
     */
    private AppDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
        this.started = new AtomicBoolean();
    }

    /**
     * Only logs the page size, then keeps the default configuration.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        Logger.info(AppDatabaseHelper.class, " onConfigure() : pageSize=" + db.getPageSize());
        super.onConfigure(db);
    }

    /**
     * Builds the current schema on an empty database. Each createIndexes call follows the CREATE
     * statements of the tables it names, and the Attachment triggers follow the Attachment table,
     * because an index or trigger on a missing table fails.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.info(AppDatabaseHelper.class, "onCreate");
        db.execSQL(createSettingsTable());
        db.execSQL(createACRATable());
        db.execSQL(createVmaDevicesTable());
        db.execSQL(createVmaFwdAddrTable());
        db.execSQL(createVmaReplyMsgTable());
        db.execSQL(createVmaSyncMappingTable());
        db.execSQL(createSyncItemsTable());
        db.execSQL(createSyncStatusTable());
        // Returns four CREATE INDEX statements on vma_sync_mapping joined into one string, each
        // ending in a semicolon.
        db.execSQL(createIndex());
        db.execSQL(createXConversationsTable());
        db.execSQL(createGlympseTable());
        db.execSQL(createLocationAddressCacheTable());
        db.execSQL(createOutgoingGlympseTable());
        // Both tables that these indexes cover were created on the lines just above.
        createIndexes(db, getGlympseIndexes(), true);
        db.execSQL(createCancelFlagTable());
        db.execSQL(createCustomizationTable());
        db.execSQL(createThemeTable());
        createIndexes(db, getCustomizationIndexes(), true);
        db.execSQL(createStarBucktable());
        db.execSQL(createUpgradeTable());
        // ScheduleMessage and Attachment supply their own DDL. Fresh instances are made only to
        // obtain the SQL strings.
        db.execSQL(new ScheduleMessage().getCreateSQL());
        db.execSQL(new ScheduleMessage().getCreateSQLCreatRecipientsIndex());
        db.execSQL(new ScheduleMessage().getCreateSQLCreatSubjectIndex());
        db.execSQL(new ScheduleMessage().getCreateSQLCreatMessageIndex());
        db.execSQL(new Attachment().getCreateSQL());
        db.execSQL(new Attachment().getCreateSQLInsertTrigger());
        db.execSQL(new Attachment().getCreateSQLDeleteTrigger());

        // Marks that this run created the database rather than upgrading it.
        created = true;

        // When creating a new database, set the current version to avoid
        // unnecessary upgrade
        setUpgradeVersion(db, 19);
    }

    /**
     * Builds one CREATE INDEX statement per entry and runs it. Example: Index("customization",
     * false, "reciepient_id") with ifNotExists true gives CREATE INDEX IF NOT EXISTS <index.name>
     * ON customization (reciepient_id). A single buffer is cleared at the start of each pass and
     * reused.
     */
    private void createIndexes(SQLiteDatabase db, Index[] indexes, boolean ifNotExists) {
        final StringBuilder buf = new StringBuilder(512);

        for (Index index : indexes) {
            // Clears what the previous index left in the shared buffer, so statements do not run
            // together.
            buf.delete(0, buf.length());
            buf.append("CREATE ");
            if (index.unique)
                buf.append("UNIQUE ");
            buf.append("INDEX ");
            // Every caller in this class passes true, so the call does no harm on tables already
            // indexed, which matters because onOpen repeats it on each writable open.
            if (ifNotExists)
                buf.append("IF NOT EXISTS ");
            buf.append(index.name);
            buf.append(" ON ");
            buf.append(index.table);
            buf.append(" (");
            int i = 0;
            // i counts the columns so the separator goes only between them: columns a and b give
            // (a, b).
            for (String col : index.cols) {
                if (i++ > 0)
                    buf.append(", ");
                buf.append(col);
            }
            buf.append(")");
            Logger.debug(getClass(), "createIndexes: executing: " + buf);
            db.execSQL(buf.toString());
        }
    }

    /**
     * Used by onDowngrade before onCreate. It also drops the two cache tables, and IF EXISTS keeps
     * it from failing on tables that an older schema never had.
     */
    private void dropAllTable(SQLiteDatabase db) {
        Logger.info(AppDatabaseHelper.class, " drop All tables.");
        db.execSQL("DROP TABLE IF EXISTS settings");
        db.execSQL("DROP TABLE IF EXISTS linked_devices");
        db.execSQL("DROP TABLE IF EXISTS fwd_address");
        db.execSQL("DROP TABLE IF EXISTS reply_address");
        db.execSQL("DROP TABLE IF EXISTS vma_sync_mapping");
        db.execSQL("DROP TABLE IF EXISTS sync_items");
        db.execSQL("DROP TABLE IF EXISTS syncstatus");
        db.execSQL("DROP TABLE IF EXISTS xconversations");

        db.execSQL("DROP TABLE IF EXISTS glympse_table");
        db.execSQL("DROP TABLE IF EXISTS " + LocationAddressCache.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS outgoing_glympse");
        db.execSQL("DROP TABLE IF EXISTS " + MSB_MEDIA_CACHE);
        db.execSQL("DROP TABLE IF EXISTS " + MSB_THREAD_CACHE);
        db.execSQL("DROP TABLE IF EXISTS starBucks");
        db.execSQL("DROP TABLE IF EXISTS acrareports");
        db.execSQL("DROP TABLE IF EXISTS upgrade");
        db.execSQL("DROP TABLE IF EXISTS cancel_queue");
        db.execSQL("DROP TABLE IF EXISTS customtheme");
        db.execSQL("DROP TABLE IF EXISTS customization");
        db.execSQL("DROP TABLE IF EXISTS schedule_message");
        db.execSQL("DROP TABLE IF EXISTS sm_attachment");
    }

    private void dropMsb(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + MSB_MEDIA_CACHE);
        db.execSQL("DROP TABLE IF EXISTS " + MSB_THREAD_CACHE);
    }

    /**
     * One-column table. The CREATE has no IF NOT EXISTS, so it fails if reply_address already
     * exists; onCreate is the only caller.
     */
    private String createVmaReplyMsgTable() {

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE reply_address (");
        sb.append("'autoReplyUsedMsgs' VARCHAR)");
        Logger.debug(AppDatabaseHelper.class, " Creating Vma Reply Message table:" + sb.toString());
        return sb.toString();

    }

    /**
     * One-column table created only from onCreate, with no IF NOT EXISTS.
     */
    private String createVmaFwdAddrTable() {

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE fwd_address (");
        sb.append("'autoForwardUsedAddr' VARCHAR)");
        Logger.debug(AppDatabaseHelper.class, " Creating Vma Forward Address table:" + sb.toString());
        return sb.toString();
    }

    /**
     * The if/else chain runs exactly one branch chosen by oldVersion, then independent threshold
     * blocks add later changes. flag is set only by the branches for 1 through 6 and makes both
     * blocks that test it skip. Example: oldVersion 9 takes the last branch: xconversations (below
     * 10), the msgId-keyed table (below 11), indexes (below 12), then convid (below 15), cache
     * drop and upgrade table (below 13), rebuilt schedule tables (below 16) and the cancel_queue
     * columns (below 18). It does not reach the 13-to-16 block.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        boolean flag = false;
        // Recorded so that code running after the open can tell which schema version the data came
        // from.
        this.oldVersion = oldVersion;
        // SQLiteOpenHelper calls onUpgrade only when the new version is higher and calls
        // onDowngrade otherwise, so this test holds on every call from the framework.
        if (newVersion > oldVersion) {
            Logger.info(AppDatabaseHelper.class, "onUpgrade: upgrading from " + oldVersion + " to " + newVersion);

            // Version 1 also lacks oldLuid on the mapping table, so that column is added before
            // the transport_type column and the later tables.
            if (oldVersion == 1) {
                db.execSQL(upgradeVMAMappingTableQuery(db));
                db.execSQL(addTransportTypeColumn(db));
                db.execSQL(createACRATable());
                db.execSQL(createGlympseTable());
                db.execSQL(createOutgoingGlympseTable());
                createIndexes(db, getGlympseIndexes(), true);
                db.execSQL(createLocationAddressCacheTable());
                db.execSQL(createCancelFlagTable());
                db.execSQL(createCustomizationTable());
                createIndexes(db, getCustomizationIndexes(), true);
                db.execSQL(createThemeTable());
                db.execSQL(createXConversationsTable());
                db.execSQL(createStarBucktable());
                flag = true;
            } else if (oldVersion == 2) {
                db.execSQL(addTransportTypeColumn(db));
                db.execSQL(createACRATable());
                db.execSQL(createGlympseTable());
                db.execSQL(createOutgoingGlympseTable());
                createIndexes(db, getGlympseIndexes(), true);
                db.execSQL(createLocationAddressCacheTable());
                db.execSQL(createCancelFlagTable());
                db.execSQL(createCustomizationTable());
                createIndexes(db, getCustomizationIndexes(), true);
                db.execSQL(createThemeTable());
                db.execSQL(createXConversationsTable());
                db.execSQL(createStarBucktable());
                flag = true;
            } else if (oldVersion == 3) {
                db.execSQL(addTransportTypeColumn(db));
                db.execSQL(createGlympseTable());
                db.execSQL(createOutgoingGlympseTable());
                createIndexes(db, getGlympseIndexes(), true);
                db.execSQL(createLocationAddressCacheTable());
                db.execSQL(createCancelFlagTable());
                db.execSQL(createCustomizationTable());
                createIndexes(db, getCustomizationIndexes(), true);
                db.execSQL(createThemeTable());
                db.execSQL(createXConversationsTable());
                db.execSQL(createStarBucktable());
                flag = true;
            } else if (oldVersion == 4) {
                db.execSQL(createGlympseTable());
                db.execSQL(createOutgoingGlympseTable());
                createIndexes(db, getGlympseIndexes(), true);
                db.execSQL(createLocationAddressCacheTable());
                db.execSQL(createCancelFlagTable());
                db.execSQL(createCustomizationTable());
                createIndexes(db, getCustomizationIndexes(), true);
                db.execSQL(createThemeTable());
                db.execSQL(addTransportTypeColumn(db));
                db.execSQL(createXConversationsTable());
                db.execSQL(createStarBucktable());
                flag = true;
            } else if (oldVersion <= 6) {
                db.execSQL(createCancelFlagTable());
                db.execSQL(createCustomizationTable());
                createIndexes(db, getCustomizationIndexes(), true);
                db.execSQL(createThemeTable());
                db.execSQL(addTransportTypeColumn(db));
                db.execSQL(createXConversationsTable());
                db.execSQL(createStarBucktable());
                flag = true;
            } else if (oldVersion <= 7) {
                db.execSQL(addTransportTypeColumn(db));
                db.execSQL(createCustomizationTable());
                createIndexes(db, getCustomizationIndexes(), true);
                db.execSQL(createThemeTable());
                db.execSQL(createXConversationsTable());
                db.execSQL(createStarBucktable());
            } else if (oldVersion > 7) {
                if (oldVersion < 10) {
                    db.execSQL(createXConversationsTable());
                }
                // Below 11 the table is created whole, already including origBalanace; version 11
                // only needs that column added, so versions 8 to 10 never run the ALTER.
                if (oldVersion < 11) {
                    db.execSQL(createStarBucktable());
                } else if (oldVersion < 12) {
                    db.execSQL(upgradeStarbuckTableQuery(db));
                }
                // createIndexes runs with IF NOT EXISTS, so it does not fail when some of these
                // indexes are already present.
                if (oldVersion < 12) {
                    createIndexes(db, getCustomizationIndexes(), true);
                    createIndexes(db, getGlympseIndexes(), true);
                }
            }

            // Since branches 1 to 6 set flag, convid is added here only for old versions 7 through
            // 14.
            if (oldVersion < 15 && !flag) {
                db.execSQL(addConversationIdColumnInSyncItem());
            }
            if (oldVersion < 13) {
                // Drop the MSB cache tables
                dropMsb(db);
                // The upgrade table and the smschecksum index both use IF NOT EXISTS, so they do
                // not fail when already present.
                db.execSQL(createUpgradeTable());
                createIndexes(db, getVmaSyncMappingIndexes(), true);
            }
            if (oldVersion < 16) {
                // recreate the schedule message tables
                db.execSQL("DROP TABLE IF EXISTS schedule_message");
                db.execSQL("DROP TABLE IF EXISTS sm_attachment");
                // Both tables are dropped before they are created, so any rows they held are lost
                // and the current definitions replace the old ones.
                final ScheduleMessage scheduleMessage = new ScheduleMessage();
                db.execSQL(scheduleMessage.getCreateSQL());
                db.execSQL(scheduleMessage.getCreateSQLCreatRecipientsIndex());
                db.execSQL(scheduleMessage.getCreateSQLCreatSubjectIndex());
                db.execSQL(scheduleMessage.getCreateSQLCreatMessageIndex());

                final Attachment attachment = new Attachment();
                db.execSQL(attachment.getCreateSQL());
                db.execSQL(attachment.getCreateSQLInsertTrigger());
                db.execSQL(attachment.getCreateSQLDeleteTrigger());
            }
            // For old versions 13 to 16, every component is written as 16. getUpdatedComps keeps
            // rows with version at or above its argument, so afterwards a query for 17 finds none,
            // and steps recorded above 16 count as not done.
            if (oldVersion < 17 && oldVersion >= 13) {
                setUpgradeVersion(db, 16);
                resyncMdb = true;

            }
            // cancel_queue is created with uid and created_time on versions up to 6. Those upgrade
            // paths set flag, so they skip this ALTER.
            if (oldVersion < 18 && !flag) {
                // Runs for old versions 7 through 17, the ones whose cancel_queue came from an
                // older create without these two columns.
                alterCancelFlagColumns(db);

            }

        }
    }

    /**
     * Nothing is migrated backward: all data is dropped, and onCreate rebuilds the current schema,
     * sets created and writes the upgrade rows.
     */
    @Override
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        Logger.info(getClass(), "Downgrading from " + oldVersion + " to " + newVersion);
        dropAllTable(db);
        onCreate(db);
    }

    @Override
    public void onOpen(final SQLiteDatabase db) {
        // A read-only handle skips both steps, because indexes cannot be created on it; the init
        // thread then waits for a later writable open.
        final boolean readOnly = db.isReadOnly();
        Logger.debug(getClass(), "onOpen: readOnly = " + readOnly + ", " + "started = " + started);
        if (!readOnly) {
            // Make sure the indexes on the VMA Sync Mapping table exist
            createIndexes(db, getVmaSyncMappingIndexes(), true);

            // Spawn the initialization thread once
            if (started.compareAndSet(false, true))
                new Thread(init, "AppDbInit").start();
        }
    }

    /**
     * Adds oldLuid to the mapping table; DEFAULT 0 gives every existing row 0.
     */
    private String upgradeVMAMappingTableQuery(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE vma_sync_mapping ADD COLUMN ");
        sb.append("'oldLuid' INTEGER DEFAULT 0 ;");
        Logger.debug(AppDatabaseHelper.class, " alterMappingTableQuery:" + sb.toString());
        return sb.toString();

    }

    /**
     * Adds origBalanace to the msgId-keyed table, with existing rows getting 0; onUpgrade uses it
     * only for old version 11.
     */
    private String upgradeStarbuckTableQuery(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE starBucks ADD COLUMN ");
        sb.append("'origBalanace' INTEGER DEFAULT 0 ;");
        Logger.debug(AppDatabaseHelper.class, " alterstarbuck tableQuery:" + sb.toString());
        return sb.toString();

    }

    /**
     * Adds transport_type with default 0 to the mapping table; the create statement for that table
     * already includes it.
     */
    private String addTransportTypeColumn(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE vma_sync_mapping ADD COLUMN ");
        sb.append("'transport_type' INTEGER DEFAULT 0");
        Logger.debug(AppDatabaseHelper.class, " alterMappingTableQuery:" + sb.toString());
        return sb.toString();

    }

    /**
     * comp is the primary key, so each component has a single row; setUpgradeVersion depends on
     * this for its replace-on-conflict insert.
     */
    private String createUpgradeTable() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append("upgrade").append('(').append("comp")
                .append(" TEXT PRIMARY KEY,")
                .append("version").append(" INTEGER)");
        return sb.toString();
    }

    /**
     * Has no key or unique constraint. syncmode and procesed_maxmodseq default to -1, and the four
     * uid and mod-seq columns default to NULL.
     */
    private String createSyncStatusTable() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE  TABLE syncstatus (");
        sb.append("'min_uid' INTEGER,");
        sb.append("'min_mod_seq' INTEGER,");
        sb.append("'max_uid' INTEGER,");
        sb.append("'max_mod_seq' INTEGER,");
        sb.append("'syncmode' INTEGER DEFAULT -1,");
        sb.append("'procesed_maxmodseq' INTEGER DEFAULT -1)");

        Logger.debug(AppDatabaseHelper.class, " Creating Vma SyncStatusTable table:" + sb.toString());

        return sb.toString();
    }

    /**
     * With ON CONFLICT REPLACE, an insert matching an existing row's uid, luid, msgid and type
     * deletes that row and adds the new one under a new _id instead of failing. luid holds either
     * a row id or an offset native id, as described at MDB_SMS_ID_OFFSET.
     */
    private String createVmaSyncMappingTable() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE vma_sync_mapping (");
        sb.append("'_id' INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL,");
        sb.append("'time_created' INTEGER DEFAULT 0,");
        sb.append("'time_updated' INTEGER DEFAULT 0,");
        sb.append("'source_created_from' INTEGER DEFAULT 0, ");
        sb.append("'type' INTEGER DEFAULT 0,");
        sb.append("'luid' INTEGER DEFAULT 0,");
        sb.append("'tid' INTEGER DEFAULT 0,");
        sb.append("'msgid'  VARCHAR(128),");
        sb.append("'uid' INTEGER DEFAULT 0,");
        sb.append("'timeofmessage' INTEGER DEFAULT 0,");
        sb.append("'smschecksum' INTEGER DEFAULT 0,");
        sb.append("'vmaflags' INTEGER DEFAULT 0,");
        sb.append("'pending_ui_events' INTEGER DEFAULT 0,");
        sb.append("'source' INTEGER DEFAULT 0,");
        sb.append("'msgbox' INTEGER DEFAULT 0,");
        sb.append("'oldLuid' INTEGER DEFAULT 0,");
        sb.append("'transport_type' INTEGER DEFAULT 0,");
        sb.append(" UNIQUE ('uid','luid','msgid','type' ) ON CONFLICT REPLACE )");

        Logger.debug(AppDatabaseHelper.class, " Creating Vma Sync Mapping table:" + sb.toString());
        return sb.toString();
    }

    /**
     * Applied on every writable open by onOpen and in upgrades from below 13.
     */
    private Index[] getVmaSyncMappingIndexes() {
        return new Index[] {
                new Index("vma_sync_mapping", false, "smschecksum")
        };
    }

    /**
     * Rows equal in id, name and time replace each other; the same id with a different time gives
     * a second row.
     */
    private String createVmaDevicesTable() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE linked_devices (");
        sb.append("'id' VARCHAR,");
        sb.append("'name' VARCHAR,");
        sb.append("'time' INTEGER,");
        sb.append(" UNIQUE ('id','name','time' ) ON CONFLICT REPLACE )");

        Logger.debug(AppDatabaseHelper.class, " Creating Vma Linked device table:" + sb.toString());
        return sb.toString();
    }

    /**
     * Uniqueness spans luid, type, priority and action, so the same item queued at two priorities
     * keeps two rows, while a repeat at the same priority replaces the first.
     */
    private String createSyncItemsTable() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE sync_items (");
        sb.append("'_id' INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL,");
        sb.append("'luid' INTEGER,");
        sb.append("'type' INTEGER,");
        sb.append("'action' INTEGER ,");
        sb.append("'priority' INTEGER ,");
        sb.append("'last_priority' INTEGER ,");
        sb.append("'retry_count' INTEGER ,");
        sb.append("'convid' TEXT ,");
        sb.append(" UNIQUE ('luid','type','priority','action' ) ON CONFLICT REPLACE )");

        Logger.debug(AppDatabaseHelper.class, " Creating sync items table:" + sb.toString());
        return sb.toString();
    }

    private String createIndex() {
        StringBuilder sb = new StringBuilder();

        sb.append("CREATE INDEX IDXMAP_LUID ON vma_sync_mapping( luid );");

        sb.append("CREATE INDEX IDXMAP_UID ON vma_sync_mapping( uid );");

        sb.append("CREATE INDEX IDXMAP_MSGID ON vma_sync_mapping( msgid );");

        sb.append("CREATE INDEX IDXMAP_CHECKSUM ON vma_sync_mapping( smschecksum );");
        Logger.debug(AppDatabaseHelper.class, " Creating indexing for mapping table:" + sb.toString());
        return sb.toString();

    }

    /**
     * Keyed by Settings._KEY with replace on conflict, so writing a key again overwrites its value
     * and gives the row a new _id.
     */
    private String createSettingsTable() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE settings(");
        sb.append("'_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL ,");
        sb.append("'" + Settings._KEY + "'  VARCHAR(25) NOT NULL ,");
        sb.append("'" + Settings._VALUE + "'  VARCHAR(255) ,");
        sb.append("UNIQUE ('" + Settings._KEY + "') ON CONFLICT REPLACE )");
        Logger.debug(AppDatabaseHelper.class, "Settings :" + sb.toString());
        return sb.toString();
    }

    /**
     * msgId is unique with replace on conflict, so a second insert for the same msgId replaces the
     * first row. redeem and origBalanace are REAL with default 0.
     */
    private String createStarBucktable() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE starBucks(");
        sb.append("'_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL ,");
        sb.append("'msgId'  VARCHAR(25) NOT NULL ,");
        sb.append("'messageId'  TEXT ,");
        sb.append("'artWorkUri'  TEXT ,");
        sb.append("'barcodeUri'  TEXT ,");
        sb.append("'cardNum'  TEXT ,");
        sb.append("'cardPin'  TEXT ,");
        sb.append("'recpMsg'  TEXT ,");
        sb.append("'redeemCode'  TEXT ,");
        sb.append("'address'  TEXT ,");
        sb.append("'date'  INTEGER DEFAULT 0 ,");
        sb.append("'lastUpdate'  INTEGER DEFAULT 0 ,");
        sb.append("'msgText'  TEXT ,");
        sb.append("'threadId' INTEGER DEFAULT 0,");
        sb.append("'msgbox' INTEGER DEFAULT 0,");
        sb.append("'redeem' REAL DEFAULT 0,");
        sb.append("'origBalanace' REAL DEFAULT 0,");
        sb.append("UNIQUE ('msgId') ON CONFLICT REPLACE )");
        Logger.debug(AppDatabaseHelper.class, "StarBucks._MSGID :" + sb.toString());
        return sb.toString();
    }

    /**
     * One row per _CHECK_SUM value; a repeated checksum replaces the older report.
     */
    private String createACRATable() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE acrareports(");
        sb.append("'_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL ,");
        sb.append("'" + AcraReports._CHECK_SUM + "'  INTEGER" + " DEFAULT 0,");
        sb.append("'" + AcraReports._REPORT_DATETIME + "'  INTEGER" + " DEFAULT 0,");
        sb.append("'" + AcraReports._REPORT_STATUS + "'  INTEGER" + " DEFAULT 0,");
        sb.append("'" + AcraReports._ERROR_MSG + "'  VARCHAR,");
        sb.append("UNIQUE ('" + AcraReports._CHECK_SUM + "') ON CONFLICT REPLACE )");
        Logger.debug(AppDatabaseHelper.class, "ACRA :" + sb.toString());
        return sb.toString();
    }

    /**
     * Uses IF NOT EXISTS, so the upgrade branches can run it again without error; start and end
     * times are stored as TEXT.
     */
    private String createOutgoingGlympseTable() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS outgoing_glympse(");
        sb.append("'_id' INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("'threadid'  TEXT,");
        sb.append("'code'  TEXT,");
        sb.append("'endtime'  TEXT,");
        sb.append("'starttime'  TEXT)");
        Logger.debug(AppDatabaseHelper.class, "ACRA :" + sb.toString());
        return sb.toString();
    }

    /**
     * Also uses IF NOT EXISTS. msgid is an INTEGER here, unlike the VARCHAR msgid of the mapping
     * and cancel tables.
     */
    private String createGlympseTable() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS glympse_table(");
        sb.append("'_id' INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("'threadid'  TEXT,");
        sb.append("'code'  TEXT,");
        sb.append("'type'  INTEGER,");
        sb.append("'responded'  INTEGER,");
        sb.append("'msgid'  INTEGER,");
        sb.append("'issms'  INTEGER,");
        sb.append("'forwarded'  INTEGER,");
        sb.append("'endtime'  TEXT,");
        sb.append("'starttime'  TEXT,");
        sb.append("'mdn'  TEXT)");
        Logger.debug(AppDatabaseHelper.class, "createGlympseTable :" + sb.toString());
        return sb.toString();
    }

    /**
     * Six single-column, non-unique indexes over the two tables built just above; their names come
     * from Index.
     */
    private Index[] getGlympseIndexes() {
        return new Index[] {
                new Index("glympse_table", false, "code"),
                new Index("glympse_table", false, "threadid"),
                new Index("glympse_table", false, "msgid"),
                new Index("glympse_table", false, "type"),
                new Index("outgoing_glympse", false, "code"),
                new Index("outgoing_glympse", false, "threadid")
        };
    }

    /**
     * Has no IF NOT EXISTS; it is called only from onCreate and from the upgrade branches for old
     * versions 1 to 4.
     */
    private String createLocationAddressCacheTable() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE " + LocationAddressCache.TABLE_NAME + "( ");
        sb.append("'_id' INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("'" + LocationAddressCache.FAVORITE + "' INTEGER,");
        sb.append("'" + LocationAddressCache.DATE + "' INTEGER,");
        sb.append("'" + LocationAddressCache.LAT + "' FLOAT,");
        sb.append("'" + LocationAddressCache.LON + "' FLOAT,");
        sb.append("'" + LocationAddressCache.CITYSTATEZIP + "' TEXT ,");
        sb.append("'" + LocationAddressCache.ADDRESS + "' TEXT ,");
        sb.append("'" + LocationAddressCache.NAME + "' TEXT ");
        sb.append(" )");
        Logger.debug(AppDatabaseHelper.class, "createAddressTable :" + sb.toString());
        return sb.toString();
    }

    /**
     * Current shape, already holding uid and created_time. Old versions 7 through 17 get those two
     * columns through alterCancelFlagColumns instead.
     */
    private String createCancelFlagTable() {

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE cancel_queue (");
        sb.append("'_id' INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL,");
        sb.append("'uid' INTEGER");
        sb.append(",'created_time' INTEGER");
        sb.append(",'msgid' VARCHAR(128)");
        sb.append(",'from_address' VARCHAR(128)");
        sb.append(",'msgtype' INTEGER");
        sb.append(",'retry' INTEGER ,");
        sb.append(" UNIQUE ('msgid','msgtype','from_address' ) ON CONFLICT REPLACE )");
        Logger.debug(AppDatabaseHelper.class, " createCancelFlagTable:" + sb.toString());
        return sb.toString();
    }

    /**
     * reciepient_id holds space-separated ids that convertCustomizationIds rewrites; the value -1
     * is left as it is.
     */
    private String createCustomizationTable() {

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE customization (");
        sb.append("'_id' INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL,");
        sb.append("'reciepient_id' TEXT,");
        sb.append("'bubble_style' TEXT,");
        sb.append("'bubble_color' TEXT,");
        sb.append("'ringtone' TEXT,");
        sb.append("'muted' INTEGER,");
        sb.append("'theme' TEXT,");
        sb.append("'show_avatar' INTEGER)");
        Logger.debug(AppDatabaseHelper.class, " createCustomizationTable:" + sb.toString());
        return sb.toString();
    }

    /**
     * Non-unique, so several customization rows may share one reciepient_id.
     */
    private Index[] getCustomizationIndexes() {
        return new Index[] {
                new Index("customization", false, "reciepient_id")
        };
    }

    /**
     * Each part pairs a *_type integer with a TEXT value; is_predefined is TEXT as well.
     */
    private String createThemeTable() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE customtheme (");
        sb.append("'_id' INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL,");
        sb.append("'background_type' INTEGER,");
        sb.append("'background_color' TEXT,");
        sb.append("'unread_type' INTEGER,");
        sb.append("'unread' TEXT,");
        sb.append("'footer_type' INTEGER,");
        sb.append("'footer' TEXT,");
        sb.append("'header_type' INTEGER,");
        sb.append("'header' TEXT,");
        sb.append("'is_predefined' TEXT)");
        Logger.debug(AppDatabaseHelper.class, " createCustomThemeTable:" + sb.toString());
        return sb.toString();
    }

    /**
     * One row per cid; inserting a cid again replaces the older row.
     */
    private String createXConversationsTable() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE xconversations (");
        sb.append("'_id' INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL,");
        sb.append("'cid' VARCHAR NOT NULL,");
        sb.append("'max_uid' INTEGER DEFAULT 0,");
        sb.append("'min_uid' INTEGER DEFAULT 0,");
        sb.append("'msg_count' INTEGER DEFAULT 0,");
        sb.append("'processed' INTEGER DEFAULT 0,");
        sb.append("UNIQUE ('cid') ON CONFLICT REPLACE )");

        Logger.debug(AppDatabaseHelper.class, " createXConversationsTable:" + sb.toString());
        return sb.toString();
    }

    /**
     * Returns false both when the table is missing and when the query throws; the cursor is closed
     * on every path.
     */
    private boolean tableExists(SQLiteDatabase db, String name) {
        Cursor c = null;
        try {
            c = SqliteWrapper.rawQuery(db, TABLE_EXISTS_QUERY, new String[] {
                    name
            });
            return c != null && c.moveToFirst();
        } catch (Exception e) {
            Logger.error(getClass(), "tableExists:", e);
        } finally {
            if (c != null)
                c.close();
        }
        return false;
    }

    /**
     * Each space-separated recipient id in a customization row is looked up through the canonical
     * URI from VZUris to get an address. msgStore.getAddressIds turns all the addresses into new
     * ids, which are sorted and written back joined by spaces. Rows whose ids cannot all be
     * resolved are deleted, and rows holding exactly -1 are skipped. An exception outside the
     * per-id lookup is logged and ends the pass, leaving the remaining rows unchanged.
     */
    @SuppressLint("InlinedApi")
    final void convertCustomizationIds() {
        final SQLiteDatabase db = getWritableDatabase();
        // Both statements are compiled once and rebound for each row.
        final SQLiteStatement upd = db.compileStatement("UPDATE customization " +
                "SET reciepient_id = ? "
                + " WHERE _id = ?");
        final SQLiteStatement del = db.compileStatement("DELETE FROM customization WHERE _id = ?");
        Cursor customizations = null;
        try {
            customizations = SqliteWrapper.rawQuery(
                    db, "SELECT _id,reciepient_id FROM customization", null);
            if (customizations == null) {
                Logger.error(getClass(), "updateCustomizationIds: null cursor for " +
                        "SELECT _id,reciepient_id FROM customization");
                return;
            }
            // An empty table leaves nothing to convert.
            if (customizations.getCount() == 0)
                return;
            final MessageStore store = msgStore;
            final Uri uri = VZUris.getMmsSmsCanonical();
            final String[] col = new String[] {
                "address"
            };
            final ContentResolver cr = context.getContentResolver();
            while (customizations.moveToNext()) {
                final long id = customizations.getLong(0);
                final String recipientIds = customizations.getString(1);
                if ("-1".equals(recipientIds))
                    continue;
                // Splits on runs of whitespace: "12  7" gives ["12", "7"]. A leading space gives
                // an empty first element, whose parse fails and counts as unresolved.
                final String[] ids = recipientIds.split("\\s+");
                final List<String> newIds = new ArrayList<String>(ids.length);
                for (int i = 0; i < ids.length; i++) {
                    final String _id = ids[i];
                    Cursor msg = null;
                    try {
                        // A non-numeric id throws NumberFormatException here; the catch below logs
                        // it, and that id goes unresolved.
                        final Uri msgUri = ContentUris.withAppendedId(uri, Long.parseLong(_id));
                        msg = SqliteWrapper.query(context, cr, msgUri, col,
                                null, null, null);
                        if (msg != null) {
                            // An empty cursor adds nothing, which leaves this id unresolved.
                            if (msg.moveToFirst()) {
                                newIds.add(msg.getString(0));
                            }
                        } else {
                            Logger.error(getClass(), "updateCustomizationIds: null cursor for " + msgUri);
                        }
                    } catch (Throwable t) {
                        Logger.error(getClass(), "updateCustomizationIds: error updating " + recipientIds,
                                t);
                    } finally {
                        if (msg != null)
                            msg.close();
                    }
                }
                // If we got addresses for all the messages, update the
                // database
                boolean handled = false;
                // Only a complete set is written: for ids "3 5" with only 3 resolved, newIds has 1
                // entry against 2, and the row is deleted below.
                if (newIds.size() == ids.length) {
                    final List idList = store.getAddressIds(newIds);
                    if (idList != null) {
                        // Sorted in natural order, so the stored string does not depend on the
                        // order of the lookups.
                        Collections.sort(idList);
                        upd.bindString(1, TextUtils.join(" ", idList));
                        upd.bindLong(2, id);
                        SqliteWrapper.executeUpdateDelete(db, upd);
                        handled = true;
                        Logger.debug(getClass(),
                                "updateCustomizationIds: updated " +
                                        recipientIds + " / " + newIds + " to " + idList);
                    } else {
                        Logger.error(getClass(), "updateCustomizationIds: error getting ids for " + newIds);
                    }
                }
                // Covers both an incomplete lookup and a null result from getAddressIds.
                if (!handled) {
                    del.bindLong(1, id);
                    SqliteWrapper.executeUpdateDelete(db, del);
                    Logger.warn(getClass(),
                            "updateCustomizationIds: deleted " + id +
                            " due to missing recipients " + recipientIds);
                }
            }
        } catch (Throwable t) {
            Logger.error(getClass(), t);
        } finally {
            if (customizations != null)
                customizations.close();
        }
    }

    /**
     * Returns the components whose recorded version is at least version: with rows (a, 16) and (b,
     * 19), a call with 17 gives {b}. On error it logs and returns what was read so far, which may
     * be an empty set.
     */
    final Set getUpdatedComps(SQLiteDatabase db, int version) {
        Cursor comps = null;
        final Set result = new HashSet();
        try {
            comps = SqliteWrapper.rawQuery(db, "SELECT comp FROM upgrade WHERE version >= ?",
                    new String[] {
                            Integer.toString(version)
                    });
            if (comps != null) {
                while (comps.moveToNext()) {
                    final String comp = comps.getString(0);
                    result.add(comp);
                }
            }
        } catch (Throwable t) {
            Logger.error(getClass(), "getUpdatedComps:", t);
        } finally {
            if (comps != null)
                comps.close();
        }
        Logger.debug(getClass(), "getUpdatedComps: version = " + version + ", comps = " + result);
        return result;
    }

    /**
     * In one transaction, reads idCol and rowIdCol (plus typeCol when given) from tableName,
     * filtered by selTo when it is non-null. Each stored row id is looked up in msgStore. When a
     * message is found, rowIdCol, and threadIdCol when given, get the store's rowId and threadId,
     * and rows with no match keep their values. comp is then recorded at version. Any exception
     * rolls back the updates and the version mark together, so the step stays undone.
     */
    final void updateIds(SQLiteDatabase db, String comp, int version, String tableName,
            String selTo, String idCol,
            String threadIdCol, String rowIdCol, String typeCol, int[] smsType, MessageType type) {
        Cursor c = null;
        try {
            db.beginTransaction();
            // Column names and selTo are pasted into the SQL text as given.
            final StringBuilder sql = new StringBuilder("SELECT "
                    + idCol + ',' + rowIdCol);
            if (typeCol != null)
                sql.append(',').append(typeCol);
            sql.append(" FROM ").append(tableName);
            if (selTo != null)
                sql.append(" WHERE ").append(selTo);
            c = SqliteWrapper.rawQuery(db, sql.toString(), null);
            if (c != null) {
                if (c.moveToFirst()) {
                    final MessageStore store = msgStore;
                    final ContentValues newValues = new ContentValues(2);
                    final String where = idCol + " = ?";
                    final String[] whereArgs = new String[1];
                    do {
                        final long id = c.getLong(0);
                        final long msgId = c.getLong(1);
                        MessageType curType = type;
                        // With typeCol, the row's type selects SMS when it equals any value in
                        // smsType and MMS otherwise: smsType {1, 2} with type 3 gives MMS. smsType
                        // must then be non-null. Without typeCol, the passed type is used for
                        // every row.
                        if (typeCol != null) {
                            final int type_ = c.getInt(2);
                            curType = MessageType.MMS;
                            for (int sms : smsType) {
                                if (type_ == sms) {
                                    curType = MessageType.SMS;
                                    break;
                                }
                            }
                        }
                        final MessageItem msg = store.getMessage(msgId, curType);
                        if (msg != null) {
                            // Migrated message - set the new ID
                            newValues.put(rowIdCol, msg.rowId);
                            if (threadIdCol != null)
                                newValues.put(threadIdCol, msg.threadId);
                            whereArgs[0] = Long.valueOf(id).toString();
                            // Updates by idCol; a count other than 1 is only logged and does not
                            // stop the loop.
                            final int count = SqliteWrapper.update(db, tableName, newValues, where,
                                    whereArgs);
                            if (count != 1)
                                Logger.error(getClass(),
                                        "updateIds: update failed for " + tableName +
                                        ", id " + id + " (" + curType + ":): " + "rows = " + count);
                        } else {
                            Logger.error(getClass(), "updateIds: no message found for table " + tableName +
                                    ", msg " + curType + ":" + msgId);
                        }
                    } while (c.moveToNext());
                }
            } else {
                Logger.error(getClass(), "updateIds: null cursor for " + tableName);
            }
            // Recorded even when the cursor was null or empty, so the step counts as done.
            setUpgradeVersion(db, comp, version);
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            Logger.error(getClass(), "updateIds:", t);
        } finally {
            db.endTransaction();
            if (c != null)
                c.close();
        }
    }

    /**
     * Reads idCol and threadIdCol from the rows whose thread is nonzero, indexed by thread value.
     * For each ThreadLoadData whose nativeId is in that index, threadIdCol is set to its threadId.
     * Native threads left without a match are logged. The updates and the version mark commit
     * together or roll back together on error.
     */
    @SuppressLint("UseSparseArrays")
    final void updateThreadIds(SQLiteDatabase db, String comp, int version,
            Collection threads,
            String tableName, String idCol, String threadIdCol) {
        Cursor c = null;
        try {
            db.beginTransaction();
            final String sql = "SELECT "
                    + idCol + ',' + threadIdCol + " FROM " + tableName + " WHERE " + threadIdCol +
                    " != " + 0;
            c = SqliteWrapper.rawQuery(db, sql, null);
            if (c != null) {
                final int size = c.getCount();
                if (size != 0) {
                    final HashMap<Long, Long> idMap = new HashMap<Long, Long>(size);
                    while (c.moveToNext()) {
                        final long id = c.getLong(0);
                        final long thread = c.getLong(1);
                        // Keyed by thread: when two rows share a native thread, only the last one
                        // read is kept, and only that row is updated.
                        idMap.put(thread, id);
                    }
                    final ContentValues newValues = new ContentValues(1);
                    final String where = idCol + " = ?";
                    final String[] whereArgs = new String[1];
                    for (Object o : threads) {
                        final ThreadLoadData thread = (ThreadLoadData) o;
                        // remove() leaves only unmatched native threads in idMap, which are logged
                        // below.
                        final Long id = idMap.remove(thread.nativeId);
                        if (id != null) {
                            // Migrated thread - set the new ID
                            newValues.put(threadIdCol, thread.threadId);
                            whereArgs[0] = id.toString();
                            final int count = SqliteWrapper.update(db, tableName, newValues, where,
                                    whereArgs);
                            if (count != 1) {
                                Logger.error(getClass(),
                                        "updateThreadIds: update failed for " + tableName +
                                        ", id " + id + ": rows = " + count);
                            }
                        }
                    }
                    if (idMap.size() != 0) {
                        Logger.error(getClass(), "updateThreadIds: no mappings found for" + " table " +
                                tableName + ", native threads: " + idMap);
                    }
                }
            } else {
                Logger.error(getClass(), "updateThreadIds: null cursor");
            }
            setUpgradeVersion(db, comp, version);
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            Logger.error(getClass(), "updateThreadIds:", t);
        } finally {
            db.endTransaction();
            if (c != null)
                c.close();
        }
    }

    /**
     * Moves every plain luid of the mapping table into the offset ranges, SMS (type 1) before MMS
     * (type 2), and records comp at version in the same transaction. Returns the number of rows
     * changed. Errors are logged, and both updates and the version mark roll back.
     */
    int offsetVmaMessages(SQLiteDatabase db, String comp, int version) {
        int result = 0;
        try {
            db.beginTransaction();
            result = offsetVmaMessages(db, 1, MDB_SMS_ID_OFFSET);
            result += offsetVmaMessages(db, 2, MDB_MMS_ID_OFFSET);
            setUpgradeVersion(db, comp, version);
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            Logger.error(getClass(), "offsetVmaMessages:", t);
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Only rows with 0 < luid < MDB_MIN_ID_OFFSET move, so a second run does not shift a row
     * again: SMS luid 42 becomes 1000000042, which fails the upper bound next time. Rows with luid
     * 0 are left as they are.
     */
    private int offsetVmaMessages(SQLiteDatabase db, int type, long offset) {
        final String sql = "UPDATE vma_sync_mapping SET luid = luid + " + offset
                + " WHERE luid > 0 AND luid < " + MDB_MIN_ID_OFFSET
                + " AND type = " + type;
        SqliteWrapper.execSQL(db, sql);
        // Reads the number of rows changed by the UPDATE just run on this connection.
        final int count = SqliteWrapper.getChanges(db);
        Logger.debug(getClass(), "offsetVmaMessages: updated " + count + " rows for type " + type);
        return count;
    }

    /**
     * True when any luid already lies in the offset ranges; the result is also cached in the field
     * of the same name.
     */
    final boolean hasOffsetVmaMessages(SQLiteDatabase db) {
        final int count =
                SqliteWrapper.getCount(db, "vma_sync_mapping", "luid >= ?", new String[] {
                    Long.toString(MDB_MIN_ID_OFFSET)
                });
        Logger.debug(getClass(), "hasOffsetVmaMessages: count = " + count);
        hasOffsetVmaMessages = count != 0;
        return hasOffsetVmaMessages;
    }

    /**
     * Each entry is treated as MessageLoadData; the mapping rows holding its offset native id get
     * its rowId.
     */
    final void updateVmaMessages(SQLiteDatabase db, Collection msgs) {
        for (Object o : msgs) {
            final MessageLoadData msg = (MessageLoadData) o;
            updateVmaMessage(db, msg.type, msg.nativeId, msg.rowId);
        }
    }

    /**
     * A luid below MDB_MIN_ID_OFFSET is returned unchanged. For a higher one, the offset is
     * removed, the message is looked up in msgStore, and the mapping table is rewritten so later
     * reads find the row id directly. Returns 0 when no message matches. Example: for 2000000042
     * the store is asked for MMS 42; if it returns rowId 77 and nativeId 42, rows with luid
     * 2000000042 become 77, and 77 is returned.
     */
    public long getVmaMessage(long id) {
        long result;
        final MessageId oldId = isOffsetNativeId(id);
        if (oldId != null) {
            final MessageItem msg = msgStore.getMessage(oldId.rowId, oldId.type);
            if (msg != null) {
                result = msg.rowId;
                updateVmaMessage(getWritableDatabase(), msg.type, msg.nativeId, msg.rowId);
            } else {
                result = 0;
                Logger.error(getClass(), "getVmaMessage: no message found for " + oldId.type +
                        ":" + oldId.rowId);
            }
        } else {
            result = id;
        }
        Logger.debug(getClass(), "getVmaMessage: returning rowId " + result + " for luid " + id);
        return result;
    }

    /**
     * 1000000005 gives SMS 5, 2000000005 gives MMS 5, and 999999999 gives null. Every value at or
     * above the MMS offset is read as MMS.
     */
    private MessageId isOffsetNativeId(long id) {
        if (id < MDB_MIN_ID_OFFSET)
            return null;
        if (id < MDB_MMS_ID_OFFSET)
            return new MessageId(id - MDB_SMS_ID_OFFSET, MessageType.SMS);
        return new MessageId(id - MDB_MMS_ID_OFFSET, MessageType.MMS);
    }

    /**
     * Rewrites the rows whose luid is the offset form of id for this type to rowId, for example
     * SMS 5 at 1000000005. Returns true when at least one row changed; no match is logged only as
     * a warning.
     */
    private boolean updateVmaMessage(SQLiteDatabase db, MessageType type, long id, long rowId) {
        final ContentValues cv = new ContentValues(1);
        cv.put("luid", rowId);
        final long oldId;
        if (type.isSms())
            oldId = MDB_SMS_ID_OFFSET + id;
        else
            oldId = MDB_MMS_ID_OFFSET + id;
        int count = SqliteWrapper.update(db, "vma_sync_mapping", cv,
                "luid = ?",
                new String[] {
                    Long.valueOf(oldId).toString()
                });
        final String msg = type + ":" + id + " to " + rowId + ": rows = " + count;
        if (count > 0)
            Logger.debug(getClass(), "updateVmaMessages: updated " + msg);
        else
            Logger.warn(getClass(), "updateVmaMessages: failed to update " + msg);
        return count > 0;
    }

    /**
     * If a mutecache table exists, reads its thread ids, marks each matching migrated thread muted
     * in msgStore, logs unmatched ones and drops the table. Errors are logged rather than thrown,
     * and the outer finally closes the cursor on every path.
     */
    final void updateMutedThreads(SQLiteDatabase db, Collection threads) {
        Cursor c = null;
        try {
            // Process muted threads
            if (tableExists(db, "mutecache")) {
                try {
                    c = SqliteWrapper.rawQuery(db, "SELECT thread_id FROM mutecache", null);
                    if (c != null) {
                        final int rows = c.getCount();
                        if (rows != 0) {
                            final MessageStore store = msgStore;
                            final Set<Long> mutedThread = new HashSet<Long>(rows);
                            while (c.moveToNext())
                                mutedThread.add(c.getLong(0));
                            for (Object thread_ : threads) {
                                final ThreadLoadData thread = (ThreadLoadData) thread_;
                                // remove() leaves only unmatched native threads in the set, which
                                // are logged below.
                                if (mutedThread.remove(thread.nativeId)) {
                                    // Migrated thread - set the mute flag
                                    Logger.debug(getClass(),
                                            "updateMutedThreads: found muted " + "thread: " + thread);
                                    store.setThreadMuted(thread.threadId, true,
                                            null, null);
                                }
                            }
                            if (mutedThread.size() != 0) {
                                Logger.error(getClass(),
                                        "updateMutedThreads: no mappings found" + " for " +
                                                "native threads: " + mutedThread);
                            }
                        }
                        // Drop the cache table
                        SqliteWrapper.execSQL(db, "DROP TABLE IF EXISTS mutecache");
                    } else {
                        Logger.error(getClass(), "updateMutedThreads: null cursor");
                    }
                } catch (Exception e) {
                    Logger.error(getClass(), "updateMutedThreads:", e);
                }
            }
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Writes version for every component in UpgradeTable.allComps; onCreate and the 13-to-16
     * upgrade path use it.
     */
    final void setUpgradeVersion(SQLiteDatabase db, int version) {
        for (String comp : UpgradeTable.allComps)
            setUpgradeVersion(db, comp, version);
    }

    /**
     * Inserts with CONFLICT_REPLACE on the primary key comp, so it works as an upsert; the stored
     * version can go down as well as up.
     */
    @SuppressLint("InlinedApi")
    void setUpgradeVersion(SQLiteDatabase db, String comp, int version) {
        final ContentValues cv = new ContentValues(2);
        cv.put("comp", comp);
        cv.put("version", version);
        SqliteWrapper.insertWithOnConflict(db, "upgrade", cv,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Adds convid to sync_items; existing rows get NULL since no default is given.
     */
    private String addConversationIdColumnInSyncItem() {
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE sync_items ADD COLUMN ");
        sb.append("'convid' TEXT  ;");
        Logger.debug(AppDatabaseHelper.class, " addConversationIdInSyncItem():" + sb.toString());
        return sb.toString();

    }

    /**
     * Two separate ALTER statements, because SQLite's ALTER TABLE adds one column at a time.
     * Adding a column that already exists raises an error, so it may run only on a cancel_queue
     * without uid and created_time.
     */
    private void alterCancelFlagColumns(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE cancel_queue ADD COLUMN ");
        sb.append("'uid' INTEGER DEFAULT 0 ; ");
        Logger.debug(AppDatabaseHelper.class, " alterCancelFlagColumns():" + sb.toString());
        db.execSQL(sb.toString());
        StringBuilder sb1 = new StringBuilder();
        sb1.append("ALTER TABLE cancel_queue ADD COLUMN ");
        sb1.append("'created_time' INTEGER DEFAULT 0 ;");
        Logger.debug(AppDatabaseHelper.class, " alterCancelFlagColumns():" + sb1.toString());
        db.execSQL(sb1.toString());

    }

}
