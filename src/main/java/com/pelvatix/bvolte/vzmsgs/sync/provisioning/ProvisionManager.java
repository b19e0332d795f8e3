package com.pelvatix.bvolte.vzmsgs.sync.provisioning;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.shared.util.log.core.Logger;
import com.pelvatix.common.json.RestResponse;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.VMAProvision;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app's client of the message-store provisioning server: handset provisioning (PIN by SMS,
 * subscription check, mailbox), linked devices, push and messaging-assistant settings. Answers
 * with the SDK result codes: 9001 is success.
 *
 * The code names no address and no request format for this server (unlike the scheduled
 * messaging server, which has its host in the settings), so no request can be sent: every call
 * that asks the server ends as a failed request, with REQUEST_FAILED, or with NO_UPDATES, null or
 * an empty list where the call answers with those, and the callers take their failure paths.
 */
public class ProvisionManager implements VMAProvision {

    /**
     * The result of a request that could not be made. Server codes start at 9001; 9000 is the
     * base that the IMAP side adds a server status to, here with no status.
     */
    private static final int REQUEST_FAILED = 9000;
    /** How long the handset provisioning waits for the PIN SMS. */
    private static final long PIN_WAIT_SECONDS = 60;

    private final Context context;
    private final AppSettings settings;
    private final ArrayList<ProvisionStatusListener> listeners = new ArrayList<ProvisionStatusListener>();

    // set by ProvisionManager$PINIntercepters when the PIN SMS comes in
    volatile String pin;
    volatile boolean isPinReceived;
    volatile CountDownLatch latch = new CountDownLatch(1);

    public ProvisionManager(Context context) {
        this.context = context;
        this.settings = ApplicationSettings.getInstance(context);
    }

