/*
 * Keeps threads, messages, their text, addresses, pending sends and global sync state in a SQLite
 * database reached through MessageDbHelper, as the single MessageStore instance. Changes to
 * threads, messages and pending rows are made under the write lock of one ReentrantReadWriteLock,
 * often inside a transaction, and many of them recompute the affected threads with refreshThread;
 * reads go straight to the readable database. After unlocking, most thread and message changes
 * post a notifier runnable to the main looper to tell the listeners. start loads the global state,
 * starts a handler thread for deferred global-state writes and marks the store loaded.
 */
package com.pelvatix.bvolte.mms.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.pdu.GenericPdu;
import com.pelvatix.bvolte.mms.pdu.PduBody;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONStringer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The app's message store: threads, messages and their text in message.db (see MessageSchema),
 * written on the caller's thread under a write lock, with listeners told of each change on the
 * main thread.
 */
public class MessageDb implements MessageStore {
    /**
     * Tag class passed to each Logger call in this store.
     */
    static final Class cls = MessageDb.class;

    /**
     * getMessageStoreUri appends a row id to this, and isMessageStoreUri matches its prefix
     * followed by '/'.
     */
    private static final Uri STORE_URI = Uri.parse("content://vzm-message-store/message");
    /**
     * Delivery reports count as on when this preference was never set.
     */
    private static final String PREF_KEY_DELIVERY_REPORTS = "pref_key_delivery_reports";

    /** Normalized form of each address seen, keyed by the address as given. */
    static final HashMap normalizedAddrs = new HashMap();

    private static MessageDb instance;

    final Context context;
    final ContentResolver res;
    final SharedPreferences prefs;
    final MessageDbHelper dbHelper;
    /**
     * Always false in this store; alwaysSyncFromNative returns it.
     */
    final boolean handset;
    /**
     * Read from the preference at construction; volatile, so a value written later on another
     * thread is seen by readers.
     */
    volatile boolean requestReports;

    // state read by the native-sync helpers (MessageDbNativeChangeObserver, MessageDbDelayedUpdate,
    // MessageDbDelayedSyncUpdate, MessageDbNativeSyncDeleteNotifier, MessageDbNativeThreadDeleter,
    // MessageDbNativePendingMessagesTask, the native handlers)
    final GlobalSyncState globalSyncState = new GlobalSyncState();
    /**
     * syncState and the fields below serve the native-sync helpers named above. In this file, only
     * init, setGlobalState and update touch nativeDeletes, smsData, mmsData, nativeChanged and the
     * global sync state.
     */
    final HashMap syncState = new HashMap();
    /**
     * Per-thread data built by refreshThread and removed by deleteThreads, guarded by its own
     * monitor because callers may be on different threads.
     */
    final HashMap threadData = new HashMap();
    HashMap msgToThread;
    final AtomicLong priorityThread = new AtomicLong();
    /**
     * Normalized address to address-table row id, filled by getAddressId, which checks it before
     * querying.
     */
    final HashMap addressIds = new HashMap();
    /**
     * Uris kept across restarts as a JSON array of strings in the NATIVE_DELETES global-state row;
     * init reads them back and setGlobalState writes them.
     */
    final ArrayList nativeDeletes = new ArrayList();
    /**
     * Their changed collections are written as JSON arrays: smsData for SMS_IDS, and mmsData for
     * any other state type that is neither SYNC nor NATIVE_DELETES.
     */
    final NativeData smsData;
    final NativeData mmsData;
    final String smsPrefix = "content://sms/";
    final String mmsPrefix = "content://mms/";
    final Uri threadDeleteUri = Uri.parse("content://mms-sms/conversations");
    final AtomicBoolean nativeChanged = new AtomicBoolean();
    volatile long maxDelayTime;
    volatile int queueLen;
    volatile int batteryLevel = 100;
    volatile boolean loadInterrupted;
    int dupMsgs;
    int invalidMsgs;

    /**
     * Only the write lock is taken in this file; reads through the readable database do not take
     * the read lock.
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final ArrayList listeners = new ArrayList();
    /**
     * Guarded, like listeners, by the listeners monitor, so getListeners can copy both under one
     * lock and see them consistent with each other.
     */
    private final ArrayList notificationListeners = new ArrayList();
    private final ArrayList loadListeners = new ArrayList();
    private final ArrayList contentManagers = new ArrayList();
    /**
     * Every notifier and load callback is posted here, so listeners run on the main thread and
     * only after the write lock has been released.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until start runs; while it is null, setGlobalState writes at once on the caller's
     * thread.
     */
    private Handler dbHandler;
    /**
     * Built in start, or lazily by getDatabaseContext, and supplies the prepared statements that
     * inserts and updates reuse.
     */
    private DatabaseContext dbContext;
    /**
     * Set true by start and by update; each of the three ...Loaded queries returns it.
     */
    private volatile boolean loaded;
    private final AtomicLong tempMsgId = new AtomicLong(-1L);
    /**
     * Hash of the process's user handle. It is written into each new thread and message row,
     * matched by getMessages, and returned as text by getCurrentUserIdString.
     */
    private final long userId = Process.myUserHandle().hashCode();

    private MessageDb(Context context) {
        this.context = context;
        this.res = context.getContentResolver();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.requestReports = prefs.getBoolean(PREF_KEY_DELIVERY_REPORTS, true);
        prefs.registerOnSharedPreferenceChangeListener(new MessageDbDeliveryReportsListener(this));
        this.handset = false;
        this.smsData = new NativeData();
        this.mmsData = new NativeData();
        this.dbHelper = MessageDbHelper.getInstance();
    }

    /**
     * synchronized, so two first callers cannot build two stores.
     */
    public static synchronized MessageDb getInstance() {
        if (instance == null) {
            // The context comes from ApplicationSettings, not from the caller.
            instance = new MessageDb(ApplicationSettings.getInstance().getContext());
        }
        return instance;
    }

    // ------------------------------------------------------------------ start and state

