/*
 * Fills a ScheduleMessage's attachment list on a background thread. It first reads local
 * attachment rows whose msg_id equals the message's local id. Only when that read gives no rows
 * does it ask the scheduled-messaging manager for the server copy, storing each returned
 * attachment locally before keeping it. The thread is renamed for the work and its old name is put
 * back in finally. The same message object is returned, and its attachments are replaced only when
 * at least one was found.
 */
package com.pelvatix.bvolte.vzmsgs.scheduledmessages;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.bvolte.vzmsgs.schedulemessage.Attachment;
import com.pelvatix.bvolte.vzmsgs.schedulemessage.ScheduleMessage;
import com.pelvatix.bvolte.vzmsgs.vma.VMAServiceManager;
import com.pelvatix.bvolte.vzmsgs.vma.sm.ScheduledMessagingManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the attachments of a ScheduleMessage from local storage, or fetches and stores them
 * from the server when none are stored locally.
 */
public class FetchScheduleMessageAttachments extends AsyncTask<Void, Void, ScheduleMessage> {

	/**
	 * Supplies the content resolver for the local attachment query; the task keeps a reference to
	 * it until it finishes.
	 */
	private Context _context;
	private ScheduleMessage _scheduledMessage;

	public FetchScheduleMessageAttachments(Context context, ScheduleMessage scheduleMessage) {
		_context = context;
		_scheduledMessage = scheduleMessage;
	}

	@Override
	protected ScheduleMessage doInBackground(Void... params) {

		// Saved so the finally block can put the pooled thread's name back even if the lookup
		// throws.
		String orginal = Thread.currentThread().getName();
		Thread.currentThread().setName("SM_FETCH_ATT");
		try {

			// try to load attachments from local storage
			String selectionClause = "msg_id = " + _scheduledMessage.getId();
			Cursor cursor = SqliteWrapper.query(_context, _context.getContentResolver(), Attachment.CONTENT_URI, null, "" + selectionClause, null,
					null);

			Logger.debug(getClass(), "read() attachment = " + (cursor != null ? cursor.getCount() : null));
			List<Attachment> attachments = new ArrayList<Attachment>();
			// A null cursor and an empty cursor both lead to the server fetch below.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Logger.debug(getClass(), "read() attachment = " + cursor.getCount());
					Attachment value = new Attachment(cursor);

					Logger.debug(getClass(), "read() attachment = " + value.getFilename());
					attachments.add(value);
				} while (cursor.moveToNext());
				cursor.close();
			} else {
				// fetch attachments from server
				// fetch attachments for scheduled messaged from server
				try{
					
					ScheduledMessagingManager scheduledMessagingManager = VMAServiceManager.getInstance().getScheduledMessagingManager();
					List<Attachment> serverAttachments = 
											scheduledMessagingManager.getScheduleMessage(_scheduledMessage.getScheduledId()).getAttachments();
					
					if (serverAttachments != null && serverAttachments.size() > 0) {
						// Positions start at 1 and advance for every server attachment, kept or
						// not: if the second of three fails to persist, the kept ones are numbered
						// 1 and 3.
						int count = 1;
						for (Attachment attachment : serverAttachments) {
							if (attachment.persist(_scheduledMessage.getId(), _scheduledMessage.getThreadId(), count++)) {
								// line clears data
								attachment.setData(null);

								attachments.add(attachment);
							}
						}
					}
				} catch (Exception e) {
					// A failure, including an exception from getScheduleMessage, is only logged;
					// attachments persisted before it stay in the list and are still set below.
					Logger.debug(getClass(), "download attachment from server error = " + e);
				}
			}

			// When nothing was found, the message's existing attachments are left as they were.
			if (attachments.size() > 0) {
				_scheduledMessage.setAttachments(attachments);
			}
		} finally {
			// reset to original thread name
			Thread.currentThread().setName(orginal);
		}

		return _scheduledMessage;
	}

	@Override
	protected void onPostExecute(ScheduleMessage result) {
		super.onPostExecute(result);
		try {
			isCancelled();
		} catch (Exception e) {
			Logger.debug(getClass(), " error = " + e);
		}
	}
}