    /**
     * Adds a listener that gets the provisioning steps of every provisioning run.
     */
    public void subscribe(ProvisionStatusListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    private void notifyStatus(ProvisionStatusListener listener, int state, int status) {
        ArrayList<ProvisionStatusListener> all;
        synchronized (listeners) {
            all = new ArrayList<ProvisionStatusListener>(listeners);
        }
        if (listener != null && !all.contains(listener)) {
            all.add(listener);
        }
        for (ProvisionStatusListener l : all) {
            l.onStatusChanged(state, status);
        }
    }

    /**
     * Sends one request to the provisioning server. The code gives neither the server's address
     * nor the request's format, so the request fails: without a data connection, or with one.
     */
    private int request(String call) {
        if (!hasDataConnectivity()) {
            Logger.debug(getClass(), call + ": no data connection");
            return REQUEST_FAILED;
        }
        Logger.debug(getClass(), call + ": no provisioning server address is known, request failed");
        return REQUEST_FAILED;
    }

    public boolean hasDataConnectivity() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ------------------------------------------------------------------ handset provisioning

    /**
     * Provisions this handset for the number: the server sends a PIN by SMS (STATE_GENERATE_PIN),
     * PINIntercepters takes it from the SMS (STATE_WAIT_FOR_PIN), then it is validated, the
     * subscription checked and the mailbox made. Each step reports its result code to the
     * listener; the first code other than 9001 ends the run and is returned.
     */
    public int doHandsetProvisioning(String xn, String certificate, ProvisionStatusListener listener) {
        Logger.debug(getClass(), "doHandsetProvisioning(): device=" + certificate);
        int result = generatePIN(xn, certificate, false);
        notifyStatus(listener, ProvisionStatusListener.STATE_GENERATE_PIN, result);
        if (result != 9001) {
            return result;
        }
        String received = waitForPin();
        notifyStatus(listener, ProvisionStatusListener.STATE_WAIT_FOR_PIN, received == null ? REQUEST_FAILED : 9001);
        if (received == null) {
            return REQUEST_FAILED;
        }
        result = isValidLoginPIN(xn, received);
        notifyStatus(listener, ProvisionStatusListener.STATE_VALIDATE_PIN, result);
        if (result != 9001) {
            return result;
        }
        result = isVMASubscriber(xn);
        notifyStatus(listener, ProvisionStatusListener.STATE_VERIFY_SUBSCRIPTION, result);
        if (result != 9001 && result != 9010) {
            return result;
        }
        result = doProvision();
        notifyStatus(listener, ProvisionStatusListener.STATE_CREATE_MAIL_BOX, result);
        return result;
    }

    /**
     * A handset that was provisioned before goes through the same steps again.
     */
    public int doHandsetReconnect(String xn, String certificate, ProvisionStatusListener listener) {
        return doHandsetProvisioning(xn, certificate, listener);
    }

    /**
     * Waits for the PIN SMS that PINIntercepters catches, and returns the PIN, or null when none
     * came in time.
     */
    private String waitForPin() {
        pin = null;
        isPinReceived = false;
        latch = new CountDownLatch(1);
        ProvisionManager$PINIntercepters receiver = new ProvisionManager$PINIntercepters(this);
        IntentFilter filter = new IntentFilter("smsreceiver.pin");
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        try {
            latch.await(PIN_WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            context.unregisterReceiver(receiver);
        }
        return isPinReceived ? pin : null;
    }

    public int generatePIN(String user, String email, boolean optintransliteration) {
        return request("generatePIN");
    }

    public int isValidLoginPIN(String xn, String pin) {
        return request("isValidLoginPIN");
    }

    public int isVMASubscriber(String xn, boolean onlyedencheck) {
        return request("isVMASubscriber");
    }

    public int isVMASubscriber(String xn) {
        return isVMASubscriber(xn, false);
    }

    public int doProvision() {
        return request("doProvision");
    }

    public String requestSpcPin(String xn, String password) {
        request("requestSpcPin");
        return null;
    }

    public int registerVMATokenFromSPC(String xn, String pin) {
        return request("registerVMATokenFromSPC");
    }

    public int getExternalToken() {
        return request("getExternalToken");
    }

    /**
     * Runs doProvision again after the delay (ms) on a background thread, counting the attempts in
     * the settings under ATTEMPT_COUNT.
     */
    public void schedule(int delay) {
        final long attempts = settings.getLongSetting(ATTEMPT_COUNT, 0L) + 1;
        settings.put(ATTEMPT_COUNT, attempts);
        Logger.debug(getClass(), "schedule(): attempt " + attempts + " in " + delay + " ms");
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                new Thread(new Runnable() {
                    public void run() {
                        doProvision();
                    }
                }, "VMA_PROVISION_RETRY").start();
            }
        }, delay);
    }

    public int deleteVMAAccount() {
        return request("deleteVMAAccount");
    }

    // ------------------------------------------------------------------ updates

    /**
     * No time of the last update check is kept, so no check is due.
     */
    public boolean isTimeToUpdate() {
        return false;
    }

    /**
     * A check that cannot reach the server finds no update.
     */
    public int checkUpdate() {
        request("checkUpdate");
        return NO_UPDATES;
    }

    // ------------------------------------------------------------------ linked devices

    /**
     * The devices linked to the account; a failed request gives none.
     */
    public ArrayList syncLinkedDevices() {
        request("syncLinkedDevices");
        return new ArrayList();
    }

    public int deleteLinkedDevice(String deviceId, String prid) {
        return request("deleteLinkedDevice");
    }

    public int deleteAllLinkedDevices() {
        return request("deleteAllLinkedDevices");
    }

    public RestResponse enableDisableDevice(String phoneNumber) {
        request("enableDisableDevice");
        return null;
    }

    public String getLinkedVoicedevices(String linkedVoice) {
        request("getLinkedVoicedevices");
        return null;
    }

    public String removeDevice(String toBeRemoved, String call_owner, String call_owner_pin) {
        request("removeDevice");
        return null;
    }

    public RestResponse updateE911Location(String phoneNumber, boolean enable) {
        request("updateE911Location");
        return null;
    }

    public RestResponse queryDeviceE911Address() {
        request("queryDeviceE911Address");
        return null;
    }

    // ------------------------------------------------------------------ push

    public int registerGCMToken(String serverId) {
        return request("registerGCMToken");
    }

    public int enablePushNotification() {
        return request("enablePushNotification");
    }

    public int disablePushNotification() {
        return request("disablePushNotification");
    }

    // ------------------------------------------------------------------ messaging assistants

    public int enableSentText() {
        return request("enableSentText");
    }

    public int disableSentText() {
        return request("disableSentText");
    }

    public int enableAutoReply(String message, Date endtime) {
        return request("enableAutoReply");
    }

    public int disableAutoReply() {
        return request("disableAutoReply");
    }

    public int enableAutoforward(String phoneNumber, String message) {
        return request("enableAutoforward");
    }

    public int disableAutoForward() {
        return request("disableAutoForward");
    }

    public int syncMessagingAssistantsSettings(boolean b) throws IOException {
        return request("syncMessagingAssistantsSettings");
    }

    public int syncMessagingAssistantsSettings() throws IOException {
        return syncMessagingAssistantsSettings(false);
    }

    public int queryMessagingAssistantfeatures(long startdate, long enddate) {
        return request("queryMessagingAssistantfeatures");
    }

    public int cancelGatewayMsgDelivery(String msgTrackingId, String senderId, boolean markRead) {
        return request("cancelGatewayMsgDelivery");
    }
}
