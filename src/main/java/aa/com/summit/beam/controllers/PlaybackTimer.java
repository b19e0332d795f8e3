package aa.com.summit.beam.controllers;

import android.os.CountDownTimer;
import android.widget.SeekBar;

import com.meldevo.beam.views.AudioRecorderFragment;

/**
 * Countdown timer that updates the seek bar while the audio
 * plays, enabling the user to see the progress of the playback.
 */
class PlaybackTimer extends CountDownTimer {

    /** Our owning controller */
    final AudioAttachmentController owner;


    /**
     * Create the timer.
     *
     * @param owner      our owning controller.
     * @param millisecs  number of milliseconds to run the session.
     * @param counter    counter interval in milliseconds.
     */
    PlaybackTimer(AudioAttachmentController owner, long millisecs, long counter) {
        // onTick runs every counter ms until millisecs have passed, then onFinish runs once.
        super(millisecs, counter);

        this.owner = owner;
    }

    /**
     * Update the seek bar with the playback progress while it is enabled.
     *
     * @param millisUntilFinished  remaining time in milliseconds.
     */
    @Override
    public void onTick(long millisUntilFinished) {
        // Progress is pushed only while the seek bar is enabled, and onFinish disables it. The
        // value comes from getPlayingProgress applied to the player's current position.
        if (((SeekBar)owner.seekBarRef.get()).isEnabled()) {
            ((SeekBar)owner.seekBarRef.get()).setProgress(owner.getPlayingProgress(owner.mediaPlayer.getCurrentPosition()));
        }
    }

    /**
     * Reset the seek bar and refresh the recorder view at the end
     * of the playback session.
     */
    @Override
    public void onFinish() {
        // Any failure here, such as a cleared view reference, is only logged, so the end of
        // playback never throws out of the timer.
        try {
            ((SeekBar)owner.seekBarRef.get()).setProgress(0);
            ((SeekBar)owner.seekBarRef.get()).setEnabled(false);
            ((AudioRecorderFragment)owner.audioViewRef.get()).refreshState(2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
