/*
 * Loads one page of older conversation history. It reads messages from the given cursor, adds
 * call-log entries for the first recipient in compact mode, and builds timeline rows anchored on
 * the current top row. AddChunkMessagesCallback receives the result on the UI thread and puts it
 * at the front of the shared items list; this task only reads that list. super.run() pauses the
 * controller's thread pool and finish() posts the resume. The finally block closes the cursor
 * whenever it is non-null, on both the normal and the exception path.
 */
package com.meldevo.beam.messaging.tasks;

import aa.com.summit.beam.controllers.MessageController;
import aa.com.summit.beam.messages.MessageListBuilder;
import aa.com.summit.beam.models.Message2;

import android.database.Cursor;

import com.meldevo.utils.Log;
import com.pelvatix.bvolte.mms.db.MessageItem;

import java.util.ArrayList;

import oblafen.callhistory.BadgeCounter;
import oblafen.model.ContactEntry;

public class AddChunkMessagesTask extends BaseMessagingTask {

	ArrayList items;
	private BadgeCounter messageLoader;
	/**
	 * The task owns this cursor: run() closes it in its finally block, so the caller must not use
	 * it after the task has run.
	 */
	private Cursor cursor;
	
	public AddChunkMessagesTask(MessageController controller, ArrayList items, Cursor cursor) {
		taskType = MessagingTaskType.ADD_CHUNK_MESSAGES_TASK;
		messageLoader = new BadgeCounter(controller.getActivity());
		this.controller = controller;
		this.items = items;
		this.cursor = cursor;
	}
	
	@Override
	public void run() {
		super.run();
		try {
			Log.logMessage("AddChunkOfMessagesListTask",": run()");
			// The top row of the current list is the anchor passed to the timeline builder. It is
			// null when the list is empty.
			Message2 topMessage = (items.size() > 0 ) ? (Message2)items.get(0) : null;

			// A chunk smaller than 50 rows means there is nothing older left to load
			boolean isEndOfList = (cursor.getCount() < 50) ? true : false;
			ArrayList messages = null;
			ArrayList callHistory = null;
			
			long curDateInMS = System.currentTimeMillis();
			// Defaults to now, so when the cursor yields no messages both time bounds passed to
			// the call-log query are the same instant. Otherwise the last read message's time
			// becomes the lower bound.
			long oldestMessageTime = curDateInMS;
			messages = MessageListBuilder.readMessages(cursor);
			
			if(messages!=null && messages.size()>0) {
				MessageItem lastMessageItem = (MessageItem) messages.get(messages.size() - 1);
				oldestMessageTime = lastMessageItem.time;
			}
			
			if (controller.isCompactMode()) {
				ArrayList recipients = controller.getRecipients();
				if (recipients != null && recipients.size() > 0 && recipients.get(0) != null) { 
					// The call log is queried only in compact mode with a non-null first
					// recipient. Otherwise callHistory is still null when it is passed to
					// buildTimeline.
					callHistory = messageLoader.getCallLogsForMessaging( curDateInMS,
															   oldestMessageTime, 
															   ((ContactEntry)recipients.get(0)).subtitle, 
															   ((ContactEntry)recipients.get(0)).previewText);
				}
			}

			ArrayList pagedList = MessageListBuilder.buildTimeline(messages, 
																   callHistory, 
																   topMessage, 
																   isEndOfList);
			
			// If the activity is gone, the built chunk is dropped and the list stays as it was.
			if (controller.getActivity() != null) {
				controller.getActivity().runOnUiThread(new AddChunkMessagesCallback(this, pagedList));
			}
			
			finish();
		} catch (RuntimeException e) {
			finish();
			throw e;
		} finally {
			if(cursor!=null){
				cursor.close();
			}
		}
	}
}
