package com.pelvatix.bvolte.mms.ui;

import android.database.Cursor;

import com.pelvatix.bvolte.mms.db.MessageDbHandler;
import com.pelvatix.bvolte.mms.db.MsgThreadQuery;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

/**
 * Loads pages of a thread's messages (newest first) in the background; each page's rows are read
 * with MsgThreadQuery.getMessageItem and go to the listener with the token.
 */
public class MessagesManager {
    private final MsgThreadQuery query;

    public MessagesManager(final MessagesQueryResultsListener listener) {
        query = new MsgThreadQuery(ApplicationSettings.getInstance().getContext(),
                new MessageDbHandler.MessageDbListener() {
                    public void onQueryComplete(int token, Object cookie, Cursor cursor, boolean partial,
                            boolean hadUnread, boolean loading) {
                        listener.onQueryResults(token, cursor);
                    }
                });
    }

    /**
     * The thread's messages from the offset-th on, at most limit of them.
     */
    public void getMessages(long threadId, int token, int offset, int limit) {
        // Unlike ConversationManager, an earlier request with this token is not cancelled, so both
        // may deliver.
        query.startQuery(token, threadId, offset, limit);
    }

    /**
     * The thread's messages older than the given time, at most limit of them.
     */
    public void getMessages(long threadId, int token, long before, int limit) {
        // An int is an offset and a long a time; the argument's type chooses the overload.
        query.startQuery(token, threadId, before, limit);
    }
}
