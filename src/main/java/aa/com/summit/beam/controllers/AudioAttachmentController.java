/*
 * Records one voice clip from the microphone and plays it back with a seek bar, through one shared
 * instance. The activity, recorder fragment and seek bar are held by weak references and must be
 * set before init, which names the output file and makes this object the seek bar's listener.
 * startRecording writes to that name in the public music folder. stopRecording cancels the record
 * timer and either stops the recorder at once or shows a progress dialog and schedules a tick
 * task. Playback goes through prepareAudio, startPlaying, pausePlaying and stopPlaying, which
 * share playbackPosition in milliseconds and the pausedPlaying and seeking flags with the seek bar
 * callbacks. Times sent to the fragment are in tenths of a second.
 */
package aa.com.summit.beam.controllers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Environment;
import android.widget.SeekBar;

import com.meldevo.beam.views.AudioRecorderFragment;
import com.meldevo.utils.Log;
import com.meldevo.utils.PathValidator;
import com.meldevo.utils.TaskScheduler;
import com.pelvatix.v4b.R;

import java.io.File;
import java.lang.ref.WeakReference;

public class AudioAttachmentController implements SeekBar.OnSeekBarChangeListener {

    /**
     * Created by the first getInstance call and then returned to every caller, so all screens
     * share one recorder, one player and one set of flags.
     */
    private static AudioAttachmentController _sharedInstance = null;
    final private int seekMax = 100;
    final private int seekScale = seekMax / 1;
    MediaPlayer mediaPlayer;
    /**
     * Weak references let the activity, fragment and seek bar be collected; each use casts get(),
     * which yields null once the target is gone.
     */
    WeakReference activityRef;
    WeakReference audioViewRef;
    WeakReference seekBarRef;
    /**
     * Set to zero by startRecording and resetCounter; startRecording subtracts it from the 60000
     * it passes to the recording timer.
     */
    int counter = 0;
    String audioPath;
    ProgressDialog progressDialog;
    private MediaRecorder recorder;
    private String audioFileName;
    private CountDownTimer recordTimer;

    private CountDownTimer playbackTimer;
    /**
     * Playback offset in milliseconds, in the unit MediaPlayer.seekTo and getCurrentPosition use;
     * it is divided by 100 before display.
     */
    private int playbackPosition = 0;

    /**
     * True after a plain pause; a pause caused by dragging the seek bar sets seeking instead, and
     * onStopTrackingTouch uses this difference to decide whether to resume.
     */
    private boolean pausedPlaying = false;

    private boolean seeking = false;

    /**
     * Set by prepareAudio once the data source is prepared; startPlaying prepares again when this
     * is false or the player is null.
     */
    private boolean prepared = false;

    static public AudioAttachmentController getInstance() {

        if (_sharedInstance == null)
            _sharedInstance = new AudioAttachmentController();

        return _sharedInstance;
    }

    public void setActivity(Activity activity) {

        activityRef = new WeakReference(activity);
    }

    public void setAudioView(AudioRecorderFragment fragment) {

        audioViewRef = new WeakReference(fragment);
    }

    public void setSeekBar(SeekBar seekBar) {

        seekBarRef = new WeakReference(seekBar);
    }

    public void setSeeking(boolean value) {

        seeking = value;
    }

    /**
     * Needs the seek bar and audio view set first. The file name is the epoch time in whole
     * seconds plus .m4a, so 1234567 ms gives 1234.m4a. The display starts at 600 tenths, one
     * minute, which matches the 60000 later passed to RecordingTimer.
     */
    public void init() {
        try {

            ((SeekBar) seekBarRef.get()).setOnSeekBarChangeListener(this);

            Log.info("RecordAudioAttachmentController", ": init: phoneToSend=" + new StringBuilder());

            audioFileName = Long.valueOf(System.currentTimeMillis() / 1000).toString() + ".m4a";

            Log.info("RecordAudioAttachmentController", ": init: audioFullName=" + audioFileName);

            ((AudioRecorderFragment) audioViewRef.get()).displayRecordTime(600);
            ((AudioRecorderFragment) audioViewRef.get()).refreshState(0);
        } catch (Exception e) {

            e.printStackTrace();
            Log.info("RecordAudioAttachmentController", ": init: ERROR");
        }
    }

