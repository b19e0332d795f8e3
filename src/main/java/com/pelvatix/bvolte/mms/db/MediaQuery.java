package com.pelvatix.bvolte.mms.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvatix.bvolte.vzmsgs.msb.MsbMedia;

/**
 * Manages asynchronously accessing media info.
 */
public class MediaQuery extends MessageDbHandler {

    /**
     * Column indexes shared by MSG_COLS and LINK_COLS; both lists must keep the same length and
     * order for these to hold in the UNION.
     */
    public static final int ROW_ID = 0;
    public static final int BASE_MSG_ID = 1;
    public static final int THREAD_ID = 2;
    public static final int TIME = 3;
    public static final int OUTBOUND = 4;
    public static final int FROM = 5;
    public static final int LOCKED = 6;
    public static final int PART_ID = 7;
    public static final int CONTENT_TYPE = 8;
    public static final int TEXT = 9;
    public static final int EXTRA = 10;
    public static final int DURATION = 11;

    /**
     * Media for all rows sharing a base message; its result holds ROW_ID and MEDIA.
     */
    public static final String SQL = "SELECT _id,media FROM message WHERE base_msg_id = ?";
    public static final int MEDIA = 1;

    public static final String TIME_COL = "time";

    /** Columns included in the message query */
    private static final String[] MSG_COLS = new String[] {
            "message._id AS _id",
            "message.base_msg_id",
            "message.thread_id",
            "message.time",
            "message.outbound",
            "message.from_addr",
            "message.locked",
            "message.part_id",
            "message.content_type",
            "NULL AS link",
            "text.extra",
            "message.duration"
    };

    /**
     * Columns for link rows. Literal placeholders such as "0 AS duration" keep the column count
     * aligned with MSG_COLS.
     */
    private static final String[] LINK_COLS = new String[] {
            "message._id AS _id",
            "message.base_msg_id",
            "message.thread_id",
            "message.time",
            "message.outbound",
            "message.from_addr",
            "message.locked",
            "link.part_id",
            "link.content_type",
            "link.link",
            "text.extra",
            "0 AS duration"
    };

    /**
     * Both column sets, passed to checkCursor to confirm a cursor's columns.
     */
    private static final String[][] colsList = new String[][] { MSG_COLS, LINK_COLS };

    /** Default sort string */
    private static final String DEFAULT_SORT = "message.time";

    /**
     * Used when no thread is given; the bound value is the current user ID.
     */
    private static final String ALL_THREADS_WHERE = " WHERE message.user_id = ?";

    private static final String THREAD_WHERE = " WHERE message.thread_id = ?";

    /** Query for message  */
    private static final String MSG_BASE_QUERY =
            "SELECT " + getColumnList(MSG_COLS, false) +
            " FROM message INNER JOIN text ON message._id = text.rowid";

    /** Query for link  */
    private static final String LINK_BASE_QUERY =
            "SELECT " + getColumnList(LINK_COLS, false) +
            " FROM message INNER JOIN text ON message._id = text.rowid" +
            " INNER JOIN link ON message._id = link.msg_id";

    /*
     * Filters messages by content
     */
    private static final String MSG_CONTENT_WHERE = "message.content IN (";

    /**
     * Content filters hold ordinals of MessageContent, so reordering that enum changes what stored
     * rows match.
     */
    private static final String LINK_CONTENT_WHERE = "link.content IN (";

    // Returns all messages with any content type
    private static final String MSG_ALL_CONTENT_WHERE = "message.content_type IS NOT NULL";

    /**
     * Constructor.
     * @param context Used to make queries on the database.
     */
    public MediaQuery(Context context) {
        super(context, null);
    }

    /**
     * Constructor.
     * @param context Used to make queries on the database.
     * @param listener Call back for events.
     */
    public MediaQuery(Context context, MessageDbListener listener) {
        super(context, listener);
    }

    /**
     * Submit an asynchronous query.
     * @param token Token to associate with query.
     * @param cookie The cookie object that's passed in the call to startQuery().
     * @param threadId The thread ID specifying the thread, 0 or less indicates all threads
     *   of the current user.
     * @param content The content to filter by, null indicates all.
     * @param sort The sort order, null uses the message time.
     * @param sortCol Passed on with the query arguments.
     */
    public void startQuery(int token, Object cookie, long threadId, MessageContent[] content,
            String sort, int sortCol) {
        startQuery(token, cookie, new Args(threadId, content, sort), sortCol);
    }

    /**
     * Performs and returns a synchronous query.
     * @param threadId The ID specifying the thread, 0 or less indicates all threads
     *   of the current user.
     * @param content The content to filter by, null indicates all.
     * @param sort The sort order, null uses the message time.
     * @param sortCol Passed on with the query arguments.
     * @return The Cursor.
     */
    public Cursor runQuery(long threadId, MessageContent[] content, String sort, int sortCol) {
        return runQuery(new QueryArgs(new Args(threadId, content, sort), sortCol));
    }

    @Override
    protected boolean getLoading(SQLiteDatabase db, QueryArgs queryArgs) {
        long threadId = ((Args)queryArgs.args).threadId;

        // A thread ID above 0 selects one thread; 0 or negative means all threads of the current
        // user.
        return (threadId > 0)?
                // A thread is specified, so loading is true if it is not loaded.
                !msgStore.isThreadLoaded(threadId) :
                    // All threads are requested, so loading is true if not all messages are loaded.
                    !msgStore.areAllMessagesLoaded();
    }

