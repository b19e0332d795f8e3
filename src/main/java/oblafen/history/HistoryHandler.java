package oblafen.history;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class HistoryHandler {

    public static String SHOW_US_MAP_KEY = "SETTING_CHAT_FILE_SHARE_SHOW_US_MAP_KEY";

    /**
     * Add an entry to the history DB.
     * 
     * @param resolver
     *            The DB resolver.
     * @param myselfUri
     *            The URI of the current user.
     * @param remoteUri
     *            The URI of the other part.
     * @param entry
     *            The entry to add.
     * @return The row id of the new entry.
     */
    public static long addEntry(ContentResolver resolver, String myselfUri, String remoteUri, HistoryEntry entry) {
        final ContentValues values = new ContentValues();
        values.put("owner", myselfUri);
        values.put("remote_uri", remoteUri);
        values.put("remote_name", entry.remoteName);

        values.put("type", entry.type);
        values.put("direction", entry.outgoing);
        values.put("sns", entry.sharedNetwork);
        values.put("content", entry.content);
        values.put("content2", entry.content2);
        values.put("content3", entry.content3);
        values.put("content4", entry.content4);
        values.put("content5", entry.content5);
        values.put("content6", entry.content6);
        values.put("msgid", entry.msgId);
        values.put("date", entry.timestamp);

        // Work on a copy so entry.extra keeps the caller's value without the 0x400 bit. The log
        // below shows both values.
        int extra = entry.extra;

        // The flag applies only to received entries, matching entryFromCursor, which decodes it
        // only when direction is not sent. A sent entry with junk set is stored
        // without the bit.
        if (entry.junk && !entry.outgoing) {
            // the message was received on another terminal: flag it and mark it as read
            extra |= 0x400;
            // This also changes the caller's entry object. It must happen before read is put into
            // values, otherwise the forced read state would not be stored.
            entry.read = true;
        }
        values.put("read", entry.read);
        Log.debug("ChatHistoryDataHelper: addChatEntry: extra ", String.valueOf(entry.extra), " => ",
                String.valueOf(extra));

        values.put("extra", extra);

        Uri newRow = resolver.insert(ChatHistoryContract.CONTENT_URI, values);
        // The caller's entry gets the new row id, so a later updateEntry or deleteById on the same
        // object targets this row.
        entry.id = ContentUris.parseId(newRow);
        Log.debug("ChatHistoryDataHelper: addChatEntry: rowId=", entry.id);
        return entry.id;
    }

    public static int deleteConversationEntries(final ContentResolver resolver, String remoteUri, final String myselfUri) {
        int result = 0;
        // The conversation is matched by remote URI and these four types. Other types for the same
        // URI, such as group or received entries, are kept. myselfUri is not used.
        String where = "remote_uri=? AND (type=? OR type=? OR type=? OR type=?)";
        String[] args = new String[5];
        args[0] = remoteUri;
        args[1] = String.valueOf(HistoryEntry.TYPE_CHAT);
        args[2] = String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER);
        args[3] = String.valueOf(HistoryEntry.TYPE_LOCATION);
        args[4] = String.valueOf(HistoryEntry.TYPE_MEDIA);
        result = resolver.delete(ChatHistoryContract.CONTENT_URI, where, args);
        return result;
    }

    public static int deleteById(final ContentResolver resolver, long rowId, final String myselfUri) {
        // Delete a single entry
        int result = 0;
        final String where = "_id=?";
        final String[] args = new String[1];
        args[0] = String.valueOf(rowId);

        // The count is 0 if no row has that id.
        result += resolver.delete(ChatHistoryContract.CONTENT_URI, where, args);
        return result;
    }

    /**
     * Delete ALL history entries
     * @return The number of deleted entries
     */
    public static int deleteAll(ContentResolver resolver) {
        int result = 0;

        Log.debug("HistoryHandler: deleteEverything!!");

        // A null where clause deletes every row of the chat history table. The group chat,
        // participant and thumbnail tables are not touched.
        result += resolver.delete(ChatHistoryContract.CONTENT_URI, null, null);
        return result;
    }

    public static int deleteMsrpDoneEntries(ContentResolver resolver, String myselfUri) {
        // Delete all file transfer entries marked as msrp_done
        int result = 0;
        // Only file transfers whose content6 is exactly the string "msrp_done" are deleted.
        final String where = "type=? AND content6=?";
        final String[] args = new String[2];
        args[0] = String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER);
        args[1] = "msrp_done";

        result += resolver.delete(ChatHistoryContract.CONTENT_URI, where, args);
        return result;
    }

    /**
     * Set the extra field of file transfer entries whose extra is 3, 1, 2 or
     * 7 to 5.
     * 
     * @param resolver
     *            The DB resolver.
     * @return The number of changed entries.
     */
    public static int clearExtraFlags(ContentResolver resolver) {
        int result = 0;
        // The extra values are matched exactly, not as bit masks.
        final String where = "type=? AND (extra =? OR extra= ? OR extra= ? OR extra=?)";

        final String[] args = new String[5];
        args[0] = String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER);
        args[1] = String.valueOf(3);
        args[2] = String.valueOf(1);
        args[3] = String.valueOf(2);
        args[4] = String.valueOf(7);

        final ContentValues values = new ContentValues();
        // This replaces the whole extra value. It only reaches rows whose extra is exactly 3, 1, 2
        // or 7, so rows carrying the 0x400 bit, such as 1027, are never matched.
        values.put("extra", 5);

        result = resolver.update(ChatHistoryContract.CONTENT_URI, values, where, args);
        return result;
    }

    /**
     * Return the number of unread chat messages FROM a given URI.
     * 
     * @param resolver
     *            The DB resolver.
     * @param remoteUri
     *            The URI of the other part.
     * @param myselfUri
     *            The URI of the current user.
     * @return The number of unreads.
     */
    @Deprecated
    public static int countUnreadFrom(final ContentResolver resolver, final String remoteUri, final String myselfUri) {
        final String where = "remote_uri=? AND read=? AND type=?";
        final String[] args = new String[3];
        args[0] = remoteUri;
        args[1] = "0";
        args[2] = String.valueOf(HistoryEntry.TYPE_CHAT);
        // Only the _id column is fetched, because just the row count is needed.
        final String projection[] = {"_id"};
        Cursor cursor = resolver.query(ChatHistoryContract.CONTENT_URI, projection, where, args, null);
        int count = 0;
        try {
            count = cursor.getCount();
        } finally {
            cursor.close();
        }
        // The count is clamped so callers never get a negative value.
        if (count < 0) {
            count = 0;
        }
        return count;
    }

    /**
     * Return the number of unread chat messages.
     * 
     * @param resolver
     *            The DB resolver.
     * @param myselfUri
     *            The URI of the current user.
     * @return The number of unreads.
     */
    @Deprecated
    public static int countUnreadMessages(final ContentResolver resolver, final String myselfUri) {

        final String where = "read=? AND type=?";
        final String[] args = new String[2];
        args[0] = "0";
        args[1] = String.valueOf(HistoryEntry.TYPE_CHAT);
        final String projection[] = {"_id"};
        Cursor cursor = resolver.query(ChatHistoryContract.CONTENT_URI, projection, where, args, null);
        int count = 0;
        try {
            count = cursor.getCount();
        } finally {
            cursor.close();
        }
        if (count < 0) {
            count = 0;
        }
        return count;
    }

    /**
     * Return the number of unread received entries.
     * 
     * @param resolver
     *            The DB resolver.
     * @param myselfUri
     *            The URI of the current user.
     * @return The number of unreads.
     */
    public static int countUnreadReceived(final ContentResolver resolver, final String myselfUri) {

        final String projection[] = {"_id"};

        // read=0 is written as a literal while the types are bound. Both forms select unread rows.
        final String where = "(type=? OR type=? ) AND read=0";
        final String[] args = new String[2];
        args[0] = String.valueOf(HistoryEntry.TYPE_MISSED);
        args[1] = String.valueOf(HistoryEntry.TYPE_RECEIVED);
        
        Cursor cursor = resolver.query(ChatHistoryContract.CONTENT_URI, projection, where, args, null);
        int count = 0;
        try {
            count = cursor.getCount();
        } finally {
            cursor.close();
        }
        if (count < 0) {
            count = 0;
        }
        return count;
    }

    /**
     * Mark as read all unread messages from a given URI.
     * 
     * @param resolver
     *            The DB resolver.
     * @param remoteUri
     *            The URI of the other part.
     * @param myselfUri
     *            The URI of the current user.
     * @return The number of changed entries.
     */
    public static int markConversationRead(final ContentResolver resolver, final String remoteUri, final String myselfUri) {
        int result = 0;
        // Every unread row for this remote URI is marked read, whatever its type.
        final String where = "remote_uri=? AND read=?";
        final String[] args = new String[2];
        args[0] = remoteUri;
        args[1] = "0";
        final ContentValues values = new ContentValues();
        final int read = 1;
        values.put("read", read);
        result = resolver.update(ChatHistoryContract.CONTENT_URI, values, where, args);
        return result;
    }

    /**
     * Return all received, missed and sent entries, newest first.
     * 
     * @param resolver
     *            The DB resolver.
     * @param myselfUri
     *            The URI of the current user.
     * @return The list of matching entries.
     */
    public static ArrayList getRecentEntries(final ContentResolver resolver, final String myselfUri) {
        final ArrayList result = new ArrayList();
        String[] selectionArgs = new String[3];

        selectionArgs[0] = String.valueOf(HistoryEntry.TYPE_RECEIVED);
        selectionArgs[1] = String.valueOf(HistoryEntry.TYPE_MISSED);
        selectionArgs[2] = String.valueOf(HistoryEntry.TYPE_SENT);

        final String where = "(type=? OR type=? OR type=? )";

        // Results are sorted by descending _id, which is insertion order, not by the date column.
        final Cursor cursor = resolver.query(ChatHistoryContract.CONTENT_URI, null, where, selectionArgs, "_id DESC");
        try {
            if (cursor.moveToFirst()) {
                HistoryEntry tmp;
                do {

                    tmp = HistoryHandler.entryFromCursor(cursor);
                    result.add(tmp);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return result;
    }

    /**
     * Return all entries newer than a given date.
     * 
     * @param resolver
     *            The DB resolver.
     * @param myselfUri
     *            The URI of the current user.
     * @param time
     *            The date limit in milliseconds in Java time format.
     * @return The list of entries newer than the limit.
     */
    public static ArrayList getEntriesSince(final ContentResolver resolver, final String myselfUri, final long time) {
        // The comparison is strict, so an entry dated exactly at time is excluded.
        final String where = "date>?";
        final String[] selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(time);

        final ArrayList result = new ArrayList();

        final Cursor cursor = resolver.query(ChatHistoryContract.CONTENT_URI, null, where, selectionArgs, "_id DESC");
        try {
            if (cursor.moveToFirst()) {
                HistoryEntry tmp;
                do {
                    tmp = HistoryHandler.entryFromCursor(cursor);
                    result.add(tmp);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return result;
    }

    /**
     * Return all entries sorted by ID.
     * 
     * @param resolver
     *            The DB resolver.
     * @param myselfUri
     *            The URI of the current user.
     * @return The list of all entries.
     */
    public static ArrayList getAllEntries(final ContentResolver resolver, final String myselfUri) {
        final ArrayList result = new ArrayList();
        final Cursor cursor = resolver.query(ChatHistoryContract.CONTENT_URI, null, null, null, "_id DESC");
        try {

            if (cursor.moveToFirst()) {
                HistoryEntry tmp;

                do {
                    tmp = HistoryHandler.entryFromCursor(cursor);
                    result.add(tmp);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Return all entries that match a given URI and type.
     * 
     * @param resolver
     *            The DB resolver.
     * @param remoteUri
     *            The URI of the other part.
     * @param type
     *            The message type.
     * @param myselfUri
     *            The URI of the current user.
     * @return The list of matching entries.
     */
    public static ArrayList getEntriesByUriAndType(final ContentResolver resolver, final String remoteUri, int type,
            final String myselfUri) {
        final ArrayList result = new ArrayList();
        final String where = "remote_uri=? AND type=?";
        final String[] selectionArgs = new String[2];
        selectionArgs[0] = remoteUri;
        selectionArgs[1] = String.valueOf(type);

        final Cursor cursor = resolver.query(ChatHistoryContract.CONTENT_URI, null, where, selectionArgs, "_id DESC");
        try {
            if (cursor.moveToFirst()) {
                HistoryEntry tmp;
                do {
                    tmp = HistoryHandler.entryFromCursor(cursor);
                    result.add(tmp);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Return all entries that match a given session ID.
     * 
     * @param resolver
     *            The DB resolver.
     * @param session
     *            The session ID.
     * @param myselfUri
     *            The URI of the current user.
     * @return The list of all matching entries.
     */
    public static ArrayList getEntriesBySession(final ContentResolver resolver, final String session, final String myselfUri) {
        final ArrayList result = new ArrayList();
        // The session id is matched against content2 for these five types only.
        final String where = "content2=? AND (type=? OR type=? OR type=? OR type=? OR type=?) ";

        final String[] selectionArgs = new String[6];
        selectionArgs[0] = session;

        selectionArgs[1] = String.valueOf(HistoryEntry.TYPE_FILE_REQUEST);
        selectionArgs[2] = String.valueOf(HistoryEntry.TYPE_GROUP_CHAT);
        selectionArgs[3] = String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER);
        selectionArgs[4] = String.valueOf(HistoryEntry.TYPE_GROUP_EVENT);
        selectionArgs[5] = String.valueOf(HistoryEntry.TYPE_LOCATION);
        final Cursor cursor = resolver.query(ChatHistoryContract.CONTENT_URI, null, where, selectionArgs, "_id DESC");
        try {
            if (cursor.moveToFirst()) {
                HistoryEntry tmp;
                do {

                    tmp = HistoryHandler.entryFromCursor(cursor);
                    result.add(tmp);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Return all entries that match a given URI.
     * 
     * @param resolver
     *            The DB resolver.
     * @param remoteUri
     *            The URI of the other part.
     * @param myselfUri
     *            The URI of the current user.
     * @return The list of all matching entries.
     */
    public static ArrayList getEntriesByUri(final ContentResolver resolver, final String remoteUri, final String myselfUri) {
        final ArrayList result = new ArrayList();
        final String where = "remote_uri=?";
        final String[] selectionArgs = new String[1];
        selectionArgs[0] = remoteUri;

        final Cursor cursor = resolver.query(ChatHistoryContract.CONTENT_URI, null, where, selectionArgs, "_id DESC");
        try {
            if (cursor.moveToFirst()) {
                HistoryEntry tmp;
                do {

                    tmp = HistoryHandler.entryFromCursor(cursor);
                    result.add(tmp);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Get a DB entry from its row ID.
     * 
     * @param resolver
     *            The DB resolver.
     * @param id
     *            The row ID of the entry.
     * @param myselfUri
     *            The URI of the current user.
     * @return The entry, or null if no matching entry is found.
     */
    public static HistoryEntry getEntryById(final ContentResolver resolver, final long id, final String myselfUri) {
        HistoryEntry result = null;
        final String where = "_id=?";
        final String[] selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(id);

        final Cursor cursor = resolver.query(ChatHistoryContract.CONTENT_URI, null, where, selectionArgs, null);
        try {
            // Returns null when no row matches. _id is the key, so at most one row is expected.
            if (cursor.moveToFirst()) {
                result = HistoryHandler.entryFromCursor(cursor);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Get a stored entry with a given message ID.
     * 
     * @param resolver
     *            The DB resolver.
     * @param msgId
     *            The message ID.
     * @param myselfUri
     *            The URI of the current user.
     * @return The entry, or null of no matching entry is found.
     */
    public static HistoryEntry getEntryByMsgId(ContentResolver resolver, String msgId, String myselfUri) {
        HistoryEntry entry = null;
        final String where = "msgid=?";
        final String[] selectionArgs = new String[1];
        selectionArgs[0] = msgId;

        final Cursor cursor = resolver.query(ChatHistoryContract.CONTENT_URI, null, where, selectionArgs, null);
        // When the query yields a null cursor, the method returns null as for no match.
        if (cursor != null) {
            try {
                // msgid is not required to be unique here, and there is no sort order, so with
                // duplicates the returned row is up to the provider.
                if (cursor.moveToFirst()) {
                    entry = HistoryHandler.entryFromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return entry;
    }

    /**
     * Get a stored message with a given type and message ID.
     * 
     * @param resolver
     *            The DB resolver.
     * @param type
     *            The message type on the DB.
     * @param messageID
     *            The message ID.
     * @param myselfUri
     *            The URI of the current user.
     * @return The entry, or null of no matching entry is found.
     */
    public static HistoryEntry getEntryByTypeAndMsgId(ContentResolver resolver, int type, String messageID, String myselfUri) {

        HistoryEntry entry = null;

        final String where = "type=? AND msgid=?";

        final String[] selectionArgs = new String[2];
        selectionArgs[0] = String.valueOf(type);
        selectionArgs[1] = messageID;

        final Cursor cursor = resolver.query(ChatHistoryContract.CONTENT_URI, null, where, selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    entry = HistoryHandler.entryFromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return entry;
    }

    /**
     * Get a stored file transfer entry with a given content5 value.
     * 
     * @param resolver
     *            The DB resolver.
     * @param content
     *            The content5 value to look for.
     * @param myselfUri
     *            The URI of the current user.
     * @return The entry, or null of no matching entry is found.
     */
    public static HistoryEntry getTransferEntryByContent(ContentResolver resolver, String content, String myselfUri) {
        HistoryEntry entry = null;
        final String where = "type=? AND content5=?";

        final String[] selectionArgs = new String[2];
        selectionArgs[0] = String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER);
        selectionArgs[1] = content;

        final Cursor cursor = resolver.query(ChatHistoryContract.CONTENT_URI, null, where, selectionArgs, null);
        if (cursor != null) {
            try {
                // Only the first file transfer whose content5 matches is returned.
                if (cursor.moveToFirst()) {
                    entry = HistoryHandler.entryFromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return entry;
    }

    /**
     * Mark a message with a given row ID as read or unread.
     * 
     * @param resolver
     *            The DB resolver.
     * @param rowId
     *            The row ID of the entry.
     * @param isRead
     *            True to mark as read, false to mark as unread.
     * @return true if succeeded.
     */
    public static boolean markAsRead(ContentResolver resolver, long rowId, boolean isRead) {
        Log.debug("HistoryHandler: markAsRead");
        int result = 0;
        final String where = "_id=?";
        final String[] selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(rowId);

        final ContentValues values = new ContentValues();
        // A boolean is put into ContentValues, which SQLite stores as 1 or 0. That matches the ==
        // 1 checks in the readers.
        values.put("read", isRead);
        result = resolver.update(ChatHistoryContract.CONTENT_URI, values, where, selectionArgs);
        return result > 0;
    }

    /**
     * Mark a message with a given row ID as read or unread and set its extra
     * field to 4.
     * 
     * @param resolver
     *            The DB resolver.
     * @param rowId
     *            The row ID of the entry.
     * @param isRead
     *            True to mark as read, false to mark as unread.
     * @return true if succeeded.
     */
    public static boolean markReadWithExtra(ContentResolver resolver, long rowId, boolean isRead) {
        int result = 0;
        final String where = "_id=?";
        final String[] selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(rowId);

        final ContentValues values = new ContentValues();
        // extra is overwritten with 4, so any 0x400 received-elsewhere bit on this row is lost.
        values.put("extra", 4);
        values.put("read", isRead);
        result = resolver.update(ChatHistoryContract.CONTENT_URI, values, where, selectionArgs);
        return result > 0;
    }

    /**
     * Get a file transfer by its message ID. Only the row ID, read flag,
     * content2 and content3 are filled in.
     * 
     * @param resolver
     *            The DB resolver.
     * @param messageId
     *            The message-id header.
     * @return The entry, or null if no entry was found.
     */
    public static HistoryEntry getFileEntryByMsgId(ContentResolver resolver, String messageId) {
        HistoryEntry entry = null;
        final String where = "msgid=? and type=?";
        final String[] selectionArgs = new String[2];
        selectionArgs[0] = messageId;
        selectionArgs[1] = String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER);
        final String projection[] = {"_id", "read", "content2", "content3"};
        final Cursor cursor = resolver.query(ChatHistoryContract.CONTENT_URI, projection, where, selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Only the row id, read flag, content2 and content3 are set. Every other field
                    // keeps the HistoryEntry default, so writing this object back through
                    // updateEntry would overwrite the stored content columns.
                    entry = new HistoryEntry();
                    entry.id = cursor.getLong(cursor.getColumnIndex("_id"));
                    // read is decoded as exactly 1. Any other stored value counts as unread.
                    entry.read = cursor.getInt(cursor.getColumnIndex("read")) == 1;
                    entry.content2 = cursor.getString(cursor.getColumnIndex("content2"));
                    entry.content3 = cursor.getString(cursor.getColumnIndex("content3"));
                }
            } finally {
                cursor.close();
            }
        }
        return entry;
    }

    /**
     * Update a DB entry.
     * 
     * @param resolver
     *            The DB resolver.
     * @param entry
     *            The entry to update.
     * @return true if succeeded.
     */
    public static boolean updateEntry(ContentResolver resolver, HistoryEntry entry) {
        int result = 0;
        final String where = "_id=?";
        final String[] selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(entry.id);
        final ContentValues values = new ContentValues();
        int extra = entry.extra;

        // The junk bit is added back on every update, because readers strip it from
        // entry.extra. Leaving this out would erase the flag from the stored row. Unlike addEntry,
        // read is not forced here.
        if (entry.junk && !entry.outgoing) {
            // the message was received on another terminal
            extra |= 0x400;
        }

        // Only these columns are rewritten. Owner, remote URI and name, type and direction keep
        // their stored values.
        values.put("extra", extra);
        values.put("msgid", entry.msgId);
        values.put("read", entry.read);
        values.put("content", entry.content);
        values.put("content2", entry.content2);
        values.put("content3", entry.content3);
        values.put("content4", entry.content4);
        values.put("content5", entry.content5);
        values.put("content6", entry.content6);
        values.put("date", entry.timestamp);
        values.put("sns", entry.sharedNetwork);
        result = resolver.update(ChatHistoryContract.CONTENT_URI, values, where, selectionArgs);
        return result > 0;
    }

    /**
     * Create a HistoryEntry from the current cursor position. An entry flagged
     * as received on another terminal is always treated as not sent.
     * 
     * @param cursor
     *            The cursor.
     * @return The created HistoryEntry.
     */
    public static HistoryEntry entryFromCursorSimple(Cursor cursor) {
        final HistoryEntry entry = new HistoryEntry();
        int index = cursor.getColumnIndex("_id");
        int typeIndex = cursor.getColumnIndex("type");
        int sentIndex = cursor.getColumnIndex("direction");
        int sharedNetworkIndex = cursor.getColumnIndex("sns");
        int dateIndex = cursor.getColumnIndex("date");
        int contentIndex = cursor.getColumnIndex("content");
        int content2Index = cursor.getColumnIndex("content2");
        int content3Index = cursor.getColumnIndex("content3");
        int content4Index = cursor.getColumnIndex("content4");
        int content5Index = cursor.getColumnIndex("content5");
        int content6Index = cursor.getColumnIndex("content6");
        int messageIdIndex = cursor.getColumnIndex("msgid");
        int remoteUriIndex = cursor.getColumnIndex("remote_uri");
        int remoteNameIndex = cursor.getColumnIndex("remote_name");
        int extraIndex = cursor.getColumnIndex("extra");
        int readIndex = cursor.getColumnIndex("read");
        
        // getColumnIndex gives -1 for a column missing from the cursor, so this reader needs a
        // cursor built with a full projection, as used by the null-projection queries in this
        // class.
        entry.id = cursor.getLong(index);
        entry.type = cursor.getInt(typeIndex);
        entry.timestamp = cursor.getLong(dateIndex);
        entry.sharedNetwork = cursor.getInt(sharedNetworkIndex);
        entry.content = cursor.getString(contentIndex);
        entry.content2 = cursor.getString(content2Index);
        entry.content3 = cursor.getString(content3Index);
        entry.content4 = cursor.getString(content4Index);
        entry.content5 = cursor.getString(content5Index);
        entry.content6 = cursor.getString(content6Index);
        entry.msgId = cursor.getString(messageIdIndex);
        entry.remoteUri = cursor.getString(remoteUriIndex);
        entry.remoteName = cursor.getString(remoteNameIndex);
        entry.extra = cursor.getInt(extraIndex);
        entry.outgoing = cursor.getInt(sentIndex) == 1;
        entry.read = cursor.getInt(readIndex) == 1;

        Log.debug("HistoryHandler: createEntryFromCursorSimple: rowId: ", entry.id, " extra ", entry.extra);

        // Bit 0x400 (1024) marks an entry received on another terminal. In this reader the flag
        // alone forces sent to false, whatever the direction column holds, and the bit is cleared
        // from extra. For example, extra 1028 (1024 + 4) gives junk = true and extra
        // 4.
        if ((entry.extra & 0x400) == 1024) {
            entry.outgoing = false;
            entry.junk = true;
            int extra = entry.extra & ~0x400;
            Log.debug("ChatHistoryDataHelper: createEntryFromCursor: extra ", String.valueOf(entry.extra), " => ",
                    String.valueOf(extra));
            entry.extra = extra;
        }

        return entry;
    }

    /**
     * Create a HistoryEntry from the current cursor position.
     * 
     * @param cursor
     *            The cursor.
     * @return The created HistoryEntry.
     */
    private static HistoryEntry entryFromCursor(Cursor cursor) {
        final HistoryEntry entry = new HistoryEntry();
        int index = cursor.getColumnIndex("_id");
        int typeIndex = cursor.getColumnIndex("type");
        int sentIndex = cursor.getColumnIndex("direction");
        int dateIndex = cursor.getColumnIndex("date");
        int sharedNetworkIndex = cursor.getColumnIndex("sns");

        int contentIndex = cursor.getColumnIndex("content");
        int content2Index = cursor.getColumnIndex("content2");
        int content3Index = cursor.getColumnIndex("content3");
        int content4Index = cursor.getColumnIndex("content4");
        int content5Index = cursor.getColumnIndex("content5");
        int content6Index = cursor.getColumnIndex("content6");
        int messageIdIndex = cursor.getColumnIndex("msgid");
        int remoteUriIndex = cursor.getColumnIndex("remote_uri");

        int remoteNameIndex = cursor.getColumnIndex("remote_name");
        int extraIndex = cursor.getColumnIndex("extra");
        int readIndex = cursor.getColumnIndex("read");

        entry.id = cursor.getLong(index);
        entry.type = cursor.getInt(typeIndex);
        entry.outgoing = cursor.getInt(sentIndex) == 1;
        entry.timestamp = cursor.getLong(dateIndex);
        entry.sharedNetwork = cursor.getInt(sharedNetworkIndex);
        entry.content = cursor.getString(contentIndex);
        entry.content2 = cursor.getString(content2Index);
        entry.content3 = cursor.getString(content3Index);
        entry.content4 = cursor.getString(content4Index);
        entry.content5 = cursor.getString(content5Index);
        entry.content6 = cursor.getString(content6Index);
        entry.msgId = cursor.getString(messageIdIndex);
        entry.remoteUri = cursor.getString(remoteUriIndex);
        entry.remoteName = cursor.getString(remoteNameIndex);
        entry.extra = cursor.getInt(extraIndex);

        // Unlike entryFromCursorSimple, the 0x400 bit is decoded only for entries not stored as
        // sent. A sent row keeps the raw bit in extra, and junk stays at its default.
        if (!entry.outgoing && (entry.extra & 0x400) == 1024) {
            entry.junk = true;
            // Clearing the bit here and setting it again in addEntry and updateEntry lets an entry
            // go through read, modify and update while keeping the flag in the DB. Callers
            // therefore never see 0x400 in extra for a received entry.
            int extra = entry.extra & ~0x400;
            Log.debug("ChatHistoryDataHelper: createEntryFromCursor: extra ", String.valueOf(entry.extra), " => ",
                    String.valueOf(extra));
            entry.extra = extra;
        }

        entry.read = cursor.getInt(readIndex) == 1;

        return entry;
    }

    /**
     * Get all chat entries, with only remote URI, date, content, type and
     * shared network filled in.
     * 
     * @return A list of HistoryEntry objects.
     */
    public static List getSentEntries(ContentResolver resolver, String owner) {
        final String whereClause = "type=? ";

        final String[] whereArgs = new String[1];
        whereArgs[0] = String.valueOf(HistoryEntry.TYPE_CHAT);
        // Only these five columns are queried. id, read, outgoing and the other fields keep their
        // defaults on the returned entries.
        final String[] projection = {"remote_uri", "date", "content", "type", "sns"};
        final Cursor cursor = resolver.query(ChatHistoryContract.CONTENT_URI, projection, whereClause, whereArgs,
                "remote_uri|_id DESC");

        try {
            HistoryEntry entry;
            List result = new ArrayList();
            if (cursor.moveToFirst()) {
                do {
                    entry = new HistoryEntry();
                    // Columns are read by position, so the indexes must follow the order of the
                    // projection array above.
                    entry.remoteUri = cursor.getString(0);
                    entry.timestamp = cursor.getLong(1);
                    entry.content = cursor.getString(2);
                    entry.type = cursor.getInt(3);
                    entry.sharedNetwork = cursor.getInt(4);
                    result.add(entry);
                } while (cursor.moveToNext());
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    /**
     * Return the remote URIs of all unread entries of the chat, file and
     * related types.
     * 
     * @param resolver
     *            The DB resolver.
     * @param owner
     *            The URI of the current user.
     * @return The list of URIs with unread messages.
     */
    public static List getUnreadUris(ContentResolver resolver, String owner) {
        final String whereClause = "read=? AND (type=? OR type=? OR type=? OR type=? OR type=?)";

        final String[] whereArgs = new String[6];
        whereArgs[0] = "0";
        whereArgs[1] = String.valueOf(HistoryEntry.TYPE_CHAT);

        whereArgs[2] = String.valueOf(HistoryEntry.TYPE_FILE_REQUEST);
        whereArgs[3] = String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER);
        whereArgs[4] = String.valueOf(HistoryEntry.TYPE_LOCATION);
        whereArgs[5] = String.valueOf(HistoryEntry.TYPE_MEDIA);

        final String[] projection = {"remote_uri"};
        final Cursor cursor = resolver.query(ChatHistoryContract.CONTENT_URI, projection, whereClause, whereArgs,
                "remote_uri|");
        try {
            List result = new ArrayList();
            Log.debug("HistoryHandler: getUsersWithUnreadMsgs: result: ", cursor.getCount(), " myselfUri: ", owner,
                    " where: ", whereClause, " where arg: ", whereArgs, " order by:", "remote_uri|");
            if (cursor.moveToFirst()) {
                do {
                    // A remote URI appears once for each unread row, so duplicates are possible.
                    // Callers must dedupe if they need distinct URIs.
                    result.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    /**
     * Get the remote URIs of all history entries.
     * 
     * @param resolver
     *            The DB resolver.
     * @param owner
     *            Owner's URI.
     * @return A list of remote URIs.
     */
    public static List getRecentUris(ContentResolver resolver, String owner) {
    	final String[] projection = {"remote_uri"};
    	
        final Cursor cursor = resolver.query(ChatHistoryContract.CONTENT_URI, projection, null, null, "remote_uri|");

        try {
            List result = new ArrayList();
            if (cursor.moveToFirst()) {
                do {

                    // Every history row contributes its remote URI, so the list can hold
                    // duplicates.
                    result.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            Log.debug("HistoryHandler: recents size=", result.size());
            return result;

        } finally {
            cursor.close();
        }

    }

    /**
     * Retrieves all chat entries whose extra field is 4096.
     * 
     * @param resolver
     *            The DB resolver.
     * @param myselfUri
     *            The URI of the current user.
     * @return A list of entries, or null if the query returned no cursor.
     */
    public static List getFlaggedSentEntries(ContentResolver resolver, String myselfUri) {
        List result = null;
        final String where = "type=? AND extra=?";
        // The match is exact, so a row with 4096 plus any other bit, such as 0x400, is not
        // returned.
        final String[] selectionArgs = {String.valueOf(HistoryEntry.TYPE_CHAT), String.valueOf(4096)};
        final String sortOrder = "_id ASC";

        Cursor cursor = resolver.query(ChatHistoryContract.CONTENT_URI, null, where, selectionArgs, sortOrder);
        if (cursor != null) {
            try {
                // The list is sized to the row count. An empty result gives an empty list, while a
                // null cursor gives null.
                result = new ArrayList(cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
                        result.add(entryFromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Retrieves all file request entries whose extra field is 4096.
     * 
     * @param resolver
     *            The DB resolver.
     * @param myselfUri
     *            The URI of the current user.
     * @return A list of entries, or null if the query returned no cursor.
     */
    public static List getFlaggedReceivedEntries(ContentResolver resolver, String myselfUri) {
        List result = null;
        final String where = "type=? AND extra=?";
        final String[] selectionArgs = {String.valueOf(HistoryEntry.TYPE_FILE_REQUEST), String.valueOf(4096)};
        // Rows are grouped by content2 first, then in insertion order within each group.
        final String sortOrder = "content2, _id ASC";

        Cursor cursor = resolver.query(ChatHistoryContract.CONTENT_URI, null, where, selectionArgs, sortOrder);
        if (cursor != null) {
            try {
                result = new ArrayList(cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
                        result.add(entryFromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Retrieves all received chat entries whose extra field is 32.
     * 
     * @param resolver
     *            The DB resolver.
     * @param myselfUri
     *            The URI of the current user.
     * @return A list of entries, or null if the query returned no cursor.
     */
    public static List getPendingEntries(ContentResolver resolver, String myselfUri) {
        List result = null;
        final String where = "type=? AND direction=? AND extra=?";
        // The direction value "0" selects received entries only. extra must equal 32 exactly.
        final String[] selectionArgs = {String.valueOf(HistoryEntry.TYPE_CHAT), "0", String.valueOf(32)};
        final String sortOrder = "_id ASC";

        Cursor cursor = resolver.query(ChatHistoryContract.CONTENT_URI, null, where, selectionArgs, sortOrder);
        if (cursor != null) {
            try {
                result = new ArrayList(cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
                        result.add(entryFromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the group chat entries with their date, conference ID and the
     * comma separated URIs taking part in the conversation.
     * 
     * @param resolver
     *            The DB resolver.
     * @param owner
     *            The URI of the current user.
     * @return A list of HistoryEntry objects.
     */
    public static List getGroupHistoryPreviews(ContentResolver resolver, String owner) {
        final String whereClause = "type=?";

        final String[] whereArgs = {String.valueOf(HistoryEntry.TYPE_GROUP_CHAT)};

        final String[] projection = {"date", "content2"};
        final String orderBy = "content2|_id DESC";

        final Cursor cursor = resolver.query(ChatHistoryContract.CONTENT_URI, projection, whereClause, whereArgs, orderBy);
        ArrayList result = new ArrayList();
        try {
            Log.debug("HistoryHandler: getGroupHistoryPreview: count:", cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    HistoryEntry data = new HistoryEntry();
                    data.type = HistoryEntry.TYPE_GROUP_CHAT;
                    data.timestamp = cursor.getLong(0);
                    final String conferenceId = cursor.getString(1);
                    // One extra query runs per group chat row, so the cost grows with the number
                    // of group chat entries. The row's remote URI field is replaced by the comma
                    // separated participant list.
                    loadSessionUris(resolver, data, conferenceId, owner);
                    // Set after loadSessionUris, which fills only remoteUri. Only type, date,
                    // remoteUri and content2 are filled in on each preview.
                    data.content2 = conferenceId;
                    result.add(data);
                } while (cursor.moveToNext());
            }
            return result;

        } finally {
            cursor.close();
        }
    }

    /**
     * Get all URIs used by a group chat conversation and store them, comma
     * separated, as the remote URI of the given entry.
     * 
     * @param resolver
     *            The DB resolver.
     * @param data
     *            The entry to store the result.
     * @param conferenceId
     *            The conference id to look for.
     * @param owner
     *            Owner's URI.
     */
    private static void loadSessionUris(ContentResolver resolver, HistoryEntry data, final String conferenceId, String owner) {
        // content is compared against the string "-1" as a bound argument, so which rows pass
        // depends on how SQLite compares the stored content values with that text.
        String where = "type=? AND content2=? AND content>?";
        String[] whereArgs = {String.valueOf(HistoryEntry.TYPE_GROUP_CHAT), conferenceId, "-1"};

        final String[] projection = {"remote_uri"};

        final Cursor cursor = resolver.query(ChatHistoryContract.CONTENT_URI, projection, where, whereArgs, null);
        final StringBuilder builder = new StringBuilder(100);
        final List list = new ArrayList(5);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // counter counts rows, not distinct URIs. The first row is always new, so no
                    // comma comes before it. Every later new URI gets one. For example, rows a, b,
                    // a, c give "a,b,c".
                    int counter = 0;
                    do {
                        counter++;
                        String tmp = cursor.getString(0);
                        // This is a linear search over the URIs seen so far. Duplicates are
                        // dropped, keeping the order of first appearance.
                        if (!list.contains(tmp)) {
                            list.add(tmp);
                            if (counter != 1) {
                                builder.append(",");
                            }
                            builder.append(tmp);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        // If the cursor is null or empty, remoteUri becomes an empty string, never null.
        data.remoteUri = builder.toString();
        Log.debug("HistoryHandler: sessionId: ", conferenceId);
        Log.debug("HistoryHandler: list of uri: ", data.remoteUri);
    }

    public static ArrayList getAllGroupChatEntries(ContentResolver resolver, String owner) {

        ArrayList groupChatEntries = new ArrayList();
        final Cursor cursor = resolver.query(GroupChatContract.CONTENT_URI, null, null, null, "_id DESC");
        if (cursor != null) {
            // This first move is repeated inside the try block. The result comes only from the
            // second one.
            cursor.moveToFirst();
            try {

                if (cursor.moveToFirst()) {
                    GroupChatEntry entry;
                    do {
                        entry = groupChatEntryFromCursor(cursor);
                        groupChatEntries.add(entry);
                        Log.debug("HistoryHandler: getAllGroupChatEntry: add");
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }

        }
        return groupChatEntries;

    }

    /**
     * Retrieves a participant info from the DB, given the group ID and the URI
     * of the participant. The participant MUST appear exactly on the group,
     * otherwise null will be returned.
     * 
     * @param resolver
     *            The DB resolver.
     * @param groupId
     *            The group ID.
     * @param userUri
     *            The participant URI to be searched.
     * @return The participant info.
     */
    public static GroupChatParticipantEntry getGroupParticipant(ContentResolver resolver, String groupId, String userUri) {
        GroupChatParticipantEntry result = null;
        // Both keys are required. With either one null, no query is made and null is returned.
        if (groupId != null && userUri != null) {
            final String where = "group_session_id=? AND participant_uri=?";
            String[] whereArgs = {groupId, userUri};
            final Cursor cursor = resolver.query(GroupChatParticipantContract.CONTENT_URI, null, where, whereArgs, null);
            if (cursor != null) {
                try {
                    // Only the first matching row is used. The query has no sort order, so with
                    // duplicates the chosen row is up to the provider.
                    if (cursor.moveToFirst()) {
                        result = participantFromCursor(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Retrieves all entries from the group chat participants table for a given
     * group ID.
     * 
     * @param resolver
     *            The DB resolver.
     * @param groupId
     *            The group ID.
     * @return A list of participants.
     */
    public static ArrayList getGroupParticipants(ContentResolver resolver, String groupId) {
        // A null group id gives an empty list, never null, as does a null cursor below. This
        // differs from the getFlagged and getPending methods, which return null when the query
        // yields no cursor.
        if (groupId == null) {
            return new ArrayList(0);
        }
        final String where = "group_session_id=?";
        String[] whereArgs = new String[1];
        whereArgs[0] = groupId;

        final String sortOrder = "_id DESC";

        Cursor cursor = resolver.query(GroupChatParticipantContract.CONTENT_URI, null, where, whereArgs, sortOrder);
        ArrayList result = null;
        if (cursor != null) {
            try {
                result = new ArrayList(cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
                        result.add(participantFromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        } else {
            result = new ArrayList(0);
        }
        return result;
    }

    /**
     * Write all participants of a group chat session to the database.
     * Previously stored participants for the group are removed.
     * 
     * @param resolver
     *            The DB resolver.
     * @param groupId
     *            The conference ID.
     * @param participants
     *            The list of participants.
     */
    public static void replaceGroupParticipants(ContentResolver resolver, String groupId, List participants) {
        if (groupId == null) {
            return;
        }
        // remove previous participants of the group
        deleteGroupParticipants(resolver, groupId);

        // add the new participants of the group
        for (GroupChatParticipantEntry entry : (List<GroupChatParticipantEntry>) participants) {
            // Entries belonging to another group, or with a null or empty URI, are skipped without
            // notice. Passing an empty list therefore just clears the group.
            if (groupId.equals(entry.groupSessionId) && entry.uri != null
                    && entry.uri.length() > 0) {
                final ContentValues values = new ContentValues();
                values.put("group_session_id", groupId);
                values.put("participant_uri", entry.uri);
                values.put("participant_name", entry.participantName);
                values.put("data1", entry.data1);
                values.put("data2", entry.data2);
                values.put("data3", entry.data3);
                resolver.insert(GroupChatParticipantContract.CONTENT_URI, values);
            }
        }
    }

    /**
     * Updates the name of a participant from the group chat participants table.
     * 
     * @param resolver
     *            The DB resolver.
     * @param groupId
     *            The conference ID.
     * @param participantUri
     *            The participant URI (internal or external).
     * @param name
     *            The participant name.
     * @return The number of changed entries.
     */
    public static int updateParticipantName(ContentResolver resolver, String groupId, String participantUri, String name) {
        int result = 0;
        if (groupId != null) {
            final ContentValues values = new ContentValues();
            values.put("participant_name", name);
            final String where = "group_session_id =? AND participant_uri=?";
            String[] whereArgs = {groupId, participantUri};
            result = resolver.update(GroupChatParticipantContract.CONTENT_URI, values, where, whereArgs);
        }
        return result;
    }

    /**
     * Add one participant to a group.
     * 
     * @param resolver
     *            The DB resolver.
     * @param entry
     *            The participant entry.
     * @return The URI to the new entry.
     */
    public static Uri insertGroupParticipant(ContentResolver resolver, GroupChatParticipantEntry entry) {
        Uri result = null;
        // Unlike replaceGroupParticipants, an empty participant URI is accepted here. This method
        // does not check for an existing row with the same group and URI.
        if (entry != null && entry.groupSessionId != null && entry.uri != null) {
            final ContentValues values = new ContentValues();
            values.put("group_session_id", entry.groupSessionId);
            values.put("participant_uri", entry.uri);
            values.put("participant_name", entry.participantName);
            values.put("data1", entry.data1);
            values.put("data2", entry.data2);
            values.put("data3", entry.data3);

            result = resolver.insert(GroupChatParticipantContract.CONTENT_URI, values);
        }
        return result;
    }

    /**
     * Removes all participants of a group from the group chat participants
     * table.
     * 
     * @param resolver
     *            The DB resolver.
     * @param groupId
     *            The conference ID.
     * @return The number of deleted entries.
     */
    public static int deleteGroupParticipants(ContentResolver resolver, String groupId) {
        int result = 0;
        if (groupId != null) {
            final String where = "group_session_id=?";
            final String[] whereArgs = {groupId};
            result = resolver.delete(GroupChatParticipantContract.CONTENT_URI, where, whereArgs);
        }
        return result;
    }

    /**
     * Removes a participant from the group chat participants table.
     * 
     * @param resolver
     *            The DB resolver.
     * @param groupId
     *            The session ID.
     * @param participantUri
     *            The participant URI (internal or external).
     * @return The number of deleted entries.
     */
    public static int deleteGroupParticipant(ContentResolver resolver, String groupId, String participantUri) {
        int result = 0;

        if (groupId != null && participantUri != null) {
            final String where = "group_session_id=? AND participant_uri=?";
            final String[] whereArgs = {groupId, participantUri};
            result = resolver.delete(GroupChatParticipantContract.CONTENT_URI, where, whereArgs);
        }
        return result;
    }

    /**
     * Builds a GroupChatParticipantEntry from the cursor current position.
     * 
     * @param cursor
     *            The cursor.
     * @return The built GroupChatParticipantEntry.
     */
    private static GroupChatParticipantEntry participantFromCursor(Cursor cursor) {
        final GroupChatParticipantEntry entry = new GroupChatParticipantEntry();
        int index = cursor.getColumnIndex("_id");
        int groupIndex = cursor.getColumnIndex("group_session_id");
        int participantUriIndex = cursor.getColumnIndex("participant_uri");
        int participantNameIndex = cursor.getColumnIndex("participant_name");
        int data1Index = cursor.getColumnIndex("data1");
        int data2Index = cursor.getColumnIndex("data2");
        int data3Index = cursor.getColumnIndex("data3");

        entry.id = cursor.getLong(index);
        entry.groupSessionId = cursor.getString(groupIndex);
        entry.uri = cursor.getString(participantUriIndex);
        entry.participantName = cursor.getString(participantNameIndex);
        entry.data1 = cursor.getString(data1Index);
        entry.data2 = cursor.getString(data2Index);
        entry.data3 = cursor.getString(data3Index);

        return entry;
    }

    /**
     * Clean up thumbnails table, keeping only the 200 most recent ones. Older
     * entries are removed.
     * 
     * @param resolver
     *            The DB resolver.
     * @return The number of removed entries.
     */
    public static int cleanupThumbnails(ContentResolver resolver) {
        // the subquery yields the smallest id among the most recent rows to keep
        final String where = "_id < ( SELECT MIN(_id) FROM ( SELECT _id FROM THUMBNAILS_TABLE ORDER BY _id DESC LIMIT ? ) ) ";
        // The limit is passed as a bound argument into the subquery's LIMIT. Changing how many
        // thumbnails are kept means changing only this value.
        final String[] selectionArgs = {String.valueOf(200)};

        int result = resolver.delete(ThumbnailsContract.CONTENT_URI, where, selectionArgs);
        Log.debug("HistoryHandler: cleanThumbnailsTable: result =", result);
        return result;
    }

    /**
     * Get the most recent thumbnail data for a given session ID. Returns null
     * if no thumbnail was found.
     * 
     * @param resolver
     *            The DB resolver.
     * @param sessionId
     *            The session to look for.
     * @return The most recent entry for the session ID, or null if no entry was
     *         found.
     */
    public static ThumbnailsEntry getThumbnailBySession(ContentResolver resolver, String sessionId) {
        ThumbnailsEntry result = null;
        if (sessionId != null) {
            final String where = "session_id=?";
            final String[] whereArgs = {sessionId};
            // The newest thumbnail for the session comes first, so when a session has several,
            // moveToFirst picks the latest one.
            final String sortOrder = "_id DESC";

            Cursor cursor = resolver.query(ThumbnailsContract.CONTENT_URI, null, where, whereArgs, sortOrder);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        result = thumbnailFromCursor(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Build a ThumbnailsEntry from the current position of the cursor. Does
     * not move the cursor.
     * 
     * @param cursor
     *            The cursor.
     * @return The built ThumbnailsEntry object.
     */
    private static ThumbnailsEntry thumbnailFromCursor(Cursor cursor) {
        final ThumbnailsEntry entry = new ThumbnailsEntry();
        int index = cursor.getColumnIndex("_id");
        int sessionIdIndex = cursor.getColumnIndex("session_id");
        int typeIndex = cursor.getColumnIndex("type");
        int dataIndex = cursor.getColumnIndex("data");
        int data1Index = cursor.getColumnIndex("data1");
        int data2Index = cursor.getColumnIndex("data2");
        int data3Index = cursor.getColumnIndex("data3");

        entry.id = cursor.getLong(index);
        entry.sessionId = cursor.getString(sessionIdIndex);
        entry.type = cursor.getInt(typeIndex);
        // The data column is read as a blob. The other data fields are strings.
        entry.data = cursor.getBlob(dataIndex);
        entry.data1 = cursor.getString(data1Index);
        entry.data2 = cursor.getString(data2Index);
        entry.data3 = cursor.getString(data3Index);

        return entry;
    }

    /**
     * Retrieves a group chat entry from the DB. Returns null if either
     * argument is null or there is no group chat with this session ID.
     * 
     * @param resolver
     *            The DB resolver.
     * @param myselfUri
     *            The current user's URI.
     * @param sessionId
     *            The SIP session id, required.
     * @return The most recent session with the same session ID.
     */
    public static GroupChatEntry getGroupChatEntryBySession(ContentResolver resolver, String myselfUri, String sessionId) {
        GroupChatEntry entry = null;
        // myselfUri is only checked for null and does not take part in the query. A null myselfUri
        // still returns null.
        if (sessionId != null && myselfUri != null) {
            final String where = "group_session_id=?";
            final String[] selectionArgs = new String[1];
            selectionArgs[0] = sessionId;
            // Newest first, so when several rows share a session id, the most recently inserted
            // one is returned.
            final String order = "_id DESC";
            final Cursor cursor = resolver.query(GroupChatContract.CONTENT_URI, null, where, selectionArgs, order);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        entry = groupChatEntryFromCursor(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return entry;
    }

    private static GroupChatEntry groupChatEntryFromCursor(Cursor cursor) {
        final GroupChatEntry entry = new GroupChatEntry();
        int index = cursor.getColumnIndex("_id");
        int remoteUriIndex = cursor.getColumnIndex("remote_uri");
        int remoteNameIndex = cursor.getColumnIndex("remote_name");
        int groupIdIndex = cursor.getColumnIndex("group_session_id");
        int subjectIndex = cursor.getColumnIndex("subject");
        int stateIndex = cursor.getColumnIndex("state");
        int endReasonIndex = cursor.getColumnIndex("end_reason");
        int creationDateIndex = cursor.getColumnIndex("creation_date");
        int data1Index = cursor.getColumnIndex("data1");
        int data2Index = cursor.getColumnIndex("data2");
        int data3Index = cursor.getColumnIndex("data3");

        entry.id = cursor.getLong(index);
        entry.remoteUri = cursor.getString(remoteUriIndex);
        entry.remoteName = cursor.getString(remoteNameIndex);
        entry.groupSessionId = cursor.getString(groupIdIndex);
        entry.subject = cursor.getString(subjectIndex);
        entry.state = cursor.getInt(stateIndex);
        entry.endReason = cursor.getString(endReasonIndex);
        entry.creationDate = cursor.getLong(creationDateIndex);
        entry.data1 = cursor.getString(data1Index);
        entry.data2 = cursor.getString(data2Index);
        entry.data3 = cursor.getString(data3Index);
        return entry;
    }

    /**
     * Updates the state, end reason and data fields of an existing group chat
     * entry, matched by its row ID.
     * 
     * @param resolver
     *            The DB resolver.
     * @param entry
     *            The updated entry.
     * @return true if updated at least one entry.
     */
    public static boolean updateGroupChatEntry(ContentResolver resolver, GroupChatEntry entry) {
        int result = 0;
        final String where = "_id=?";
        final String[] whereArgs = new String[1];
        whereArgs[0] = String.valueOf(entry.id);
        final ContentValues values = new ContentValues();
        values.put("state", entry.state);
        values.put("end_reason", entry.endReason);
        values.put("data1", entry.data1);
        values.put("data2", entry.data2);
        values.put("data3", entry.data3);

        result = resolver.update(GroupChatContract.CONTENT_URI, values, where, whereArgs);
        Log.debug("HistoryHandler: updateGroupChatEntry: updated count=", result);
        return result > 0;
    }

    /**
     * Marks as read the unread group chat file transfers whose contribution ID
     * no longer has a group chat entry.
     * 
     * @param resolver
     *            The DB resolver.
     * @param owner
     *            The URI of the current user.
     */
    public static void cleanUpGroupConversations(ContentResolver resolver, String owner) {
        // Any exception, including one from the unchecked casts or a null cursor in
        // getAllGroupChatEntries, is only printed. A failure partway leaves some transfers marked
        // and others not.
        try {
            // get list of group conversation entries
            final List groupList = getAllGroupChatEntries(resolver, owner);
            // get all unread file transfers with a contribution ID
            String where = "read=? AND (type=? AND not content2 is null AND not content2 = '')";

            final String[] whereArgs = {String.valueOf(0), String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER)};

            final Cursor ftCursor = resolver.query(ChatHistoryContract.CONTENT_URI, null, where, whereArgs, null);
            final HashSet<String> ftConfIds = new HashSet<String>();
            if (ftCursor != null) {
                try {
                    if (ftCursor.moveToFirst()) {
                        do {
                            final int contentColumnIx = ftCursor.getColumnIndex("content2");
                            final String confId = ftCursor.getString(contentColumnIx);
                            if (confId != null && confId.length() > 0) {
                                // HashSet.add already ignores duplicates, so the contains check
                                // only avoids a second lookup. Each contribution ID is handled
                                // once below.
                                if (!ftConfIds.contains(confId)) {
                                    ftConfIds.add(confId);
                                }
                            }
                        } while (ftCursor.moveToNext());
                    }
                } finally {
                    ftCursor.close();
                }
            }
            // remove all contribution IDs with a group conversation
            for (GroupChatEntry g : (List<GroupChatEntry>) groupList) {
                ftConfIds.remove(g.groupSessionId);
            }
            // now mark as read the FTs from previously-deleted group
            // conversations
            for (String contribId : ftConfIds) {
                Log.debug("HistoryHandler: cleanUpGroupConversations: mark group FT as read for contribId=", contribId);
                // This marks every file transfer with that contribution ID as read, not only the
                // unread ones found above.
                markGroupTransfersRead(resolver, owner, contribId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void markGroupTransfersRead(ContentResolver resolver, String owner, String contribId) {
        final String where = "type=? AND content2=?";

        final String[] selectionArgs = new String[2];
        selectionArgs[0] = String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER);

        selectionArgs[1] = contribId;

        final ContentValues values = new ContentValues();
        // read is stored from the string "1". The readers in this class compare getInt(read) with
        // 1, so this reads back as read.
        values.put("read", "1");

        resolver.update(ChatHistoryContract.CONTENT_URI, values, where, selectionArgs);
    }

    /**
     * Deletes all history for a given URI.
     * 
     * @param resolver
     *            The DB resolver.
     * @param remoteUri
     *            The URI of the other part.
     * @return The number of removed entries.
     */
    public static int deleteHistoryForUri(ContentResolver resolver, String remoteUri) {
        // The remote URI is encoded as one path segment, so characters such as '/' or '?' in it
        // stay part of the segment. The provider applies the filter from the path, so no where
        // clause is passed.
        final Uri uri = Uri.withAppendedPath(ChatHistoryContract.DELETE_CONVERSATION, Uri.encode(remoteUri));
        return resolver.delete(uri, null, null);
    }

}
