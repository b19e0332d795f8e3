/*
 * Passes each query result cursor to the MessageController as a chunk of messages, but only while
 * enabled; the flag starts false, so results arriving before enable() or after disable() are
 * dropped.
 */
package aa.com.summit.beam.listeners;

import aa.com.summit.beam.controllers.MessageController;

import android.database.Cursor;

import com.meldevo.utils.Log;
import com.pelvatix.bvolte.mms.ui.MessagesQueryResultsListener;

/**
 * custom query listener for showing data in the ui
 */
public class MessagesQueryListener implements MessagesQueryResultsListener {

    private static final String TAG = "V4BMessagesQueryResultsListener";

    private MessageController controller;
    private boolean enabled;

    public MessagesQueryListener(MessageController controller) {
        this.controller = controller;
    }

    @Override
    public void onQueryResults(int token, Cursor cursor) {
        if (enabled) {
            Log.logMessage(TAG, ": onQueryResults: cursor size=", cursor.getCount());
            controller.addChunkOfMessages(cursor);
        }
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }
}
