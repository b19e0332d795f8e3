/*
 * Writes the call duration from a shared char buffer into callDurationText. The timer's status is
 * used as the start offset and getDigitOffset(start) as the character count, and nothing is
 * written while callDurationTimer is null.
 */
package com.meldevo.beam.views;

import com.meldevo.utils.DelayedTask;

class TextSetTask extends DelayedTask {
    final VideoCallEnhancedFragment owner;
    final char[] text;

    TextSetTask(VideoCallEnhancedFragment owner, char[] text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void doRun() {
        if (owner.callDurationTimer != null) {
            int start = owner.callDurationTimer.getStatus();
            owner.callDurationText.setText(text,
                    start, owner.callDurationTimer.getDigitOffset(start));
        }
    }
}
