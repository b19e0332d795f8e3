/*
 * Runs on a Timer thread and decides, on each run, whether an incoming call should ring or
 * vibrate. It holds the IncomingCallController weakly and stops quietly once the controller or its
 * activity is gone. Otherwise it posts SecondaryRingTask when another call is already up, or
 * CallerAvatarUpdateTask when the call is still ringing and the activity is not finishing.
 */
package aa.com.summit.beam.controllers;

import android.app.Activity;
import android.content.Context;

import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

import oblafen.contacts.model.PhoneContact;
import oblafen.mmtel.MMtelSession;

class RingtoneTimerTask extends TimerTask {
	final WeakReference controllerRef;

	public RingtoneTimerTask(IncomingCallController controller) {
		this.controllerRef = new WeakReference(controller);
	}

	@Override
	public void run() {
		try {
			boolean isActive = true;
			Log.debug(new Object[] { "IncomingCallController", " : PlayIncomingRingTone: run" });
			IncomingCallController controller = null;
			if ((controller = (IncomingCallController) controllerRef.get()) == null) {
				return;
			}
			Activity activity = (Activity) controller.activityRef.get();
			if (activity == null) {
				return;
			}
			if (activity.isFinishing()) {
				isActive = false;
			}
			Context context = activity.getApplicationContext();
			PhoneContact ringtone = controller.contactEntry;
			boolean isMulti = isSecondaryCallActive();
			boolean isRinging = VoiceCallHandler.getCallService().isCallRinging();
			Log.debug("IncomingCallController", ": PlayIncomingRingTone: isSecondaryCall=", isMulti);
			Log.debug("IncomingCallController", ": PlayIncomingRingTone: isCallRinging=", isRinging);
			Log.debug("IncomingCallController", ": PlayIncomingRingTone: isNotFinishing=", isActive);
			// A secondary call only vibrates, even when the activity is finishing.
			if (isMulti) {
				activity.runOnUiThread(new SecondaryRingTask(this, context));
			} else {
				if (isRinging && isActive) {
					activity.runOnUiThread(new CallerAvatarUpdateTask(this, controller, context, ringtone));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Read this as: a background call exists, or a ringing call and a foreground call both exist
	 * with different session ids. A ringing call alone gives false.
	 */
	public boolean isSecondaryCallActive() {
		MMtelSession ringingCall = VoiceCallHandler.getInstance().getRingingCall2();
		MMtelSession backgroundCall = VoiceCallHandler.getInstance().getBackgroundCall2();
		MMtelSession foregroundCall = VoiceCallHandler.getInstance().getForegroundCall2();
		return (backgroundCall != null || ringingCall != null && foregroundCall != null
				&& !ringingCall.getSessionId().equals(foregroundCall.getSessionId()));
	}
}
