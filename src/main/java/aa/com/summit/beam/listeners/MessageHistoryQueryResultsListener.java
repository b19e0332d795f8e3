package aa.com.summit.beam.listeners;

import aa.com.summit.beam.controllers.MessageHistoryController;

import android.database.Cursor;

import com.meldevo.utils.Log;
import com.pelvatix.bvolte.mms.ui.ConversationsQueryResultsListener;

public class MessageHistoryQueryResultsListener implements ConversationsQueryResultsListener {

	private MessageHistoryController host;

	
	public MessageHistoryQueryResultsListener(MessageHistoryController host) {
		this.host = host;
	}

	@Override
	public void onQueryResults(int token, Cursor cursor) {

		// A null or empty cursor, or a host without a load-more view, hides load more and drops
		// the results.
		if (cursor == null || cursor.getCount() <= 0 || !host.isLoading()) {
			host.hideLoadMore();
			return;
		}

		Log.logMessage("V4BMessageHistoryQueryResultsListener", 
				": onQueryResults: cursor size=", cursor.getCount());

		// Tokens 1001 and 1002 both replace the list, 1004 appends to it, and any other token is
		// ignored.
		if(token == 1001) {
			Log.logMessage(new Object[]{
					"V4BMessageHistoryQueryResultsListener", 
			": onQueryResults: MESSAGE_HISTORY_TOP_SECTION_QUERY_TOKEN"});

			// Replace the message history list with this chunk.
			host.addChunk(cursor);
		}  else if(token == 1002) {
			Log.logMessage(new Object[]{
					"V4BMessageHistoryQueryResultsListener", 
			": onQueryResults: MESSAGE_HISTORY_LOAD_ALL_SECTION_QUERY_TOKEN"});

			// Replace the message history list with this chunk.
			host.addChunk(cursor);
		} else if(token == 1004) {
			Log.logMessage(new Object[]{
					"V4BMessageHistoryQueryResultsListener", 
			": onQueryResults: MESSAGE_HISTORY_LOAD_MORE_SECTION_QUERY_TOKEN"});

			// Add a new set of items at the end of the message history list.
			host.loadMoreChunk(cursor);
		} 
	}
}
