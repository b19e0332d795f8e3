/*
 * Plays the incoming call ringtone for the given contact on the UI thread, where RingtoneTimerTask
 * posts it, and stores the result in the controller's ringtone field.
 */
package aa.com.summit.beam.controllers;

import android.content.Context;

import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.utils.DelayedTask;

import oblafen.contacts.model.PhoneContact;

class CallerAvatarUpdateTask extends DelayedTask {
	final PhoneContact ringtone;
	final RingtoneTimerTask task;
	final Context context;
	final IncomingCallController controller;

	CallerAvatarUpdateTask(RingtoneTimerTask timerTask, IncomingCallController controller, Context context,
			PhoneContact ringtone) {
		this.task = timerTask;
		this.controller = controller;
		this.context = context;
		this.ringtone = ringtone;
	}

	@Override
	public void doRun() {
		controller.ringtone = SoundEffectController.playIncomingCallRingtone(context, ringtone, 4);
	}
}
