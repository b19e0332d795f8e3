/*
 * Deferred task that refreshes the keypad's call buttons for one session. It passes the current
 * search text along with a flag that is true only when the contact picker holds search text and
 * that session's state is nonzero.
 */
package com.meldevo.beam.views;

import aa.com.summit.beam.controllers.ContactPickerController;
import aa.com.summit.beam.controllers.KeypadController;

import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.DelayedTask;

import oblafen.mmtel.MMtelSession;

class CallStateTask extends DelayedTask
{
    final String sessionId;
    final HomeActivity activity;

    CallStateTask(final HomeActivity activity, final String sessionId)
    {
        this.activity = activity;
        this.sessionId = sessionId;
    }

    @Override
    public void doRun()
    {
        // The session is looked up by the id captured at construction, so the task acts on that
        // call.
        final MMtelSession session = VoiceCallHandler.getInstance().getSessionWithId2(sessionId);
        final boolean hasText = ContactPickerController.getInstance().hasSearchText();

        // With no search text the flag is false whatever the session state is.
        KeypadController.getInstance().updateCallButtons(hasText && session.getState() != 0, ContactPickerController.getInstance().getSearchText());
    }
}
