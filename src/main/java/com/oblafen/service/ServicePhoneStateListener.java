/*
 * Reacts to circuit-switched call-state and data-connection changes from Android telephony and
 * adjusts the packet-switched calls of the connected client. When a CS call starts, it ends a
 * still-ringing HD call and either holds the foreground HD call or, for video that cannot be held,
 * hangs it up. When the CS call returns to idle, it resumes a call that this listener held.
 * Data-connection changes are passed to the client and, on connect, to the API controller. The
 * only state is the autoUnholdWhenCsOver flag, which carries the hold decision from OFFHOOK to
 * IDLE.
 */
package com.oblafen.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.oblafen.service.listeners.ClientSession;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import oblafen.OblafenClient;
import oblafen.mmtel.MMtelSession;
import oblafen.netconfig.StackConfig;
import oblafen.telephony.TelephonyService;

public class ServicePhoneStateListener extends PhoneStateListener {
	private final ListenerRegistry oblafenController;
	private final OblafenService oblafenService;
    /**
     * Set on OFFHOOK when this listener held a voice call; cleared on every IDLE, so only a hold
     * made by this listener is undone.
     */
    private boolean autoUnholdWhenCsOver;

    ServicePhoneStateListener(ListenerRegistry oblafenController, OblafenService service) {
		this.oblafenController = oblafenController;
		this.oblafenService = service;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		try {
            // In native phone mode every call-state event is ignored, and the unhold flag is not
            // reset either.
            if (oblafenService.getConfig().nativePhoneMode) {
                Log.logMessage("ServicePhoneStateListener: is native phone, ignore");
                return;
            }
			// Forwards the incoming CS number only when the API controller runs and the client is
			// connected; a failure there does not stop the HD-call handling below.
			if (state == TelephonyManager.CALL_STATE_RINGING && OblafenApiController.isRunning() && ClientSession.isConnected()) {
				try {
					oblafenController.notifyIncomingCsCall(incomingNumber);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// check if ongoing HD call
            if (ClientSession.isConnected()) {
                TelephonyService ts = (TelephonyService) ClientSession.getClient().getService("telephony");
                MMtelSession fgCall = ts.getForegroundCall();
                MMtelSession ringingCall = ts.getRingingCall();
                Log.logMessage("ServicePhoneStateListenerImpl: onCallStateChanged: state=", state, ", hasRingingCall=", ringingCall != null, ", hasFgCall=", fgCall!=null);
                // Any non-idle CS state (ringing or offhook) rejects a ringing HD call so the two
                // calls don't compete.
                if (state != TelephonyManager.CALL_STATE_IDLE && ringingCall != null) {
                    Log.logMessage("ServicePhoneStateListenerImpl: onCallStateChanged: incoming CS while ongoing ringing HD call, end ringing HD call");
                    ts.hangUpCallWithId(ringingCall.getSessionId());
                }
                if (fgCall != null) {
                    String callId = fgCall.getSessionId();
                    boolean isOnHold = ts.isCallOnHold(callId);
                    // if VIDEO call, hang up or hold
                    boolean isVideoCall = fgCall.getVideoMediaType() != 0;
                    boolean isSupportingVideoHold = isVideoHoldSupported();
                    Log.logMessage("ServicePhoneStateListenerImpl: onCallStateChanged: isOnHold=", isOnHold, ", isVideoCall=", isVideoCall, ", isSupportingVideoHold=", isSupportingVideoHold);
                    // Video without hold support cannot be parked, so it is ended instead; the
                    // speaker is switched off together with it.
                    if (isVideoCall && !isSupportingVideoHold) {
                        if (state != TelephonyManager.CALL_STATE_IDLE) {
                            Log.logMessage("ServicePhoneStateListenerImpl: onCallStateChanged: CS call ongoing, hang up video call");
                            ts.hangUpCallWithId(fgCall.getSessionId());
                            ts.setSpeakerMode(false);
                        }
                    } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                        // auto unhold PS call
                        Log.logMessage("ServicePhoneStateListenerImpl: onCallStateChanged: unhold PS call: autoUnholdWhenCSCallIsOver=", autoUnholdWhenCsOver);
                        // Example: a voice call held at OFFHOOK set the flag true, so IDLE unholds
                        // it; a call the user held before the CS call leaves the flag false and
                        // stays held.
                        if (autoUnholdWhenCsOver && isOnHold) {
                            ts.unholdCallWithId(callId);
                        }
                    } else if (state == TelephonyManager.CALL_STATE_OFFHOOK && ! isOnHold) {
                        Log.logMessage("ServicePhoneStateListenerImpl: onCallStateChanged: hold PS call");
                        ts.holdCallWithId(callId);
                        // A video call held on a stack with video-hold support leaves the flag
                        // false, so it is not resumed automatically.
                        autoUnholdWhenCsOver = !isVideoCall;
                    }
                }
            }
		} catch (Throwable e) {
			e.printStackTrace();
		}
        // Runs outside the try, so the flag is cleared at IDLE even if the handling above threw.
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            autoUnholdWhenCsOver = false;
        }
	}

    /**
     * True only when the client is an OblafenClientImpl whose stack config is named
     * beammeto_summit; a failed cast or any other exception gives false.
     */
    private boolean isVideoHoldSupported() {
        try {
            OblafenClient oblafenClient = ClientSession.getClient();
            if (oblafenClient != null) {
            	StackConfig config = ((OblafenClientImpl)oblafenClient).getStackConfig();
                // VideoHold is only enabled for the beammeto_summit stack
                if (config != null && "beammeto_summit".equals(config.stackName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
	public void onDataConnectionStateChanged(int state, int networkType) {
		Log.log("ServicePhoneStateListenerImpl: onDataConnectionStateChanged state=" + state + " type=" + networkType);
		try {
			OblafenClient oblafenClient = ClientSession.getClient();
			if (oblafenClient != null) {
				// The client receives the network type while data is connected, otherwise 0.
				oblafenClient.notifyConnectionChanged(state == TelephonyManager.DATA_CONNECTED ? networkType : 0);
			}
			// Only a transition to connected notifies the API controller; disconnects reach the
			// client alone.
			if (state == TelephonyManager.DATA_CONNECTED) {
				OblafenApiController oblafenApiController = OblafenApiController.getInstance();
				if (oblafenApiController != null) {
					oblafenApiController.onDataConnectionAvailable();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
