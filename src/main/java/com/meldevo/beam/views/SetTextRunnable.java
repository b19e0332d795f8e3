/*
 * Shows part of a duration character buffer in the call duration text; start and length come from
 * the fragment's timer, and a null timer skips the update.
 */
package com.meldevo.beam.views;

import com.meldevo.utils.DelayedTask;

class SetTextRunnable extends DelayedTask {

    final VideoCallFragment owner;
    final char[] chars;

    SetTextRunnable(VideoCallFragment owner, char[] chars) {
        this.owner = owner;
        this.chars = chars;
    }

    @Override
    public void doRun() {
        if (owner.durationTimer!=null) {
            int start = owner.durationTimer.getStartIndex4();
            owner.callDurationText.setText(chars, start, owner.durationTimer.getOffsetIndex(start));
        }
    }
}
