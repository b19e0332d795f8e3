package aa.com.summit.beam.controllers;

import android.os.CountDownTimer;

import com.meldevo.beam.views.AudioRecorderFragment;

/**
 * Countdown timer that updates the displayed recording time on
 * each tick, and stops the recording when it finishes.
 */
class RecordingTimer extends CountDownTimer {

    /** Our owning controller */
    final AudioAttachmentController owner;


    /**
     * Create the timer.
     *
     * @param owner      our owning controller.
     * @param millisecs  number of milliseconds to run the session.
     * @param counter    counter interval in milliseconds.
     */
    RecordingTimer(AudioAttachmentController owner, long millisecs, long counter) {
        // CountDownTimer calls onTick every counter ms and onFinish once after millisecs. onTick
        // computes (millisUntilFinished - owner.counter) / 100 from the previous counter; 4,500 ms
        // left with counter 0 gives 45.
        super(millisecs, counter);
        this.owner = owner;
    }

    /**
     * Update the counter from the remaining time and display it.
     *
     * @param millisUntilFinished  remaining time in milliseconds.
     */
    @Override
    public void onTick(long millisUntilFinished) {

        // Update and display the recording time
        owner.counter = (int)((millisUntilFinished - owner.counter) / 100);
        ((AudioRecorderFragment)owner.audioViewRef.get()).displayRecordTime(owner.counter);
    }

    /**
     * Set the displayed time to zero and stop the recording.
     */
    @Override
    public void onFinish() {

        // Reset the timer display and stop the recorder
        ((AudioRecorderFragment)owner.audioViewRef.get()).displayRecordTime(0);
        // The display is reset before stopRecording(true) runs. audioViewRef must still hold the
        // view, or the display call throws before the recording is stopped.
        owner.stopRecording(true);
    }
}
