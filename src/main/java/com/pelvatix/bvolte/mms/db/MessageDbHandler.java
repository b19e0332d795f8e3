package com.pelvatix.bvolte.mms.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.util.DbUtil;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is an helper class to manage the querying from the {@link MessageStore}.
 * Queries run on a shared background thread and the results are delivered on the main thread.
 */
public abstract class MessageDbHandler {
    /**
     * Interface used by clients to get the query result.
     */
    public interface MessageDbListener {
        /**
         * Used for callback after the query is done.
         *
         * @param token Integer specifying the operation
         * @param cookie Instance passed for query clarification
         * @param cursor Result of the query
         * @param partial true if the result is partial
         * @param hadUnread true if there is unread data in db
         * @param loading true if messages are still loading
         */
        void onQueryComplete(int token, Object cookie, Cursor cursor, boolean partial, boolean hadUnread, boolean loading);
    }
    /**
     * Query arguments.
     */
    public static class QueryArgs {
        protected final Object cookie;
        protected final Object args;
        protected final int limit;
        protected final int offset;
        protected final long timestamp;
        protected boolean filterForUI;
        protected boolean partial;
        protected boolean checkForPartials;
        protected boolean hadUnread; // unread rows in query
        protected Cursor cursor;
        protected boolean loading;   // messages still loading
        /**
         * Constructor that checks for partial results
         * @param cookie Instance passed for query clarification
         * @param args Query parameters represted in array
         * @param limit defines the number of rows to be fetched
         */
        public QueryArgs(Object cookie, Object args, int limit) {
            this.cookie = cookie;
            this.args = args;
            this.limit = limit;
            this.offset = 0;
            this.timestamp = 0L;
            this.checkForPartials = true;
        }
        /**
         * Constructor without a cookie that checks for partial results
         * @param arg
         * @param limit defines the number of rows to be fetched
         */
        public QueryArgs(Object arg, int limit) {
            this(null, arg, limit);
        }
        /**
         * Constructor used to query from an offset
         * @param cookie Instance passed for query clarification
         * @param args Query parameters represted in array
         * @param limit defines the number of rows to be fetched
         * @param offset the offset value from where the rows needs to be fetched
         * @param filterForUI true if there specific filter condition needs to be set
         */
        public QueryArgs(Object cookie, Object args, int limit, int offset, boolean filterForUI) {
            this.cookie = cookie;
            this.args = args;
            this.limit = limit;
            this.offset = offset;
            this.timestamp = 0L;
            this.checkForPartials = false;
            this.filterForUI = filterForUI;
        }

        /**
         * Constructor used to query after a timestamp
         * @param cookie Instance passed for query clarification
         * @param args Query parameters represted in array
         * @param limit defines the number of rows to be fetched
         * @param timestamp value from where the query needs to be fetched
         * @param initial stored as the filterForUI flag
         */
        public QueryArgs(Object cookie, Object args, int limit, long timestamp, boolean initial) {
            this.cookie = cookie;
            this.args = args;
            this.limit = limit;
            this.offset = 0;
            this.timestamp = timestamp;
            this.checkForPartials = false;
            this.filterForUI = initial;
        }
    }

    private static final String LIMIT = " LIMIT ?";
    private static final String OFFSET = " OFFSET ?";

    protected final Context context;
    final MessageDbListener listener;
    private Handler queryHandler;
    private static Looper looper;
    // stripped columns - cache arrays with stripped column names
    private static final Pattern columnPattern = Pattern.compile("^(.* AS \\s*|[^\\.]*\\.)");
    /**
     * Keyed by array identity, since arrays use identity equality, so only the same array instance
     * hits the cache; each new array adds an entry.
     */
    private static final HashMap strippedCols = new HashMap(16);

    protected static final String AS = " AS ";

    protected static final MessageStore msgStore = ApplicationSettings.getInstance().getMessageStore();

    /**
     * Constructor
     */
    protected MessageDbHandler(Context context) {
        this(context, null);
    }
    /**
     * Constructor
     */
    protected MessageDbHandler(Context context, MessageDbListener listener) {
        this.context = context;
        this.listener = listener;

        // One looper thread is shared by every instance; the class lock makes sure only the first
        // constructor starts it, and it is never stopped.
        synchronized (MessageDbHandler.class) {
            if (looper == null) {
                HandlerThread thread = new HandlerThread("MessageDbHandler");
                thread.start();

                looper = thread.getLooper();
            }
        }

        queryHandler = new QueryHandler(looper);
    }

