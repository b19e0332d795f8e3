/*
 * When run, shows part of the given char buffer in the owner's call duration label, taking the
 * start index and the length argument from the owner's callTimer; it does nothing while that timer
 * is null.
 */
package com.meldevo.beam.views;

import com.meldevo.utils.DelayedTask;

/*
* The task changes the call duration text label
 */
class SetTextTask extends DelayedTask {
    final IncomingVideoCallOfferFragment owner;
    final char[] chars;

    SetTextTask(IncomingVideoCallOfferFragment owner, char[] chars) {
        this.owner = owner;
        this.chars = chars;
    }

    @Override
    public void doRun() {
        if (owner.callTimer != null) {
            int index = owner.callTimer.getStartIndex3();
            int endIndex = owner.callTimer.getRemainingIndex(index);
            owner.callDurationText.setText(chars, index, endIndex);
        }
    }
}
