/*
 * One-shot task that runs on the shared timer thread and re-sends a subscribe for a single event,
 * used to retry after a failed subscribe response.
 */
package com.meldevo.oblafen.event;

import com.meldevo.utils.Log;

import java.util.TimerTask;

class SubscribeAttemptTimerTask extends TimerTask
{
	final EventsServiceImpl eventsService;
	private final String event;

	SubscribeAttemptTimerTask(EventsServiceImpl eventsService,
				  String event)
	{
		this.eventsService = eventsService;
		this.event = event;
	}

	public void run()
	{
		Log.logMessage("EventsServiceVerizon: SubscribeAttemptTimerTask: run");
		eventsService.subscribe(event);
	}
}
