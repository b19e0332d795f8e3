/*
 * A subscription listener that schedules an immediate fetch of the voicemail inbox when the
 * subscription succeeds, and again on each notify whose event equals Voicemail, ignoring case.
 * Failure and termination are ignored, and the notify content and content type are not read.
 */
package com.meldevo.oblafen.voicemail;

import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import oblafen.events.SubscriptionListener;

class VoicemailEventListener
    implements SubscriptionListener
{

    final VoicemailServiceImpl voicemailService;

    public void onSubscribeFailed(String event, int code, String reason)
    {
    }

    public void onSubscribeSucceeded(String event)
    {
        TaskScheduler.schedule(new VoicemailServiceImpl$FetchInboxRunnable(voicemailService), 0);
    }

    public void onSubscribeTerminated(String event)
    {
    }

    public void onNotify(String event, byte content[], String contentType)
    {
        if("Voicemail".equalsIgnoreCase(event))
        {
            Log.logMessage(new Object[] {
                "VoicemailServiceAcme: onNotify: new event"
            });
            TaskScheduler.schedule(new VoicemailServiceImpl$FetchInboxRunnable(voicemailService), 0);
        }
    }

    VoicemailEventListener(VoicemailServiceImpl impl)
    {
        super();
        voicemailService = impl;
    }
}