    @Override
    public void start(SQLiteDatabase db) {
        // init runs under the write lock, so no write can interleave with loading the global
        // state.
        lockWriteLock();
        try {
            dbContext = new DatabaseContext(db);
            init(db);
        } finally {
            unlockWriteLock();
        }
        // From here on, global-state writes go to this background-priority thread instead of the
        // caller's.
        HandlerThread thread = new HandlerThread("MessageDb", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        dbHandler = new DbHandler(this, thread.getLooper());
        // Listeners added from now on are called at once by addLoadListener; those already added
        // are called by the post below, on the main thread.
        loaded = true;
        mainHandler.post(new Runnable() {
            public void run() {
                for (Object obj : getLoadListeners()) {
                    ((MessageStoreLoadListener) obj).onLoadComplete();
                }
            }
        });
    }

    /**
     * Reads the global state rows back into memory.
     */
    final void init(SQLiteDatabase db) {
        // Each row holds a state type as its ordinal, plus its data. Types other than SYNC and
        // NATIVE_DELETES are read but ignored here.
        Cursor c = db.rawQuery(GlobalStateQuery.SQL, null);
        try {
            while (c.moveToNext()) {
                MessageSchema.GlobalState.StateType type =
                        MessageSchema.GlobalState.StateType.values()[c.getInt(GlobalStateQuery.TYPE)];
                String data = c.getString(GlobalStateQuery.DATA);
                if (type == MessageSchema.GlobalState.StateType.SYNC) {
                    globalSyncState.decode(data);
                } else if (type == MessageSchema.GlobalState.StateType.NATIVE_DELETES && data != null) {
                    // The list is replaced, not merged. A malformed array is logged and keeps the
                    // entries parsed before the error.
                    nativeDeletes.clear();
                    try {
                        JSONArray array = new JSONArray(data);
                        for (int i = 0; i < array.length(); i++) {
                            nativeDeletes.add(Uri.parse(array.getString(i)));
                        }
                    } catch (JSONException e) {
                        Logger.error(cls, "init: bad native deletes " + data, e);
                    }
                }
            }
        } finally {
            c.close();
        }
    }

    final DatabaseContext getDatabaseContext() {
        if (dbContext == null) {
            // Falls back to the writable database when start has not yet created the context.
            dbContext = new DatabaseContext(dbHelper.getWritableDatabase());
        }
        return dbContext;
    }

    /**
     * Every locking write path pairs this with unlockWriteLock in a finally block, so an exception
     * still releases the lock.
     */
    final void lockWriteLock() {
        lock.writeLock().lock();
    }

    final void unlockWriteLock() {
        lock.writeLock().unlock();
    }

    /**
     * This store is not the phone's own SMS store, so it never syncs from the native store.
     */
    final boolean alwaysSyncFromNative() {
        return handset;
    }

    final void setGlobalState(MessageSchema.GlobalState.StateType type) {
        if (dbHandler != null) {
            // queueLen counts the writes handed to the handler; the message has what 1 and carries
            // the state type as its object.
            queueLen++;
            dbHandler.obtainMessage(1, type).sendToTarget();
        } else {
            // Before start there is no handler, so the row is written at once on the caller's
            // thread.
            setGlobalState(getDatabaseContext(), type);
        }
    }

    final void setGlobalState(DatabaseContext dbc, MessageSchema.GlobalState.StateType type) {
        String data;
        // The stored data depends on the type: native deletes as a JSON array of uri strings, sync
        // state in its own encoding, and any other type as the changed ids of smsData for SMS_IDS
        // or of mmsData otherwise.
        if (type == MessageSchema.GlobalState.StateType.NATIVE_DELETES) {
            JSONArray array = new JSONArray();
            for (Object uri : nativeDeletes) {
                array.put(uri.toString());
            }
            data = array.toString();
        } else if (type == MessageSchema.GlobalState.StateType.SYNC) {
            data = globalSyncState.encode();
        } else {
            NativeData nd = type == MessageSchema.GlobalState.StateType.SMS_IDS ? smsData : mmsData;
            data = new JSONArray(nd.changed).toString();
        }
        SQLiteStatement stmt = dbc.getStatement(GlobalStateUpdate.SQL);
        // The type is stored as its ordinal, which init later uses as an index into values().
        stmt.bindLong(GlobalStateUpdate.TYPE, type.ordinal());
        stmt.bindString(GlobalStateUpdate.DATA, data);
        stmt.execute();
    }

    /**
     * Posts an update of the store from the native store after the given delay.
     */
    final void postUpdate(long delay, boolean sync) {
        // Posted to the main thread after delay milliseconds: a sync update runnable when sync is
        // true, a plain one otherwise.
        mainHandler.postDelayed(sync ? new MessageDbDelayedSyncUpdate(this) : new MessageDbDelayedUpdate(this), delay);
    }

    /**
     * Brings the store up to date; with no native store to sync from, it tells the load listeners
     * that loading is complete.
     */
    final void update(boolean sync) {
        // Reads nothing. It only clears nativeChanged, marks the global state SYNCED and loaded,
        // and tells the load listeners on the main thread, whatever sync is.
        nativeChanged.set(false);
        globalSyncState.state = MessageSchema.SyncState.State.SYNCED;
        loaded = true;
        mainHandler.post(new Runnable() {
            public void run() {
                for (Object obj : getLoadListeners()) {
                    ((MessageStoreLoadListener) obj).onLoadComplete();
                }
            }
        });
    }

    static void access$2900(MessageDb db, DatabaseContext dbc, ThreadSyncState ts) {
        // Inserts ts as a sync_state row through dbc's prepared statement: native id, thread id,
        // state ordinal and the two minimum ids. db is not used.
        SQLiteStatement stmt = dbc.getStatement(MessageDb$SyncStateInsert.SQL);
        stmt.bindLong(MessageDb$SyncStateInsert.NATIVE_ID, ts.nativeId);
        stmt.bindLong(MessageDb$SyncStateInsert.THREAD_ID, ts.threadId);
        stmt.bindLong(MessageDb$SyncStateInsert.STATE, ts.state.ordinal());
        stmt.bindLong(MessageDb$SyncStateInsert.MIN_SMS_ID, ts.minSmsId);
        stmt.bindLong(MessageDb$SyncStateInsert.MIN_MMS_ID, ts.minMmsId);
        stmt.execute();
    }

    static void access$5000(MessageDb db, ThreadUpdateData data) {
        // Goes to the private updateThread, which applies only the mute flag.
        db.updateThread(data);
    }

    // ------------------------------------------------------------------ listeners

    /**
     * The listeners to tell of a change: with notify the notification listeners first, then every
     * other listener added, and the given one if it is not among them.
     */
    final Collection getListeners(boolean notify, MessageStoreListener listener) {
        ArrayList list;
        synchronized (listeners) {
            // The lists are copied under the monitor, so listeners can be told of a change while
            // others add or remove themselves. Notification listeners come first, and only when
            // notify is set.
            list = notify ? new ArrayList(notificationListeners) : new ArrayList();
            list.addAll(listeners);
        }
        // The given listener is appended last and is never there twice.
        if (listener != null && !list.contains(listener)) {
            list.add(listener);
        }
        return list;
    }

    private Collection getLoadListeners() {
        synchronized (loadListeners) {
            // A copy, so callbacks may add or remove load listeners while the list is being
            // walked.
            return new ArrayList(loadListeners);
        }
    }

    @Override
    public void addListener(MessageStoreListener listener) {
        synchronized (listeners) {
            // Adding the same listener twice keeps a single entry.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Adds a listener that is told, before the other listeners, of the changes made with notify
     * (not of the messages a full sync or a restore adds), to post notifications.
     */
    public void addNotificationListener(MessageStoreListener listener) {
        synchronized (listeners) {
            if (!notificationListeners.contains(listener)) {
                notificationListeners.add(listener);
            }
        }
    }

    @Override
    public void removeListener(MessageStoreListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void addLoadListener(MessageStoreLoadListener listener) {
        synchronized (loadListeners) {
            loadListeners.add(listener);
        }
        // When the store is already loaded, the new listener is called at once on the caller's
        // thread, not through the main handler.
        if (loaded) {
            listener.onLoadComplete();
        }
    }

    @Override
    public void removeLoadListener(MessageStoreLoadListener listener) {
        synchronized (loadListeners) {
            loadListeners.remove(listener);
        }
    }

    @Override
    public void addContentManager(ContentManager manager) {
        contentManagers.add(manager);
    }

    @Override
    public void removeContentManager(ContentManager manager) {
        contentManagers.remove(manager);
    }

    @Override
    public boolean areAllThreadsLoaded() {
        // Each load query returns the one loaded flag. There is no per-thread or per-message
        // loading, so isThreadLoaded ignores its id.
        return loaded;
    }

    @Override
    public boolean areAllMessagesLoaded() {
        return loaded;
    }

    @Override
    public boolean isThreadLoaded(long threadId) {
        return loaded;
    }

    // ------------------------------------------------------------------ whole database

    @Override
    public void clearDatabase() {
        // Both database tasks run synchronously on the caller's thread, not on dbHandler.
        new MessageDbClearDatabaseTask(this).run();
    }

    @Override
    public void resyncDatabase() {
        new MessageDbResyncDatabaseTask(this).run();
    }

    @Override
    public Uri getMessageStoreUri(long messageId) {
        // Message 42, for example, gives STORE_URI followed by /42.
        return ContentUris.withAppendedId(STORE_URI, messageId);
    }

    @Override
    public boolean isMessageStoreUri(Uri uri) {
        // The trailing '/' is required, so STORE_URI itself does not match, while any longer path
        // under it does.
        return uri != null && uri.toString().startsWith(STORE_URI.toString() + "/");
    }

    @Override
    public String getCurrentUserIdString() {
        return Long.toString(userId);
    }

    // ------------------------------------------------------------------ addresses and threads

    static String noNull(String s) {
        // Maps null to empty, because the prepared statements are filled with bindString, which
        // rejects null.
        return s == null ? "" : s;
    }

    /**
     * Normalizes an address for matching: an e-mail address is lower-cased, a phone number keeps
     * its digits (and a leading '+'), with a US country code of 1 dropped.
     */
    static String normalize(String addr) {
        if (addr == null) {
            return null;
        }
        // Results are cached by the address exactly as given, so " 555" and "555" take two entries
        // with the same value; the cache is never emptied here.
        synchronized (normalizedAddrs) {
            String norm = (String) normalizedAddrs.get(addr);
            if (norm == null) {
                String trimmed = addr.trim();
                if (trimmed.indexOf('@') >= 0) {
                    norm = trimmed.toLowerCase();
                } else {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < trimmed.length(); i++) {
                        char c = trimmed.charAt(i);
                        // Digits are kept, and '+' only while nothing has been kept yet, so "1+2"
                        // gives "12".
                        if (Character.isDigit(c) || (c == '+' && sb.length() == 0)) {
                            sb.append(c);
                        }
                    }
                    // An address with no digits at all, such as "INFO", is kept as trimmed.
                    norm = sb.length() == 0 ? trimmed : sb.toString();
                    // US numbers lose their country code: "+1 (555) 010-0199" becomes
                    // "+15550100199" (12 chars) and then "5550100199"; "1-555-010-0199" gives
                    // "15550100199" (11 chars), which becomes the same.
                    if (norm.length() == 12 && norm.startsWith("+1")) {
                        norm = norm.substring(2);
                    } else if (norm.length() == 11 && norm.startsWith("1")) {
                        norm = norm.substring(1);
                    }
                }
                normalizedAddrs.put(addr, norm);
            }
            return norm;
        }
    }

    @Override
    public String normalizeAddress(String address) {
        return normalize(address);
    }

    /**
     * Returns the row id of the address in the address table, adding it if new.
     */
    private long getAddressId(SQLiteDatabase db, String addr) {
        // The cache is checked and filled under its monitor, but the query and insert run outside
        // it, so the database work for one address can happen on two threads at once.
        String norm = normalize(addr);
        synchronized (addressIds) {
            Long id = (Long) addressIds.get(norm);
            if (id != null) {
                return id;
            }
        }
        long id;
        Cursor c = db.rawQuery(AddressIdQuery.SQL, new String[] {norm});
        try {
            id = c.moveToFirst() ? c.getLong(AddressIdQuery.ROW_ID) : -1L;
        } finally {
            c.close();
        }
        // When there is no row yet, the normalized address is inserted and its new row id is used;
        // insertOrThrow raises an exception instead of returning -1 on failure.
        if (id < 0) {
            ContentValues values = new ContentValues(1);
            values.put("address", norm);
            id = db.insertOrThrow(MessageSchema.Address.TABLE, null, values);
        }
        synchronized (addressIds) {
            addressIds.put(norm, id);
        }
        return id;
    }

    @Override
    public List getAddressIds(Collection addresses) {
        // One id per address, in the order of the addresses, duplicates included.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ArrayList ids = new ArrayList();
        for (Object addr : addresses) {
            ids.add(getAddressId(db, addr.toString()));
        }
        return ids;
    }

    /**
     * The recipients of a thread are stored as the sorted ids of their addresses, space separated;
     * the same string is the thread's unique id within its type.
     */
    private String getRecipientIds(SQLiteDatabase db, Collection addrs) {
        ArrayList<Long> ids = new ArrayList<Long>();
        for (Object addr : addrs) {
            // A MessageAddress contributes its addr and anything else its toString; addresses that
            // normalize to the same id collapse into one.
            long id = getAddressId(db, addr instanceof MessageAddress ? ((MessageAddress) addr).getAddr() : addr.toString());
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        // Sorting makes the string independent of recipient order; ids 7, 3, 7 give "3 7", so the
        // same set of recipients always maps to the same thread.
        Collections.sort(ids);
        StringBuilder sb = new StringBuilder();
        for (Long id : ids) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(id);
        }
        return sb.toString();
    }

    private String[] getAddresses(SQLiteDatabase db, String recipientIds) {
        if (recipientIds == null || recipientIds.length() == 0) {
            return new String[0];
        }
        // The space-separated ids are looked up one by one; an id with no address row gives null
        // in its place.
        String[] ids = recipientIds.split(" ");
        String[] addrs = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            Cursor c = db.rawQuery(AddressQuery.SQL, new String[] {ids[i]});
            try {
                addrs[i] = c.moveToFirst() ? c.getString(AddressQuery.SQL_ADDRESS) : null;
            } finally {
                c.close();
            }
        }
        return addrs;
    }

    @Override
    public long getThreadId(ThreadType threadType, String address, Collection recipientAddresses, boolean checkExisting) {
        ArrayList addrs = new ArrayList();
        if (recipientAddresses != null) {
            addrs.addAll(recipientAddresses);
        }
        // The single address joins the recipients unless an equal object is already there; any
        // duplicate that remains is dropped by id in getRecipientIds.
        if (address != null && !addrs.contains(address)) {
            addrs.add(address);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Everything from working out the recipient ids to the insert runs under the write lock,
        // so two callers cannot both miss the thread and both insert it.
        lockWriteLock();
        try {
            String recipients = getRecipientIds(db, addrs);
            // The lookup is by recipient string and thread type. Without checkExisting, a new
            // thread is inserted even when one matches.
            if (checkExisting) {
                Cursor c = db.rawQuery("SELECT _id FROM thread WHERE unique_id = ? AND type = ?",
                        new String[] {recipients, Integer.toString(threadType.ordinal())});
                try {
                    if (c.moveToFirst()) {
                        return c.getLong(0);
                    }
                } finally {
                    c.close();
                }
            }
            // A new thread starts with native id 0, the current time, zero counts, no last message
            // and an empty snippet.
            SQLiteStatement stmt = getDatabaseContext().getStatement(MessageDb$ThreadInsert.SQL);
            stmt.bindLong(MessageDb$ThreadInsert.TYPE, threadType.ordinal());
            stmt.bindLong(MessageDb$ThreadInsert.NATIVE_ID, 0L);
            stmt.bindLong(MessageDb$ThreadInsert.USER_ID, userId);
            stmt.bindString(MessageDb$ThreadInsert.UNIQUE_ID, recipients);
            stmt.bindString(MessageDb$ThreadInsert.RECIPIENTS, recipients);
            stmt.bindLong(MessageDb$ThreadInsert.TIME, System.currentTimeMillis());
            stmt.bindLong(MessageDb$ThreadInsert.LAST_MSG_ID, 0L);
            stmt.bindLong(MessageDb$ThreadInsert.COUNT, 0L);
            stmt.bindLong(MessageDb$ThreadInsert.UNREAD, 0L);
            stmt.bindLong(MessageDb$ThreadInsert.FAILED, 0L);
            stmt.bindLong(MessageDb$ThreadInsert.DRAFT, 0L);
            stmt.bindLong(MessageDb$ThreadInsert.MUTED, 0L);
            stmt.bindString(MessageDb$ThreadInsert.SNIPPET, "");
            stmt.bindString(MessageDb$ThreadInsert.IS_NOTIFICATION, "0");
            // Returns the new row id, which executeInsert gives as -1 on failure.
            return stmt.executeInsert();
        } finally {
            unlockWriteLock();
        }
    }

    @Override
    public long getThreadId(long messageId) {
        Cursor c = dbHelper.getReadableDatabase().rawQuery("SELECT thread_id FROM message WHERE _id = ?",
                new String[] {Long.toString(messageId)});
        try {
            // 0 when there is no such message.
            return c.moveToFirst() ? c.getLong(0) : 0L;
        } finally {
            c.close();
        }
    }

    private ThreadType getThreadType(SQLiteDatabase db, long threadId) {
        Cursor c = db.rawQuery("SELECT type FROM thread WHERE _id = ?", new String[] {Long.toString(threadId)});
        try {
            // A missing thread reads as ThreadType.UNKNOWN rather than failing.
            return c.moveToFirst() ? ThreadType.values()[c.getInt(0)] : ThreadType.UNKNOWN;
        } finally {
            c.close();
        }
    }

    /**
     * Sets the thread's time, last message, counts and snippet from its newest message.
     */
    private void refreshThread(SQLiteDatabase db, long threadId) {
        String[] args = new String[] {Long.toString(threadId)};
        // Runs on the caller's connection, so it is inside the caller's transaction when there is
        // one.
        Cursor c = db.rawQuery(MessageDb$ThreadDataQuery.SQL, args);
        try {
            if (c.moveToFirst()) {
                MessageDb$ThreadData data = new MessageDb$ThreadData(ThreadType.values()[c.getInt(MessageDb$ThreadDataQuery.TYPE)],
                        c.getLong(MessageDb$ThreadDataQuery.USER_ID), c.getLong(MessageDb$ThreadDataQuery.TIME),
                        c.getLong(MessageDb$ThreadDataQuery.LAST_MSG_ID), c.getInt(MessageDb$ThreadDataQuery.MUTED) != 0,
                        c.getString(MessageDb$ThreadDataQuery.RECIPIENTS), c.getString(MessageDb$ThreadDataQuery.SUBJECT),
                        c.getString(MessageDb$ThreadDataQuery.BODY), c.getString(MessageDb$ThreadDataQuery.EXTRA),
                        c.getString(MessageDb$ThreadDataQuery.STATUS));
                // The cached data is replaced before the row is updated.
                synchronized (threadData) {
                    threadData.put(threadId, data);
                }
                // Time, last message and snippet come from the query row. count, unread and failed
                // are counted again from the message table, with failed meaning status FAILED.
                db.execSQL("UPDATE thread SET time = ?, last_msg_id = ?, snippet = ?,"
                        + " count = (SELECT COUNT(*) FROM message WHERE thread_id = ?),"
                        + " unread = (SELECT COUNT(*) FROM message WHERE thread_id = ? AND read = 0),"
                        + " failed = (SELECT COUNT(*) FROM message WHERE thread_id = ? AND status = ?)"
                        + " WHERE _id = ?",
                        new Object[] {data.time, data.lastMsgRowId, data.getSnippet(), threadId, threadId, threadId,
                                MessageStatus.FAILED.ordinal(), threadId});
            } else {
                // A thread with no messages is set to zero counts and an empty snippet; its time
                // and any cached data stay as they were.
                db.execSQL("UPDATE thread SET last_msg_id = 0, count = 0, unread = 0, failed = 0, snippet = ''"
                        + " WHERE _id = ?", new Object[] {threadId});
            }
        } finally {
            c.close();
        }
    }

    private void updateThread(ThreadUpdateData data) {
        // Only the mute flag is applied, and a null flag unmutes.
        setThreadMuted(data.threadId, data.muted != null && data.muted, data.listener, data.token);
    }

    @Override
    public boolean updateThread(long threadId, long lastMsgDate, String snippet, String groupName, String groupCreator,
            String avatar, MessageStoreListener listener, Object token) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        lockWriteLock();
        try {
            // A null snippet is stored as empty, while null group fields are stored as NULL and so
            // clear them. The thread's counts are not recomputed here.
            db.execSQL("UPDATE thread SET time = ?, snippet = ?, group_name = ?, group_creator = ?, avatar = ? WHERE _id = ?",
                    new Object[] {lastMsgDate, noNull(snippet), groupName, groupCreator, avatar, threadId});
        } finally {
            unlockWriteLock();
        }
        MessageDb$ThreadAttrsUpdateData data = new MessageDb$ThreadAttrsUpdateData(threadId, 0L, groupName, groupCreator,
                avatar, null, listener, token);
        // The notifier is posted after unlocking, but the thread type it carries is read first on
        // the caller's thread.
        mainHandler.post(new MessageDbUpdateThreadNotifier(this, data, true, listener,
                new UpdateThreadResults(threadId, getThreadType(db, threadId))));
        return true;
    }

    private boolean changeThreadRecipients(long threadId, Collection addresses, int mode, Object token) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        lockWriteLock();
        boolean updated;
        ThreadType type;
        try {
            // mode 0 replaces the recipients, 1 adds to the current ones and -1 removes from them.
            type = getThreadType(db, threadId);
            Cursor c = db.rawQuery("SELECT recipients FROM thread WHERE _id = ?", new String[] {Long.toString(threadId)});
            ArrayList addrs = new ArrayList();
            try {
                if (!c.moveToFirst()) {
                    // A missing thread returns false before any notification; the finally block
                    // still releases the lock.
                    return false;
                }
                if (mode != 0) {
                    // The current addresses come back from the address table, where getAddressId
                    // stores them normalized, so they compare equal to the normalized inputs
                    // below.
                    addrs.addAll(Arrays.asList(getAddresses(db, c.getString(0))));
                }
            } finally {
                c.close();
            }
            for (Object addr : addresses) {
                String norm = normalize(addr instanceof MessageAddress ? ((MessageAddress) addr).getAddr() : addr.toString());
                if (mode < 0) {
                    // Removal matches normalized strings; for example current ids "3 7", after
                    // removing the address of id 7, give "3".
                    addrs.remove(norm);
                } else if (!addrs.contains(norm)) {
                    addrs.add(norm);
                }
            }
            String recipients = getRecipientIds(db, addrs);
            // unique_id follows recipients, so getThreadId later finds the thread under its new
            // set.
            db.execSQL("UPDATE thread SET recipients = ?, unique_id = ? WHERE _id = ?",
                    new Object[] {recipients, recipients, threadId});
            updated = true;
        } finally {
            unlockWriteLock();
        }
        // The notifier gets true for set and add and false for remove, together with a copy of the
        // addresses as given.
        mainHandler.post(new MessageDbChangeRecipientsNotifier(this, mode >= 0, new ArrayList(addresses), threadId, type, token));
        return updated;
    }

    @Override
    public boolean setThreadRecipients(long threadId, Collection addresses, Object token) {
        return changeThreadRecipients(threadId, addresses, 0, token);
    }

    @Override
    public boolean addThreadRecipients(long threadId, Collection addresses, Object token) {
        return changeThreadRecipients(threadId, addresses, 1, token);
    }

    @Override
    public boolean removeThreadRecipients(long threadId, Collection addresses, Object token) {
        return changeThreadRecipients(threadId, addresses, -1, token);
    }

    @Override
    public boolean setThreadMuted(long threadId, boolean muted, MessageStoreListener listener, Object token) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        lockWriteLock();
        try {
            db.execSQL("UPDATE thread SET muted = ? WHERE _id = ?", new Object[] {muted ? 1 : 0, threadId});
        } finally {
            unlockWriteLock();
        }
        ThreadUpdateData data = new ThreadUpdateData(threadId, Boolean.valueOf(muted), listener, token);
        // Posted after unlocking; the thread type is read on the caller's thread before the post.
        mainHandler.post(new MessageDbThreadMuteReadSeenNotifier(this, data, true, null, true, listener, threadId,
                getThreadType(db, threadId), false, false));
        return true;
    }

