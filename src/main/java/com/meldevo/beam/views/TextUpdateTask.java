/*
 * Delayed task that writes a call-duration slice of a shared character buffer into the fragment's
 * duration view, the session manager's duration view when present, and the transfer-avatar
 * duration view.
 */
package com.meldevo.beam.views;

import com.meldevo.utils.DelayedTask;

class TextUpdateTask extends DelayedTask
{
    final DialerInCallFragment owner;
    /**
     * Only the array reference is stored, so doRun shows the buffer's contents at run time, not at
     * construction.
     */
    final char text[];

    TextUpdateTask(final DialerInCallFragment dialerincallfragment, final char ac[])
    {
        owner = dialerincallfragment;
        text = ac;
    }

    @Override
    public void doRun()
    {
        // Writes the formatted duration slice of the shared buffer into each duration view
        int i = owner.callTimerTask.getStartIndex2();
        owner.callDuration.setText(text, i, owner.callTimerTask.getOffsetIndex(i));
        if (owner.callSessionManager.getCallDurationView() != null)
            owner.callSessionManager.getCallDurationView().setText(text, i, owner.callTimerTask.getOffsetIndex(i));
        owner.transferAvatarRightDuration.setText(text, i, owner.callTimerTask.getOffsetIndex(i));
    }
}