    public void startRecording() {

        Log.info("RecordAudioAttachmentController", ": startRecording");

        try {
            // Recorder errors go to the fragment, which must implement
            // MediaRecorder.OnErrorListener or the cast throws into the catch below.
            recorder = new MediaRecorder();
            recorder.setOnErrorListener((MediaRecorder.OnErrorListener) audioViewRef.get());

            counter = 0;

            // counter has just been zeroed, so the timer always receives 60000 and a step of 100.
            recordTimer = new RecordingTimer(this, 60000 - counter, 100);

            prepared = false;

            // MediaRecorder needs the source, then the output format, then the encoder, then the
            // output file, and only then prepare and start; another order throws
            // IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            // Public music directory, created if missing. The mkdirs result is only logged, so a
            // failure shows up when the file below cannot be created.
            File audioFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath());

            boolean exists = audioFolder.exists();

            if (!exists) {
                exists = audioFolder.mkdirs();
            }

            Log.info("RecordAudioAttachmentController", ": folder=" + audioFolder + ", exists" + exists);

            audioPath = audioFolder.getAbsolutePath() + "/" + audioFileName;

            PathValidator.validatePath(audioPath);

            File audioFile = new File(audioPath);

            exists = audioFile.exists();

            if (!exists) {

                // Creating the empty file here means it exists before setOutputFile is called; a
                // file that already has this name is reused.
                exists = audioFile.createNewFile();
            }

            Log.info("RecordAudioAttachmentController", ": setOutputFile=" + audioPath + ", exists=" + exists);

            recorder.setOutputFile(audioPath);
            recorder.prepare();
            recorder.start();

            recordTimer.start();
            ((AudioRecorderFragment) audioViewRef.get()).refreshState(1);
        } catch (Exception e) {
            e.printStackTrace();

            ((AudioRecorderFragment) audioViewRef.get()).showRecordError();
        }
    }

    /**
     * With save true the recorder is not stopped here: a progress dialog is shown and
     * RecordingTickTask is scheduled with 0 and 600. With save false, stopRecorder runs at once.
     */
    public void stopRecording(boolean save) {

        try {

            Log.info("RecordAudioAttachmentController", ": stopRecording: recorder=" + recorder);

            //stop timer
            recordTimer.cancel();

            if (save) {

                progressDialog = new ProgressDialog((Context) activityRef.get());

                progressDialog.setMessage(((Activity) activityRef.get()).getString(R.string.dialog_loading));

                progressDialog.show();

                TaskScheduler.schedule(new RecordingTickTask(this), 0, 600);
            } else
                stopRecorder();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismissal goes through runOnUiThread, so it runs on the UI thread from any calling thread.
     * stop sits in a try/finally, so if it throws, as MediaRecorder does when stopped with no data
     * recorded, the recorder is still reset, released and nulled before the exception reaches the
     * caller.
     */
    public void stopRecorder() {

        if (progressDialog != null) {
            ((Activity) activityRef.get()).runOnUiThread(new DismissDialogTask(this));
        }

        Log.info("RecordAudioAttachmentController", ": stopRecording: recorder=" + recorder);

        if (recorder != null) {

            try {
                recorder.stop();
            } finally {
                recorder.reset();
                recorder.release();

                recorder = null;
            }
        }
    }

    /**
     * Takes tenths of a second, not seconds. For 950, ss = 95 % 60 = 35 and mm = 950 / 600 = 1,
     * which gives " / 01:35". Minutes are not capped, and any exception returns "?".
     */
    public String formatTime(int seconds) {
        try {
            String audioLength = null;
            String ss = null;
            String mm = null;

            ss = Integer.toString((seconds / 10) % 60);

            mm = Integer.toString(seconds / 600);

            ss = padTwoDigits(ss);
            mm = padTwoDigits(mm);

            audioLength = " / " + mm + ":" + ss;

            return audioLength;
        } catch (Exception e) {
            e.printStackTrace();
            return "?";
        }

    }

    /**
     * Adds one leading zero below 10, so 5 becomes 05 and 35 stays as it is; a non-numeric string
     * throws NumberFormatException.
     */
    public String padTwoDigits(String digits) {

        return Integer.parseInt(digits) < 10 ? "0" + digits : digits;
    }

    public String getAudioPath() {

        return audioPath;
    }

    /**
     * Prepares the player if needed. It then resumes at playbackPosition after a pause or seek,
     * clearing both flags, or restarts from zero with the bar set to a 0..100 range. The playback
     * timer gets the remaining milliseconds, duration minus position, and 100, and it starts just
     * before the player.
     */
    public void startPlaying() {

        Log.info("RecordAudioAttachmentController", ": startPlayingRecordAudio=" + audioPath);

        try {
            if (!(audioPath.trim().length() == 0 || audioPath != null))
                return;

            if (!prepared || mediaPlayer == null)
                prepareAudio(audioPath);

            Log.info("RecordAudioAttachmentController",
                    ": startPlayingRecordAudio: isPausePlayingRecordAudio=" + pausedPlaying + " isSeekChangePlace=" + seeking);

            // When setProgress changes the bar it also calls onProgressChanged, which recomputes
            // playbackPosition from the whole-percent bar value. The resume point therefore snaps
            // to that percent: 30500 ms of 120000 gives 25, and then 30000 ms.
            if (pausedPlaying || seeking) {

                seeking = false;
                pausedPlaying = false;

                ((SeekBar) seekBarRef.get()).setProgress(getPlayingProgress(playbackPosition));
            } else {

                playbackPosition = 0;
                ((SeekBar) seekBarRef.get()).setProgress(0);
                ((SeekBar) seekBarRef.get()).setMax(100);
            }

            Log.info("RecordAudioAttachmentController", ": SEEK_BAR_FRAGMENT=" + 100);

            // Seeking before start puts the player at the resume point, or at 0 for a fresh start.
            mediaPlayer.seekTo(playbackPosition);
            ((SeekBar) seekBarRef.get()).setEnabled(true);
            Log.info("RecordAudioAttachmentController",
                    ": startPlayingRecordAudio : mp.getDuration() =" + mediaPlayer.getDuration());

            playbackTimer = new PlaybackTimer(this, mediaPlayer.getDuration() - playbackPosition, 100);

            playbackTimer.start();

            mediaPlayer.start();
            ((AudioRecorderFragment) audioViewRef.get()).refreshState(10);
        } catch (Exception e) {

            e.printStackTrace();
            Log.info("RecordAudioAttachmentController", ": Click:audio_recorder_play_button ERROR");
        }

    }

    /**
     * Saves the current position before pausing so startPlaying can resume there. While seeking is
     * set, pausedPlaying is left alone, so a drag does not count as a user pause. refreshState
     * runs even when there is no player.
     */
    public void pausePlaying() {

        Log.info("RecordAudioAttachmentController", ": pausePlayingRecordAudio");

        try {

            if (mediaPlayer != null) {

                playbackPosition = mediaPlayer.getCurrentPosition();

                mediaPlayer.pause();

                if (!seeking) {
                    pausedPlaying = true;
                }

                ((AudioRecorderFragment) audioViewRef.get()).displayRecordTime(playbackPosition / 100);

                playbackTimer.cancel();
            }
            ((AudioRecorderFragment) audioViewRef.get()).refreshState(11);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only while the player is playing: it zeroes the position, bar and display, cancels the
     * timer and shows the full length through resetCounter. getDuration must be read before
     * release. prepared stays true here, so startPlaying relies on its null check to prepare
     * again.
     */
    public void stopPlaying() {

        try {

            if (mediaPlayer != null) {

                if (mediaPlayer.isPlaying()) {

                    mediaPlayer.stop();

                    playbackPosition = 0;

                    ((SeekBar) seekBarRef.get()).setProgress(playbackPosition);

                    ((AudioRecorderFragment) audioViewRef.get()).displayRecordTime(playbackPosition / 100);

                    playbackTimer.cancel();

                    resetCounter(mediaPlayer.getDuration() / 100);

                    // The player is released and dropped, and prepareAudio will build a new
                    // one on the next play.
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
            ((AudioRecorderFragment) audioViewRef.get()).refreshState(12);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Turns milliseconds into a whole percent of the duration with integer arithmetic, so 30000 of
     * 120000 gives 25. A null player or a zero duration throws into the catch, and 0 is returned.
     */
    public int getPlayingProgress(int position) {
        int playingPosition = 0;
        try {

            playingPosition = (int) (long) Math.round(position * 100 / mediaPlayer.getDuration());
        } catch (Exception e) {

            e.printStackTrace();
            Log.info("RecordAudioAttachmentController", ": getPlayingProgress ERROR");
        }

        return playingPosition;
    }

    /**
     * Inverse of getPlayingProgress: bar value 25 on a 120000 ms clip gives 30000 ms. Any
     * exception returns 0.
     */
    public int getSeekBarProgress() {

        int playingPosition = 0;

        try {

            double seekBarProgress = ((SeekBar) seekBarRef.get()).getProgress() / 100.;

            playingPosition = (int) (seekBarProgress * mediaPlayer.getDuration());

        } catch (Exception e) {
            e.printStackTrace();
            Log.info("RecordAudioAttachmentController", ": getSeekBarProgress ERROR");
        }

        return playingPosition;
    }

    /**
     * Releases the recorder and the player and cancels whichever timers have been created.
     */
    public void releaseAll() {

        if (recorder != null)
            recorder.release();

        if (mediaPlayer != null)
            mediaPlayer.release();

        if (recordTimer != null)
            recordTimer.cancel();

        if (playbackTimer != null)
            playbackTimer.cancel();
    }

    /**
     * A new player gets the completion listener once. An existing player is reset to idle, which
     * MediaPlayer requires before setDataSource can be called again. prepare is synchronous, so
     * getDuration is valid right after it, and its value divided by 100 is formatted for the
     * status text. prepared is set only when every step succeeds.
     */
    public void prepareAudio(String audioPath) {

        Log.info("RecordAudioAttachmentController", ": prepareAudio: audioPath=" + audioPath);

        try {
            resetCounter(0);

            if (mediaPlayer == null) {

                mediaPlayer = new MediaPlayer();

                mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));

            } else mediaPlayer.reset();

            mediaPlayer.setDataSource(audioPath);

            mediaPlayer.prepare();

            mediaPlayer.setLooping(false);

            String duration = formatTime(mediaPlayer.getDuration() / 100);

            ((AudioRecorderFragment) audioViewRef.get()).setStatusText(duration);

            setPrepared(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the given value, in tenths of a second, and zeroes counter.
     */
    public void resetCounter(int duration) {

        Log.info("RecordAudioAttachmentController", ": resetCounter ");

        ((AudioRecorderFragment) audioViewRef.get()).displayRecordTime(duration);

        counter = 0;
    }

    public void setPausedPlaying(boolean value) {

        pausedPlaying = value;
    }

    public boolean isPausedPlaying() {

        return pausedPlaying;
    }

    public void setPrepared(boolean value) {

        prepared = value;
    }

    /**
     * Runs for user drags and also, with fromUser false, for setProgress calls made by this class,
     * so playbackPosition follows the bar's percent in both cases.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        Log.log("RecordAudioAttachmentController", ": onProgressChanged ERROR:  audioSeekBar=", seekBarRef);

        try {

            playbackPosition = getSeekBarProgress();

            ((AudioRecorderFragment) audioViewRef.get()).displayRecordTime(playbackPosition / 100);

        } catch (Exception e) {

            e.printStackTrace();
            Log.info("RecordAudioAttachmentController", ": onProgressChanged ERROR");
        }
    }

    /**
     * seeking is set before pausePlaying so that the pause is not recorded as a user pause.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        Log.info("RecordAudioAttachmentController", ": onStartTrackingTouch");

        try {

            seeking = true;

            pausePlaying();
        } catch (Exception e) {

            e.printStackTrace();
            Log.info("RecordAudioAttachmentController", ": onStartTrackingTouch ERROR");
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        Log.info("RecordAudioAttachmentController",
                ": onStopTrackingTouch: audioSeekBar.getProgress()=" + ((SeekBar) seekBarRef.get()).getProgress());

        try {

            // A bar at 100 is pulled back to 99 so the resume point stays before the end. For
            // example, 99 percent of 120000 ms is 118800 ms, which leaves a positive remaining
            // time for the playback timer.
            if (((SeekBar) seekBarRef.get()).getProgress() == 100) {

                ((SeekBar) seekBarRef.get()).setProgress(99);
            }

            playbackPosition = getSeekBarProgress();

            ((AudioRecorderFragment) audioViewRef.get()).displayRecordTime(playbackPosition / 100);

            // Playback resumes only if the user had not paused before dragging; startPlaying then
            // finds seeking still true and resumes at playbackPosition.
            boolean pausedPlaying = isPausedPlaying();

            if (!pausedPlaying) {

                startPlaying();
            }
        } catch (Exception e) {

            e.printStackTrace();
            Log.info("RecordAudioAttachmentController", ": onStopTrackingTouch ERROR");
        }
    }
}
