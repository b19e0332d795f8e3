package aa.com.summit.beam.controllers;

import android.content.Context;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

import java.util.ArrayList;

/**
 * Loads the first pages of call history in the background and hands them to the list, but only
 * while this task is still the controller's current load.
 */
class FillCallHistoryListTask extends DelayedTask
{
	final AvatarLoader controller;
	private final Context context;
	private final String search;
	private final int filter;
	private final int page;
	private final boolean force;

	public FillCallHistoryListTask(AvatarLoader controller, Context context, String search, int filter, int page, boolean force)
	{
		super();

		this.controller = controller;
		this.context = context;
		this.search = search;
		this.filter = filter;
		this.page = page;
		this.force = force;
	}

	@Override
	public void doRun()
	{
		Log.log("CallHistoryController: FillCallHistoryListTask start");

		// The query runs before the check, so a replaced task still does the query and its rows
		// are then thrown away.
		ArrayList callHistoryList = controller.queryAllCallHistory(context, search, filter, page);

		// A newer fill replaces this task; its rows are then dropped.
		if (this == controller.loadTask)
		{
			// loadTask is cleared before the rows are handed over, so the controller shows no load
			// in progress.
			controller.loadTask = null;
			controller.updateCallHistoryList(callHistoryList, force);
			Log.log("CallHistoryController: FillCallHistoryListTask: callHistoryList.size()=", callHistoryList.size());
		}
		else
			Log.log("CallHistoryController: FillCallHistoryListTask: task not more valid");
	}
}
