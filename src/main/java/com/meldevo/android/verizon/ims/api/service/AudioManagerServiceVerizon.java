/*
 * Switches Android call audio between speaker, earpiece and a Bluetooth headset, and steps call
 * volume up or down across all active sessions. setAudioMode changes the platform AudioManager and
 * Bluetooth SCO state, and in the speaker and earpiece paths it sets the speaker flag on every
 * session held by the telephony service. It also records the new mode in the inherited audioMode
 * field, which resetAudioMode reads back later. Volume steps use the cached maxVolume and
 * currentVolume fields, which are filled lazily from the first session that reports a maximum, and
 * send the result to every session.
 */
package com.meldevo.android.verizon.ims.api.service;

import android.media.AudioManager;
import android.widget.Toast;

import com.meldevo.android.verizon.ims.api.OblafenClientVerizon;
import com.meldevo.android.verizon.ims.api.mmtel.MMtelSessionVerizon;
import com.meldevo.oblafen.audio.AudioManagerServiceAbstract;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import oblafen.mmtel.MMtelSession;

/*
 * AudioManagerService is used to set audio mode for Android platform
 * */
public class AudioManagerServiceVerizon extends AudioManagerServiceAbstract {
	private static final String TAG = "AudioManagerServiceVerizon";
	/**
	 * -1 means no volume has been set yet, so the first up or down step starts from maxVolume.
	 */
	private int currentVolume = -1;
	/**
	 * Cached once positive; a value of 0 or below makes the next volume step ask the sessions
	 * again.
	 */
	private int maxVolume;

	public AudioManagerServiceVerizon(OblafenClientVerizon oblafenClient) {
		super(oblafenClient);
	}	
	
	@Override
	protected void setAndroidManagerModeRinging() {
		// if bt headset was attached and active don't change mode for android audio manager
		if (btManager == null || !btManager.isBluetoothHeadsetAudioOn()) {
			setAndroidAudioManagerMode(AudioManager.MODE_RINGTONE);
		}		
	}

	@Override
	protected void setAndroidManagerModeInCall() {
		setAndroidAudioManagerMode(AudioManager.MODE_IN_CALL);
	}

	@Override
	protected void setAndroidManagerModeIdle() {
		setAndroidAudioManagerMode(AudioManager.MODE_NORMAL);
	}
	
	@Override
	public void resetAudioMode()
	{
		Log.log(TAG, ": resetAudioMode");
		super.resetAudioMode();
		// reset speakerphone mode to all calls
		if (audioMode == 0)
			setSpeakerToAllVoiceSession(true);
		else
			setSpeakerToAllVoiceSession(false);
	}
		
	/*
	 * Set audio mode
	 * @param mode: 0 for the built-in speakers, 2 for bluetooth, other values for the earpiece
	 * @return: 
	 * 		true: Set audio mode successfully.
	 * 		false: Set audio model failed.
	 * */
	@Override
	public boolean setAudioMode(int mode) {		
		Log.log(TAG, ": setAudioMode: mode = ", mode);
		boolean isResetSpeakerMode = true;
		// Bluetooth routing is tried only during a call with Bluetooth supported. Mode 2 outside a
		// call falls through to the earpiece branch below.
		if (telephonyService.isCallInCall() && isBluetoothSupported	&& mode == 2) { //need to connect to device
			// Asks the headset to connect when SCO or headset audio is off; the next check then
			// reads headset audio again.
			if (!audioManager.isBluetoothScoOn() || !btManager.isBluetoothHeadsetAudioOn()) {
				btManager.connectionToHeadset(oblafenClient.getContext());
			}
			if (btManager.isBluetoothHeadsetAudioOn()) {
				audioManager.setSpeakerphoneOn(false);
				audioManager.startBluetoothSco();
				audioManager.setBluetoothScoOn(true);
				if (telephonyService.isCallInCall()) {
					btManager.startBluetoothScoVoice();
				}
			} else {
				Toast.makeText(oblafenClient.getContext(), oblafenClient.getContext().getString( R.string.dialer_incall_bluetooth_not_available),Toast.LENGTH_LONG).show();
				// On this failure path audioMode stays unchanged and the method returns false.
				setFailed(true);
				isResetSpeakerMode = false;
			}			
		} else if (mode == 0) {
			// set speaker to all call sessions
			setSpeakerToAllVoiceSession(true);
			audioManager.setBluetoothScoOn(false);
			audioManager.stopBluetoothSco();			
			audioManager.setSpeakerphoneOn(true);
			disconnectAudio();
		} else {
			// reset all speakerphone settings
			setSpeakerToAllVoiceSession(false);	
			audioManager.setBluetoothScoOn(false);
			audioManager.stopBluetoothSco();			
			audioManager.setSpeakerphoneOn(false);
			disconnectAudio();
		}
				
		// Records whether the speaker was active before the update. For example, going from
		// audioMode 0 to mode 1 gives oldMode true and audioMode 1, so the proximity helper runs;
		// going from mode 1 to mode 2 runs nothing.
		boolean oldMode = (audioMode == 0);
		if (isResetSpeakerMode) {
			audioMode = mode;				
		}
		
		Log.log(TAG, ": resetAudioMode: wasSpeaker=", oldMode, " audioMode=", mode);
		// switch proximity sensor off if needed
		if((oldMode && audioMode != 0) || 
				!oldMode && audioMode == 0)
			turnOffProximitySensorIfSpeaker();		
		return isResetSpeakerMode;
	}

