/*
 * Runs after a delay, marking the message controller's attachments as closed and clearing its
 * isHideScheduled flag.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.utils.DelayedTask;

class ResetFlagTask extends DelayedTask {

    final MessageController owner;

    ResetFlagTask(MessageController owner) {
        this.owner = owner;
    }

    @Override
    public void doRun() {

        owner.setAttachmentsOpen(false);
        owner.isHideScheduled = false;
    }
}
