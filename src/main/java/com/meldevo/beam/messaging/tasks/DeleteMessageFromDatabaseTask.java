/*
 * Deletes the messages behind the given rows through the controller's message sender. It then
 * posts DeleteMessageFromDatabaseCallback to the UI thread and finishes.
 */
package com.meldevo.beam.messaging.tasks;

import aa.com.summit.beam.controllers.MessageController;
import aa.com.summit.beam.models.Message2;

import com.meldevo.utils.Log;

import java.util.ArrayList;

public class DeleteMessageFromDatabaseTask extends BaseMessagingTask {
	
	private ArrayList rows;
	
	public DeleteMessageFromDatabaseTask(MessageController controller, ArrayList rows) {
		taskType = MessagingTaskType.DELETE_MESSAGE_FROM_DATABASE;
		this.controller = controller;
		this.rows = rows;
	}

	@Override
	public void run() {
		super.run();
		Log.logMessage("DeleteMessageFromDatabaseTask",": run()");
		if (controller.getMessageSender() != null) {
			// The ids keep the order of the rows. Every row must carry a messageItem, because its
			// rowId is read here.
			Long[] ids = new Long[rows.size()];
			for (int i=0;i<ids.length;i++) {
				ids[i] = ((Message2)rows.get(i)).messageItem.rowId;
			}
			controller.getMessageSender().deleteMessages(ids);
		}
		
		// The completion callback is posted even when there is no sender and nothing was deleted.
		if (controller.getActivity() != null) {
			controller.getActivity().runOnUiThread(new DeleteMessageFromDatabaseCallback(this));
		}
		
		finish();
	}
	
}
