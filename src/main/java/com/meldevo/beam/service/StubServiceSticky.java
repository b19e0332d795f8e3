/*
 * Watches SIP traffic for a V4B user and enables the home activity once one is found. While the
 * home activity is disabled and the vendor IMS API exists, onStartCommand opens one SIP dialog
 * filtered on the P-Associated-URI header. It then passes the stored REGISTER response and every
 * later dialog message through processSipMessage. A message counts as a hit when it is a 200
 * response to REGISTER carrying an associated URI whose display name is V4B. Once the home
 * activity is enabled, the service stops itself or declines to stay sticky.
 */
package com.meldevo.beam.service;

import com.meldevo.beam.app.AppModeHelper;
import aa.com.summit.beam.controllers.HomeActivityController;
import aa.com.summit.beam.service.stub.SipMessage;
import aa.com.summit.beam.service.stub.UriStub;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.sip.SipRegistrationListener;
import android.os.IBinder;
import android.text.TextUtils;

import com.meldevo.utils.Log;

import java.util.HashMap;

import verizon.net.sip.SipDialog;
import verizon.net.sip.SipManager;

public class StubServiceSticky extends Service {
    private SipDialog sipDialog;
    private SipRegistrationListener registrationListener;

    @Override
    public IBinder onBind(Intent intent) {
            return null;
        }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.log("StubService: onCreate");

        // Stops at once when the app is already shown. onStartCommand repeats this check for start
        // requests that still arrive.
        if (HomeActivityController.isHomeActivityEnabled(this)) {
            Log.log("StubService: onCreate: abort, home activity is enabled");
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = 0;

        if (HomeActivityController.isHomeActivityEnabled(this)) {
            Log.log("StubService: onStartCommand: abort, home activity is enabled");
            result = START_NOT_STICKY;
        } else {
            // A null intent, as on a sticky restart, gives a null action, which is only logged.
            String action = intent != null ? intent.getAction() : null;
            boolean isCompatible = isVzApiAvailable();

            Log.log("StubService: onStartCommand: action=", action, ", isCompatible=", isCompatible);

            if (!isCompatible) {
                result = START_NOT_STICKY;
            } else {
                boolean isFirstInit = initSipDialog();

                Log.log("StubService: onStartCommand: done: isFirstInit=", isFirstInit);

                // START_STICKY lets the system recreate the service after a kill; repeated starts
                // reuse the dialog that is already open.
                result = START_STICKY;
            }
        }

        return result;
    }

    private void processRegisterResponse(SipManager sipManager) {
        try {
            String sipMsg = sipManager.getRegisterResponse();

            // Checks the REGISTER response the SIP manager already holds, in addition to the
            // messages the listener receives later. Empty or null responses are skipped, and
            // errors are printed.
            if (!TextUtils.isEmpty(sipMsg)) {
                processSipMessage(this, sipMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isVzApiAvailable() {
        boolean isVzApiExisting = AppModeHelper.isVzImsApiAvailable();

        Log.log("StubService: isVzApiExisting=", isVzApiExisting);

        return isVzApiExisting;
    }

    private boolean initSipDialog() {
        boolean isFirstInit = false;

        // The dialog is opened at most once per service instance; the return value reports whether
        // this call opened it.
        if (this.sipDialog == null) {
            isFirstInit = true;

            this.registrationListener = new SipRegistrationCallback(this);
            SipManager sipManager = SipManager.newInstance(this);
            PendingIntent localPendingIntent = PendingIntent.getBroadcast(this, 5001, new Intent(
                    "com.pelvatix.v4b.SIP_DIALOG"), PendingIntent.FLAG_IMMUTABLE);
            HashMap<String, String[]> filterParams = new HashMap<>();
            filterParams.put("P-Associated-URI", new String[] {
                    "V4B"
            });

            // The loop only logs each filter header and its values; a null value array is logged
            // as =null.
            for (String name : filterParams.keySet()) {
                String[] value = filterParams.get(name);
                if (value == null) {
                    Log.log("StubService: filter: ", name, "=null");
                } else {
                    Log.log("StubService: filter: ", name, "=", TextUtils.join(", ", value));
                }
            }

            sipDialog = sipManager.openSipDialog(localPendingIntent, filterParams, this.registrationListener, 1);
            // If openSipDialog returns null, no listener is attached and only the register
            // response below is checked.
            if (this.sipDialog != null) {
                this.sipDialog.setListener(filterParams, new SipDialogListener(this));
            }
            Log.log("StubService: sipDialog is initialized: sipDialog=", this.sipDialog);

            processRegisterResponse(sipManager);
        } else {
            Log.log("StubService: ignore, sipDialog is already created");
        }

        return isFirstInit;
    }

    final void processSipMessage(Context appCtx, String sipMessage) {
        Log.log("StubService: processSipMessage: message=", sipMessage);

        SipMessage msg = SipMessage.parse(sipMessage);
        if (msg != null) {
            boolean isV4bUser = isV4bUser(msg);
            Log.log("StubService: processSipMessage: isV4bUser=", isV4bUser);
            if (isV4bUser) {
                onV4bUserDetected(appCtx);
            }
        }
    }

    private void onV4bUserDetected(Context appCtx) {
        Log.log("StubService: onV4bUserDetected: show app");
        HomeActivityController.setHomeActivityEnabled(appCtx, true);
    }

    private boolean isV4bUser(SipMessage sipMessage) {
        // Only responses qualify; requests always return false.
        if (sipMessage.isResponse) {
            int code = sipMessage.getStatusCode();
            String cSeq = sipMessage.getHeader("CSeq");

            // Example: status 200 with CSeq "1 REGISTER" passes this check, while a 401, or a 200
            // to INVITE, returns false.
            if (code == 200 && cSeq.contains("REGISTER")) {
                String[] uris = sipMessage.getHeaderValues("P-Associated-URI");

                if (uris != null) {
                    for (String u: uris) {
                        Log.log("StubService: processSipMessage: isV4bUser: uri=", u);

                        UriStub uriStub = new UriStub(u);

                        // The first URI whose parsed display name equals V4B, ignoring case,
                        // returns true. A header with no such URI returns false.
                        if ("V4B".equalsIgnoreCase(uriStub.displayName)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }
}