    /**
     * Query!
     * Generally meant to be called in a background thread (not on ui thread)
     *
     * @param qp query parameters
     * @return {@link android.database.Cursor} to return to {@link #startQuery} or subclasses
     */
    protected Cursor runQuery(QueryArgs qp) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        Query queryStr = null;
        int limit;
        try {
            db = MessageDbHelper.getInstance().getReadableDatabase();
            preQuery(db, qp);
            queryStr = getQuery(qp);
            // check for limit query
            String query = queryStr.sql;
            String[] args = queryStr.args;
            limit = qp.limit;
            // A limit of 0 means no LIMIT clause and no extra argument; such a result is never
            // marked partial.
            if (limit != 0) {
                int pos;
                if (args == null) {
                    args = new String[1];
                    pos = 0;
                } else {
                    pos = args.length;
                    // The arguments are copied into a new array one longer, so the caller's array
                    // from the Query is left untouched.
                    String[] a = new String[pos + 1];
                    System.arraycopy(args, 0, a, 0, pos);
                    args = a;
                }
                // The LIMIT placeholder is appended last, so its value must go in the final slot
                // of the argument array; a subclass that rewrites the query must keep that
                // placeholder position.
                query = processLimitQuery(query + LIMIT, qp);
                if (qp.checkForPartials) {
                    // Asking for one row more than the limit is how a partial result is detected:
                    // with limit 50 the query binds 51, and 51 rows back means more exist.
                    args[pos] = Integer.valueOf(limit + 1).toString(); // check if there are more (partial)
                } else {
                    args[pos] = Integer.valueOf(limit).toString();
                }
            }
            // register as a waiter on the database while the query runs
            DbUtil.addWaiter(db);
            // The waiter is removed in finally so a failing query does not leave it registered.
            try {
                cursor = SqliteWrapper.rawQuery(db, query, args);
            } finally {
                DbUtil.removeWaiter(db);
            }

            if (cursor != null) {
                int count = cursor.getCount();
                // the result is partial if more rows than the limit were returned
                qp.partial = (limit != 0 && count > limit);
                if (qp.checkForPartials) {
                    // Only the partial-checking constructor gets the wrapping cursor; offset and
                    // timestamp queries return the raw cursor.
                    cursor = new MessageDbCursor(cursor, queryStr.threadId, queryStr.oldestFirst, qp.partial);
                }
                qp.cursor = cursor;
            } else {
                Logger.error(getClass(), "runQuery: null cursor");
            }
            // getLoading and postQuery run even when the cursor is null.
            qp.loading = getLoading(db, qp);
            postQuery(db, qp);
        } catch (Throwable t) {
            Logger.error(getClass(), "runQuery:", t);
        }

