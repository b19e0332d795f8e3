/*
 * Dispatches the four MessagingService broadcast actions to that service. It records the opened
 * thread id, starts provisioning with or without a token, or resets VMA settings; other actions
 * are ignored.
 */
package com.meldevo.beam.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldevo.utils.Log;

class MessagingReceiver extends BroadcastReceiver {
    final MessagingService service;
    MessagingReceiver(MessagingService service) {
        this.service = service;
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context arg0, Intent intent) {
        String action = intent.getAction();

        if (action.equals(MessagingService.ACTION_SET_OPENED_THREAD_ID)) {
            Log.log(MessagingService.TAG, "received->" + MessagingService.ACTION_SET_OPENED_THREAD_ID);
            // A missing extra stores -1, the same value the service starts with.
            service.currentOpenedThreadId = intent.getLongExtra(MessagingService.EXTRA_CURRENT_OPENED_THREAD_ID, -1);
        } else if (action.equals(MessagingService.ACTION_START_PROV)) {
            Log.log(MessagingService.TAG, "received->" + MessagingService.ACTION_START_PROV);
            service.startVmaProvisioning();
        } else if (action.equals(MessagingService.ACTION_START_PROV_TOKEN)) {
            Log.log(MessagingService.TAG, "received->" + MessagingService.ACTION_START_PROV_TOKEN);
            String token = intent.getStringExtra(MessagingService.EXTRA_PROV_TOKEN);
            // The token is null when the extra is absent, and the service skips it if provisioning
            // is already done.
            service.startProvisioningWithToken(token);
        } else if (action.equals(MessagingService.ACTION_RESET_VMA_SETTINGS)) {
            Log.log(MessagingService.TAG, "received->" + MessagingService.ACTION_RESET_VMA_SETTINGS);
            // This runs on the receiving thread; the service moves the reset itself onto a new
            // thread.
            service.resetVmaSettings();
        }
    }
}
