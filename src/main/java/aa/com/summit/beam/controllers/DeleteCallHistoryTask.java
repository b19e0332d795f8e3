/*
 * Deletes one call-log entry by its id, using a BadgeCounter built from the stored context when
 * the delayed task runs.
 */
package aa.com.summit.beam.controllers;

import android.content.Context;

import com.meldevo.utils.DelayedTask;

import oblafen.callhistory.BadgeCounter;

class DeleteCallHistoryTask extends DelayedTask
{
	final AvatarLoader controller;
	private final Context context;
	private final long callId;

	public DeleteCallHistoryTask(AvatarLoader controller, Context context, long id) {
		super();

		this.controller = controller;
		this.context = context;
		this.callId = id;
	}

	@Override
	public void doRun() {
		new BadgeCounter(this.context).deleteCallLog(callId);
	}
}
