/*
 * Keeps the client's call-audio state (output route, mute flag, failure flag) in step with
 * Android's AudioManager and the telephony service. onInit must run first: it fetches the
 * telephony service, registers as its listener, gets the AudioManager and derives the starting
 * route and mute state, and most other methods dereference those fields. Telephony state changes
 * drive the main path: ringing, in-call and idle each set the platform mode through subclass
 * hooks, take or release music-stream focus and re-sync the route, then Bluetooth SCO voice is
 * started or stopped. A headset-plug receiver, registered at sign-in and unregistered in
 * terminate, notifies the foreground call. Route changes that cross into or out of speaker update
 * the proximity sensor.
 */
package com.meldevo.oblafen.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.mmtel.MMtelSessionImpl;
import com.meldevo.oblafen.telephony.BluetoothManager;
import com.meldevo.oblafen.telephony.ProximitySensorManager;
import com.meldevo.utils.Log;

import oblafen.OblafenException;
import oblafen.OblafenClient;
import oblafen.audio.AudioManagerService;
import oblafen.device.DeviceQuirks;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.DialogInfo;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyServiceListener;

public abstract class AudioManagerServiceAbstract extends InternalService implements AudioManagerService, TelephonyServiceListener {
    private static final String TAG = "AudioManagerServiceAbstract";

    protected TelephonyService telephonyService;
    /**
     * Read through hasFailed and written through setFailed; the subclass sets it when a requested
     * Bluetooth route is unavailable.
     */
    protected boolean hasFailed;
    protected AudioManager audioManager;
    // Audio output: 0 = speaker, 1 = normal, 2 = Bluetooth
    protected int audioMode = 1;
    protected boolean isMuted = false;
    /**
     * One listener instance is used for both request and abandon, so the abandon call releases the
     * focus this object requested; the listener only logs changes.
     */
    private final OnAudioFocusChangeListenerImpl musicStreamAudioFocusListener = new OnAudioFocusChangeListenerImpl();

    protected BluetoothManager btManager;
    /**
     * Guards every dereference of btManager in the route and query methods.
     */
    protected boolean isBluetoothSupported;

    public AudioManagerServiceAbstract (OblafenClient client) {
        super(client);
    }

    /*
     * InternalService method
     */

    @Override
    public String getName() {
        return "audiomanager";
    }

    /*
     * InternalService concrete method
     */

    @Override
    public void onInit(OblafenClient client) throws OblafenException {
        Log.log(TAG, ": onInit");
        telephonyService = (TelephonyService) client.getService("telephony");
        telephonyService.addTelephonyServiceListener(this);
        audioManager = (AudioManager) client.getContext().getSystemService(Context.AUDIO_SERVICE);
        // This runs before the Bluetooth setup below, so on first init isBluetoothSupported is
        // still false and btManager null: the route comes from the speakerphone state alone and
        // disconnectAudio does nothing.
        resetAudioMode();
        resetMuteMode();

        isBluetoothSupported = DeviceQuirks.isBluetoothSupported();
        if (isBluetoothSupported) {
            // A failure in getInstance or init is swallowed and isBluetoothSupported is cleared,
            // so methods that dereference btManager on that flag alone skip it.
            try{
                btManager = BluetoothManager.getInstance();
                btManager.init(client.getContext());
            }catch(Exception e){
                e.printStackTrace();
                isBluetoothSupported = false;
            }
        }
        Log.log(TAG, ": onInit: isBluetoothSupported = ", isBluetoothSupported);
    }

    /**
     * Created with the object so that terminate can unregister the same instance that onSignIn
     * registered.
     */
    private final BroadcastReceiver headsetReceiver = new HeadsetReceiver(this);

    @Override
    public void onProvisioned() {}

