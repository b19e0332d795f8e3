package com.pelvatix.bvolte.mms.ui;

import android.database.Cursor;

import com.pelvatix.bvolte.mms.data.Conversation;
import com.pelvatix.bvolte.mms.db.MessageDbHandler;
import com.pelvatix.bvolte.mms.db.ThreadQuery;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

/**
 * Loads pages of the conversation list (threads with messages, newest first) in the background;
 * each page's rows have Conversation.PROJECTION's columns and go to the listener with the token.
 */
public class ConversationManager {
    private final ThreadQuery query;

    /**
     * All pages come through this one ThreadQuery. The listener gets only the token and cursor;
     * the partial, unread and loading flags are dropped.
     */
    public ConversationManager(final ConversationsQueryResultsListener listener) {
        query = new ThreadQuery(ApplicationSettings.getInstance().getContext(), Conversation.PROJECTION, null,
                new MessageDbHandler.MessageDbListener() {
                    public void onQueryComplete(int token, Object cookie, Cursor cursor, boolean partial,
                            boolean hadUnread, boolean loading) {
                        listener.onQueryResults(token, cursor);
                    }
                });
    }

    /**
     * The conversations from the offset-th on, at most limit of them.
     */
    public void getConversations(int token, int offset, int limit) {
        // Cancels an earlier request with the same token that has not run yet, so the newer
        // request takes its place.
        query.cancelOperation(token);
        query.startQuery(token, offset, limit);
    }

    /**
     * The conversations older than the given time, at most limit of them.
     */
    public void getConversations(int token, long before, int limit) {
        query.cancelOperation(token);
        query.startQuery(token, before, limit);
    }
}