    /**
     * Returns the query for a specified thread, or all threads depending
     * on the query args.
     * @return Query
     */
    @Override
    protected Query getQuery(QueryArgs args) {
        Args mediaArgs = (Args)args.args;
        long threadId = mediaArgs.threadId;
        MessageContent[] content = mediaArgs.content;
        String sort = mediaArgs.sort;
        String where;
        String arg;
        if (threadId > 0) {
            where = THREAD_WHERE;
            // One argument string serves both halves of a UNION, so selectionArgs repeats it once
            // per half.
            arg = Long.valueOf(threadId).toString();
        } else {
            // No thread given, so query all threads of the current user.
            where = ALL_THREADS_WHERE;
            arg = msgStore.getCurrentUserIdString();
        }
        StringBuilder sb = new StringBuilder();
        String[] selectionArgs;
        // With no filter, message rows need a content type, and all link rows are included.
        if (content == null) {
            sb.append(MSG_BASE_QUERY);
            sb.append(where);
            sb.append(" AND ");
            sb.append(MSG_ALL_CONTENT_WHERE);
            sb.append(" UNION ");
            sb.append(LINK_BASE_QUERY);
            sb.append(where);
            selectionArgs = new String[] {
                    arg,
                    arg
            };
        } else {
            boolean msgTable = false;
            boolean linkTable = false;
            boolean contactType = false;
            String filterContent;
            int length = content.length;
            if (length == 1) {
                MessageContent c = content[0];
                // The ordinal is written straight into the SQL, not bound, since it comes from an
                // enum.
                filterContent = Integer.valueOf(c.ordinal()).toString();
                if (c == MessageContent.CONTACT) {
                    contactType = true;
                } else if (c == MessageContent.LINK) {
                    linkTable = true;
                } else {
                    msgTable = true;
                }
            } else {
                // Several filters become a comma list, e.g. IMAGE and VIDEO give "1,2".
                StringBuilder csv = new StringBuilder();
                for (int i = 0; i < length; i++) {
                    if (i > 0) {
                        csv.append(',');
                    }
                    MessageContent c = content[i];
                    csv.append(c.ordinal());
                    if (c == MessageContent.CONTACT) {
                        contactType = true;
                    } else if (c == MessageContent.LINK) {
                        linkTable = true;
                    } else {
                        msgTable = true;
                    }
                }
                filterContent = csv.toString();
            }
            // CONTACT, or a mix of LINK with other content, needs both tables joined by UNION, and
            // so two bound arguments.
            if (contactType || (linkTable && msgTable)) {
                // Contacts and mixed content are queried from both the message and link tables.
                sb.append(MSG_BASE_QUERY);
                sb.append(where);
                sb.append(" AND ");
                sb.append(MSG_CONTENT_WHERE);
                sb.append(filterContent);
                sb.append(')');
                sb.append(" UNION ");
                sb.append(LINK_BASE_QUERY);
                sb.append(where);
                sb.append(" AND ");
                sb.append(LINK_CONTENT_WHERE);
                sb.append(filterContent);
                sb.append(')');
                selectionArgs = new String[] {
                        arg,
                        arg
                };
            } else if (linkTable) {
                sb.append(LINK_BASE_QUERY);
                sb.append(where);
                sb.append(" AND ");
                sb.append(LINK_CONTENT_WHERE);
                sb.append(filterContent);
                sb.append(')');
                selectionArgs = new String[] {
                        arg
                };
            } else {
                sb.append(MSG_BASE_QUERY);
                sb.append(where);
                sb.append(" AND ");
                sb.append(MSG_CONTENT_WHERE);
                sb.append(filterContent);
                sb.append(')');
                selectionArgs = new String[] {
                        arg
                };
            }
        }
        sb.append(" ORDER BY ");
        // The sort string is added as given into the SQL.
        sb.append((sort != null)? sort: DEFAULT_SORT);
        // The thread ID tags the cursor so MessageDbCursor can match update notices to it.
        return new Query(sb.toString(), selectionArgs, threadId, false);
    }

    /**
     * Creates and returns an MsbMedia instance from the media content.
     * @param cursor The cursor to fetch information from.
     * @return The MsbMedia instance, never null.
     */
    public static MsbMedia getMsbMedia(Cursor cursor) {
        // Fails for a cursor whose columns don't match either column set.
        checkCursor(cursor, colsList);
        long rowId = cursor.getLong(MediaQuery.ROW_ID);
        long baseMsgId = cursor.getLong(MediaQuery.BASE_MSG_ID);
        long threadId = cursor.getLong(MediaQuery.THREAD_ID);
        long time = cursor.getLong(MediaQuery.TIME);
        boolean locked = cursor.getInt(MediaQuery.LOCKED) != 0;
        String addr = cursor.getString(MediaQuery.FROM);
        boolean outbound = cursor.getInt(MediaQuery.OUTBOUND) != 0;
        long partId = cursor.getLong(MediaQuery.PART_ID);
        String partType = cursor.getString(MediaQuery.CONTENT_TYPE);
        String text = cursor.getString(MediaQuery.TEXT);
        String extra = cursor.getString(MediaQuery.EXTRA);
        int duration = cursor.getInt(MediaQuery.DURATION);
        return new MsbMedia(rowId, threadId, baseMsgId, partId, addr, partType, text, time,
                extra, locked, outbound, duration);
    }

    /**
     * A container class used to pass the threadId params to
     * the runQuery() method of MediaQuery.
     */
    static class Args {
        final long threadId;
        final MessageContent[] content;
        final String sort;

        /**
         * Constructor.
         * @param threadId The ID for query, 0 or less indicates all requested.
         * @param content The content, null indicates all.
         * @param sort The sort order.
         */
        public Args(long threadId, MessageContent[] content, String sort) {
            this.threadId = threadId;
            this.content = content;
            this.sort = sort;
        }
    }
}