	@Override
	public int getAudioStreamType() {
		return AudioManager.STREAM_VOICE_CALL;
	}
	
	private void setSpeakerToAllVoiceSession(boolean isSpeakerOn)
	{
		Log.log(TAG, ": setSpeakerToAllVoiceSession: isSpeakerOn=", isSpeakerOn);
		if(telephonyService != null){
			String[] sessions = telephonyService.getAllIds();
			if(sessions != null){
				for(String sessionId : sessions){
					MMtelSession session = telephonyService.getSessionWithId(sessionId);
					if(session != null){
						session.setSpeaker(isSpeakerOn);
					}
				}
			}
		}
	}
	
	public void setVolumeUp() {
		Log.log(TAG, ": setVolumeUp");
		if (maxVolume <= 0)
			maxVolume = getMaxVolume();
		Log.log(TAG, ": setVolumeUp: maxVolume=", maxVolume, ", currentVolume=", currentVolume);
		// With maxVolume 15 and currentVolume -1, step is 15/7 = 2. current starts at 15, rises to
		// 17 and is clamped to 15, so the first press applies the maximum. A maxVolume below 7
		// gives step 0, which is raised to 1.
		if (maxVolume > 0 && currentVolume < maxVolume) {
			if (currentVolume < 0) 
				currentVolume = maxVolume;
			
			int step = maxVolume/7;
			
			
			if (step < 1) step = 1;
			
			currentVolume += step;
			if (currentVolume > maxVolume)
				currentVolume = maxVolume;
			
			setVolumeOnAllCalls(currentVolume);
		}
	}
	
	public void setVolumeDown() {
		Log.log(TAG, ": setVolumeDown");
		if (maxVolume <= 0)
			maxVolume = getMaxVolume();
		
		// The first press also starts from maxVolume: with a maximum of 15, current goes from 15
		// to 13. From 1 with step 2 it clamps at 0, and once it is 0 nothing more is sent.
		if (currentVolume < 0) 
			currentVolume = maxVolume;
		
		Log.log(TAG, ": setVolumeDown: maxVolume=", maxVolume, ", currentVolume=", currentVolume);
		if (currentVolume > 0 && maxVolume > 0) {
			
			int step = maxVolume/7;
			
			
			if (step < 1) step = 1;
			
			currentVolume -= step;				
			if (currentVolume < 0) 
				currentVolume = 0;
			
			setVolumeOnAllCalls(currentVolume);				
		}
	}	
	
	/**
	 * Returns the first session maximum other than -1, or -1 if none reports one. Every session
	 * must be an MMtelSessionVerizon, or the cast throws ClassCastException.
	 */
	private int getMaxVolume() {
		if (telephonyService != null) {
			String[] ids = telephonyService.getAllIds();
			if (ids != null) {
				for (String id : ids) {
					MMtelSessionVerizon s = (MMtelSessionVerizon)telephonyService.getSessionWithId(id);
					if (s != null) {
						int max = s.getMaxVolume();
						if (max != -1)
							return max;
					}
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * Sends the same absolute value to every session, so all calls share one volume level.
	 */
	private void setVolumeOnAllCalls(int value) {
		Log.log(TAG, ": setVolumeOnAllCalls: volume=", value);
		if (telephonyService != null) {
			String[] ids = telephonyService.getAllIds();
			if (ids != null) {
				for (String id : ids) {
					MMtelSessionVerizon s = (MMtelSessionVerizon)telephonyService.getSessionWithId(id);
					if (s != null) {
						s.setVolume(value);						
					}
				}
			}
		}
	}
	
}
