/*
 * Sends the given media items with a caption through the controller's message sender. It then
 * posts SendMediaMessageCallback to the UI thread and finishes.
 */
package com.meldevo.beam.messaging.tasks;

import aa.com.summit.beam.controllers.MessageController;

import com.meldevo.utils.Log;

import java.util.ArrayList;

public class SendMediaMessageTask extends BaseMessagingTask {

	private ArrayList items;
	private String caption;
	
	public SendMediaMessageTask(MessageController controller, ArrayList items, String caption) {
		taskType = MessagingTaskType.SEND_MEDIA_MESSAGE;
		this.controller = controller;
		this.items = items;
		this.caption = caption;
	}
	@Override
	public void run() {
		super.run();
		Log.logMessage("SendMediaMessageTask",": run()");
		// Null items or a missing sender skip the send. The completion callback and finish() still
		// follow, so the controller hears back either way.
		if (items != null && controller.getMessageSender() != null) {
			controller.getMessageSender().sendMediaMessage(items, caption);
		}
		
		if (controller.getActivity() != null) {
			controller.getActivity().runOnUiThread(new SendMediaMessageCallback(this));
		}
		
		finish();
	}
}