    @Override
    public void onSignIn() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        oblafenClient.getContext().registerReceiver(headsetReceiver, filter);
    }

    @Override
    public void onSignOut() {}

    @Override
    public void terminate() {
        if(btManager != null) {
            btManager.release(oblafenClient.getContext());
        }

        try {
            // Android throws IllegalArgumentException when unregistering a receiver that was never
            // registered, for example if terminate runs without a prior sign-in; it is caught and
            // printed here.
            oblafenClient.getContext().unregisterReceiver(headsetReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * AudioManagerService concrete methods
     */

    @Override
    public void resetAudioMode() {
        Log.log(TAG, ": resetAudioMode");

        // The route from before the recompute is kept so the proximity check below can detect a
        // transition.
        boolean wasSpeaker = false;
        if (audioMode == 0) {
            wasSpeaker = true;
        }

        // Bluetooth headset audio takes priority; speaker or normal is only chosen when it is off
        // or unsupported.
        if (isBluetoothSupported && btManager.isBluetoothHeadsetAudioOn()) {
            btManager.connectionToHeadset(oblafenClient.getContext());
            audioMode = 2;

            audioManager.setSpeakerphoneOn(false);
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);

            // SCO voice is only started while a call is active; onTelephonyStateChanged handles it
            // for other states.
            if (telephonyService.isCallInCall()) {
                btManager.startBluetoothScoVoice();
            }
        } else {
            // The platform's current speakerphone state picks speaker (0) or normal (1), and the
            // matching settings are applied again so SCO is switched off in both cases.
            if (audioManager.isSpeakerphoneOn()) {
                audioMode = 0;

                audioManager.setSpeakerphoneOn(true);
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);

                disconnectAudio();
            } else {
                audioMode = 1;

                audioManager.setSpeakerphoneOn(false);
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);

                disconnectAudio();
            }
        }

        Log.log(TAG, ": resetAudioMode: audioMode = ", audioMode);
        Log.log(TAG, ": resetAudioMode: wasSpeaker=", wasSpeaker, " audioMode=", audioMode);
        // The proximity sensor is only touched when the route crosses the speaker boundary: 1 to 0
        // or 0 to 2 triggers it, while 1 to 2 does not.
        if ((wasSpeaker && audioMode != 0) || (!wasSpeaker && audioMode == 0)) {
            turnOffProximitySensorIfSpeaker();
        }
    }

    @Override
    public int getAudioMode() {
        Log.log(TAG, ": getAudioMode: mode = ", audioMode);
        if (isBluetoothSupported) {
            // A cached Bluetooth route whose headset audio has gone is dropped to normal through
            // setAudioMode(1), so this getter can change the route and audioMode.
            if (audioMode == 2 && !btManager.isBluetoothHeadsetAudioOn()) {
                setAudioMode(1);
            }
        }
        return audioMode;
    }

    @Override
    public boolean hasFailed() {
        Log.log(TAG, ": hasFailed: hasFailed = ", hasFailed);
        return hasFailed;
    }

    @Override
    public void setFailed(boolean hasFailed) {
        this.hasFailed = hasFailed;
    }

    @Override
    public boolean isBluetoothEnabled() {
        // Short-circuit evaluation keeps btManager from being touched when Bluetooth is
        // unsupported or its init failed.
        return isBluetoothSupported && btManager.isBluetoothEnabled();
    }

    @Override
    public boolean isBluetoothHeadsetAudioOn() {
        return isBluetoothSupported && btManager.isBluetoothHeadsetAudioOn();
    }

    @Override
    public void resetMuteMode() {
        Log.log(TAG, ": resetMuteMode");

        // Sets isMuted when at least one session reports mute; if none do, the flag keeps its
        // previous value.
        if (telephonyService != null) {
            String[] sessionIds = telephonyService.getAllIds();
            if (sessionIds != null && sessionIds.length > 0) {
                for (String id : sessionIds) {
                    MMtelSession session = telephonyService.getSessionWithId(id);
                    if (session != null && session.isMuteEnabled()) {
                        Log.log(TAG, ": create isMuted");
                        isMuted = true;
                        break;
                    }
                }
            }
        }

        Log.log(TAG, ": resetMuteMode: isMuted = ", isMuted);
    }

    @Override
    public void toggleMute() {
        Log.log(TAG, ": toggleMute: (before) isMuted = ", isMuted);

        if (telephonyService != null) {
            String[] sessionIds = telephonyService.getAllIds();
            if (sessionIds != null && sessionIds.length > 0) {
                for (String id : sessionIds) {
                    MMtelSession session = telephonyService.getSessionWithId(id);
                    if (session != null) {
                        Log.log(TAG, ": toggleMute: setting session to mute with sessionId= ", id);
                        // Every session gets the same new value (the inverse of the current flag),
                        // so sessions with mixed mute states end up alike; the flag itself flips
                        // only after the loop.
                        session.setMuteEnabled(!isMuted);
                    }
                }
            }
        }

        isMuted = !isMuted;

        Log.log(TAG, ": toggleMute: (after) isMuted = ", isMuted);
    }

    @Override
    public boolean isMuted() {
        Log.log(TAG, ": isMuted = ", isMuted);
        return isMuted;
    }

    /*
     * TelephonyServiceListener concrete method
     */

    @Override
    public void onDialStringResult(boolean success, String dialString) {}

    @Override
    public void onTelephonyStateChanged(int state) {
        Log.logMessage(TAG, ": onTelephonyStateChanged: newState=", state);

        if (telephonyService.isCallRinging()) {
            Log.log(TAG, ": onTelephonyStateChanged: CallRinging");
            // With more than one session while ringing, another call already exists, so mode,
            // focus and route are left as they are.
            if ((telephonyService.getAllIds() != null) && (telephonyService.getAllIds().length > 1)) {
                Log.log(TAG, ": onTelephonyStateChanged: CallRinging: ignore audio mode change (has background call)");
            } else {
                setAndroidManagerModeRinging();
                requestStreamMusicAudioFocus();
                resetAudioMode();
            }
        } else if (telephonyService.isCallInCall()) {
            Log.log(TAG, ": onTelephonyStateChanged: CallInCall");

            setAndroidManagerModeInCall();
            requestStreamMusicAudioFocus();
            resetAudioMode();

        } else { // IDLE
            Log.log(TAG, ": onTelephonyStateChanged: CallIdle");

            setAndroidManagerModeIdle();
            abandonStreamMusicAudioFocus();
            // getAudioMode may first drop a stale Bluetooth route to 1, so this check sees the
            // corrected value.
            final int currentAudioMode = getAudioMode();

            // Reset audio mode to normal unless Bluetooth is in use when ending the call.
            if(currentAudioMode != 2) {
                setAudioMode(1);
            }
            // Mute is cleared at idle through toggleMute, which also unmutes any sessions still
            // listed.
            if (isMuted()) toggleMute();
        }

        // Runs after the state branch so SCO voice follows the new state, and only while headset
        // audio is on.
        if(isBluetoothHeadsetAudioOn()) {
            if (telephonyService.isCallInCall() || telephonyService.isCallRinging()) {
                logBluetoothInfo();
                btManager.startBluetoothScoVoice();
            } else {
                logBluetoothInfo();
                btManager.stopBluetoothScoVoice();
            }
        }
    }

    @Override
    public void onConnectionStateChanged(int connectionId) {}

    @Override
    public void onCallDiverted(String callId, String referTo, String referredBy) {}

    @Override
    public void onDialogSubscribeEvent(DialogInfo[] dialog) {}

    @Override
    public void onConfCallEvent(String focusCallId, int eventType, String confUri, String xml) {}

    @Override
    public void onRttReceivedEvent(String callId, String text) {}

    @Override
    public void onCallReplaced() {}

    @Override
    public void onRemoteCallStateChanged() {}

    /*
     * Internal
     */

    abstract protected void setAndroidManagerModeRinging();

    abstract protected void setAndroidManagerModeInCall();

    abstract protected void setAndroidManagerModeIdle();

    /**
     * setMode is only called when the platform mode differs from the requested one.
     */
    protected void setAndroidAudioManagerMode(int mode) {
        int currentMode = audioManager.getMode();
        Log.log(TAG, "setAndroidAudioManagerMode: currentMode=", currentMode, ", mode=", mode);
        if (currentMode != mode) {
            audioManager.setMode(mode);
        }
    }

    private void logBluetoothInfo() {
        Log.logMessage(TAG, "logInfo: am.isBluetoothA2dpOn()=", audioManager.isBluetoothA2dpOn());
        Log.logMessage(TAG, "logInfo: am.isBluetoothScoAvailableOffCall()", audioManager.isBluetoothScoAvailableOffCall());
        Log.logMessage(TAG, "logInfo: am.isBluetoothScoOn()", audioManager.isBluetoothScoOn());
    }

    private void requestStreamMusicAudioFocus() {
        try {
            // Transient focus on the music stream is requested for ringing and calls; the result
            // is only logged, and any Throwable is caught so a focus failure never interrupts the
            // state handling.
            int result = audioManager.requestAudioFocus(musicStreamAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            Log.logMessage(TAG, "requestAudioFocus: result=", result);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void abandonStreamMusicAudioFocus() {
        try {
            int result = audioManager.abandonAudioFocus(musicStreamAudioFocusListener);
            Log.logMessage(TAG, "abandonAudioFocus: result=", result);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private static class OnAudioFocusChangeListenerImpl implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.logMessage(TAG, "onAudioFocusChanged: focusChange=", focusChange);
        }
    }

    /**
     * Stops the sensor when on speaker; otherwise starts it only during an active call that is not
     * video.
     */
    protected void turnOffProximitySensorIfSpeaker() {
        if (audioMode == 0) {
            ProximitySensorManager.stopProximitySensor(oblafenClient.getContext());
        } else if (telephonyService.isCallInCall() && !ProximitySensorManager.isCallVideo(telephonyService.getForegroundCall())) {
            ProximitySensorManager.startProximitySensor(oblafenClient.getContext());
        }
    }

    /**
     * Holds an explicit reference to the service and reads its telephonyService, which stays null
     * until onInit.
     */
    protected class HeadsetReceiver extends BroadcastReceiver {

        final AudioManagerServiceAbstract service;

        HeadsetReceiver(AudioManagerServiceAbstract service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.log(TAG, ": headsetReceiver: onReceive");
            if(service.telephonyService != null) {
                // Firing a call-properties event on the foreground call lets its listeners react
                // to a headset plug or unplug; nothing happens without a foreground call.
                MMtelSessionImpl session = (MMtelSessionImpl) service.telephonyService.getForegroundCall();
                if (session != null){
                    session.fireCallPropertiesChangedEvent();
                }
            }
        }
    }

    /**
     * Checks btManager itself rather than isBluetoothSupported, so it also runs when getInstance
     * succeeded but init failed.
     */
    protected void disconnectAudio() {
        Log.log(TAG, ": disconnectAudio: btManager=", btManager);
        if (btManager != null) {
            btManager.disconnectAudio();
        }
    }
}
