/*
 * Works out which rows of the conversation disappear when the given message ids are deleted, and
 * which surviving rows need a new look, without changing the list's structure. For each deleted
 * row it finds the nearest surviving neighbours. A header with no survivor after it, or only
 * another header, is deleted too. A header followed by a message takes that message's time and
 * read state. A message bubble just before the gap recomputes its grouping with the next survivor.
 * DeleteMessagesFromListCallback does the removals later on the UI thread, receiving the rows
 * keyed by original index plus the updated indexes.
 */
package com.meldevo.beam.messaging.tasks;

import aa.com.summit.beam.controllers.MessageController;
import aa.com.summit.beam.messages.MessageListBuilder;
import aa.com.summit.beam.models.AnimationType;
import aa.com.summit.beam.models.Message2;
import aa.com.summit.beam.models.MessageType2;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class DeleteMessageFromUITask extends BaseMessagingTask {
	
	ArrayList rows;
	private ArrayList idsToDelete;
	
	public DeleteMessageFromUITask(MessageController controller, ArrayList rows, ArrayList idsToDelete) {
		taskType = MessagingTaskType.DELETE_MESSAGE_FROM_UI;
		this.controller = controller;
		this.rows = rows;
		this.idsToDelete = idsToDelete;
	}
	
	@Override
	public void run() {
		super.run();
		Log.logMessage("DeleteMessageFromUITask",": run()");
		
		// Keyed by original index, so a header reached from two deleted messages is queued only
		// once.
		HashMap deletedRows = new HashMap();
		// This list can hold the same index more than once when several deletions share a
		// neighbour.
		ArrayList updatedIndexes = new ArrayList();
		Iterator iterator = idsToDelete.iterator();
		
		// All target indexes are collected first so the neighbour search below can skip rows that
		// are also being deleted. An id with no matching row adds -1.
		HashSet deletedIndexes = new HashSet();
		Iterator idIterator = idsToDelete.iterator();
		while (idIterator.hasNext()) {
			deletedIndexes.add(findRowIndex(((Long)idIterator.next()).longValue()));
		}
		
		while(iterator.hasNext()) {
			Long rowId = (Long)iterator.next();
			
			int rowIndex = findRowIndex(rowId.longValue());
			if (rowIndex != -1) {
				
				// Example: rows [header, A, B] with A and B both deleted. For A, the previous row
				// is the header at 0. The next search skips index 2 and runs off the end, so
				// nextMessage is null and the header is queued for removal as well.
				int prevIndex = rowIndex - 1;
				while (prevIndex >= 0 && deletedIndexes.contains(prevIndex)) prevIndex--;
				int nextIndex = rowIndex + 1;
				while (nextIndex < rows.size() && deletedIndexes.contains(nextIndex)) nextIndex++;
				Message2 prevMessage = (prevIndex >= 0) ? (Message2)rows.get(prevIndex) : null;
				Message2 nextMessage = (nextIndex < rows.size()) ? (Message2)rows.get(nextIndex) : null;
				
				if (prevMessage != null) {
					// Test for header change
					if (prevMessage.type == MessageType2.HEADER && (nextMessage == null || nextMessage.type == MessageType2.HEADER)) {
						deletedRows.put(prevIndex, prevMessage);
					} else if (prevMessage.type == MessageType2.HEADER && nextMessage != null) {
						// Example: rows [header, A, B] with only A deleted. The header at 0 takes
						// B's timestamp and read flag, and its day bucket is recomputed from fresh
						// day boundaries.
						prevMessage.timestamp = nextMessage.timestamp;
						MessageListBuilder.assignBucket(prevMessage, MessageListBuilder.createDayBoundaries());
						prevMessage.isRead = nextMessage.isRead;
						prevMessage.exitAnimation = prevMessage.isRead ? AnimationType.SLIDE_OUT_LEFT : AnimationType.SLIDE_OUT_RIGHT;
						prevMessage.animation = AnimationType.HEADER_CHANGE;
						updatedIndexes.add((prevIndex));
					}
					
					// Test for property changes on message bubbles
					if (prevMessage.type != MessageType2.HEADER && prevMessage.type != MessageType2.CALL) {
						if (nextMessage != null) {
							// Timestamps at most 5000 apart count as close. For example, 10000 and
							// 14000 are close; 10000 and 16000 are not.
							boolean isWithinOneSecond = Math.abs(prevMessage.timestamp - nextMessage.timestamp) <= 5000;
							boolean bothFromSameSender = false;
							boolean bothReceived = false;
							boolean bothSent = false;
				
							// When the next survivor has no messageItem, all three flags stay
							// false, so the bubble leaves its group.
							if (nextMessage.messageItem != null) {
								bothSent = (prevMessage.messageItem.isOutbound() && nextMessage.messageItem.isOutbound());
								bothReceived = (prevMessage.messageItem.isInbound() && nextMessage.messageItem.isInbound());
								bothFromSameSender = prevMessage.messageItem.from.equals(nextMessage.messageItem.from);
							}
							
							// The bubble stays grouped only when it is close in time to the next
							// survivor and the two are either both sent, or both received from the
							// same sender.
							prevMessage.sameGroup = isWithinOneSecond && (bothSent || (bothFromSameSender && bothReceived));
						} else {
							prevMessage.sameGroup = false;
						}
						prevMessage.animation = AnimationType.NONE;
						updatedIndexes.add((prevIndex));
					}
				}
			}

			// Queue up the deleted messages
			if (rows != null && !rows.isEmpty() && rowIndex > -1) {
				// An id with no matching row, whose index is -1, queues nothing.
				deletedRows.put(rowIndex, rows.get(rowIndex));
			}
		}
		
		if (controller.getActivity() != null) {
			// When there is no activity, no rows are removed from the list, though finish() still
			// runs.
			controller.getActivity().runOnUiThread(new DeleteMessagesFromListCallback(this, deletedRows, updatedIndexes));
		}
		
		finish();
	}
	
	/**
	 * Scans the list in order and returns the first row whose messageItem has the given rowId, or
	 * -1. Rows without a messageItem never match.
	 */
	private int findRowIndex(long rowId) {
		int index = 0;
		int rIndex = -1;
		Iterator iterator = rows.iterator();
		while(iterator.hasNext() && rIndex == -1) {
			Message2 row = (Message2)iterator.next();
			if (row.messageItem != null && row.messageItem.rowId == rowId) {
				rIndex = index;
			}
			
			index++;
		}
		
		return rIndex;
	}
}
