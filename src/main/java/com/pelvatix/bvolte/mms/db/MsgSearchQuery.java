package com.pelvatix.bvolte.mms.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.shared.util.log.core.Logger;

import java.util.Arrays;

/**
 * Full-text search query over messages.
 */
public class MsgSearchQuery extends MessageDbHandler {
    public static final int ROW_ID = 0;
    public static final int TIME = 1;
    public static final int THREAD_ID = 2;
    public static final int FROM = 3;
    public static final int BODY = 4;
    public static final int SUBJECT = 5;
    public static final int EXTRA = 6;

    private static final String[] COLS = new String[] {
            "message._id",
            "message.time",
            "message.thread_id",
            "message.from_addr",
            "text.body",
            "text.subject",
            "text.extra"
    };

    private static final int NUM_COLS = COLS.length;
    private static final String[][] colsList = new String[][]{COLS};

    private static final String BASE_QUERY =
        "SELECT " + getColumnList(COLS, true) +
        " FROM message INNER JOIN text ON message._id = text.rowid WHERE text MATCH ? AND ";

    private static final String ORDER_BY = " ORDER BY message.thread_id ASC, message.time DESC";

    private static final String ALL_THREADS_QUERY =
        BASE_QUERY + "message.user_id = ?" + ORDER_BY;
    private static final String THREAD_QUERY =
        BASE_QUERY + "message.thread_id = ?" + ORDER_BY;

    /** Cursor positions of text data columns to match search term against. */
    private static int[] textCols = {BODY, SUBJECT, EXTRA};

    /** Column names of text data columns. */
    private static String[] textColNames = {
            "body",
            "subject",
            "extra"
    };

    public MsgSearchQuery(Context context, MessageDbHandler.MessageDbListener listener) {
        super(context, listener);
    }

    /**
     * Initiates search.
     * @param handlerToken query token to pass to result handler
     * @param cookie cookie object to pass to result handler
     * @param search search text
     * @param threadId thread id from which to search (0 or less for all threads)
     * @param flags query flags
     */
    public void startQuery(int handlerToken, Object cookie, String search, long threadId,
                           int flags) {
        startQuery(handlerToken, cookie, new MsgSearchQuery$Args(search, threadId), flags);
    }

    public Cursor runQuery(String search, long threadId, int flags) {
        return runQuery(new MessageDbHandler.QueryArgs(new MsgSearchQuery$Args(search, threadId), flags));
    }

    @Override
    protected MessageDbHandler.Query getQuery(MessageDbHandler.QueryArgs qArgs) {
        MsgSearchQuery$Args args = (MsgSearchQuery$Args) qArgs.args;

        String sql;
        String[] sqlArgs;
        long threadId = args.threadId;
        // Positive ids search one thread; 0 or a negative id searches every thread of the current
        // user.
        if (threadId > 0) {
            sql = THREAD_QUERY;
            sqlArgs = new String[] {
                    getMatchTerm(args.search),
                    Long.valueOf(threadId).toString()
            };
        } else {
            sql = ALL_THREADS_QUERY;
            sqlArgs = new String[] {
                    getMatchTerm(args.search),
                    msgStore.getCurrentUserIdString()
            };
        }

        return new Query(sql, sqlArgs, threadId, false);
    }

    @Override
    protected boolean getLoading(SQLiteDatabase database, MessageDbHandler.QueryArgs args) {
        long threadId = ((MsgSearchQuery$Args) args.args).threadId;
        // Reports loading while the searched thread, or the full message set for an all-threads
        // search, is still not loaded.
        return threadId > 0 ? !msgStore.isThreadLoaded(threadId) : !msgStore.areAllMessagesLoaded();
    }

    /**
     * Returns a match term for the FTS 'match' operator that searches all text columns.
     */
    private String getMatchTerm(String search) {
        // Builds "body:x OR subject:x OR extra:x" for each word x of the search, joined by spaces
        // (AND), so every word is filtered to the text columns; quotes and '-' are taken out of
        // the words, as they would make the expression malformed or act as operators.
        StringBuilder filter = new StringBuilder();

        for (String word : search.replace('"', ' ').replace('-', ' ').trim().split("\\s+")) {
            for (int i = 0, cnt = textColNames.length; i < cnt; i++) {
                if (filter.length() > 0) {
                    filter.append(i > 0 ? " OR " : " ");
                }

                filter.append(textColNames[i]);
                filter.append(':');
                filter.append(word);
            }
        }

        return filter.toString();
    }

    // Returns a row for a cursor that uses this class's column definitions.
    public static Object[] getRow(long rowId, long time, long threadId, String body) {
        // Only row id, time, thread id and body are set; the other columns stay null.
        Object[] cols = new Object[NUM_COLS];
        cols[ROW_ID] = rowId;
        cols[TIME] = time;
        cols[THREAD_ID] = threadId;
        // The body is passed through MessageDb.noNull before it is stored in the row.
        cols[BODY] = MessageDb.noNull(body);
        return cols;
    }

    /**
     * Returns data in message cursor containing search text.
     */
    public static String getMatchContext(Cursor msgCursor, String search) {

        if (msgCursor != null) {

            // Checks that the cursor has this class's column layout before the text columns are
            // read by position.
            checkCursor(msgCursor, colsList);

            try {
                // Matching ignores case: both the search and each column are lower-cased.
                search = search.toLowerCase();

                // Columns are tried in order body, subject, extra, and the first one containing
                // the search is returned whole.
                for (int col : textCols) {
                    String text = msgCursor.getString(col);
                    // A null column throws here; the catch logs it and the method returns "".
                    if (text.toLowerCase().contains(search)) {
                        return text;
                    }
                }
                Logger.error(MsgSearchQuery.class,
                      "getSearchContext: text not found: " + search +
                      ", cols = " + msgCursor.getString(MsgSearchQuery.BODY) + " | " +
                                    msgCursor.getString(MsgSearchQuery.SUBJECT) + " | " +
                                    msgCursor.getString(MsgSearchQuery.EXTRA));
            } catch (Exception e) {
                Logger.error(MsgSearchQuery.class,
                      "getSearchContext: cursor = " + msgCursor +
                      ", cols = " + Arrays.toString(msgCursor.getColumnNames()), e);
            }
        }

        // Also returned for a null cursor or when no column contains the search text.
        return "";
    }
}
