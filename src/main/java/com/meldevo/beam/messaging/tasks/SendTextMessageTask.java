/*
 * Sends a text through the controller's message sender. It then posts SendTextMessageCallback to
 * the UI thread and finishes.
 */
package com.meldevo.beam.messaging.tasks;

import aa.com.summit.beam.controllers.MessageController;

import com.meldevo.utils.Log;

public class SendTextMessageTask extends BaseMessagingTask {

	private String text;
	
	public SendTextMessageTask(MessageController controller, String text) {
		taskType = MessagingTaskType.SEND_TEXT_MESSAGE;
		this.controller = controller;
		this.text = text;
	}
	@Override
	public void run() {
		super.run();
		Log.logMessage("SendTextMessageTask",": run()");
		// Null or empty text, or a missing sender, skips the send. The completion callback is
		// still posted afterwards.
		if (text != null && !text.equals("") && controller.getMessageSender() != null) {
			controller.getMessageSender().sendTextMessage(text);
		}
		
		if (controller.getActivity() != null) {
			controller.getActivity().runOnUiThread(new SendTextMessageCallback(this));
		}
		
		finish();
	}
}
