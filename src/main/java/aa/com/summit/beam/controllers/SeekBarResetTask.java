package aa.com.summit.beam.controllers;

import android.widget.SeekBar;

import com.meldevo.utils.DelayedTask;

import com.meldevo.beam.views.AudioRecorderFragment;

/**
 * Task that prepares the recorded audio, then resets the seek
 * bar and refreshes the recorder view.
 */
class SeekBarResetTask extends DelayedTask {

    /** Recording task that called us */
    final RecordingTickTask task;


    /**
     * Create the task.
     *
     * @param task   recording task that called us.
     */
    SeekBarResetTask(RecordingTickTask task) {

        // Save the calling task
        this.task = task;
    }

    /**
     * Prepare the audio and reset the seek bar and recorder view.
     */
    @Override
    public void doRun() {

        // Ensure the media file is ready for playback
        task.owner.prepareAudio(task.owner.audioPath);

        // Reset the seek bar and refresh the recorder view
        ((SeekBar)task.owner.seekBarRef.get()).setProgress(0);
        ((SeekBar)task.owner.seekBarRef.get()).setEnabled(false);
        ((AudioRecorderFragment)task.owner.audioViewRef.get()).refreshState(2);
    }
}
