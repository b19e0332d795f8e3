/*
 * Tags each messaging task; every task class in this package sets its own value in its
 * constructor.
 */
package com.meldevo.beam.messaging.tasks;

public enum MessagingTaskType {
	ADD_CHUNK_MESSAGES_TASK,
	SEND_TEXT_MESSAGE,
	SEND_MEDIA_MESSAGE,
	ADD_NEW_MSG_TO_LIST,
	UPDATE_MESSAGE,
	ADD_NEW_CALL_HISTORY,
	DELETE_MESSAGE_FROM_DATABASE,
	DELETE_MESSAGE_FROM_UI,
	UPDATE_MEDIA_MESSAGE,
}
