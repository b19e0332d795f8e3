/*
 * Receives media-button broadcasts, reads the key event carried in the intent, and logs key-down
 * presses of the headset hook, play/pause and stop keys; no call action is taken. Any exception is
 * printed and swallowed so the receiver returns normally.
 */
package com.meldevo.oblafen.telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.meldevo.utils.Log;

public class RemoteControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.logMessage("RemoteControlReceiver: onReceive: action=", intent.getAction());

            Log.logIntent(intent);

            //Try to get the hard key event
            KeyEvent event = (KeyEvent)intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            // Only key-down is handled, so a single press is logged once rather than again on
            // key-up.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int kc = event.getKeyCode();// Media ops
                Log.logMessage("RemoteControlReceiver: onReceive: keyCode=", kc);

                Log.logMessage("RemoteControlReceiver: onReceive: keyCode=", kc);

                // Keys other than the three listed fall through with no extra logging.
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                        Log.logMessage("RemoteControlReceiver: onReceive: answer ringing call");
                        break;
                    }

                    case KeyEvent.KEYCODE_MEDIA_STOP: {
                        Log.logMessage("RemoteControlReceiver: onReceive: stop clicked");
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
