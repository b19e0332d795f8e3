/*
 * Writes the given text into the fragment's recordedTimeText; AudioRecorderFragment.setStatusText
 * runs it on the UI thread.
 */
package com.meldevo.beam.views;

import com.meldevo.utils.DelayedTask;

class SetStatusTextRunnable extends DelayedTask {

	final AudioRecorderFragment fragment;
	final String text;
	
	SetStatusTextRunnable(AudioRecorderFragment audioRecorderFragment, String text) {
		this.fragment = audioRecorderFragment;
		this.text = text;
	}
	
	@Override
	public void doRun() {
		fragment.recordedTimeText.setText(text);
	}


}
