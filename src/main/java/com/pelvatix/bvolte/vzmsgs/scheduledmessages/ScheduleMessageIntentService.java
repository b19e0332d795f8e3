/*
 * Runs one scheduled message, passed in as a serializable extra, through checks on the service's
 * worker thread and then hands it to the scheduled-messaging manager. The checks are: at least
 * VIDEO_TRIM_DURATION left before its send time, attachments present, and a database row that
 * still exists with a future datetime. A message with a non-empty scheduled id goes to the
 * manager's update, any other to create. A failed check, or a manager status other than 9901,
 * writes FAILED back to the message's row. The context and message are kept in fields so the two
 * private helpers work on the same message as onHandleIntent.
 */
package com.pelvatix.bvolte.vzmsgs.scheduledmessages;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.bvolte.vzmsgs.schedulemessage.ScheduleMessage;
import com.pelvatix.bvolte.vzmsgs.vma.VMAServiceManager;
import com.pelvatix.bvolte.vzmsgs.vma.sm.ScheduledMessagingManager;

public class ScheduleMessageIntentService extends IntentService {

	private Context mContext;
	private ScheduleMessage mScheduleMessage;

	/** Video attachment trim duration (3 minutes) in milli seconds **/
	public static final int VIDEO_TRIM_DURATION = 180000;

	public static final int SCHEDULE_MESSGAE_EXPIRE_NOTIFICATION = 2001;

	public static final long DEFAULT_START_TIME = 0L;

	public static final long DEFAULT_MAX_END_TIME = 60L;

	public static final String VZM_PROCESSING_SCHEDULED_MESSAGE = "vzm.processing.scheduled_message";

	private static final String TAG = ScheduleMessageIntentService.class.getSimpleName();

	public ScheduleMessageIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String threadName = Thread.currentThread().getName();
		mContext = getApplicationContext();
		mScheduleMessage = (ScheduleMessage) intent.getSerializableExtra(VZM_PROCESSING_SCHEDULED_MESSAGE);
		Logger.debug(ScheduleMessageIntentService.class, "starting service for video trimming for the schedule message = "
				+ mScheduleMessage.getId());

		ScheduledMessagingManager scheduleManager = VMAServiceManager.getInstance().getScheduledMessagingManager();
		long now = System.currentTimeMillis();

		// Verifying scheduled time is not in trim.
		boolean canStartTrim = (mScheduleMessage.getDatetime() - now) < VIDEO_TRIM_DURATION ? false : true;
		// Example: a message due 2 minutes from now gives 120000 < 180000, so canStartTrim is
		// false and the message is marked FAILED at once without calling the manager.
		if (canStartTrim) {
			if ((mScheduleMessage.getAttachmentCount() > 0) && (mScheduleMessage.getAttachments() != null)) {

				// Check the schedule message still exists and its time is not in the past.
				boolean canProceed = canScheduleMessage();
				if (canProceed) {
					int status;
					// A non-empty scheduled id selects update, otherwise create; the worker thread
					// is renamed for the duration of the call and its old name is put back after
					// the in-process id is removed.
					if ((mScheduleMessage.getScheduledId() != null)
							&& !mScheduleMessage.getScheduledId().equalsIgnoreCase("")) {
						Thread.currentThread().setName("SM_UPDATE");
						status = scheduleManager.update(mScheduleMessage, true);
						Logger.debug(ScheduleMessageIntentService.class,
								"schedule message update status = " + status);
					} else {
						Thread.currentThread().setName("SM_CREATE");
						status = scheduleManager.create(mScheduleMessage, true);
						Logger.debug(ScheduleMessageIntentService.class,
								"schedule message create status = " + status);
					}

					// Every return value other than 9901 counts as a failure and causes FAILED to
					// be stored.
					if (status != 9901) {
						mScheduleMessage.setScheduleStatus("FAILED");
						updateScheduleMsgStatus();
					}
				}
			} else {
				mScheduleMessage.setScheduleStatus("FAILED");
				updateScheduleMsgStatus();
			}

			// Removing Id from InProcessSchedMsgIds
			scheduleManager.removeInProcessSchedMsgIds(mScheduleMessage.getId());
			Thread.currentThread().setName(threadName);
		} else {
			mScheduleMessage.setScheduleStatus("FAILED");
			updateScheduleMsgStatus();
		}
	}

	/**
	 * Check if schedule message can be schedule or not
	 * 
	 * @return status
	 */
	private boolean canScheduleMessage() {
		// Returns true only when a row with this id exists and its stored datetime is still later
		// than now; a past time also stores FAILED here, while a null cursor or no matching row
		// returns false and writes nothing.
		boolean status = false;

		String where = "_id= '" + mScheduleMessage.getId() + "'";
		String[] projection = new String[] { "status", "datetime" };
		Cursor cursor = SqliteWrapper.query(mContext, ScheduleMessage.CONTENT_URI, projection, where, null, null);

		if (cursor != null) {
			if (cursor.moveToNext()) {
				cursor.getString(0);
				// check schedule message date time not in the past
				long msgTime = cursor.getLong(1);
				if (msgTime > System.currentTimeMillis()) {
					status = true;
				} else {
					mScheduleMessage.setScheduleStatus("FAILED");
					updateScheduleMsgStatus();
				}
			}
			cursor.close();
		}
		return status;
	}

	/**
	 * Update schedule message status in data base.
	 * 
	 */
	private void updateScheduleMsgStatus() {

		String where = "_id=" + mScheduleMessage.getId();
		SqliteWrapper.update(mContext, ScheduleMessage.CONTENT_URI, mScheduleMessage.toContentValues(), where, null);
	}
}
