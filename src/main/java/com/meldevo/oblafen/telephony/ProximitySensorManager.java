/*
 * Starts or stops the device proximity sensor by sending broadcast intents, in response to call
 * events from the telephony service. The constructor registers the object for those events. A
 * ringing call, a video call or idle telephony stops the sensor, and an audio call that is in
 * progress starts it. Starting happens only on phone-type devices. Call state is read from the
 * telephony service on every event and never cached.
 */
package com.meldevo.oblafen.telephony;

import aa.com.summit.beam.utils.DeviceTypeResolver;
import aa.com.summit.beam.utils.DeviceType;

import android.content.Context;
import android.content.Intent;

import com.meldevo.utils.Log;

import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelListener;
import oblafen.telephony.DialogInfo;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyServiceListener;

public class ProximitySensorManager implements MMtelListener, TelephonyServiceListener {

    private Context context;
    private TelephonyService telephonyService;

    /**
     * Registers for both session and telephony events at construction; nothing in this class
     * unregisters them.
     */
    ProximitySensorManager(Context context, TelephonyService telephonyService) {

        this.context = context;
        this.telephonyService = telephonyService;

        telephonyService.addMMtelSessionListener(this);
        telephonyService.addTelephonyServiceListener(this);
    }

    // Only phones get the proximity sensor started
    public static void startProximitySensor(Context context) {
        if (DeviceTypeResolver.getDeviceType(context) == DeviceType.PHONE) {
            Log.logMessage("ProximitySensorManager: startProximitySensor");
            context.sendBroadcast(new Intent("com.oblafen.service.START_PROXIMITY_SENSOR"));
        }
    }

    /**
     * Unlike the start request, the stop broadcast is sent on every device type.
     */
    public static void stopProximitySensor(Context context) {
        Log.logMessage("ProximitySensorManager: stopProximitySensor");
        context.sendBroadcast(new Intent("com.oblafen.service.STOP_PROXIMITY_SENSOR"));
    }

    @Override
    public void onSessionStateChanged(String sessionId, int newState) {
        Log.logMessage("ProximitySensorManager: onSessionStateChanged");
        MMtelSession session = telephonyService.getForegroundCall();
        MMtelSession ringingSession = telephonyService.getRingingCall();
        boolean isVideoCall = false;
        Log.logMessage("ProximitySensorManager: onSessionStateChanged: sessionForeground=", session, " sessionRinging=", ringingSession);

        if (ringingSession != null) {
            stopProximitySensor(context);
        } else if (session != null) {
            isVideoCall = ProximitySensorManager.isCallVideo(session);

            Log.logMessage("ProximitySensorManager: onSessionStateChanged: isVideoCall=", isVideoCall);

            if (isVideoCall) {
                stopProximitySensor(context);
            } else if (telephonyService.isCallInCall()) {
                startProximitySensor(context);
            }
        }
    }

    /**
     * A session counts as video if it has video media or is in state 10 or 11; a null session is
     * never video.
     */
    public static boolean isCallVideo(MMtelSession session) {
        if (session != null) {
            // 0: no video media
            if (session.getVideoMediaType() != 0) {
                return true;
            }

            int state = session.getState();
            return state == 11 || state == 10;
        }

        return false;
    }

    /**
     * Applies the same video-or-audio decision as onSessionStateChanged, but to the given session
     * rather than the foreground call.
     */
    public void onNewOutgoingCall(MMtelSession session) {
        if (session != null) {
            boolean isVideoCall = ProximitySensorManager.isCallVideo(session);
            Log.logMessage("ProximitySensorManager: onNewOutgoingCall: isVideoCall=", isVideoCall);

            if (isVideoCall) {
                stopProximitySensor(context);
            } else if (telephonyService.isCallInCall()) {
                startProximitySensor(context);
            }
        }
    }

    @Override
    public void onTelephonyStateChanged(int newState) {
        Log.logMessage("ProximitySensorManager: onTelephonyStateChanged: newState=", newState);

        if (telephonyService.isCallRinging()) {
            Log.logMessage("ProximitySensorManager: onTelephonyStateChanged: isCallRinging: do nothing");
        } else if (telephonyService.isCallInCall()) {
            MMtelSession session = telephonyService.getForegroundCall();
            Log.logMessage("ProximitySensorManager: onTelephonyStateChanged: isCallInCall: fgCall=", session);

            if (session != null && session.getVideoMediaType() == 0) {
                startProximitySensor(context);
            }
        } else if (telephonyService.isCallIdle()) {
            Log.logMessage("ProximitySensorManager: onTelephonyStateChanged: isCallIdle");
            stopProximitySensor(context);
        }
    }

    /**
     * The remaining callbacks leave the sensor unchanged.
     */
    @Override
    public void onVideoOffered(String sessionId, int mediaType) {
    }

    @Override
    public void onCallPropertiesChanged(String sessionId) {
    }

    @Override
    public void onVideoAccepted(String sessionId) {
    }

    @Override
    public void onVideoRejected(String sessionId) {
    }

    @Override
    public void onVideoRemoved(String sessionId, int mediaType) {
    }

    @Override
    public void onCallHealthChanged(String sessionId, int callHealth) {
    }

    @Override
    public void onCallDiverted(String id, String sessionId, String divertedUri) {
    }

    @Override
    public void onConfCallEvent(String id, int event, String remoteParty, String call_state) {
    }

    @Override
    public void onDialogSubscribeEvent(DialogInfo[] dialogInfoUpdate) {
    }

    @Override
    public void onRemoteCallStateChanged() {
    }

    @Override
    public void onCallReplaced() {
    }

    @Override
    public void onRttReceivedEvent(String id, String rttText) {
    }

    @Override
    public void onDialStringResult(boolean dialStringEntered, String dialString) {

    }
}
