package com.pelvatix.bvolte.mms.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Manages asynchronously accessing address info.
 */
public class AddressQuery extends MessageDbHandler {

    /**
     * Column indexes into a cursor from these queries; they follow the order of COLS.
     */
    public static final int ROW_ID = 0;
    public static final int ADDRESS = 1;

    /**
     * Looks up the address text by row id; SQL_ADDRESS is the address column's index in its
     * result.
     */
    public static final String SQL = "SELECT address FROM address WHERE _id = ?";
    public static final int SQL_ADDRESS = 0;

    /** Columns included in the address query */
    private static final String[] COLS = new String[] {
            "_id",
            "address"
    };

    /** Query for all addresses */
    private static final String ALL_ADDRESSES_QUERY = "SELECT " + getColumnList(COLS, false) +
            " FROM address";

    /** Query for single address */
    private static final String ADDRESS_QUERY = ALL_ADDRESSES_QUERY + " WHERE _id = ?";

    /**
     * Constructor.
     * @param context The Context of the application.
     */
    public AddressQuery(Context context) {
        super(context);
    }

    /**
     * Constructor.
     * @param context The Context of the application.
     * @param listener Call back for events.
     */
    public AddressQuery(Context context, MessageDbListener listener) {
        super(context, listener);
    }

    /**
     * Submit an asynchronous query.
     * @param token Token to associate with query.
     * @param cookie The cookie object that's passed in the call to startQuery().
     * @param addr The requested addr, null indicates all addresses.
     * @param sortCol Passed on with the query arguments.
     */
    public void startQuery(int token, Object cookie, String addr, int sortCol) {
        // The address is wrapped in Args so getQuery can tell a single lookup from a full listing.
        startQuery(token, cookie, new Args(addr), sortCol);
    }

    /**
     * Performs and returns a synchronous query.
     * @param addr The address specifying the info, null indicates all.
     * @param sortCol Passed on with the query arguments.
     * @return The Cursor.
     */
    public Cursor runQuery(String addr, int sortCol) {
        return runQuery(new QueryArgs(new Args(addr), sortCol));
    }

    @Override
    protected Query getQuery(QueryArgs queryArgs) {
        String query;
        String[] args;
        // The address is matched against the _id column, so callers pass the row ID as text.
        String addr = ((Args)queryArgs.args).address;
        if (addr != null) {
            query = ADDRESS_QUERY;
            // The value goes in as a bound argument rather than into the SQL text.
            args = new String[] { addr }; // _id = 'addr'
        } else {
            // No address given, so query all addresses.
            query = ALL_ADDRESSES_QUERY;
            args = null;
        }
        // -1 is passed as the thread ID, so MessageDbCursor.notifyObservers never signals cursors
        // from this query.
        return new Query(query, args, -1, false);
    }

    @Override
    protected boolean getLoading(SQLiteDatabase db, QueryArgs queryArgs) {
        // Address rows have no loading state, so the result never waits on the message store.
        return false;
    }

    /**
     * A container class used to pass the addr params to
     * the runQuery() method of AddressQuery.
     */
    static class Args {
        final String address;

        /**
         * Constructor.
         * @param addr The addr for query, null indicates all requested.
         */
        public Args(String addr) {
            this.address = addr;
        }
    }
}
