package com.pelvatix.bvolte.mms.ui;

import android.database.Cursor;

/**
 * Gets the messages that MessagesManager queried, on the main thread.
 */
public interface MessagesQueryResultsListener {
    /**
     * The token is the one passed to getMessages; it tells the pages apart.
     */
    void onQueryResults(int token, Cursor cursor);
}
