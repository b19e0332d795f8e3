/*
 * Routes call-bug broadcasts registered by V4BService onto that service and its CallBugController.
 * INIT_CALL_BUG builds the controller through initCallBug. Every other action is only logged until
 * callBugInitialized is set. After that, configuration changes relayout the bug, and content and
 * foreground extras go to the controller. The visibility action shows or hides the bug. A reset
 * hides the bug first and, if the controller still reports it visible, defers the reset by 1000 ms
 * through CallBugResetTask.
 */
package com.meldevo.beam.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import aa.com.summit.beam.service.bubble.CallBugController;
import com.meldevo.utils.Log;

class CallBugReceiver extends BroadcastReceiver {
    final V4BService service;
    CallBugReceiver(V4BService service) {
        this.service = service;
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context arg0, Intent intent) {
        String action = intent.getAction();

        Log.log(V4BService.TAG, "received->" + action + " isInitialized=" + service.callBugInitialized);

        // INIT_CALL_BUG matches none of the branches below, so once initialization is done it does
        // nothing more. Each one builds a fresh controller, replacing any earlier one.
        if (action.equals("INIT_CALL_BUG")) {
            Log.log(V4BService.TAG, "received->INIT_CALL_BUG");
            service.initCallBug();
            service.callBugInitialized = true;
        }

        if (service.callBugInitialized) {
            if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                Log.log(V4BService.TAG, "received->" + Intent.ACTION_CONFIGURATION_CHANGED);
                service.callBugController.relayout(true);
            } else if (action.equals("SET_CALL_BUG_CONTENT_ACTION")) {
                Log.log(V4BService.TAG, "received->SET_CALL_BUG_CONTENT_ACTION");
                service.callBugController.updateContent(intent);
            } else if (action.equals("SET_CALL_BUG_VISIBILITY_ACTION")) {
                int visibleLine = intent.getIntExtra(CallBugController.EXTRA_V4B_VISIBILITY, 0);

                Log.log(V4BService.TAG, "received->SET_CALL_BUG_VISIBILITY_ACTION, visibleLine=" + visibleLine);

                if (visibleLine > 0) {
                    service.showCallBug(visibleLine);
                } else {
                    service.hideCallBug();
                }
            } else if (action.equals("SET_APP_FOREGROUND_ACTION")) {
                Log.log(V4BService.TAG, "received->SET_APP_FOREGROUND_ACTION");
                boolean isForeground = intent.getBooleanExtra(CallBugController.EXTRA_APP_FOREGROUND, false);
                service.callBugController.setAppForeground(isForeground);
            } else if (action.equals("RESET_CALL_BUG_ACTION")) {
                Log.log(V4BService.TAG, "received->RESET_CALL_BUG_ACTION");

                // reset call-bug:
                // 1. hide bug
                // 2. reset it, delayed while it is still visible
                service.hideCallBug();

                if (service.callBugController.isVisible()) {
                    // The Handler binds to the looper of the receiving thread, which is the main
                    // thread for a receiver registered without a handler, and runs the reset there
                    // one second later.
                    new Handler().postDelayed(new CallBugResetTask(this), 1000);
                } else {
                    service.callBugController.reset();
                }
            }
        }
    }
}
