/*
 * Plain stand-in for verizon.net.sip.SipMediaCall, one call of the phone's own IMS API (a device
 * API, not rebuilt here). Only the device's SipManager hands calls out; this one has no media or
 * signalling behind it.
 */
package verizon.net.sip;

import android.view.Surface;
import android.view.SurfaceHolder;

public class SipMediaCall {

    public static class Listener {

        public void onCallBusy(SipMediaCall mediaCall) {
        }

        public void onCallEnded(SipMediaCall mediaCall) {
        }

        public void onCallEstablished(SipMediaCall mediaCall) {
        }

        public void onCallHeld(SipMediaCall mediaCall, boolean locally) {
        }

        public void onCallResumed(SipMediaCall mediaCall, boolean locally) {
        }

        public void onCalling(SipMediaCall mediaCall) {
        }

        public void onChanged(SipMediaCall mediaCall) {
        }

        public void onError(SipMediaCall mediaCall, int errorCode, String message) {
        }

        public void onReadyToCall(SipMediaCall mediaCall) {
        }

        public void onRinging(SipMediaCall mediaCall, SipProfile caller) {
        }

        public void onRingingBack(SipMediaCall mediaCall) {
        }

        public void onChangeRequest(SipMediaCall mediaCall, int requestedChangeMode) {
        }

        public void onVideoAvailable(SipMediaCall mediaCall) {
        }

        public void onVideoHeld(SipMediaCall mediaCall) {
        }

        public void onVideoResumed(SipMediaCall mediaCall) {
        }

        public void onConferenceEvent(SipMediaCall conferenceMediaCall, String event, SipProfile participant) {
        }
    }

    public String getCallId() {
        return null;
    }

    public int getCallType() {
        return 0;
    }

    public int getState() {
        return 0;
    }

    public boolean isInCall() {
        return false;
    }

    public int isOnHold() {
        return 0;
    }

    public boolean isMuted() {
        return false;
    }

    public SipProfile[] getPeerProfile() {
        return null;
    }

    public int getMaxVolume() {
        return 0;
    }

    public void setListener(Listener listener, boolean callbackImmediately) {
    }

    public void answerCall(int timeout) {
    }

    public void answerCallAudioOnly(int timeout) {
    }

    public void rejectCall(int timeout) {
    }

    public void endCall() {
    }

    public void close() {
    }

    public void holdCall(int timeout) {
    }

    public void continueCall(int timeout) {
    }

    public void holdVideo() {
    }

    public void continueVideo() {
    }

    public void changeCall(int callType) {
    }

    public void upgradeAudioCall(int callType) {
    }

    public void acceptChangeRequest(int timeout) {
    }

    public void rejectChangeRequest(int timeout) {
    }

    public void startAudio() {
    }

    public void startMedia() {
    }

    public void toggleMute() {
    }

    public void setSpeakerMode(boolean speakerMode) {
    }

    public void setVolume(int volume) {
    }

    public void sendDtmf(int code) {
    }

    public void setCamera(int cameraId, Surface surface) {
    }

    public void setCamera(int cameraId, SurfaceHolder holder) {
    }

    public void setDisplay(Surface surface) {
    }

    public void setDisplay(SurfaceHolder holder) {
    }
}
