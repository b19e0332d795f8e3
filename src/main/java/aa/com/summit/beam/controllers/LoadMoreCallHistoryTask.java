/*
 * Fetches the next page of older call-history entries for the AvatarLoader's list. It uses the
 * date of the last shown entry as the upper bound. The page is appended only while this task is
 * still the loader's loadMoreTask, so a task that has been replaced changes nothing. The current
 * task also clears the loading flag and the loadMoreTask reference when it finishes.
 */
package aa.com.summit.beam.controllers;

import android.content.Context;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.calllog.CallLogEntry;

class LoadMoreCallHistoryTask extends DelayedTask
{
	final AvatarLoader controller;
	private final Context context;
	private final String key;
	private final int limit;


	public LoadMoreCallHistoryTask(AvatarLoader controller, Context context, String key, int limit)
	{
		super();

		this.controller = controller;
		this.context = context;
		this.key = key;
		this.limit = limit;
	}

	@Override
	public void doRun()
	{
		Log.log("CallHistoryController: LoadMoreCallHistoryListTask start");

		// Bound used when nothing is loaded yet; the query then starts from the newest entries.
		long maxDate = 1000 * System.currentTimeMillis();
		// With entries present, the last one is the oldest shown, so its dateMillis marks where
		// the next page begins.
		if (controller.entries != null && !controller.entries.isEmpty())
			maxDate = controller.entries.get(controller.entries.size() - 1).dateMillis;

		final ArrayList<CallLogEntry> _callHistoryList = controller.queryMoreCallHistory(context, maxDate, key, limit);
		if (_callHistoryList != null && _callHistoryList.size() > 0)
		{
			final ArrayList<CallLogEntry> callHistoryListToAdd = new ArrayList<CallLogEntry>();
			for (int i = 0, _size = _callHistoryList.size(); i < _size; i++)
			{
				final CallLogEntry calls = _callHistoryList.get(i);
				callHistoryListToAdd.add(calls);
			}

			// Only the task still stored as loadMoreTask may apply results; a task replaced
			// meanwhile just logs and leaves the list untouched.
			if (this == controller.loadMoreTask)
			{
				// the older page goes after the entries already shown
				ArrayList<CallLogEntry> allEntries = new ArrayList<CallLogEntry>(controller.entries);
				allEntries.addAll(callHistoryListToAdd);
				// A new combined list is handed to updateCallHistoryList rather than changing
				// controller.entries in place.
				controller.updateCallHistoryList(allEntries, false);
				controller.setLoading(false);
				controller.loadMoreTask = null;

				Log.log("CallHistoryController: LoadMoreCallHistoryListTask: callHistoryList.size()=", controller.entries.size());
			}
			else
				Log.log("CallHistoryController: LoadMoreCallHistoryListTask: task not more valid");
		}
		else if (this == controller.loadMoreTask)
		{
			controller.setLoading(false);
			controller.loadMoreTask = null;
			Log.log("CallHistoryController: LoadMoreCallHistoryListTask: no more to load");
		}
		else
			Log.log("CallHistoryController: LoadMoreCallHistoryListTask: task not more valid");
	}
}
