/*
 * Turns newly arrived messages into timeline rows that follow the current last row of the
 * conversation list. The work happens only once the controller reports messages loaded. Even then
 * it needs either an empty list or a newest message no older than 180000 ms. Otherwise the task
 * returns without pausing, posting or finishing. AddNewMessageCallback appends the built rows on
 * the UI thread.
 */
package com.meldevo.beam.messaging.tasks;

import aa.com.summit.beam.controllers.MessageController;
import aa.com.summit.beam.messages.MessageListBuilder;
import aa.com.summit.beam.models.Message2;

import com.meldevo.utils.Log;
import com.pelvatix.bvolte.mms.db.MessageItem;

import java.util.ArrayList;
import java.util.List;

public class AddNewMessageToListTask extends BaseMessagingTask {
	ArrayList rows;
	private List messages;
	
	public AddNewMessageToListTask(MessageController controller, ArrayList rows, List messages) {
		taskType = MessagingTaskType.ADD_NEW_MSG_TO_LIST;
		this.controller = controller;
		this.messages = messages;
		this.rows = rows;
	}
	
	@Override
	public void run() {
		Log.logMessage("AddNewMessageToListTask",": run()");
		// Captured before anything changes, so the callback can report where the new rows begin.
		int oldSize = this.rows.size();
		Message2 lastMessage = null;
		if (rows.size() > 0) {
			lastMessage = (Message2)rows.get(rows.size()-1);
		}
		
		MessageItem newMessage = null;
		if (messages.size() > 0) {
			newMessage = (MessageItem)messages.get(messages.size()-1);
		}
		
		// Only append to a non-empty list when the newest message is from the last three minutes
		if (controller.isMessagesLoaded() && ((lastMessage == null) || newMessage.time >= (System.currentTimeMillis()-180000L))) {
			// The pool is paused only inside this branch, which keeps the pause paired with the
			// finish() below.
			super.run();
			
			// The builder gets a fresh ArrayList, so structural changes it makes do not reach the
			// caller's list.
			ArrayList newMsgs = MessageListBuilder.buildTimelineAfter(new ArrayList(messages), lastMessage);
			if (controller.getActivity() != null) {
				controller.getActivity().runOnUiThread(new AddNewMessageCallback(this, newMsgs, oldSize));
			}
			
			finish();
		}
	}
}
