package aa.com.summit.beam.controllers;

import android.content.Context;

import com.meldevo.utils.Log;

/**
 * Posted with a delay to load the next page of call history, older than startTime.
 */
class DelayedPostTask implements Runnable
{
	final AvatarLoader controller;
	/**
	 * Held strongly, so the context stays alive until the post runs.
	 */
	private final Context context;
	private final long startTime;

	DelayedPostTask(AvatarLoader controller, Context context, long startTime)
	{
		this.controller = controller;
		this.context = context;
		this.startTime = startTime;
	}

	@Override
	public void run()
	{
		Log.log("CallHistoryController: DelayedPostTask: startTime=", startTime);
		controller.loadCallPage(context, 0);
	}
}
