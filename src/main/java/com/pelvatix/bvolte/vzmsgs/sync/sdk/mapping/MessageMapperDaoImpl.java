/*
 * Reads and writes VMAMapping rows through the content provider at VMAMapping.CONTENT_URI, routing
 * its queries, updates, inserts, deletes and batch through SqliteWrapper with the Context and
 * ContentResolver captured at construction. Finders build a SQL selection, mostly by concatenating
 * numbers and quote-escaped strings, and hand it to processQuery for the first row or
 * processBatchQuery for all rows. Both of these turn rows into objects with populateResult. Every
 * update targets one row by its _id and returns the affected count. Inserts go through
 * createMapping one at a time, or through addInBatch, which converts each model with toValues and
 * applies one provider batch.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.mapping;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageMapperDaoImpl implements MessageMapperDao {
    /**
     * Both fields are kept for the DAO's lifetime and passed to SqliteWrapper; the query overload
     * used by hasMapping and findMapping takes only mContext.
     */
    private final Context mContext;
    private final ContentResolver mResolver;

    public MessageMapperDaoImpl(Context context) {
        mContext = context;
        mResolver = context.getContentResolver();
    }

    // Doubles single quotes so a value can be embedded in a quoted SQL literal.
    private static String escapeQuotes(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * The uid is appended as a bare number, so it needs no quoting; only the first matching row is
     * returned.
     */
    public VMAMapping findMappingByUid(long uid) {
        final String selection = "uid=" + uid;
        return processQuery(null, selection, null, null);
    }

    /**
     * Binds the luid as a selection argument instead of concatenating it; returns null when no row
     * matches.
     */
    public VMAMapping findMappingByLuid(long luid) {
        final String selection = "luid=?";
        final String[] args = new String[] { Long.valueOf(luid).toString() };
        return processQuery(null, selection, args, null);
    }

    /**
     * Projects only msgid, so it reads column 0 directly instead of going through populateResult.
     * Returns null when no row matches, and the finally block closes the cursor even if reading
     * throws.
     */
    public String getMessageId(long smsId) {
        final String selection = "luid=?";
        final String[] args = new String[] { Long.valueOf(smsId).toString() };
        final String[] projection = new String[] {
                    "msgid"
                };

        String result = null;
        Cursor cursor = null;
        try {
            cursor = SqliteWrapper.query(mContext, mResolver, VMAMapping.CONTENT_URI, projection,
                    selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public VMAMapping findMappingByChecksum(int type, long checksum, long box) {
        return null;
    }

    /**
     * Each sb.toString() snapshots the builder, and both optional clauses append to the same
     * builder, so selection holds every clause that applied. Example: checkSum 5, box 1, isPROG
     * and isSUS true gives "smschecksum=5 AND msgbox = 1 AND type=1 AND luid <= 0 AND uid <= 0",
     * with results ordered by timeofmessage descending.
     */
    public List findMappingsByChecksum(long checkSum, long box, boolean isSUS, boolean isPROG) {
        StringBuilder sb = new StringBuilder("smschecksum")
                .append("=").append(checkSum)
                .append(" AND ")
                .append("msgbox")
                .append(" = ").append(box)
                .append(" AND ").append("type").append("=")
                .append(1);

        String selection = sb.toString();

        if (isPROG) {
            sb.append(" AND ").append("luid").append(" <= ")
                    .append(0);
            selection = sb.toString();
        }

        if (isSUS) {
            sb.append(" AND ").append("uid").append(" <= ")
                    .append(0);
            selection = sb.toString();
        }

        final String sortOrder = "timeofmessage" + " DESC ";
        return processBatchQuery(null, selection, null, sortOrder);
    }

    /**
     * The msgid is embedded as a quoted literal after escapeQuotes, so a'b becomes 'a''b'; type
     * narrows the match and only the first row is returned.
     */
    public VMAMapping findMappingByMessageId(String msgId, int type) {
        StringBuilder sb = new StringBuilder("msgid")
                .append("='").append(escapeQuotes(msgId)).append("' AND ")
                .append("type")
                .append("=")
                .append(type);

        final String selection = sb.toString();
        return processQuery(null, selection, null, null);
    }

    public VMAMapping findMappingByMsgIdAndBoxType(String msgId, int type, int boxType) {
        StringBuilder sb = new StringBuilder("msgid")
                .append("='").append(escapeQuotes(msgId)).append("' AND ")
                .append("type")
                .append("=")
                .append(type).append(" AND ")
                .append("msgbox")
                .append("=").append(boxType);
        final String selection = sb.toString();
        return processQuery(null, selection, null, null);
    }

    /**
     * Uses equality only for positive ids; otherwise it matches every tid greater than the value
     * given. Example: 7 gives tid=7, 0 gives tid>0, and -1 gives tid>-1.
     */
    public List findMappingByThreadId(long threadId) {
        final StringBuilder sb = new StringBuilder();
        sb.append("tid")
                .append(threadId > 0 ? "=" + threadId : ">" + threadId);
        final String selection = sb.toString();
        return processBatchQuery(null, selection, null, null);
    }

    /**
     * Matches only type 1 rows with the given thread, checksum and box whose luid and uid are both
     * positive; returns an empty list when none match.
     */
    public List findSmsMapping(long threadId, long smsChecksum, int messageBox) {
        final StringBuffer sb = new StringBuffer();
        sb.append("tid" + "=" + threadId + " AND ")
                .append("smschecksum" + "=" + smsChecksum + " AND ")
                .append("type" + "=" + 1 + " AND ")
                .append("msgbox" + "=" + messageBox + " AND ")
                .append("luid" + " > 0 AND ")
                .append("uid" + " > 0  ");
        final String selection = sb.toString();
        return processBatchQuery(null, selection, null, null);
    }

    /**
     * isIncoming selects msgbox 1, otherwise msgbox 2; the first matching row is returned.
     */
    public VMAMapping findMmsMapping(String msgid, boolean isIncoming) {
        StringBuilder sb = new StringBuilder("msgid")
                .append("='").append(escapeQuotes(msgid)).append("' AND ")
                .append("msgbox").append("=")
                .append(isIncoming ? 1 : 2);
        final String selection = sb.toString();
        return processQuery(null, selection, null, null);
    }

    /**
     * Returns the first row mapped by populateResult, or null when the cursor is null or empty,
     * and closes the cursor before returning. Callers pass a null projection, meaning all columns,
     * which populateResult needs because it looks every column up by name.
     */
    private VMAMapping processQuery(String[] projection, String selection,
                                    String[] selectionArgs, String sortOrder) {
        VMAMapping result = null;
        Cursor cursor = SqliteWrapper.query(mContext, mResolver, VMAMapping.CONTENT_URI, projection,
                selection, selectionArgs, sortOrder);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                result = populateResult(cursor);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Same flow as processQuery, but maps every row in cursor order into a new list, so callers
     * get an empty list, never null, when nothing matches.
     */
    private List processBatchQuery(String[] projection, String selection,
                                   String[] selectionArgs, String sortOrder) {
        List result = new ArrayList();
        Cursor cursor = SqliteWrapper.query(mContext, mResolver, VMAMapping.CONTENT_URI,
                projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result.add(populateResult(cursor));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * The only single-row field update here that also stamps time_updated, using the current
     * wall-clock time in milliseconds.
     */
    public int updateMappingWithLuid(long id, long luid, long threadID) {
        final ContentValues cv = new ContentValues(3);
        cv.put("luid", luid);
        cv.put("tid", threadID);
        cv.put("time_updated", System.currentTimeMillis());
        return update(cv, "_id" + "=" + id, null);
    }

    public int updateMessageIdAndFlags(long id, String msgId, int flags) {
        final ContentValues cv = new ContentValues(2);
        cv.put("msgid", msgId);
        cv.put("vmaflags", flags);
        return update(cv, "_id" + "=" + id, null);
    }

    /**
     * Sets uid and msgid together on the row with this _id; luid, tid and timeofmessage are left
     * as they are.
     */
    public int updateFields(long id, long protocolId, String fullMessageId) {
        final ContentValues cv = new ContentValues(3);
        cv.put("uid", protocolId);
        cv.put("msgid", fullMessageId);
        return update(cv, "_id" + "=" + id, null);
    }

    /**
     * Rewrites luid, tid and timeofmessage on one row; transport_type is untouched, unlike
     * updateFallBackMMS.
     */
    public int updateFields(long id, long luid, long threadId, long timeOfMessage) {
        final ContentValues cv = new ContentValues(3);
        cv.put("luid", luid);
        cv.put("timeofmessage", timeOfMessage);
        cv.put("tid", threadId);
        return update(cv, "_id" + "=" + id, null);
    }

    public int updateUID(long id, long protocolId) {
        final ContentValues cv = new ContentValues(1);
        cv.put("uid", protocolId);
        return update(cv, "_id" + "=" + id, null);
    }

    /**
     * Returns 0 both when the stored value is 0 and when no row has this _id, so the result alone
     * cannot tell the two cases apart.
     */
    public int getPendingEvents(long id) {
        final String[] projection = new String[] {
                    "pending_ui_events"
                };
        int result = 0;
        Cursor cursor = SqliteWrapper.query(mContext, mResolver, VMAMapping.CONTENT_URI, projection,
                "_id" + "=" + id, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                result = cursor.getInt(0);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Overwrites pending_ui_events with the value given. Any merge with the stored value, such as
     * one read through getPendingEvents, has to happen in the caller first.
     */
    public int addPendingUiReadEvent(long id, int pendingUIEvents) {
        final ContentValues cv = new ContentValues(1);
        cv.put("pending_ui_events", pendingUIEvents);
        return update(cv, "_id" + "=" + id, null);
    }

    /**
     * Besides storing the pending events, moves the row to newLuid and keeps the previous luid in
     * the oldLuid column.
     */
    public int addPendingUiDeleteEventCode(long id, long newLuid, long oldLuid, int pendingUIEvents) {
        final ContentValues cv = new ContentValues(3);
        cv.put("pending_ui_events", pendingUIEvents);
        cv.put("luid", newLuid);
        cv.put("oldLuid", oldLuid);
        return update(cv, "_id" + "=" + id, null);
    }

    public int deleteMapping(long id) {
        return delete("_id" + "=" + id, null);
    }

    /**
     * Throws for a messageBox of 0 before building any values, so nothing is written for such a
     * mapping. Otherwise it writes all model fields except the id and returns the provider's Uri
     * for the new row.
     */
    public Uri createMapping(VMAMapping mapping) {
        if (mapping.getMessageBox() == 0) {
            throw new RuntimeException("messageBox value is 0");
        }

        final ContentValues cv = new ContentValues(14);
        cv.put("time_created", mapping.getTimeCreated());
        cv.put("time_updated", mapping.getTimeUpdated());
        cv.put("source_created_from", mapping.getSourceCreatedFrom());
        cv.put("type", mapping.getType());
        cv.put("luid", mapping.getLuid());
        cv.put("tid", mapping.getThreadId());
        cv.put("msgid", mapping.getMsgid());
        cv.put("uid", mapping.getUid());
        cv.put("timeofmessage", mapping.getTimeofmessage());
        cv.put("smschecksum", mapping.getSmschecksum());
        cv.put("vmaflags", mapping.getVmaflags());
        cv.put("pending_ui_events", mapping.getPendingUievents());
        cv.put("source", mapping.getSource());
        cv.put("msgbox", mapping.getMessageBox());
        cv.put("transport_type", mapping.getTransportType());
        return insert(cv);
    }

    /**
     * Looks each column up by name, so the cursor must carry all of these columns. The _id is read
     * too, so later updates and deletes can target the row.
     */
    private static VMAMapping populateResult(Cursor cursor) {
        final VMAMapping result = new VMAMapping();
        result.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        result.setTimeCreated(cursor.getLong(cursor.getColumnIndex("time_created")));
        result.setTimeUpdated(cursor.getLong(cursor.getColumnIndex("time_updated")));
        result.setSourceCreatedFrom(cursor.getInt(cursor
                .getColumnIndex("source_created_from")));
        result.setType(cursor.getInt(cursor.getColumnIndex("type")));
        result.setLuid(cursor.getLong(cursor.getColumnIndex("luid")));
        result.setThreadId(cursor.getLong(cursor.getColumnIndex("tid")));
        result.setMsgid(cursor.getString(cursor.getColumnIndex("msgid")));
        result.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
        result.setTimeofmessage(cursor.getLong(cursor.getColumnIndex("timeofmessage")));
        result.setSmschecksum(cursor.getLong(cursor.getColumnIndex("smschecksum")));
        result.setVmaflags(cursor.getInt(cursor.getColumnIndex("vmaflags")));
        result.setPendingUievents(cursor.getInt(cursor
                .getColumnIndex("pending_ui_events")));
        result.setSource(cursor.getInt(cursor.getColumnIndex("source")));
        result.setMessageBox(cursor.getInt(cursor.getColumnIndex("msgbox")));
        result.setTransportType(cursor.getInt(cursor.getColumnIndex("transport_type")));
        return result;
    }

    /**
     * update, delete and insert all act on VMAMapping.CONTENT_URI and pass back whatever
     * SqliteWrapper returns.
     */
    private int update(final ContentValues cv, final String selection, final String[] args) {
        return SqliteWrapper.update(mContext, mResolver, VMAMapping.CONTENT_URI, cv, selection,
                args);
    }

    private int delete(final String selection, final String[] args) {
        return SqliteWrapper.delete(mContext, mResolver, VMAMapping.CONTENT_URI, selection, args);
    }

    private Uri insert(final ContentValues cv) {
        return SqliteWrapper.insert(mContext, mResolver, VMAMapping.CONTENT_URI, cv);
    }

    /**
     * Both conditions must hold: uid compared as a number and msgid as an escaped, quoted literal.
     */
    public VMAMapping findMappingByUidAndMsgId(long uid, String msgId) {
        StringBuilder sb = new StringBuilder("uid")
                .append("=").append(uid)
                .append(" AND ")
                .append("msgid").append("='").append(escapeQuotes(msgId))
                .append("'");

        final String selection = sb.toString();
        return processQuery(null, selection, null, null);
    }

    public int updateFields(String column, long value, long id) {
        final ContentValues cv = new ContentValues(1);
        cv.put(column, value);
        return update(cv, "_id" + "=" + id, null);
    }

    /**
     * First looks up by uid, adding a type filter only when type is positive. It queries again by
     * msgid, with the same optional type filter, only when that finds nothing, msgId is non-null
     * and msgId is not two digit runs joined by a hyphen. Example: uid 9 with msgId "12-34" never
     * falls back, while msgId "abc" does.
     */
    public VMAMapping findMappingByUidOrMsgId(long uid, String msgId, int type) {

        StringBuilder sb = new StringBuilder("uid")
                .append("=").append(uid);
        VMAMapping result = processQuery(null, type > 0 ? sb.append(" AND ").append("type")
                .append("=").append(type).toString() : sb.toString(), null, null);

        if (result == null && msgId != null
                && !msgId.matches("(\\d+)-(\\d+)")) {
            Logger.debug(getClass()
                    , " No mapping found for UID=" + uid + "Requery using MSG ID=" + msgId);
            sb = new StringBuilder("msgid").append("='")
                    .append(escapeQuotes(msgId)).append("'");
            result = processQuery(
                    null, type > 0 ? sb.append(" AND ").append("type")
                    .append("=").append(type).toString() : sb.toString(), null, null);

        }

        return result;
    }

    /**
     * Writes the same columns as createMapping but without its messageBox check; addInBatch uses
     * it for each insert.
     */
    private ContentValues toValues(VMAMapping model) {
        final ContentValues cv = new ContentValues(14);
        cv.put("time_created", model.getTimeCreated());
        cv.put("time_updated", model.getTimeUpdated());
        cv.put("source_created_from", model.getSourceCreatedFrom());
        cv.put("type", model.getType());
        cv.put("luid", model.getLuid());
        cv.put("tid", model.getThreadId());
        cv.put("msgid", model.getMsgid());
        cv.put("uid", model.getUid());
        cv.put("timeofmessage", model.getTimeofmessage());
        cv.put("smschecksum", model.getSmschecksum());
        cv.put("vmaflags", model.getVmaflags());
        cv.put("pending_ui_events", model.getPendingUievents());
        cv.put("source", model.getSource());
        cv.put("msgbox", model.getMessageBox());
        cv.put("transport_type", model.getTransportType());
        return cv;
    }

    /**
     * Builds one insert operation per mapping and applies them as a single batch on the bvolte.vma
     * authority. Returns the number of operation results, or -1 when the batch throws
     * RemoteException or OperationApplicationException, which are only logged. Every element must
     * be a VMAMapping, or the cast throws ClassCastException.
     */
    public int addInBatch(List messages) {

        ArrayList ops = new ArrayList();
        int noOfinserts = -1;
        Iterator it = messages.iterator();
        while (it.hasNext()) {
            VMAMapping mapping = (VMAMapping) it.next();
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newInsert(VMAMapping.CONTENT_URI);
            builder.withValues(toValues(mapping));
            ops.add(builder.build());
        }

        try {

            ContentProviderResult[] result = SqliteWrapper.applyBatch(mContext, mResolver,
                    "bvolte.vma", ops);
            Logger.debug(getClass(), "createMappings :returns=" + result.length);
            return result.length;

        } catch (RemoteException e) {
            Logger.debug(Boolean.valueOf(false), new Object[] { e });
        } catch (OperationApplicationException e) {
            Logger.debug(Boolean.valueOf(false), new Object[] { e });
        }

        Logger.debug(getClass(), "createMappings :returns=" + noOfinserts);
        return noOfinserts;
    }

    /**
     * Uses the caller's selection and arguments as given, with no sort order.
     */
    public List findMappingsByChecksum(String selection, String[] selectionArgs) {
        return processBatchQuery(null, selection, selectionArgs, null);
    }

    /**
     * Writes the same columns as the four-argument updateFields, plus transport_type set to 1.
     */
    public int updateFallBackMMS(long id, long luid, long threadId, long timeOfMessage) {

        final ContentValues cv = new ContentValues(4);
        cv.put("luid", luid);
        cv.put("timeofmessage", timeOfMessage);
        cv.put("tid", threadId);
        cv.put("transport_type", 1);
        return update(cv, "_id" + "=" + id, null);
    }

    /**
     * True when the query returns at least one row; the cursor is only counted, never read.
     */
    public boolean hasMapping(String selection) {
        boolean result = false;
        Cursor c = SqliteWrapper.query(mContext, VMAMapping.CONTENT_URI, null, selection,
                null, null);
        if (c != null) {

            result = c.getCount() > 0;
            c.close();
        }
        return result;
    }

    /**
     * Returns only the first row for the caller's raw selection, or null when there is none.
     */
    public VMAMapping findMapping(String selection) {
        VMAMapping mapping = null;
        Cursor c = SqliteWrapper.query(mContext, VMAMapping.CONTENT_URI, null, selection,
                null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                mapping = populateResult(c);
            }
            c.close();
        }
        return mapping;
    }

    /**
     * Same as the one-argument findMapping, but with bound arguments and a sort order that decides
     * which row comes first.
     */
    public VMAMapping findMapping(String selection, String[] selectionArgs, String sortOrder) {
        VMAMapping mapping = null;
        Cursor c = SqliteWrapper.query(mContext, VMAMapping.CONTENT_URI, null, selection,
                selectionArgs, sortOrder);
        if (c != null) {
            if (c.moveToFirst()) {
                mapping = populateResult(c);
            }
            c.close();
        }
        return mapping;
    }

    /**
     * Delegates to SqliteWrapper.getMax for the largest uid among the rows with this tid.
     */
    public long findMaxUidMapping(long threadId) {
        final String selection = "tid" + "=" + threadId;
        return SqliteWrapper.getMax(mContext, VMAMapping.CONTENT_URI, "uid",
                selection);
    }

    /**
     * Writes only the msgid column of the row with this _id.
     */
    public int updateFields(long id, String protolId) {
        final ContentValues cv = new ContentValues(1);
        cv.put("msgid", protolId);
        return update(cv, "_id" + "=" + id, null);
    }

    /**
     * Writes msgid and transport_type; all other columns keep their values.
     */
    public int updateSentMessage(long id, String fullMessageId, int transportType) {
        final ContentValues cv = new ContentValues(4);
        cv.put("msgid", fullMessageId);
        cv.put("transport_type", transportType);
        return update(cv, "_id" + "=" + id, null);
    }

    /**
     * Counts the rows in the thread whose luid and uid are both positive; returns 0 when the query
     * yields no cursor.
     */
    public int getVMAMappingCount(long threadId) {

        String selection = "luid" + " > 0 AND " + "uid" + " > 0 AND "
                + "tid" + "=" + threadId;
        Cursor c = SqliteWrapper.query(mContext, VMAMapping.CONTENT_URI, null, selection,
                null, null);
        if (c != null) {
            int count = c.getCount();
            c.close();
            return count;
        }

        return 0;

    }
}
