/*
 * Runnable that re-reads the current voice session. It shows the caller display only if the
 * session still has the captured ID and a call is active, and hides it otherwise. Either way it
 * clears the pending-check flag.
 */
package com.meldevo.beam.views;

class SessionCheckRunnable implements Runnable
{
    final DialerInCallFragment owner;
    final String sessionId;

    SessionCheckRunnable(DialerInCallFragment dialerincallfragment, String s)
    {
        owner = dialerincallfragment;
        sessionId = s;
    }

    @Override
    public void run()
    {
        owner.callSessionManager.refreshCurrentVoiceSession();
        // The null checks keep equals from throwing when there is no session or no ID.
        if (owner.callSessionManager.getVoiceSession() != null && owner.callSessionManager.getVoiceSession().getSessionId() != null && owner.callSessionManager.getVoiceSession().getSessionId().equals(sessionId) &&
                owner.callSessionManager.isCallActive())
            owner.refreshDisplayCallerContent(true);
        else
            owner.refreshDisplayCallerContent(false);
        owner.callSessionManager.setSessionCheckPending(false);
    }
}
