/*
 * Follows Bluetooth headset and adapter broadcasts to switch the in-call audio mode through the
 * client session's AudioManagerService and to ask the in-call screens to refresh. A headset
 * connecting applies mode 2. Disconnecting applies mode 0 when the foreground call is in state 1
 * with video active, and mode 1 otherwise, including when there is no telephony service or no
 * call. Headset audio changes are only logged, and the adapter turning off asks the Bluetooth view
 * to refresh. A caller registers the receiver with getIntentFilter's filter.
 */
package com.meldevo.beam.receivers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.oblafen.service.listeners.ClientSession;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.Log;

import oblafen.audio.AudioManagerService;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.TelephonyService;

public class BluetoothReceiver extends BroadcastReceiver
{
    private String logTag = "BluetoothReceiver";

    @Override
    public void onReceive(Context aContext, Intent aIntent)
    {
        try
        {
            String action = aIntent.getAction();
            Log.logMessage(logTag, ":  onReceive: action=", action);

            Log.logIntent(aIntent);

            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action))
            {
                // A missing extra defaults to 0, which equals BluetoothProfile.STATE_DISCONNECTED,
                // so it takes the disconnect path.
                int state = aIntent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
                Log.logMessage(logTag, ":  onReceive: state=", state);

                if (state == BluetoothProfile.STATE_CONNECTED)
                {
                    applyAudioMode(aContext, 2);
                    // The refresh broadcast carries the same mode number that was just applied.
                    sendIntent(aContext, "com.oblafen.service.ACTION_INCALL_REFRESH_AUDIO_VIEWS", 2);
                }
                else if (state == BluetoothProfile.STATE_DISCONNECTED)
                {
                    // Starts false and becomes true on every path except a foreground call in
                    // state 1 with video active; that case gets mode 0 and no refresh broadcast.
                    boolean setToHeadset = false;
                    TelephonyService telephonyService = ClientSession.getInstance().getTelephonyService();
                    Log.logMessage(logTag, ":  onReceive: telephonyService=", telephonyService);
                    if (telephonyService != null)
                    {
                        MMtelSession session = telephonyService.getForegroundCall();
                        Log.logMessage(logTag, ":  onReceive: session=", session);
                        if (session != null)
                        {
                            Log.logMessage(logTag, ":  onReceive: session.getState=", session.getState(), ", session.isVideoActive=", session.isVideoActive());

                            if (session.getState() == 1 && session.isVideoActive())
                            {
                                applyAudioMode(aContext, 0);
                            }
                            else
                            {
                                setToHeadset = true;
                            }
                        }
                        else
                        {
                            setToHeadset = true;
                        }
                    }
                    else
                    {
                        setToHeadset = true;
                    }

                    Log.logMessage(logTag, ":  onReceive: setToHeadset=", setToHeadset);
                    if (setToHeadset)
                    {
                        applyAudioMode(aContext, 1);
                        sendIntent(aContext, "com.oblafen.service.ACTION_INCALL_REFRESH_AUDIO_VIEWS", 1);
                    }
                }
            }
            else if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action))
            {
                int state         = aIntent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
                int previousState = aIntent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, 0);
                Log.logMessage(logTag, ":  onReceive: state=", state, " previousState=", previousState);

                // These branches only log; headset audio transitions change no audio mode.
                if (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED)
                {
                    Log.logMessage(logTag, ":  onReceive: CALL DISCONNECTED");
                }
                else if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED)
                {
                    Log.logMessage(logTag, ":  onReceive: CALL CONNECTED");
                }
                else if (state == BluetoothHeadset.STATE_AUDIO_CONNECTING)
                {
                    Log.logMessage(logTag, ":  onReceive: CALL CONNECTING");
                }
            }
            else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
            {

                // The ERROR default means a missing extra matches no state here and nothing
                // happens.
                int state = aIntent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                Log.logMessage(logTag, ":  onReceive: ACTION_STATE_CHANGED: state=", state);

                if (state == BluetoothAdapter.STATE_OFF)
                {
                    // Passing -1 makes sendIntent omit the audio mode extra.
                    sendIntent(aContext, "com.oblafen.service.ACTION_INCALL_REFRESH_BLUETOOTH_VIEW", -1);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing when the client session has no AudioManagerService. Otherwise the preference is
     * reset to false whatever setAudioMode returned.
     */
    private void applyAudioMode(Context aContext, int aAudioModeNum)
    {
        AudioManagerService audioManagerService = ClientSession.getInstance().getAudioManagerService();
        if (audioManagerService != null)
        {
            boolean result = audioManagerService.setAudioMode(aAudioModeNum);
            Log.logMessage(logTag, ": setAudioMode: result=", result);
            PreferencesController.setPreference(aContext, "USER_VOICECALL_SPEAKERPHONE_LINE_BUSY_IS_ACTIVATED_STATUS", false);
        }
    }


    /**
     * The class does not register itself; a caller passes this filter when registering it
     * dynamically.
     */
    public IntentFilter getIntentFilter()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED); // not used
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED); // not used
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        return filter;
    }


    public void sendIntent(Context aContext, String aAction, int aMode)
    {
        Log.logMessage(logTag, ":  sendIntent: action=", aAction);
        Intent notifyIntent = new Intent(aAction);

        // Only non-negative modes are attached, so 0, 1 and 2 travel with the intent and -1 sends
        // it without the extra.
        if (aMode > -1)
        {
            notifyIntent.putExtra("com.oblafen.service.extras.EXTRA_AUDIO_MODE", aMode);
        }

        aContext.sendBroadcast(notifyIntent);
    }


}
