/*
 * Plays the app's bundled sounds, ringtones and notification sounds, and drives the vibrator,
 * through one shared instance set up by init and dropped by release. Sound ids are indexes into a
 * static table filled by setSoundIds, and that table turns them into raw resource ids or
 * android.resource URIs. Looped and queued one-shot sounds do not play on the caller's thread:
 * playSound, playSoundInLoop and stopSoundInLoop post tasks to the UI handler, and those tasks
 * call back into the internal methods, so the handler thread starts and stops loopPlayer and sets
 * loopingSoundId. Ringtone choice reads stored preferences and falls back to the system default
 * URI. The vibrator is kept in a static field so cancelVibration can stop a repeating pattern.
 */
package com.meldevo.portal.controllers;

import com.meldevo.beam.app.BeamApp;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import oblafen.contacts.model.PhoneContact;

import java.util.concurrent.locks.ReentrantLock;

public class SoundEffectController {
	/**
	 * Maps a sound id (the index) to a raw resource id; it is null until setSoundIds runs, and a
	 * lookup before that or with an id past its end throws.
	 */
	private static int soundIds[] = null;
	/**
	 * Static so that static helpers and instance methods share one handle; it holds the last
	 * vibrator started, so cancelVibration can stop it.
	 */
	private static Vibrator vibrator;
	
	public static void setSoundIds(int[] soundIds) {
		// Copies the array, so later changes to the caller's array do not change which resources
		// play; a null argument throws.
		SoundEffectController.soundIds = new int[soundIds.length];
		System.arraycopy(soundIds, 0, SoundEffectController.soundIds, 0, soundIds.length);
	}
	
	private Context context;
	private MediaPlayer loopPlayer;
	private AsyncPlayer incomingPlayer;
	private AsyncPlayer outgoingPlayer;
	/**
	 * Id of the last loop started by internalPlaySoundInLoop; it is -1 until then and stays set
	 * after that loop is stopped.
	 */
	private int loopingSoundId = -1;
	private Uri lastUri = null;
	private final ReentrantLock lock = new ReentrantLock();
	
	private static SoundEffectController instance;
	
	private SoundEffectController() {
	}

	/**
	 * Must run before the static helpers that call getInstance, because they use the result
	 * without a null check.
	 */
	public static void init(Context context) {
		instance = new SoundEffectController();
		instance.context = context;
		instance.incomingPlayer = new AsyncPlayer("SoundEffectController");
		instance.outgoingPlayer = new AsyncPlayer("SoundEffectController_outgoing_call");
	}

	public static SoundEffectController getInstance() {
		return instance;
	}
	
	/**
	 * If releasePlayers throws, the exception is dropped and instance stays set.
	 */
	public static void release() {
		if (instance != null) {
			try {	
				instance.releasePlayers();
				instance = null;
			} catch (Exception e) {
			}
		}
	}
	
	private void releasePlayers() {
		if (loopPlayer != null) {
			loopPlayer.release();
			loopPlayer = null;
		}
		
		if (incomingPlayer != null) {
			incomingPlayer.stop();
		}
		context = null;
	}
	
	/**
	 * Negative ids are ignored; playback happens later on the handler thread via
	 * InternalPlaySoundTask, so this returns before the sound starts.
	 */
	public void playSound(int soundId) {
		if (soundId >= 0) {
			UIController.getHandler().post(new InternalPlaySoundTask(this, soundId));
		}
	}

	/**
	 * Get the ringtone Uri to use for either incoming video or incoming voice call
	 * @param context
	 * @param contact
	 * @return A Uri for the ringtone to use - always returns non-null
	 */
	public static Uri getRingtoneUri(Context context, PhoneContact contact) {

		Uri ringtoneUri = getCustomRingtoneUri(context);
		Log.logMessage("SoundEffectController: getRingToneUri: ringtoneUri=",ringtoneUri);
		if (ringtoneUri == null) {
			ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			Log.logMessage("SoundEffectController: getRingToneUri: default Uri=",ringtoneUri);
		}
		return ringtoneUri;
	}