    @Override
    public boolean isThreadMuted(long threadId) {
        Cursor c = dbHelper.getReadableDatabase().rawQuery("SELECT muted FROM thread WHERE _id = ?",
                new String[] {Long.toString(threadId)});
        try {
            // A missing thread reads as not muted.
            return c.moveToFirst() && c.getInt(0) != 0;
        } finally {
            c.close();
        }
    }

    @Override
    public Collection deleteThreads(Long[] threadIds, boolean notify, MessageStoreListener listener, Object token) {
        return deleteThreads(new MessageDb$ThreadDeleteData(threadIds, true, listener, token));
    }

    final Collection deleteThreads(MessageDb$ThreadDeleteData data) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ArrayList results = new ArrayList();
        lockWriteLock();
        try {
            // One transaction covers every thread, so an exception rolls back all of them and no
            // notification is posted.
            db.beginTransaction();
            try {
                for (Long threadId : data.rowIds) {
                    String[] args = new String[] {threadId.toString()};
                    // Type, recipients and message ids are read before deleting, so the results
                    // can describe what is gone. A missing thread still gives a result, with type
                    // UNKNOWN, null recipients and no messages.
                    ThreadType type = getThreadType(db, threadId);
                    String recipients = null;
                    Cursor c = db.rawQuery("SELECT recipients FROM thread WHERE _id = ?", args);
                    try {
                        if (c.moveToFirst()) {
                            recipients = c.getString(0);
                        }
                    } finally {
                        c.close();
                    }
                    ArrayList deleted = new ArrayList();
                    c = db.rawQuery("SELECT _id,type FROM message WHERE thread_id = ?", args);
                    try {
                        while (c.moveToNext()) {
                            deleted.add(new MessageId(c.getLong(0), MessageType.get(c.getInt(1))));
                        }
                    } finally {
                        c.close();
                    }
                    // Rows that point at the thread's messages go first, while the subqueries can
                    // still find those messages; the thread row goes last.
                    db.execSQL("DELETE FROM link WHERE msg_id IN (SELECT _id FROM message WHERE thread_id = ?)", args);
                    db.execSQL("DELETE FROM pending WHERE msg_id IN (SELECT _id FROM message WHERE thread_id = ?)", args);
                    // The text table is matched with MATCH, the SQLite full-text operator, on its
                    // thread_id column.
                    db.execSQL("DELETE FROM text WHERE thread_id MATCH ?", args);
                    db.execSQL("DELETE FROM message WHERE thread_id = ?", args);
                    db.execSQL("DELETE FROM sync_state WHERE thread_id = ?", args);
                    db.execSQL("DELETE FROM thread WHERE _id = ?", args);
                    synchronized (threadData) {
                        threadData.remove(threadId);
                    }
                    results.add(new DeleteThreadResults(threadId, type, deleted, recipients));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            unlockWriteLock();
        }
        // Posted once for the whole batch, after commit and unlock.
        mainHandler.post(new MessageDbDeleteThreadsNotifier(this, results, false, data));
        return results;
    }

    // ------------------------------------------------------------------ messages

    @Override
    public MessageData addMessage(MessageType type, ContentValues values, boolean insert, Collection addresses,
            MessageStatus status, PduBody body, boolean updateSnippet, MessageStoreListener listener, Object token) {
        return addMessage(new MessageAddData(this, type, values, insert, addresses, status, body, updateSnippet,
                listener, token));
    }

    /**
     * Adds a message from Telephony-style values (date, address, thread_id, body, subject, type as
     * the box, read, seen, locked, and media as the row keeps them): one row in message and one in
     * text.
     */
    final MessageData addMessage(MessageAddData data) {
        ContentValues v = data.values == null ? new ContentValues() : data.values;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A missing type means box 1, and only box 1 counts as inbound. Box 4 (outbox), for
        // example, gives an outbound row with the address in TO and with read and seen 1 unless
        // given.
        int box = v.getAsInteger("type") != null ? v.getAsInteger("type") : 1;
        boolean inbound = box == 1;
        // The status is derived from the box only when the caller gave none.
        MessageStatus status = data.status != null ? data.status : MessageStatus.getSmsStatusFromBox(box, inbound);
        String addr = normalize(v.getAsString("address"));
        Long threadId = v.getAsLong("thread_id");
        // With no thread id, or one of 0 or less, the thread is found or created from the type's
        // thread type and the addresses. getThreadId takes the lock itself, before it is taken
        // here.
        if (threadId == null || threadId <= 0) {
            threadId = getThreadId(data.type.getThreadType(), addr, data.addrs, true);
        }
        long time = v.getAsLong("date") != null ? v.getAsLong("date") : System.currentTimeMillis();
        String body = v.getAsString("body");
        String subject = v.getAsString("subject");
        long rowId;
        lockWriteLock();
        try {
            db.beginTransaction();
            try {
                DatabaseContext dbc = getDatabaseContext();
                SQLiteStatement stmt = dbc.getStatement(MsgInsert.SQL);
                // Clears what the previous use of this shared statement bound, because m_id and
                // media are bound only when present and would otherwise carry over.
                stmt.clearBindings();
                stmt.bindLong(MsgInsert.TYPE, data.type.ordinal());
                stmt.bindLong(MsgInsert.NATIVE_ID, 0L);
                stmt.bindLong(MsgInsert.BASE_MSG_ID, 0L);
                stmt.bindLong(MsgInsert.PART_ID, 0L);
                stmt.bindLong(MsgInsert.USER_ID, userId);
                stmt.bindLong(MsgInsert.UPDATED, 0L);
                stmt.bindLong(MsgInsert.TIME, time);
                stmt.bindLong(MsgInsert.STATUS, status.ordinal());
                stmt.bindLong(MsgInsert.OUTBOUND, inbound ? 0L : 1L);
                stmt.bindLong(MsgInsert.THREAD_ID, threadId);
                stmt.bindString(MsgInsert.FROM, inbound ? noNull(addr) : "");
                stmt.bindString(MsgInsert.TO, inbound ? "" : noNull(addr));
                stmt.bindLong(MsgInsert.LOCKED, asInt(v, "locked", 0));
                stmt.bindLong(MsgInsert.SEEN, asInt(v, "seen", inbound ? 0 : 1));
                stmt.bindLong(MsgInsert.READ, asInt(v, "read", inbound ? 0 : 1));
                // The size is the body's length in chars, and 0 with no body.
                stmt.bindLong(MsgInsert.SIZE, body == null ? 0 : body.length());
                if (v.getAsString("m_id") != null) {
                    stmt.bindString(MsgInsert.MID, v.getAsString("m_id"));
                }
                stmt.bindString(MsgInsert.BODY_TYPE, "text/plain");
                if (v.getAsString("media") != null) {
                    stmt.bindString(MsgInsert.MEDIA, v.getAsString("media"));
                }
                stmt.bindLong(MsgInsert.DURATION, 0L);
                stmt.bindLong(MsgInsert.WIDTH, 0L);
                stmt.bindLong(MsgInsert.HEIGHT, 0L);
                stmt.bindLong(MsgInsert.PROTOCOL, 0L);
                stmt.bindLong(MsgInsert.READ_REPORT, 0L);
                rowId = stmt.executeInsert();

                // The text row is keyed by the new row id and the same thread; a null subject or
                // body is stored as empty.
                SQLiteStatement text = dbc.getStatement(MessageDb$TextInsert.SQL);
                text.bindLong(MessageDb$TextInsert.MSG_ID, rowId);
                text.bindLong(MessageDb$TextInsert.THREAD_ID, threadId);
                text.bindString(MessageDb$TextInsert.SUBJECT, noNull(subject));
                text.bindString(MessageDb$TextInsert.BODY, noNull(body));
                text.bindString(MessageDb$TextInsert.EXTRA, "");
                text.executeInsert();

                // The thread is refreshed in the same transaction, so its counts and snippet are
                // committed together with the new row.
                refreshThread(db, threadId);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            unlockWriteLock();
        }
        data.rowId = rowId;
        MessageData msgData = new MessageData(rowId, threadId, getMessageStoreUri(rowId), addr, status, false);
        // The stored message is read back after commit and added to the result.
        msgData.messages.add(getMessage(rowId));
        mainHandler.post(new MessageDbAddMessageNotifier(this, msgData, data, data.notify, data.listener));
        return msgData;
    }

    private static int asInt(ContentValues v, String key, int def) {
        Integer i = v.getAsInteger(key);
        return i == null ? def : i;
    }

    /**
     * Updates the message's thread, text and time; a null text or a time or thread of 0 leaves
     * that part as it is.
     */
    @Override
    public int updateMessage(long id, MessageType type, long threadId, String subject, String body, long date,
            String extra, Collection addresses, PduBody pduBody, boolean updateSnippet, MessageStoreListener listener,
            Object token) {
        MessageItem cur = getMessage(id);
        // An unknown id changes nothing and returns 0 without notifying.
        if (cur == null) {
            return 0;
        }
        // Each field falls back to the stored one: a thread or date of 0 or less, or a null
        // subject, body or extra, keeps the current value.
        long thread = threadId > 0 ? threadId : cur.threadId;
        String newSubject = subject != null ? subject : cur.subject;
        String newBody = body != null ? body : cur.body;
        String newExtra = extra != null ? extra : cur.extra;
        long time = date > 0 ? date : cur.time;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        lockWriteLock();
        try {
            db.execSQL("UPDATE message SET time = ?, size = ?, thread_id = ? WHERE _id = ?",
                    new Object[] {time, newBody == null ? 0 : newBody.length(), thread, id});
            SQLiteStatement text = getDatabaseContext().getStatement(MessageDb$TextUpdate.SQL);
            text.bindLong(MessageDb$TextUpdate.THREAD_ID, thread);
            text.bindString(MessageDb$TextUpdate.SUBJECT, noNull(newSubject));
            text.bindString(MessageDb$TextUpdate.BODY, noNull(newBody));
            text.bindString(MessageDb$TextUpdate.EXTRA, noNull(newExtra));
            text.bindLong(MessageDb$TextUpdate.MSG_ID, id);
            text.executeUpdateDelete();
            // A message moved to another thread refreshes both its new and its old thread, so both
            // sets of counts stay right.
            if (updateSnippet) {
                refreshThread(db, thread);
                if (cur.threadId != thread) {
                    refreshThread(db, cur.threadId);
                }
            }
        } finally {
            unlockWriteLock();
        }
        // The notifier receives the resulting subject and body, not the arguments as passed.
        ContentValues textValues = new ContentValues();
        textValues.put("subject", newSubject);
        textValues.put("body", newBody);
        MessageUpdateData data = new MessageUpdateData(this, id, type, listener, token);
        data.markRead = false;
        mainHandler.post(new MessageDbUpdateMessageNotifier(this, id, type, 1, data, null, textValues));
        return 1;
    }

    final void updateMessage(MessageUpdateData data) {
        // The thread is taken from the stored row and no extra is passed, so the message stays in
        // its thread and keeps its extra.
        updateMessage(data.rowId, data.type, getThreadId(data.rowId), data.subject, data.body, data.time, null,
                data.addrs, data.pduBody, true, data.listener, data.token);
    }

    @Override
    public int updateMessageExtraInfo(long id, String extra) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        lockWriteLock();
        try {
            // Text rows are addressed by a rowid equal to the message id, as deleteMessages also
            // does.
            db.execSQL("UPDATE text SET extra = ? WHERE rowid = ?", new Object[] {noNull(extra), id});
            return 1;
        } finally {
            unlockWriteLock();
        }
    }

    @Override
    public DeleteMessageResults deleteMessages(long messageId, MessageType type, MessageStatus status,
            boolean updateSnippet, MessageStoreListener listener, Object token) {
        // The single id goes through the array form; the type and status given are not used to
        // filter.
        return deleteMessages(new Long[] {messageId}, updateSnippet, listener, token);
    }

    @Override
    public DeleteMessageResults deleteMessages(String remoteId, MessageStatus status, MessageStoreListener listener,
            Object token) {
        ArrayList ids = new ArrayList();
        // Every message with this xid is deleted, whatever status is given.
        Cursor c = dbHelper.getReadableDatabase().rawQuery("SELECT _id FROM message WHERE xid = ?", new String[] {remoteId});
        try {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return deleteMessages((Long[]) ids.toArray(new Long[ids.size()]), true, listener, token);
    }

    @Override
    public DeleteMessageResults deleteMessages(Long[] ids, boolean updateSnippet, MessageStoreListener listener,
            Object token) {
        MessageDeleteData data = new MessageDeleteData(0L, null, null, true, listener, token);
        data.rowIds = ids;
        return deleteMessages(data);
    }

    final DeleteMessageResults deleteMessages(MessageDeleteData data) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ArrayList deleted = new ArrayList();
        HashSet threads = new HashSet();
        lockWriteLock();
        try {
            db.beginTransaction();
            try {
                for (Long rowId : data.rowIds) {
                    String[] args = new String[] {rowId.toString()};
                    Cursor c = db.rawQuery("SELECT thread_id,type,locked FROM message WHERE _id = ?", args);
                    try {
                        // Ids with no row are skipped, and so are locked messages unless data
                        // allows deleting them.
                        if (!c.moveToFirst() || (!data.deleteLocked && c.getInt(2) != 0)) {
                            continue;
                        }
                        threads.add(c.getLong(0));
                        deleted.add(new MessageId(rowId, MessageType.get(c.getInt(1))));
                    } finally {
                        c.close();
                    }
                    // Dependent rows are deleted before the message row itself.
                    db.execSQL("DELETE FROM link WHERE msg_id = ?", args);
                    db.execSQL("DELETE FROM pending WHERE msg_id = ?", args);
                    db.execSQL("DELETE FROM text WHERE rowid = ?", args);
                    db.execSQL("DELETE FROM message WHERE _id = ?", args);
                }
                // Each touched thread is refreshed once, after all deletes, inside the
                // transaction.
                for (Object threadId : threads) {
                    refreshThread(db, (Long) threadId);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            unlockWriteLock();
        }
        DeleteMessageResults results = new DeleteMessageResults(deleted, threads);
        // The flag tells the notifier whether anything was deleted at all.
        mainHandler.post(new MessageDbDeleteMessagesNotifier(this, results, new ArrayList(), false, data, !deleted.isEmpty(),
                data.listener, false));
        return results;
    }

    // ------------------------------------------------------------------ reading messages

    private List queryItems(String where, String[] args) {
        ArrayList list = new ArrayList();
        // where is appended straight after the shared BASE_SQL, so it carries the condition and
        // any ORDER BY or LIMIT.
        Cursor c = dbHelper.getReadableDatabase().rawQuery(MsgThreadQuery.BASE_SQL + where, args);
        try {
            while (c.moveToNext()) {
                list.add(MsgThreadQuery.getMessageItem(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    @Override
    public MessageItem getMessage(long messageId) {
        List items = queryItems("message._id = ?", new String[] {Long.toString(messageId)});
        // Null when no row matches; with several rows only the first is used.
        return items.isEmpty() ? null : (MessageItem) items.get(0);
    }

    @Override
    public MessageItem getMessage(long id, MessageType messageType) {
        List items = queryItems("message._id = ? AND message.type = ?",
                new String[] {Long.toString(id), Integer.toString(messageType.ordinal())});
        return items.isEmpty() ? null : (MessageItem) items.get(0);
    }

    /**
     * Finds a message by its message id (mid, a LIKE pattern) or, for a native one, its native id.
     */
    @Override
    public MessageItem getMessage(String messageId, boolean isNative, boolean limited) {
        // With LIKE, '%' and '_' in messageId act as wildcards; the native id is matched exactly.
        List items = queryItems(isNative ? "message.native_id = ?" : "message.mid LIKE ?", new String[] {messageId});
        return items.isEmpty() ? null : (MessageItem) items.get(0);
    }

    /**
     * Messages of a thread (all threads for 0) newest first, optionally of one type and status,
     * older than before and newer than after where these are above 0.
     */
    @Override
    public List getMessages(long threadId, MessageType messageType, MessageStatus messageStatus, long before,
            long after, int limit) {
        // Always limited to the current user's rows.
        StringBuilder where = new StringBuilder("message.user_id = ?");
        ArrayList<String> args = new ArrayList<String>();
        args.add(getCurrentUserIdString());
        if (threadId > 0) {
            where.append(" AND message.thread_id = ?");
            args.add(Long.toString(threadId));
        }
        if (messageType != null) {
            where.append(" AND message.type = ?");
            args.add(Integer.toString(messageType.ordinal()));
        }
        if (messageStatus != null) {
            where.append(" AND message.status = ?");
            args.add(Integer.toString(messageStatus.ordinal()));
        }
        if (before > 0) {
            where.append(" AND message.time < ?");
            args.add(Long.toString(before));
        }
        if (after > 0) {
            where.append(" AND message.time > ?");
            args.add(Long.toString(after));
        }
        where.append(" ORDER BY message.time DESC, message._id DESC");
        // Thread 12, draft status and limit 1, for example, build "user_id = ? AND thread_id = ?
        // AND status = ? ORDER BY time DESC, _id DESC LIMIT ?" with the args user id, "12", the
        // DRAFT ordinal and "1".
        if (limit > 0) {
            where.append(" LIMIT ?");
            args.add(Integer.toString(limit));
        }
        return queryItems(where.toString(), args.toArray(new String[args.size()]));
    }

    /**
     * Counts the messages with the given status, and the threads that hold them.
     */
    @Override
    public MessageStatusData getMessageStatusData(MessageStatus messageStatus, boolean limited) {
        Cursor c = dbHelper.getReadableDatabase().rawQuery("SELECT thread_id,COUNT(*) AS count FROM message"
                + " WHERE status = ? GROUP BY thread_id", new String[] {Integer.toString(messageStatus.ordinal())});
        int count = 0;
        HashSet threads = new HashSet();
        try {
            // The per-thread counts are summed; 2 messages in one thread and 3 in another give
            // count 5 and two threads.
            while (c.moveToNext()) {
                threads.add(c.getLong(0));
                count += c.getInt(1);
            }
        } finally {
            c.close();
        }
        return new MessageStatusData(count, threads);
    }

    @Override
    public boolean isMessageRead(long id) {
        Cursor c = dbHelper.getReadableDatabase().rawQuery("SELECT read FROM message WHERE _id = ?",
                new String[] {Long.toString(id)});
        try {
            // A missing row reads as unread.
            return c.moveToFirst() && c.getInt(0) != 0;
        } finally {
            c.close();
        }
    }

    @Override
    public long getMaxId(MessageType messageType) {
        Cursor c = dbHelper.getReadableDatabase().rawQuery("SELECT MAX(_id) FROM message WHERE type = ?",
                new String[] {Integer.toString(messageType.ordinal())});
        try {
            // With no rows of the type, MAX is NULL, which getLong reads as 0.
            return c.moveToFirst() ? c.getLong(0) : 0L;
        } finally {
            c.close();
        }
    }

    @Override
    public boolean exists(GenericPdu pdu) {
        return false;
    }

    @Override
    public MmsData getMmsData(long messageId) {
        return null;
    }

    @Override
    public long getPartsMessageId(long partId) {
        Cursor c = dbHelper.getReadableDatabase().rawQuery("SELECT base_msg_id FROM message WHERE _id = ?",
                new String[] {Long.toString(partId)});
        try {
            // The part's base message id, or 0 when the part does not exist, so a missing part
            // matches message 0.
            return c.moveToFirst() ? c.getLong(0) : 0L;
        } finally {
            c.close();
        }
    }

    @Override
    public boolean partBelongsToMessage(long partId, long messageId) {
        return getPartsMessageId(partId) == messageId;
    }

    @Override
    public boolean updateMedia(long partId, Collection mediaList, boolean forceSet, Object token) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        JSONStringer stringer = new JSONStringer();
        try {
            // The whole list is encoded before the lock is taken; an encoding error returns false
            // with nothing written.
            stringer.array();
            for (Object obj : mediaList) {
                Media media = (Media) obj;
                encodeMedia(stringer, media.type, media.source, media.uri, media.contentType, media.contentId);
            }
            stringer.endArray();
        } catch (JSONException e) {
            Logger.error(cls, "updateMedia: error encoding " + mediaList, e);
            return false;
        }
        // The item is read before the update, so the notifier data holds the old media next to the
        // newly decoded media.
        MessageItem item = getMessage(partId);
        lockWriteLock();
        try {
            db.execSQL("UPDATE message SET media = ? WHERE _id = ?", new Object[] {stringer.toString(), partId});
        } finally {
            unlockWriteLock();
        }
        // Only an existing message leads to a notification, but true is returned either way.
        if (item != null) {
            MediaUpdateData data = new MediaUpdateData(partId, item.nativeId, item.time, item.content, item.status,
                    item.media, true);
            data.newMsgMedia = decodeMedia(stringer.toString());
            for (Object obj : mediaList) {
                data.addUpdate(((Media) obj).contentId, null, ((Media) obj).uri);
            }
            ArrayList msgs = new ArrayList(1);
            msgs.add(data);
            mainHandler.post(new MessageDbUpdateMediaNotifier(this, msgs, item.type, token));
        }
        return true;
    }

    /**
     * Writes one media entry as a JSON array: type, source, uri, content type, content id.
     */
    static void encodeMedia(JSONStringer stringer, MediaType type, String source, Uri uri, String contentType,
            String contentId) throws JSONException {
        // Each entry is a five-element array of type name, source, uri string or null, content
        // type and content id; decodeMedia reads the same positions.
        stringer.array();
        stringer.value(type.name());
        stringer.value(source);
        stringer.value(uri == null ? null : uri.toString());
        stringer.value(contentType);
        stringer.value(contentId);
        stringer.endArray();
    }

    static MessageMedia decodeMedia(String json) {
        // Null or empty text gives null, and so does any parse error, which is logged.
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            ArrayList<Media> list = new ArrayList<Media>(array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONArray m = array.getJSONArray(i);
                String uri = m.isNull(2) ? null : m.getString(2);
                // MediaType.valueOf throws on an unknown name, and the catch turns that into null
                // for the whole list.
                list.add(new Media(MediaType.valueOf(m.getString(0)), m.optString(1, null),
                        uri == null ? null : Uri.parse(uri), m.optString(4, null), m.optString(3, null)));
            }
            return new MessageMedia(list);
        } catch (Exception e) {
            Logger.error(cls, "decodeMedia: error decoding " + json, e);
            return null;
        }
    }

    // ------------------------------------------------------------------ status and read state

    @Override
    public boolean setMessageStatus(long messageId, MessageType messageType, String forSmsAddress, MessageStatus status,
            boolean updateSnippet, int type, int statusCode, String address, boolean checkDownloaded,
            boolean allowSend, MessageStoreListener listener, Object token) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        MessageStatus oldStatus;
        long threadId;
        lockWriteLock();
        try {
            // The old status is read under the same lock as the update, so the notifier gets the
            // exact change.
            Cursor c = db.rawQuery("SELECT thread_id,status FROM message WHERE _id = ?",
                    new String[] {Long.toString(messageId)});
            try {
                if (!c.moveToFirst()) {
                    // An unknown id returns false with no update and no notification.
                    return false;
                }
                threadId = c.getLong(0);
                oldStatus = MessageStatus.get(c.getInt(1));
            } finally {
                c.close();
            }
            db.execSQL("UPDATE message SET status = ? WHERE _id = ?", new Object[] {status.ordinal(), messageId});
            if (updateSnippet) {
                refreshThread(db, threadId);
            }
        } finally {
            unlockWriteLock();
        }
        MessageUpdateData data = new MessageUpdateData(this, messageId, messageType, listener, token);
        // The notifier is told whether the status really changed, and gets both the old and the
        // new status.
        mainHandler.post(new MessageDbMessageStatusNotifier(this, messageId, messageType, oldStatus != status, oldStatus, status,
                null, new MessageAddress[0], data, true, listener));
        return true;
    }

    final boolean setMessageStatus(MessageUpdateData data, MessageAddress recip, MessageStatus status) {
        // Uses the id, type, recipient, status, listener and token held by data.
        return setMessageStatus(data.rowId, data.type, data.recip, data.status, true, 0, 0, null, false, true,
                data.listener, data.token);
    }

    @Override
    public boolean setMessagesStatus(MessageStatus fromStatus, MessageStatus toStatus, MessageType messageType,
            boolean updateSnippet, MessageStoreListener listener, Object token) {
        return setMessagesStatus(new MessageUpdateData(this, messageType, fromStatus, toStatus, false, listener, token));
    }

    final boolean setMessagesStatus(MessageUpdateData data) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        lockWriteLock();
        try {
            // One statement moves every message of the type from one status to the other; no
            // thread is refreshed.
            SQLiteStatement stmt = getDatabaseContext().getStatement(MsgStatusUpdate.SQL);
            stmt.bindLong(MsgStatusUpdate.TO_STATUS, data.toStatus.ordinal());
            stmt.bindLong(MsgStatusUpdate.FROM_STATUS, data.status.ordinal());
            stmt.bindLong(MsgStatusUpdate.TYPE, data.type.ordinal());
            stmt.executeUpdateDelete();
        } finally {
            unlockWriteLock();
        }
        mainHandler.post(new MessageDbBatchStatusNotifier(this, true, data));
        return true;
    }

    @Override
    public boolean markMessageRead(long messageId, MessageStoreListener listener, Object token) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The thread is looked up from the stored row before the lock is taken.
        long threadId = getThreadId(messageId);
        lockWriteLock();
        try {
            // Reading a message also marks it seen, and the thread is refreshed so its unread
            // count drops.
            db.execSQL("UPDATE message SET read = 1, seen = 1 WHERE _id = ?", new Object[] {messageId});
            refreshThread(db, threadId);
        } finally {
            unlockWriteLock();
        }
        MessageUpdateData data = new MessageUpdateData(this, messageId, getMessageType(db, messageId), listener, token);
        mainHandler.post(new MessageDbUpdateMessageNotifier(this, messageId, data.type, 1, data, null, null));
        return true;
    }

    private MessageType getMessageType(SQLiteDatabase db, long messageId) {
        Cursor c = db.rawQuery(MsgTypeQuery.SQL, new String[] {Long.toString(messageId)});
        try {
            // An unknown id reads as SMS.
            return c.moveToFirst() ? MessageType.get(c.getInt(0)) : MessageType.SMS;
        } finally {
            c.close();
        }
    }

    @Override
    public boolean markThreadSeen(long threadId, MessageStoreListener listener, Object token) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        lockWriteLock();
        try {
            ContentValues values = new ContentValues(1);
            values.put("seen", 1);
            // Only seen changes, so unread counts stay; no thread is refreshed and no listener is
            // told.
            db.update(MessageSchema.Message.TABLE, values, MsgReadUpdate.THREAD_SEEN_WHERE,
                    new String[] {Long.toString(threadId)});
        } finally {
            unlockWriteLock();
        }
        return true;
    }

    /**
     * Marks every message of the thread (every thread for 0) read or unread.
     */
    @Override
    public boolean markThreadRead(long threadId, boolean read, MessageStoreListener listener, Object token) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ArrayList<Long> ids = new ArrayList<Long>();
        HashSet<Long> threads = new HashSet<Long>();
        lockWriteLock();
        try {
            // The ids are collected before the update, so the notifier can be given the messages
            // the query selected.
            Cursor c = threadId > 0
                    ? db.rawQuery(MsgReadQuery.THREAD_QUERY, new String[] {Long.toString(threadId)})
                    : db.rawQuery(MsgReadQuery.ALL_THREADS_QUERY, null);
            try {
                while (c.moveToNext()) {
                    ids.add(c.getLong(MsgReadQuery.ROW_ID));
                }
            } finally {
                c.close();
            }
            ContentValues values = new ContentValues(2);
            values.put("read", read ? 1 : 0);
            values.put("seen", 1);
            // A thread id above 0 limits the update to that thread; otherwise every message is
            // updated and then every thread is refreshed.
            if (threadId > 0) {
                db.update(MessageSchema.Message.TABLE, values, MsgReadUpdate.THREAD_READ_WHERE,
                        new String[] {Long.toString(threadId), Long.toString(threadId)});
                threads.add(threadId);
            } else {
                db.update(MessageSchema.Message.TABLE, values, MsgReadUpdate.ALL_THREADS_READ_WHERE, null);
                c = db.rawQuery("SELECT _id FROM thread", null);
                try {
                    while (c.moveToNext()) {
                        threads.add(c.getLong(0));
                    }
                } finally {
                    c.close();
                }
            }
            for (Long id : threads) {
                refreshThread(db, id);
            }
        } finally {
            unlockWriteLock();
        }
        long[] updated = new long[ids.size()];
        for (int i = 0; i < updated.length; i++) {
            updated[i] = ids.get(i);
        }
        ThreadUpdateData data = new ThreadUpdateData(threadId, null, listener, token);
        // The notifier learns whether any id was selected and what the new read state is.
        mainHandler.post(new MessageDbThreadMuteReadSeenNotifier(this, data, true, updated, true, listener, threadId,
                getThreadType(db, threadId), updated.length != 0, read));
        return true;
    }

    // ------------------------------------------------------------------ pending messages

    @Override
    public List getPendingMessages(long threadId, long rowId) {
        ArrayList list = new ArrayList();
        String now = Long.toString(System.currentTimeMillis());
        // Both queries take the current time as their first argument; with rowId above 0 only that
        // message is asked for.
        Cursor c = rowId > 0
                ? dbHelper.getReadableDatabase().rawQuery(MessageDb$PendingQuery.ID_SQL, new String[] {now, Long.toString(rowId)})
                : dbHelper.getReadableDatabase().rawQuery(MessageDb$PendingQuery.RETRY_SQL, new String[] {now});
        try {
            while (c.moveToNext()) {
                long id = c.getLong(MessageDb$PendingQuery.MSG_ID);
                // The thread filter is applied in code, with one lookup per row.
                if (threadId > 0 && getThreadId(id) != threadId) {
                    continue;
                }
                list.add(new PendingData(id, MessageStatus.get(c.getInt(MessageDb$PendingQuery.STATUS)),
                        getMessageType(dbHelper.getReadableDatabase(), id).ordinal(), c.getInt(MessageDb$PendingQuery.ERROR),
                        c.getInt(MessageDb$PendingQuery.TRIES), c.getLong(MessageDb$PendingQuery.RETRY_TIME)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    @Override
    public long addPendingMessage(long msgId) {
        lockWriteLock();
        try {
            SQLiteStatement stmt = getDatabaseContext().getStatement(MessageDb$PendingInsert.SQL);
            stmt.bindLong(MessageDb$PendingInsert.MSG_ID, msgId);
            // Returns the new pending row id, or -1 on failure.
            return stmt.executeInsert();
        } finally {
            unlockWriteLock();
        }
    }

    @Override
    public boolean deletePendingMessage(long id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        lockWriteLock();
        try {
            // id is a message id, and every pending row for it is removed; true when at least one
            // was.
            return db.delete(MessageSchema.Pending.TABLE, "msg_id = ?", new String[] {Long.toString(id)}) > 0;
        } finally {
            unlockWriteLock();
        }
    }

    /**
     * Records another try of a pending message: box holds its count of tries, threadId its error
     * and rowId the time of its next retry.
     */
    @Override
    public boolean updatePendingMessage(long id, int box, int threadId, long rowId) {
        lockWriteLock();
        try {
            SQLiteStatement stmt = getDatabaseContext().getStatement(MessageDb$PendingUpdate.SQL);
            // For example updatePendingMessage(9, 2, 500, t) records 2 tries, error 500 and retry
            // time t for message 9.
            stmt.bindLong(MessageDb$PendingUpdate.TRIES, box);
            stmt.bindLong(MessageDb$PendingUpdate.RETRY_TIME, rowId);
            stmt.bindLong(MessageDb$PendingUpdate.ERROR, threadId);
            stmt.bindLong(MessageDb$PendingUpdate.MSG_ID, id);
            return stmt.executeUpdateDelete() > 0;
        } finally {
            unlockWriteLock();
        }
    }

    /**
     * Temporary ids are negative, so they never clash with a row id.
     */
    @Override
    public long getTempMessageId() {
        // getAndDecrement gives -1 first, then -2, -3 and so on.
        return tempMsgId.getAndDecrement();
    }

    @Override
    public boolean isTempMessageId(long id) {
        // Any negative id counts as temporary, including ids never handed out.
        return id < 0;
    }

    // ------------------------------------------------------------------ native store
    // This store is not the handset's own SMS store (handset is false), so nothing is queued for
    // the native handler and these have nothing to write.

    final void getNativePendingMessages(SQLiteDatabase db) {
    }

    final void updateNativeThread(ThreadUpdateData data) {
    }

    final void syncMessageToNative(MessageSyncData data) {
    }

    final void updateNativeMessages(MessageUpdateData data) {
    }
}
