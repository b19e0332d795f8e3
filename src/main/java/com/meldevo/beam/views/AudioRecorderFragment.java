/*
 * Drives the audio attachment recording screen: the fragment inflates its layout, hands its
 * activity, itself and the seek bar to the shared AudioAttachmentController, and forwards each
 * button press to that controller before switching the visible controls. Through onClick the
 * integer state goes 0 (ready), then 1 (recording), then 2 (recorded), and record-again returns it
 * to 0. refreshState also accepts 10 and 11 to swap the preview and pause buttons. The controller
 * is set up in onCreateView, initialised on each onResume, stopped in onStop and released in
 * onDestroy. Recording errors and status text reach the UI thread through RecordErrorRunnable and
 * SetStatusTextRunnable.
 */
package com.meldevo.beam.views;

import aa.com.summit.beam.controllers.AudioAttachmentController;
import aa.com.summit.beam.controllers.MessageController;
import aa.com.summit.beam.utils.DeviceType;
import aa.com.summit.beam.utils.DeviceTypeResolver;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

public class AudioRecorderFragment extends Fragment implements MediaRecorder.OnErrorListener, View.OnClickListener
{

	private ImageButton startButton;
	private ImageButton stopButton;
	private ImageButton previewButton;
	private ImageButton pausePreviewButton;
	private ImageButton recordAgainButton;
	private RelativeLayout timeCounterZone;

	private TextView descriptionText;
	/**
	 * Package-private rather than private because SetStatusTextRunnable writes to it directly.
	 */
	TextView recordedTimeText;
	private TextView minCounterText;
	private TextView secCounterText;
	private TextView hundredMsecCounterText;
	private SeekBar seekBar;

	/**
	 * Device type resolved in onCreateView; on a phone the left shadow view is hidden.
	 */
	private DeviceType layout;

	private final int maxLevel = 100;

	/**
	 * Screen state as last set by onClick: 0 ready, 1 recording, 2 recorded. refreshState takes
	 * its state as a parameter and does not read this field.
	 */
	public int state = 0;

	/**
	 * One shared controller instance, fetched when the fragment object is constructed; every
	 * recording and playback action in this class goes through it.
	 */
	AudioAttachmentController recorder = AudioAttachmentController.getInstance();

	public static AudioRecorderFragment newInstance()
	{
		AudioRecorderFragment fragment = new AudioRecorderFragment();

		return fragment;
	}

	public AudioRecorderFragment()
	{
	}

