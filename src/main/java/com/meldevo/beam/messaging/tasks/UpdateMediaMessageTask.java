/*
 * Replaces the stored item of the row showing a given message with the updated item, and sets that
 * row's type from the media the item carries. The row is found by rowId in the shared list.
 * UpdateMediaMessageCallback reports the found index, kept in rowIndex, and the resulting type on
 * the UI thread.
 */
package com.meldevo.beam.messaging.tasks;

import aa.com.summit.beam.controllers.MessageController;
import aa.com.summit.beam.models.Message2;
import aa.com.summit.beam.models.MessageType2;

import com.meldevo.utils.Log;
import com.pelvatix.bvolte.mms.db.MediaType;
import com.pelvatix.bvolte.mms.db.MessageItem;

import java.util.ArrayList;

public class UpdateMediaMessageTask extends BaseMessagingTask {
	
	private MessageItem message;
	private ArrayList rows;
	/**
	 * Package-private so the callback can read it. It stays -1 when no row matches.
	 */
	int rowIndex = -1;
	
	public UpdateMediaMessageTask(MessageController controller, ArrayList rows, MessageItem message) {
		taskType = MessagingTaskType.UPDATE_MEDIA_MESSAGE;
		this.controller = controller;
		this.rows = rows;
		this.message = message;
	}
	
	@Override
	public void run() {
		super.run();
		Log.logMessage("UpdateMediaMessageTask", ": run(): updatedMediaMessage");
		
		for (int i=0;i<rows.size();i++) {
			Message2 row = (Message2)rows.get(i);
			if (row.messageItem != null && row.messageItem.rowId == message.rowId) {
				rowIndex = i;
				break;
			}
		}
		
		// MESSAGE is reported when no row matches.
		MessageType2 rowType = MessageType2.MESSAGE;
		if (rowIndex != -1) {
			Message2 row = (Message2)rows.get(rowIndex);
			rowType = rowTypeFor(message);
			row.type = rowType;
			row.messageItem = message;
			row.updated = true;
			Log.logMessage("UpdateMediaMessageTask", ": run(): updatedMediaMessage rowType=", row.type);
		}
		
		if (controller.getActivity() != null) {
			controller.getActivity().runOnUiThread(new UpdateMediaMessageCallback(this, rowType));
		}
		
		finish();
	}
	
	/**
	 * Image is checked first, so an item with both image and video media yields IMAGE.
	 */
	private MessageType2 rowTypeFor(MessageItem msgItem) {
		if (msgItem.hasMedia(MediaType.IMAGE)) {
			return MessageType2.IMAGE;
		} else if (msgItem.hasMedia(MediaType.VIDEO)) {
			return MessageType2.VIDEO;
		} else {
			return MessageType2.MESSAGE;
		}
	}
}
