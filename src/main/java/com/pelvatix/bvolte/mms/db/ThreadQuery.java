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

    @Override
    protected Query getQuery(QueryArgs queryArgs) {
        long threadId = ((Long) queryArgs.args).longValue();
        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(projection == null ? "*" : getColumnList(projection, false));
        sql.append(" FROM thread WHERE user_id = ?");
        String[] args;
        if (threadId > 0) {
            sql.append(" AND _id = ?");
            args = new String[] {msgStore.getCurrentUserIdString(), Long.toString(threadId)};
        } else {
            args = new String[] {msgStore.getCurrentUserIdString()};
        }
        sql.append(" ORDER BY ").append(sortOrder == null ? "time DESC" : sortOrder);
        return new Query(sql.toString(), args, threadId, false);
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
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
