package com.pelvatix.bvolte.mms.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages querying the threads (conversations) of the current user, newest first.
 */
public class ThreadQuery extends MessageDbHandler {
    private final String[] projection;
    private final String sortOrder;

    /**
     * @param projection the thread columns to return, null for all
     * @param sortOrder the ORDER BY clause, null for newest first
     */
    public ThreadQuery(Context context, String[] projection, String sortOrder, MessageDbListener listener) {
        super(context, listener);
        this.projection = projection;
        this.sortOrder = sortOrder;
    }

    /**
     * Returns the thread (all threads for 0), at most limit of them (0 for no limit).
     */
    public Cursor runQuery(long threadId, int limit) {
        return runQuery(new QueryArgs(Long.valueOf(threadId), limit));
    }

    /**
     * Queries the threads that have messages, newest first, skipping the first offset of them.
     */
    public void startQuery(int token, int offset, int limit) {
        // Thread id 0 means all threads; with the trailing true, getQuery keeps only threads whose
        // count is above 0.
        startQuery(token, null, Long.valueOf(0L), limit, offset, true);
    }

    /**
     * Queries the threads that have messages older than the given time, newest first.
     */
    public void startQuery(int token, long before, int limit) {
        startQuery(token, null, Long.valueOf(0L), limit, before, true);
    }

    @Override
    protected Query getQuery(QueryArgs queryArgs) {
        long threadId = ((Long) queryArgs.args).longValue();
        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(projection == null ? "*" : getColumnList(projection, false));
        // Always limited to the current user's threads, even when a thread id is given.
        sql.append(" FROM thread WHERE user_id = ?");
        ArrayList<String> args = new ArrayList<String>();
        args.add(msgStore.getCurrentUserIdString());
        if (threadId > 0) {
            sql.append(" AND _id = ?");
            args.add(Long.toString(threadId));
        }
        if (queryArgs.filterForUI) {
            sql.append(" AND count > 0");
        }
        // The time bound and the offset can both apply here, unlike in MsgThreadQuery.
        if (queryArgs.timestamp > 0) {
            sql.append(" AND time < ?");
            args.add(Long.toString(queryArgs.timestamp));
        }
        // sortOrder is spliced into the SQL as is, not bound as an argument.
        sql.append(" ORDER BY ").append(sortOrder == null ? "time DESC" : sortOrder);
        // As in MsgThreadQuery, the offset goes last and only with a nonzero limit, so it fills
        // the first ? of LIMIT ?, ?.
        if (queryArgs.offset > 0 && queryArgs.limit != 0) {
            args.add(Integer.toString(queryArgs.offset));
        }
        return new Query(sql.toString(), args.toArray(new String[args.size()]), threadId, false);
    }

    /**
     * With an offset, "LIMIT ?" becomes "LIMIT ?, ?": the offset (the query's last argument)
     * then the limit.
     */
    @Override
    protected String processLimitQuery(String query, QueryArgs queryArgs) {
        return queryArgs.offset > 0 && queryArgs.limit != 0 ? query.substring(0, query.lastIndexOf(" LIMIT ?")) + " LIMIT ?, ?" : query;
    }

    @Override
    protected boolean getLoading(SQLiteDatabase db, QueryArgs queryArgs) {
        return !msgStore.areAllThreadsLoaded();
    }

    /**
     * The addresses of a thread's recipients column (address ids, space separated).
     */
    public static List<String> getRecipients(String recipientIds) {
        ArrayList<String> addrs = new ArrayList<String>();
        if (recipientIds == null || recipientIds.trim().length() == 0) {
            return addrs;
        }
        SQLiteDatabase db = MessageDbHelper.getInstance().getReadableDatabase();
        // Ids are split on runs of whitespace. An id with no address row is skipped, so the list
        // can be shorter than the ids.
        for (String id : recipientIds.trim().split("\\s+")) {
            Cursor c = db.rawQuery(AddressQuery.SQL, new String[] {id});
            try {
                if (c.moveToFirst()) {
                    addrs.add(c.getString(AddressQuery.SQL_ADDRESS));
                }
            } finally {
                c.close();
            }
        }
        return addrs;
    }

    /**
     * The number of unread messages in the thread (in all threads for 0).
     */
    public static int getUnreadMessageCount(Context context, long threadId) {
        SQLiteDatabase db = MessageDbHelper.getInstance().getReadableDatabase();
        Cursor c = threadId > 0
                ? db.rawQuery(MsgReadQuery.THREAD_QUERY, new String[] {Long.toString(threadId)})
                : db.rawQuery(MsgReadQuery.ALL_THREADS_QUERY, null);
        try {
            // The result is the number of rows returned, so each query must return one row per
            // unread message.
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
