/*
 * Maps a row of the xconversations table to public fields and back. populate reads one cursor row.
 * update writes the fields back to the row whose _id is in id, and delete removes that row. Both
 * build the row's uri from CONTENT_URI plus id, so id must come from a populated row.
 */
package com.pelvatix.messaging.vzmsgs.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pelvatix.bvolte.mms.util.SqliteWrapper;

/**
 * A server conversation cached for the initial sync: a row of the xconversations table.
 */
public class XConversation {
    public static final Uri CONTENT_URI = Uri.parse("content://bvolte.vma/xconversations");

    public long id;
    public String xConvId;
    public long higestUid;
    public long leastProcessedUid;
    public int msgCount;
    public boolean processed;

    /**
     * Columns are looked up by name, so their order in the query does not matter; a missing column
     * throws IllegalArgumentException, and processed is true for any nonzero value.
     */
    public static XConversation populate(Cursor c) {
        XConversation conv = new XConversation();
        conv.id = c.getLong(c.getColumnIndexOrThrow("_id"));
        conv.xConvId = c.getString(c.getColumnIndexOrThrow("cid"));
        conv.higestUid = c.getLong(c.getColumnIndexOrThrow("max_uid"));
        conv.leastProcessedUid = c.getLong(c.getColumnIndexOrThrow("min_uid"));
        conv.msgCount = c.getInt(c.getColumnIndexOrThrow("msg_count"));
        conv.processed = c.getInt(c.getColumnIndexOrThrow("processed")) != 0;
        return conv;
    }

    /**
     * Writes every column except _id to the row addressed by conv.id and returns the count that
     * SqliteWrapper.update gives back.
     */
    public static int update(Context context, XConversation conv) {
        ContentValues values = new ContentValues(5);
        values.put("cid", conv.xConvId);
        values.put("max_uid", conv.higestUid);
        values.put("min_uid", conv.leastProcessedUid);
        values.put("msg_count", conv.msgCount);
        values.put("processed", conv.processed ? 1 : 0);
        return SqliteWrapper.update(context, ContentUris.withAppendedId(CONTENT_URI, conv.id), values, null, null);
    }

    /**
     * Deletes only the row addressed by conv.id and returns the count from SqliteWrapper.delete.
     */
    public static int delete(Context context, XConversation conv) {
        return SqliteWrapper.delete(context, ContentUris.withAppendedId(CONTENT_URI, conv.id), null, null);
    }

    @Override
    public String toString() {
        return "{id = " + id + ", cid = " + xConvId + ", maxUid = " + higestUid + ", minUid = " + leastProcessedUid
                + ", count = " + msgCount + ", processed = " + processed + "}";
    }
}
