/*
 * Fetches call-log entries newer than the last row of the conversation list and turns them into
 * call rows anchored on that row. The call log is queried only in compact mode with a non-null
 * first recipient; otherwise nothing is posted. The built rows reach the shared list through
 * AddNewCallHistoryCallback on the UI thread. The pause from super.run() is matched by finish() on
 * every path.
 */
package com.meldevo.beam.messaging.tasks;

import aa.com.summit.beam.controllers.MessageController;
import aa.com.summit.beam.messages.MessageListBuilder;
import aa.com.summit.beam.models.Message2;
import aa.com.summit.beam.models.MessageType2;

import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.callhistory.BadgeCounter;
import oblafen.model.ContactEntry;

public class AddNewCallHistoryTask extends BaseMessagingTask {
	
	ArrayList rows;
	private BadgeCounter historyLoader;
	
	public AddNewCallHistoryTask(MessageController controller, ArrayList rows) {
		taskType = MessagingTaskType.ADD_NEW_CALL_HISTORY;
		historyLoader = new BadgeCounter(controller.getActivity());
		this.controller = controller;
		this.rows = rows;
	}
	
	@Override
	public void run() {
		super.run();
		Log.logMessage("AddNewCallHistoryTask",": run()");
		
		// An empty list has no anchor row, so nothing is queried.
		if (rows.size() > 0) {
			Message2 topMessage = (Message2)rows.get(rows.size()-1);
			// The query window runs from the last row's time up to now. For example, a last CALL
			// row at 1000 gives a lower bound of 1001, while any other row type at 1000 gives
			// 1000.
			long curDateInMS = System.currentTimeMillis();
			// Skip past the newest call row so it is not loaded twice
			long oldestMessageTime = (topMessage.type == MessageType2.CALL) ? topMessage.timestamp+1 : topMessage.timestamp;
			
			ArrayList callHistory = null;
			if (controller.isCompactMode()) {
				ArrayList recipients = controller.getRecipients();
				if (recipients != null && recipients.get(0) != null) 
					callHistory = historyLoader.getCallLogsForMessaging(curDateInMS, 
																  oldestMessageTime, 
																  ((ContactEntry)recipients.get(0)).subtitle, 
																  ((ContactEntry)recipients.get(0)).previewText);
			}
			
			// A null result means no query ran. Posting is skipped, but finish() below still runs.
			if (callHistory != null) {
				ArrayList pagedList = MessageListBuilder.buildCallTimeline(callHistory, 
																	   topMessage);
				if (controller.getActivity() != null) {
					controller.getActivity().runOnUiThread(new AddNewCallHistoryCallback(this, pagedList));
				}
			}
		}
		
		finish();
	}

}