	/**
	 * Get the custom ringtone Uri for either incoming video or incoming voice call
	 * @param context
	 * @return A Uri for the custom ringtone to use  or null if there is no custom ringtone to use
	 */
	private static Uri getCustomRingtoneUri(Context context) {

		Uri ringtoneUri = null;
		String ringToneSetting = PreferencesController.getPreference(context, "settings_ringtone", "");
		// Only a setting equal to the localized settings_custom string leads to the stored URI;
		// any other value, including the empty default, returns null.
		if (ringToneSetting.equals(context.getString(R.string.settings_custom))) {
			String customRingtone = PreferencesController.getPreference(
					context, "SETTINGS_CUSTOM_RINGTONE_URI", "");
			if (!customRingtone.equals("")) {
				// The stored string is parsed as it is; no check is made that the URI resolves to
				// a sound.
				ringtoneUri = Uri.parse(customRingtone);
			} else {
				// couldn't find custom ringtone, reset to default
				PreferencesController.setPreference(context,
						"settings_ringtone", context.getString(R.string.settings_default));
			}
		}
		return ringtoneUri;
	}

	public static void playVoiceMailNotification(Context context) {

		// Plays on the caller's thread and does not return the Ringtone, so this class keeps no
		// handle to stop it; any failure is printed and dropped.
		try {
			Uri voiceMailUrl = getVoiceMailUri(context);
			Ringtone ringtone = RingtoneManager.getRingtone(context, voiceMailUrl);
			Log.logMessage("SoundEffectController: playVoiceMailNotificationRingTone: ringtone=",ringtone);
			if (ringtone != null) {
				if (!ringtone.isPlaying()) {
					ringtone.play();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get the voice mail Uri to use for either incoming video or incoming voice call
	 * @param context
	 * @return A Uri for the voice mail to use - always returns non-null
	 */
	public static Uri getVoiceMailUri(Context context) {

		Uri voiceMailUrl = getCustomVoiceMailUri(context);
		Log.logMessage("SoundEffectController: getVoiceMailUri: voiceMailUrl=",voiceMailUrl);
		if (voiceMailUrl == null) {
			voiceMailUrl = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Log.logMessage("SoundEffectController: getVoiceMailUri: default Uri=",voiceMailUrl);
		}
		return voiceMailUrl;
	}

	/**
	 * Get the custom voice mail Uri for either incoming video or incoming voice call
	 * @param context
	 * @return A Uri for the custom voice mail to use  or null if there is no custom voice mail to use
	 */
	private static Uri getCustomVoiceMailUri(Context context) {

		Uri voiceMailUrl = null;
		String voiceMailSetting = PreferencesController.getPreference(context, "settings_voice_mail_notification_sound", "");
		// Same pattern as getCustomRingtoneUri, using the voice-mail setting and its own stored
		// URI key.
		if (voiceMailSetting.equals(context.getString(R.string.settings_custom))) {
			String customMail = PreferencesController.getPreference(
					context, "SETTINGS_CUSTOM_VOICEMAIL_NOTIFICATION_URI", "");
			if (!customMail.equals("")) {
				voiceMailUrl = Uri.parse(customMail);
			} else {
				// couldn't find custom voice mail sound, reset to default
				PreferencesController.setPreference(context,
						"settings_voice_mail_notification_sound", context.getString(R.string.settings_default));
			}
		}
		return voiceMailUrl;
	}

	/**
	 * Loops the alert sound on the ring stream and vibrates when the device's vibrate settings
	 * allow it; stopRingtone ends both.
	 */
	public static void playAlertSound(int alertType) {
		playSoundWithVibrate(alertType, true, AudioManager.STREAM_RING);
		}

	private static void playSoundWithVibrate(int soundId, boolean vibrate, int streamType) {

		Context context = UIController.getAppContext();

		final AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// Vibration needs both the ringer and the notification vibrate settings on, unlike
		// vibrateIfAllowed, which checks only the ringer one.
		if (vibrate && audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER)
				&& audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_NOTIFICATION)) {
					vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
			// Pattern: wait 0 ms, buzz 500, pause 200, buzz 500, pause 200, buzz 500, pause 1000;
			// repeat index 0 loops it from the start until cancel is called.
			vibrator.vibrate(new long[]{0,500,200,500,200,500,1000}, 0);
		}
		SoundEffectController.getInstance().playSoundInLoop(soundId, streamType);
	}

	public static void stopRingtone(Ringtone ringtone) {
		// -100 matches any looping sound, so whichever alert loop is running stops regardless of
		// its id.
		SoundEffectController.getInstance().stopSoundInLoop(-100);
		if (ringtone != null) {
			ringtone.stop();
		}
		SoundEffectController.getInstance().cancelVibration();
	}

	public static Ringtone playIncomingCallRingtone(Context context, PhoneContact c, int alertType) {

			Uri ringtoneUri = getRingtoneUri(context, c);
			Log.logMessage("SoundEffectController: playIncomingCallRingtone: ringtoneUri=",ringtoneUri);
		Ringtone ringtone = null;
			if (ringtoneUri != null) {
			ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
			}
		// When no Ringtone can be made for the URI, the bundled alert sound for alertType loops
		// instead and null is returned, so stopRingtone still ends it through the -100 stop.
		if (ringtone == null) {
			playAlertSound(alertType);
		} else {
			// Vibrates only when the ringer vibrate setting allows, then the system ringtone plays
			// on the caller's thread.
			vibrateIfAllowed(context, false);
				ringtone.play();
			}
		return ringtone;
	}

	public static void vibrateIfAllowed(Context context, boolean alwaysVibrate) {
		final AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// alwaysVibrate forces the repeating pattern even when the ringer setting would not
		// vibrate.
		if (audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER) || alwaysVibrate) {
			vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(new long[]{0,500,200,500,200,500,1000}, 0);
		}
	}

	public void playSoundInLoop(int soundId, int streamType) {
		if (soundId >= 0) {
			UIController.getHandler().post(new LoopSoundTask(this, soundId, streamType));
		}
	}

	public void stopSoundInLoop(int soundId) {
		// Vibration is cancelled even when the id matches nothing and no stop is posted.
		cancelVibration();
		// loopingSoundId is read now, before any already-posted loop tasks run, so the id is
		// compared with the loop last started on the handler thread.
		if ((soundId == -100) || (soundId == loopingSoundId)) {
			UIController.getHandler().post(new StopSoundTask(this, soundId));
		}
	}

	private void cancelVibration() {

		// The field is nulled after cancel, so a second call does nothing; failures are printed
		// and ignored.
		try {
			if (vibrator != null) {
				vibrator.cancel();
				vibrator = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void playIncomingIMSound(int soundId) {

		PortalSettings mgr = PortalSettings.getInstance();

		String selected = mgr.getValue("RINGTONE_SELECTED_KEY");

		Log.log("SoundEffectController: playIncomingIMSound: selectedName=", selected);


		// A null or default selection plays the bundled IM sound only in normal ringer mode and
		// gives one 500 ms buzz in vibrate mode; silent mode does nothing. The IM mute setting is
		// checked inside playIMSound, so in vibrate mode a muted IM still buzzes here.
		if (selected == null || "RINGTONE_SELECTED_KEY_DEFAULT".equals(selected)) {
			int ringtoneMode = getRingerMode2(context);
			if (ringtoneMode == AudioManager.RINGER_MODE_NORMAL) {
				playIMSound(soundId);
			} else if (ringtoneMode == AudioManager.RINGER_MODE_VIBRATE) {
				vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(500);
			}
			return;
		}
		if ("RINGTONE_SELECTED_KEY_MUTE".equals(selected)) { //Mute
			Log.log("SoundEffectController: playIncomingIMSound: no notification");
			return;
		}

		// For custom selections the IM mute setting is checked only after the default and mute
		// selections have been ruled out.
		if ("SETTINGS_MUTE_IM_MESSAGES".equals(mgr.getValue("IM_SOUND_SETTINGS"))) {
			return;
		}

		int ringtoneMode = getRingerMode2(context);
		if (ringtoneMode == AudioManager.RINGER_MODE_NORMAL) {
			// Any other selection is taken as a sound URI string.
			Uri selectedUriName = Uri.parse(selected);

			// Devices before Honeycomb use the shared AsyncPlayer; later ones create a SoundPlayer
			// that frees itself when done.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				incomingPlayer.play(context, selectedUriName, false, AudioManager.STREAM_RING);
			} else {
				playUri(selectedUriName);
			}

		} else if (ringtoneMode == AudioManager.RINGER_MODE_VIBRATE) {
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(500);
		}
	}


	public void playIMSound(int soundId) {

		if ("SETTINGS_MUTE_IM_MESSAGES".equals(PortalSettings.getInstance().getValue("IM_SOUND_SETTINGS"))) {
			return;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			incomingPlayer.play(context, getSoundUri(soundId), false, AudioManager.STREAM_RING);
		} else {
			playUri(getSoundUri(soundId));
		}
	}

	private void playUri(Uri soundUri) {
		// Failures to set up the player, such as an unreadable URI, are printed and dropped; no
		// handle is kept.
		try {
			new SoundPlayer(this, soundUri, AudioManager.STREAM_RING);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void playSoundOnVoiceStream(int soundId) {

		// Unlike playSound, this and playSoundOnRingStream run on the caller's thread and do not
		// stop any looping sound.
		try {
			new SoundPlayer(this, getSoundUri(soundId), AudioManager.STREAM_VOICE_CALL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void playSoundOnRingStream(int soundId) {

		try {
			new SoundPlayer(this, getSoundUri(soundId), AudioManager.STREAM_RING);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void vibrate(int length) {
		// Any running vibration is cancelled first, so this replaces it with one buzz of length
		// milliseconds.
		cancelVibration();
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(length);
	}

	private static Uri getSoundUri(int soundId) {
		return Uri.parse("android.resource://"
		+ BeamApp.getInstance().getPackageName() + "/" + String.valueOf(soundIds[soundId]));
	}
	
	public int getRingerMode2(Context context) {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Returns one of AudioManager's RINGER_MODE_NORMAL, RINGER_MODE_VIBRATE or
		// RINGER_MODE_SILENT.
		return audio.getRingerMode();
	}	
	
	final void internalPlaySound(int soundId) {
		try {
			// Stopping with -100 first ends any loop and the outgoing player, so the one-shot
			// sound does not play over them.
			internalStopSound(-100);
			Log.log("SoundEffectController: internalPlaySound: soundId=", soundId);
			int resId = soundIds[soundId];
			if (PreferencesController.isVoiceCallLineBusySpeakerPhoneEnabled(UIController.getCurrentActivity()) && (soundId == 6)) { // 6 - line busy
				AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);				
				// Both branches switch audio to in-call mode; they differ only in whether
				// speakerphone is turned on.
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				audioManager.setSpeakerphoneOn(true);			
				// tempPlayer is not kept; it releases itself when playback completes.
				MediaPlayer tempPlayer = MediaPlayer.create(UIController.getAppContext(), resId);
				if (tempPlayer != null) {
					tempPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
					tempPlayer.start();
				}
			} else {
				AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);								
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				audioManager.setSpeakerphoneOn(false);
				MediaPlayer tempPlayer = MediaPlayer.create(UIController.getAppContext(), resId);
				if (tempPlayer != null) {
					tempPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
					tempPlayer.start();
				}
			}
		} catch (Throwable e) {
			// Any failure, including an id outside soundIds or a null table, is logged rather than
			// thrown, since this runs as a posted task.
			Log.logExceptionDetails(e, "SoundEffectController: internalPlaySound: exception");
		}
	}

	final void internalPlaySoundInLoop(int soundId, int streamType) {
		try {
			// Stopping the current loop first keeps at most one loopPlayer alive.
			internalStopSound(-100);
			Log.log("SoundEffectController: internalPlaySoundInLoop: soundId=", soundId);
			int resId = soundIds[soundId];
			AssetFileDescriptor afd;
			loopPlayer = new MediaPlayer();
			afd = UIController.getAppContext().getResources().openRawResourceFd(resId);
			loopPlayer.setAudioStreamType(streamType);
			loopPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
			// MediaPlayer keeps its own reference to the descriptor, so the AssetFileDescriptor
			// can be closed right after setDataSource.
			afd.close();
			// prepare blocks the handler thread until the resource is ready.
			loopPlayer.prepare();
			loopPlayer.setLooping(true);
			loopPlayer.start();
			// Set only after start succeeds, so a failed attempt leaves the previous id.
			loopingSoundId = soundId;
		} catch (Throwable e) {
			Log.logExceptionDetails(e, "SoundEffectController: internalPlaySoundInLoop: exception");
		}
	}

	final void internalStopSound(int soundId) {
		try {
			Log.log("SoundEffectController: internalStopSoundInLoop: soundId=", soundId);
			// On one device model, identified by Build.DEVICE, a stop-all also stops
			// incomingPlayer.
			if ("hwm920".equals(Build.DEVICE) && (soundId == -100)) {
				incomingPlayer.stop();
			}
			// -100 stops whatever is looping; any other id stops the loop only if it is the one
			// last started.
			if ((soundId == -100) || (soundId == loopingSoundId)) {
				if (loopPlayer != null) {
					loopPlayer.stop();
					loopPlayer.release();
					loopPlayer = null;
				}
			}
			// The outgoing player is stopped on every call, whatever the id.
			outgoingPlayer.stop();
		} catch (Throwable e) {
			Log.logExceptionDetails(e, "SoundEffectController: internalStopSoundInLoop: exception");
		}
	}

}
