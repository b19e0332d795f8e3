/*
 * Runs on the DelayedTask scheduler. It reads the entry at the given position from the
 * controller's entries list and asks BadgeCounter to delete that call log row by its rowId.
 */
package aa.com.summit.beam.controllers;

import android.content.Context;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

import oblafen.callhistory.BadgeCounter;
import oblafen.calllog.CallLogEntry;

/**
 * Deletes the call shown at a list position, looked up when the task runs, through BadgeCounter.
 */
class DeleteCallLogTask extends DelayedTask
{
	final AvatarLoader controller;
	private final Context context;
	private final int position;

	public DeleteCallLogTask(AvatarLoader controller, Context context, int position) {
		super();

		this.controller = controller;
		this.context = context;
		this.position = position;
	}

	@Override
	public void doRun() {
		// The position is checked against the list as it is when the task runs, not when it was
		// built. An index outside 0..size-1 only logs.
		if (position < 0 || position >= controller.entries.size()) {
			Log.log("CallHistoryController: DeleteCallLogTask: no entry at ", position);
			return;
		}
		CallLogEntry entry = controller.entries.get(position);
		new BadgeCounter(this.context).deleteCallLog(entry.rowId);
	}
}