	@Override
	public void onAttach(Activity activity)
	{
		Log.log("AudioRecorderFragment", ": onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.log("AudioRecorderFragment", ": onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.log("AudioRecorderFragment", " : onCreateView");

		View view = inflater.inflate(R.layout.aa_record_audio_attachment_view, container, false);


		layout = DeviceTypeResolver.getDeviceType((Context) getActivity());

		if ( layout == DeviceType.PHONE )
		{
			view.findViewById(R.id.left_shadow).setVisibility(View.GONE);
		}

		// initViews must run before setupRecorder, because setupRecorder passes seekBar, which is
		// null until initViews assigns it.
		initViews(view);

		setupRecorder();

		return view;

	}

	private void initViews(View view)
	{

		minCounterText = (TextView) view.findViewById(R.id.audio_recorder_min_counter);
		secCounterText = (TextView) view.findViewById(R.id.audio_recorder_sec_counter);
		hundredMsecCounterText = (TextView) view.findViewById(R.id.audio_recorder_100msec_counter);
		recordedTimeText = (TextView) view.findViewById(R.id.audio_recorder_recorded_time);

		descriptionText = (TextView) view.findViewById(R.id.audio_recorder_description);

		// The tenths counter is hidden; displayRecordTime only writes the minutes and seconds.
		hundredMsecCounterText.setVisibility(View.GONE);

		seekBar = (SeekBar) view.findViewById(R.id.audio_recorder_seek_bar);

		startButton = (ImageButton) view.findViewById(R.id.audio_recorder_start_zone);
		startButton.setOnClickListener(this);

		stopButton = (ImageButton) view.findViewById(R.id.audio_recorder_stop_zone);
		stopButton.setOnClickListener(this);

		previewButton = (ImageButton) view.findViewById(R.id.audio_recorder_preview_zone);
		previewButton.setOnClickListener(this);

		pausePreviewButton = (ImageButton) view.findViewById(R.id.audio_recorder_pause_preview_zone);
		pausePreviewButton.setOnClickListener(this);

		timeCounterZone = (RelativeLayout) view.findViewById(R.id.audio_recorder_time_counter_zone);

		recordAgainButton = (ImageButton) view.findViewById(R.id.audio_recorder_record_again_btn);
		recordAgainButton.setOnClickListener(this);
		// Starts at half alpha, which matches the look refreshState gives the disabled button in
		// states 0 and 1.
		recordAgainButton.setAlpha((float) 0.5);
	}

	private void setupRecorder()
	{
		// Called from each onCreateView, so the controller is handed the seek bar of the newest
		// view.
		recorder.setActivity(getActivity());
		recorder.setAudioView(this);
		recorder.setSeekBar(seekBar);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		try
		{
			// Runs again on every resume; a failure is only printed and the screen stays open.
			recorder.init();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Takes elapsed time in tenths of a second. Example: 300 gives 300 / 10 = 30 s, so secs is 30
	 * % 60 = 30 and minutes is 30 / 60 = 0, each passed through padTwoDigits before display;
	 * progress is 300 * 100 / 60000 * 100 = 50. At 600, which is one minute, progress reaches 100.
	 */
	public void displayRecordTime(int hundredMsec)
	{
		View view = getView();
		// The view is null before onCreateView and after the view is destroyed, so updates that
		// arrive then are dropped.
		if ( view == null )
		{
			return;
		}

		try
		{

			String secs = Integer.toString((hundredMsec / 10) % 60);
			String minutes = Integer.toString((hundredMsec / 10) / 60);
			secs = recorder.padTwoDigits(secs);
			minutes = recorder.padTwoDigits(minutes);

			minCounterText.setText(minutes + ":");
			secCounterText.setText(secs);

			// progress relative to a one minute maximum
			float recordProgressInPercents = (hundredMsec * 100 / 60000.0F) * 100;

			int progress = (int) recordProgressInPercents;

			Log.info("AudioRecorderFragment", ": displayRecordTime: percent=" + progress);

			((ProgressBar) view.findViewById(R.id.audio_recorder_progress_bar)).setProgress(progress);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Releases everything the controller holds once the fragment is destroyed, then brings
		// back the composer plus button through MessageController.
		recorder.releaseAll();

		MessageController.getInstance().showComposerPlusButton();
	}



	@Override
	public void onStop()
	{
		super.onStop();
		// Stops preview playback whenever the fragment stops.
		recorder.stopPlaying();
	}

	@Override
	public void onClick(View v)
	{
		Log.info("AudioRecorderFragment", ": onClick id=" + v.getId());

		try
		{
			int id = v.getId();
			if ( id == R.id.audio_recorder_start_zone )
			{
				// Each branch calls the controller first and changes state and views only if that
				// call does not throw; an exception skips the view change and is only printed.
				recorder.startRecording();
				state = 1;
				refreshState(state);

			}
			else if ( id == R.id.audio_recorder_stop_zone )
			{
				recorder.stopRecording(true);
				state = 2;
				refreshState(state);

			}
			else if ( id == R.id.audio_recorder_preview_zone )
			{

				// Stopping first means each preview tap starts playback afresh.
				recorder.stopPlaying();
				recorder.startPlaying();

			}
			else if ( id == R.id.audio_recorder_pause_preview_zone )
			{
				recorder.pausePlaying();
			}
			else if ( id == R.id.audio_recorder_record_again_btn )
			{
				// Clears the playback, seek and pause flags in the controller and resets its
				// counter with 600, the same tenths count that displayRecordTime shows as full
				// progress, then returns to state 0.
				recorder.stopPlaying();
				recorder.setSeeking(false);
				recorder.setPausedPlaying(false);
				recorder.resetCounter(600);

				state = 0;
				refreshState(state);

			}
			else if ( id == R.id.message_send_button )
			{
				recorder.stopPlaying();
				Log.log("AudioRecorderFragment", "audioPath=", recorder.getAudioPath());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The parameter shadows the state field, so passing 10 or 11 leaves the field unchanged.
	 * TargetApi covers the View.setAlpha calls, and timeCounterZone's calls are also wrapped in an
	 * SDK_INT check.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void refreshState(int state)
	{
		try
		{
			Log.info("AudioRecorderFragment", ": refreshState : state=" + state);
			View view = this.getView();

			if ( view == null )
			{
				return;
			}

			switch (state)
			{

				case 0:
				{
					// FIRST STATE is when fragment is open
					startButton.setVisibility(View.VISIBLE);
					stopButton.setVisibility(View.GONE);
					previewButton.setVisibility(View.GONE);
					pausePreviewButton.setVisibility(View.GONE);

					descriptionText.setVisibility(View.VISIBLE);
					recordedTimeText.setVisibility(View.GONE);
					seekBar.setVisibility(View.GONE);

					((ProgressBar) view.findViewById(R.id.audio_recorder_progress_bar)).setVisibility(View.VISIBLE);
					((ProgressBar) view.findViewById(R.id.audio_recorder_progress_bar)).setProgress(0);

					recordAgainButton.setEnabled(false);
					recordAgainButton.setAlpha((float) 0.5);

					if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
					{
						// The counter zone is dimmed to 0.3 while idle and goes back to 1.0 once
						// recording starts.
						timeCounterZone.setAlpha(.3f);
					}

					break;
				}

				case 1:
				{
					// SECOND STATE is when start button is pressed
					startButton.setVisibility(View.GONE);
					stopButton.setVisibility(View.VISIBLE);
					previewButton.setVisibility(View.GONE);
					pausePreviewButton.setVisibility(View.GONE);

					recordAgainButton.setEnabled(false);
					recordAgainButton.setAlpha((float) 0.5);

					if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
					{
						timeCounterZone.setAlpha(1.0f);
					}
					break;
				}

				case 2:
				{
					// THIRD STATE is when stop button is pressed
					recorder.releasePlayer();

					// After the controller's player is released, the visible controls are the
					// preview button, the recorded time, the seek bar and an enabled record-again
					// button; the progress bar is hidden.
					startButton.setVisibility(View.GONE);
					stopButton.setVisibility(View.GONE);
					previewButton.setVisibility(View.VISIBLE);
					pausePreviewButton.setVisibility(View.GONE);
					recordedTimeText.setVisibility(View.VISIBLE);
					descriptionText.setVisibility(View.GONE);
					seekBar.setVisibility(View.VISIBLE);

					((ProgressBar) view.findViewById(R.id.audio_recorder_progress_bar)).setVisibility(View.GONE);

					recordAgainButton.setAlpha(1);
					recordAgainButton.setEnabled(true);
					break;
				}

				case 10:
				{
					// preview is playing, show the pause button
					pausePreviewButton.setVisibility(View.VISIBLE);
					previewButton.setVisibility(View.GONE);

					recordAgainButton.setAlpha(1);
					recordAgainButton.setEnabled(true);

					break;
				}

				case 11:
				{
					// preview is paused, show the preview button
					pausePreviewButton.setVisibility(View.GONE);

					previewButton.setVisibility(View.VISIBLE);

					recordAgainButton.setEnabled(true);
					recordAgainButton.setAlpha(1);

					break;
				}

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.info("AudioRecorderFragment", ": refreshState ERROR");
		}
	}



    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Every MediaRecorder error, whatever its what and extra codes, leads to the same dialog.
        showRecordError();
    }



	public void showRecordError()
	{
		final Activity activity = getActivity();
		// With a null or finishing activity there is no screen to show the dialog on, so the error
		// is dropped.
		if ( activity != null && !activity.isFinishing() )
		{
			// runOnUiThread moves the dialog onto the UI thread, so this method can be called from
			// any thread.
			activity.runOnUiThread(new RecordErrorRunnable(this, activity));
		}
	}


	public void setStatusText(String statusText)
	{
		// Posts the update through SetStatusTextRunnable, which writes recordedTimeText on the UI
		// thread; the fragment must be attached when this is called.
		getActivity().runOnUiThread(new SetStatusTextRunnable(this, statusText));
	}
}
