/*
 * Applies a message's new status to the row that shows it in the shared list and decides whether
 * that row displays its status. It reports the row index through UpdateStatusCallback on the UI
 * thread. The row is matched by rowId; with no match nothing changes and -1 is reported.
 */
package com.meldevo.beam.messaging.tasks;

import aa.com.summit.beam.controllers.MessageController;
import aa.com.summit.beam.models.AnimationType;
import aa.com.summit.beam.models.Message2;

import com.meldevo.utils.Log;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageStatus;

import java.util.ArrayList;

public class UpdateMessageTask extends BaseMessagingTask {
	
	private MessageItem message;
	private ArrayList rows;
	private String status;
	int rowIndex = -1;
	
	public UpdateMessageTask(MessageController controller, ArrayList rows, MessageItem message, String status) {
		taskType = MessagingTaskType.UPDATE_MESSAGE;
		this.controller = controller;
		this.rows = rows;
		this.message = message;
		this.status = status;
	}
	
	@Override
	public void run() {
		super.run();
		Log.logMessage("UpdateMessageTask",": run(): newStatus=", status);
		for (int i=0;i<rows.size();i++) {
			Message2 row = (Message2)rows.get(i);
			if (row.messageItem != null && row.messageItem.rowId == message.rowId) {
				rowIndex = i;
				break;
			}
		}
		
		if (rowIndex != -1) {
			Message2 row = (Message2)rows.get(rowIndex);
			// The last row always shows its status. Any other row shows it only when the status is
			// none of DELIVERED, PENDING or SENT.
			row.showStatus = (rowIndex == rows.size()-1 || (message.status != MessageStatus.DELIVERED 
													  && message.status != MessageStatus.PENDING
													  && message.status != MessageStatus.SENT)) ? true : false;
			// Only a grouped row that hides its status gets no animation. For example, a grouped
			// last row still gets STATUS_CHANGE, because it shows its status.
			row.animation = row.sameGroup && !row.showStatus ? AnimationType.NONE : AnimationType.STATUS_CHANGE;
			row.messageItem = message;
			row.updated = true;
		}
		
		if (controller.getActivity() != null) {
			controller.getActivity().runOnUiThread(new UpdateStatusCallback(this));
		}
		
		finish();
	}
}
