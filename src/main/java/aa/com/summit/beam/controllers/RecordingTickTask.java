package aa.com.summit.beam.controllers;

import android.app.Activity;

import com.meldevo.utils.DelayedTask;

/**
 * Task that stops the recorder, then posts a seek bar reset
 * to the UI thread.
 */
class RecordingTickTask extends DelayedTask {

    /** Our owning controller */
    final AudioAttachmentController owner;


    /**
     * Create the task.
     *
     * @param owner   our hosting controller.
     */
    RecordingTickTask(AudioAttachmentController owner) {
        // doRun stops the recorder before posting the reset, so the reset always runs after the
        // stop. activityRef must still hold a live activity.
        this.owner = owner;
    }

    /**
     * Stop the recorder and post the seek bar reset.
     */
    @Override
    public void doRun() {

        // Stop the recorder
        owner.stopRecorder();

        // Reset the seek bar and status message
        ((Activity)owner.activityRef.get()).runOnUiThread(new SeekBarResetTask(this));
    }
}
