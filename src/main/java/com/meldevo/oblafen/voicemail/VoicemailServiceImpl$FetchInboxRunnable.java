/*
 * Refreshes the voicemail service's cached inbox while holding a lock on that service, so other
 * synchronized access to it cannot interleave. With no cached messages it replaces the inbox with
 * the full box. Otherwise it fetches only newer messages, counts the unread ones among them, and
 * puts the older cached messages after them. A new-voicemail event fires only when that count is
 * above zero. Any exception is logged, and a failed or null fetch leaves the cache as it was.
 */
package com.meldevo.oblafen.voicemail;

import com.meldevo.utils.Log;
import com.meldevo.utils.DelayedTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import oblafen.voicemail.Voicemail;

class VoicemailServiceImpl$FetchInboxRunnable extends DelayedTask
{

    private final VoicemailServiceImpl vc;

    public void doRun()
    {
        try
        {
            synchronized (vc)
            {
                // Fetch only messages newer than the latest known one, in seconds; -1 fetches the whole box
                long since = -1L;
                if (vc.inbox != null && vc.inbox.size() > 0)
                    since = ((Voicemail)vc.inbox.get(0)).created / 1000L;
                ArrayList messages = vc.getBox("inbox", since);
                if (messages != null)
                {
                    int unreadCount = 0;
                    if (since < 0L)
                    {
                        vc.inbox = messages;
                        // On a full load the event count covers every unread message in the box,
                        // not just new arrivals.
                        unreadCount = vc.getUnreadMailCount();
                    }
                    else
                    {
                        Iterator iterator = messages.iterator();
                        do
                        {
                            if (!iterator.hasNext())
                                break;
                            Voicemail newVoicemail = (Voicemail)iterator.next();
                            if (!newVoicemail.wasRead)
                                unreadCount++;
                        } while (true);
                        // Append the previously known messages after the new ones
                        Voicemail voicemail;
                        for (Iterator oldIterator = vc.inbox.iterator(); oldIterator.hasNext(); messages.add(voicemail))
                            voicemail = (Voicemail)oldIterator.next();

                        vc.inbox = messages;
                    }
                    if (unreadCount > 0)
                        vc.fireNewVoicemailEvent(unreadCount);
                }
            }
        }
        catch (Exception exception)
        {
            Log.logException(exception, new String[] {
                "VoicemailServiceAcme: FetchInboxTask: exception"
            });
        }
    }

    VoicemailServiceImpl$FetchInboxRunnable(VoicemailServiceImpl vc)
    {
        super();
        this.vc = vc;
    }
}
