package aa.com.summit.beam.controllers;

import android.media.MediaPlayer;
import android.widget.SeekBar;

/**
 * Completion listener for the audio file playback operation.
 */
class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    /** Our owning controller */
    final AudioAttachmentController owner;


    /**
     * Create the listener.
     *
     * @param owner   our hosting controller.
     */
    PlaybackCompletionListener(AudioAttachmentController owner) {
        // Completion only sets progress to 100. Resetting to 0 and disabling the bar happen in
        // PlaybackTimer.onFinish.
        this.owner = owner;
    }

    /**
     * Called when playback session is finished. Fill the seek bar.
     *
     * @param recorder      the media player instance.
     */
    @Override
    public void onCompletion(MediaPlayer recorder) {
        ((SeekBar)owner.seekBarRef.get()).setProgress(100);
    }
}