        return cursor;
    }
    /**
     * Process the limit query
     * @param query Query
     * @param qp Query Parameters
     * @return Limit query
     */
    protected String processLimitQuery(String query, QueryArgs qp) {
        return query;
    }
    /**
     * Method for the pre query implementation
     * @param db SqliteDatabase
     * @param qp Query Parameters
     */
    protected void preQuery(SQLiteDatabase db, QueryArgs qp) {
    }
    /**
     * Method for the post query implementation
     * @param db SqliteDatabase
     * @param qp Query Parameters
     */
    protected void postQuery(SQLiteDatabase db, QueryArgs qp) {
    }


    protected void startQuery(int token, Object cookie, Object args, int limit) {
        QueryArgs qp = new QueryArgs(cookie, args, limit);
        queryHandler.sendMessage(Message.obtain(queryHandler, token, qp));
    }

    protected void startQuery(int token, Object cookie, Object args, int limit, int offset, boolean initial) {
        QueryArgs qp = new QueryArgs(cookie, args, limit, offset, initial);
        queryHandler.sendMessage(Message.obtain(queryHandler, token, qp));
    }

    protected void startQuery(int token, Object cookie, Object args, int limit, long timestamp, boolean initial) {
        QueryArgs qp = new QueryArgs(cookie, args, limit, timestamp, initial);
        queryHandler.sendMessage(Message.obtain(queryHandler, token, qp));
    }
    /**
     * Cancels a pending operation.
     */
    public final void cancelOperation(int token) {
        // Only removes queued requests for this token; a query already running still completes and
        // is delivered.
        queryHandler.removeMessages(token);
    }

    class QueryHandler extends Handler {

        public QueryHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            QueryArgs args = (QueryArgs) msg.obj;
            runQuery(args);
            // The result is handed to the main thread with the same token, so listeners run on the
            // UI thread.
            resultHandler.sendMessage(Message.obtain(resultHandler, msg.what, args));
        }
    }

    final Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            MessageDbListener listener = MessageDbHandler.this.listener;
            // Without a listener the cursor in qp is not delivered to anyone.
            if (listener != null) {
                QueryArgs qp = (QueryArgs) msg.obj;
                listener.onQueryComplete(msg.what, qp.cookie, qp.cursor, qp.partial, qp.hadUnread, qp.loading);
            }
        }

    };
    /**
     * Returns a parsed query and list of query constraints provided.
     * @param args Query parameters represented in array
     * @return Query
     */
    protected abstract Query getQuery(QueryArgs args);
    protected abstract boolean getLoading(SQLiteDatabase db, QueryArgs args);
    /**
     * Class for query
     */
    public class Query {
        protected final String sql;
        protected final String[] args;
        protected final long threadId;
        protected final boolean oldestFirst;

        /**
         * The value passed as offset is stored as the thread id handed to the result cursor.
         */
        protected Query(String sql, String[] args, long offset, boolean oldestFirst) {
            this.sql = sql;
            this.args = args;
            this.threadId = offset;
            this.oldestFirst = oldestFirst;
        }
    }
    /**
     * Gets the stripped column names.
     *
     * Uses the provided columns for determining the prefixes and
     * aliases that should be stripped away.
     *
     * @param columns The set of columns to get the names for
     * @return The stripped column names
     */
    protected static String[] getColumns(String[] columns) {
        synchronized (strippedCols) {
            String[] stripped = (String[]) strippedCols.get(columns);
            if (stripped == null) {
                int size = columns.length;
                stripped = new String[size];
                HashSet<String> unique = new HashSet<String>(size);

                for (int i = 0; i < size; i++) {
                    String column = columns[i];
                    if (unique.contains(column)) {
                        // Duplicate input names are rejected before stripping; names that become
                        // equal only after stripping are not caught.
                        throw new RuntimeException("Duplicate column name " + column);
                    }
                    unique.add(column);
                    Matcher matcher = columnPattern.matcher(column);
                    stripped[i] = matcher.replaceFirst("");
                }

                strippedCols.put(columns, stripped);
            }

            return stripped;
        }
    }

    /**
     * Gets the list of columns with AS clauses.
     *
     * This will take the given column list and add the clause needed
     * to get the short version of the columns.
     *
     * @param columns column list to modify
     * @param stripped true to add AS clauses with the stripped names
     *
     * @return new list with AS clauses added
     */
    protected static String getColumnList(String[] columns, boolean stripped) {
        // With stripped false each column is emitted as given, with no alias.
        String[] names = stripped ? getColumns(columns) : null;
        StringBuilder buffer = new StringBuilder();
        for (int i = 0, end = columns.length; i < end; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            buffer.append(columns[i]);
            if (stripped) {
                buffer.append(AS);
                buffer.append(names[i]);
            }
        }
        return buffer.toString();
    }

    /**
     * Checks that the given cursor is valid.
     *
     * Verifies that the cursor contains columns
     * matching the given set.
     *
     * @param cursor The cursor to check
     * @param valid The list of valid column sets
     */
    protected static void checkCursor(Cursor cursor, String[][] valid) {
        // verify the returned columns are right
        if (cursor != null) {
            boolean found = false;
            // The cursor's column array is new on each call, so this adds a cache entry every
            // check.
            String[] colNames = getColumns(cursor.getColumnNames());
            for (String[] names : valid) {
                // Comparison is ordered, so a valid set must list columns in the same order as the
                // cursor.
                if (Arrays.equals(colNames, getColumns(names))) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                throw new IllegalArgumentException("Invalid cursor " + cursor + ": columns = " +
                                                   Arrays.toString(colNames));
            }
        }
    }
}
