/*
 * Receives the PIN broadcast and hands the PIN to the owning ProvisionManager. For the
 * "smsreceiver.pin" action it takes the text after the first colon of the "pin" extra, stores it
 * with the received flag, stops the broadcast where it can, and counts down the manager's latch so
 * a thread waiting on it can go on.
 */
package com.pelvatix.bvolte.vzmsgs.sync.provisioning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.shared.util.log.core.Logger;

class ProvisionManager$PINIntercepters extends BroadcastReceiver {

    private static final String SILENT_PIN_SENDER_ADDRESS = "555010000000";
    final ProvisionManager provisionManager;

    ProvisionManager$PINIntercepters(ProvisionManager provisionManager) {
        this.provisionManager = provisionManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(ProvisionManager$PINIntercepters.class, "PINIntercepters.onReceive(Context, Intent)");
        String action = intent.getAction();
        if ("smsreceiver.pin".equals(action)) {
            String body = intent.getStringExtra("pin");
            Logger.debug(ProvisionManager$PINIntercepters.class, "body received");
            Logger.debug(ProvisionManager$PINIntercepters.class, "Service Messaage ");
            // Together the three tests accept any body that contains a colon: a leading colon
            // matches the second test and any later one matches the third.
            if (body.startsWith("VZ Messages PIN:") || body.startsWith(":") || body.lastIndexOf(":") > 0) {
                // A limit of 2 splits only at the first colon, so "VZ Messages PIN: 12:34" gives
                // tokens[1] " 12:34", trimmed to "12:34".
                String[] tokens = body.split(":", 2);
                Logger.debug(ProvisionManager$PINIntercepters.class, "found silent pin");
                provisionManager.pin = tokens[1].trim();
                provisionManager.isPinReceived = true;
                // Only an ordered broadcast can be aborted, so for a normal one the abort flag is
                // cleared instead.
                if (isOrderedBroadcast()) {
                    Logger.debug(ProvisionManager$PINIntercepters.class, "aborting Order Broadcast.");
                    abortBroadcast();
                } else {
                    Logger.debug(ProvisionManager$PINIntercepters.class, "aborting non-Order Broadcast.");
                    clearAbortBroadcast();
                }
                // Counted down only after pin and isPinReceived are set, so the released waiter
                // reads both values.
                provisionManager.latch.countDown();
            } else {
                Logger.debug(ProvisionManager$PINIntercepters.class, "Not a service messaage. no need to process");
            }

        }
    }
}
