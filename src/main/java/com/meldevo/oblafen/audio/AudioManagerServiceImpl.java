/*
 * Supplies the platform audio modes for ringing (RINGTONE), in-call (IN_COMMUNICATION) and idle
 * (NORMAL), and switches the output route on request. setAudioMode applies the route's speaker and
 * SCO settings, commits the new mode only when the route was applied, and updates the proximity
 * sensor when the speaker boundary is crossed.
 */
package com.meldevo.oblafen.audio;

import android.media.AudioManager;
import android.widget.Toast;

import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

public class AudioManagerServiceImpl extends AudioManagerServiceAbstract {

    public static final String TAG = "AudioManagerServiceImpl";

    public AudioManagerServiceImpl(OblafenClientImpl client) {
        super(client);
    }

    @Override
    protected void setAndroidManagerModeRinging() {
        setAndroidAudioManagerMode(AudioManager.MODE_RINGTONE);
    }

    @Override
    protected void setAndroidManagerModeInCall() {
        setAndroidAudioManagerMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    @Override
    protected void setAndroidManagerModeIdle() {
        setAndroidAudioManagerMode(AudioManager.MODE_NORMAL);
    }

    @Override
    public boolean setAudioMode(int audioMode) {
        Log.log(TAG, ": setAudioMode: mode = ", audioMode);

        boolean ok = false;

        // Bluetooth is only attempted during an active call on a supported device; any other
        // request that is not speaker takes the earpiece branch.
        if (telephonyService.isCallInCall() && audioMode == 2 && isBluetoothSupported) {
            // A headset connection is requested when either SCO or headset audio is off, and
            // headset audio is checked again afterwards to decide the outcome.
            if (!audioManager.isBluetoothScoOn() || !btManager.isBluetoothHeadsetAudioOn()) {
                //call bluetooth connection
                btManager.connectionToHeadset(oblafenClient.getContext());
            }

            if (btManager.isBluetoothHeadsetAudioOn()) {
                ok = true;
                audioManager.setSpeakerphoneOn(false);
                audioManager.startBluetoothSco();
                audioManager.setBluetoothScoOn(true);
            } else {
                // On failure the user sees a toast, the failed flag is set and audioMode keeps its
                // previous value.
                ok = false;
                Toast.makeText(oblafenClient.getContext(), oblafenClient.getContext().getString(R.string.dialer_incall_bluetooth_not_available), Toast.LENGTH_LONG).show();
                setFailed(true);
            }
        } else if (audioMode == 0) {
            ok = true;
            audioManager.setSpeakerphoneOn(true);
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
            disconnectAudio();
        } else {
            ok = true;
            audioManager.setSpeakerphoneOn(false);
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
            disconnectAudio();
        }

        // The stored mode is read before the commit: for example, going from 0 to a successful 1
        // crosses the speaker boundary and updates the proximity sensor.
        boolean wasSpeaker = false;
        if (this.audioMode == 0) {
            wasSpeaker = true;
        }

        if (ok) {
            this.audioMode = audioMode;
        }

        Log.log(TAG, ": resetAudioMode: wasSpeaker=", wasSpeaker, " audioMode=", audioMode);
        if ((wasSpeaker && this.audioMode != 0) || (!wasSpeaker && this.audioMode == 0)) {
            turnOffProximitySensorIfSpeaker();
        }
        return ok;
    }

    @Override
    public int getAudioStreamType() {
        // Call audio is reported on the voice-call stream, while focus is requested on the music
        // stream in the base class.
        return AudioManager.STREAM_VOICE_CALL;
    }
}
