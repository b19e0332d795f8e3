/*
 * Vibrates, if allowed, instead of ringing when RingtoneTimerTask finds another call already
 * active; it is posted to the UI thread.
 */
package aa.com.summit.beam.controllers;

import android.content.Context;

import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.utils.DelayedTask;

class SecondaryRingTask extends DelayedTask {
	final Context context;
	final RingtoneTimerTask task;

	SecondaryRingTask(RingtoneTimerTask timerTask, Context context) {
		this.task = timerTask;
		this.context = context;
	}

	@Override
	public void doRun() {
		SoundEffectController.vibrateIfAllowed(context, true);
	}
}
