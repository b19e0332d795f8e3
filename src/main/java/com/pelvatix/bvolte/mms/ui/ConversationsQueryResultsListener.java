package com.pelvatix.bvolte.mms.ui;

import android.database.Cursor;

/**
 * Gets the conversations that ConversationManager queried, on the main thread.
 */
public interface ConversationsQueryResultsListener {
    /**
     * The token is the one passed to getConversations; it tells the pages apart.
     */
    void onQueryResults(int token, Cursor cursor);
}
