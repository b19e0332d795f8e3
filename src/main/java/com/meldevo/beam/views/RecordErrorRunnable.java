/*
 * Shows an "Error while recording" dialog, titled with the fragment's dialog info string, on the
 * given activity; AudioRecorderFragment posts it to the UI thread.
 */
package com.meldevo.beam.views;

import android.app.Activity;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.DelayedTask;
import com.pelvatix.v4b.R;

class RecordErrorRunnable extends DelayedTask {

	final AudioRecorderFragment fragment;
	final Activity activity;
	
	RecordErrorRunnable(AudioRecorderFragment fragment,
			Activity activity) {
		
		this.fragment = fragment;
		this.activity = activity;
	}

	@Override
	public void doRun() {
		UIController.showDialog
		(activity, 
		fragment.getString(R.string.dialog_info), 
		"Error while recording", 
		true);
	}
}
