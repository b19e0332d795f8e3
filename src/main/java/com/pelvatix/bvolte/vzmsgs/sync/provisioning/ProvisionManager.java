package com.pelvatix.bvolte.vzmsgs.sync.provisioning;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncService;
import com.pelvatix.common.json.JSONRestClient;
import com.pelvatix.common.json.RestResponse;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.VMAProvision;
import com.pelvatix.messaging.vzmsgs.provider.Vma;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
 * messaging server, which has its host in the settings): the address is the setting
 * KEY_SERVER_URL, and each call is a JSON POST of its arguments to the call's name under it, whose
 * JSON answer holds the result code ("status") and, where the call gives them, the account values
 * kept in the settings. Without the setting, or a data connection, a call ends as a failed
 * request, with REQUEST_FAILED, or with NO_UPDATES, null or an empty list where the call answers
 * with those, and the callers take their failure paths.
 */
public class ProvisionManager implements VMAProvision {

    /** The setting that holds the provisioning server's base URL. */
    public static final String KEY_SERVER_URL = "vma.provisioning.url";
    /**
     * The result of a request that could not be made. Server codes start at 9001; 9000 is the
     * base that the IMAP side adds a server status to, here with no status.
     */
    private static final int REQUEST_FAILED = 9000;
    /** How long the handset provisioning waits for the PIN SMS. */
    private static final long PIN_WAIT_SECONDS = 60;
    /** The account values an answer may carry, and the settings that keep them. */
    private static final String[][] ACCOUNT_VALUES = {
            {"mdn", "vma.mdn"}, {"loginToken", "vma.login.token"}, {"imapHost", "vma.imap.host"},
            {"imapPort", "vma.imap.port"}, {"imapSsl", "vma.imap.ssl"}, {"smHost", "vma.sm.host"},
            {"deviceId", "vma.key.device.id"}, {"existingSubscriber", "vma.existing.subscriber"},
            {"provisioned", "vma.provisioned"}
    };

    private final Context context;
    private final AppSettings settings;
    /**
     * Guarded by synchronizing on the list itself.
     */
    private final ArrayList<ProvisionStatusListener> listeners = new ArrayList<ProvisionStatusListener>();

    // set by ProvisionManager$PINIntercepters when the PIN SMS comes in
    volatile String pin;
    volatile boolean isPinReceived;
    /**
     * A fresh latch per wait. volatile so that the receiver's thread sees the latch and PIN that
     * waitForPin set up.
     */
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
            // Null and duplicate listeners are ignored, so each listener hears a step once.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    private void notifyStatus(ProvisionStatusListener listener, int state, int status) {
        ArrayList<ProvisionStatusListener> all;
        synchronized (listeners) {
            // Callbacks run on a copy, outside the lock, so a listener can subscribe during a
            // callback without a ConcurrentModificationException.
            all = new ArrayList<ProvisionStatusListener>(listeners);
        }
        // The run's own listener is added only when not already subscribed, so it is not told
        // twice.
        if (listener != null && !all.contains(listener)) {
            all.add(listener);
        }
        for (ProvisionStatusListener l : all) {
            // Listeners are called on the provisioning thread, not the main thread.
            l.onStatusChanged(state, status);
        }
    }

    /**
     * Sends one call to the provisioning server with its arguments (name, value pairs); returns
     * the server's response, or null where the request could not be made.
     */
    private RestResponse post(String call, Object... args) {
        String url = settings.getStringSettings(KEY_SERVER_URL);
        if (url == null) {
            Logger.debug(getClass(), call + ": no provisioning server address is set, request failed");
            return null;
        }
        if (!hasDataConnectivity()) {
            Logger.debug(getClass(), call + ": no data connection");
            return null;
        }
        try {
            JSONObject body = new JSONObject();
            // args must be String names, each followed by its value. An odd trailing name is
            // dropped. A null value is sent as JSON null, so its key is still present.
            // post("isValidLoginPIN", "mdn", n, "pin", p) sends {"mdn": n, "pin": p}.
            for (int i = 0; i + 1 < args.length; i += 2) {
                body.put((String) args[i], args[i + 1] == null ? JSONObject.NULL : args[i + 1]);
            }
            return new JSONRestClient(url).post(call, body.toString());
        } catch (IOException | JSONException e) {
            Logger.error(getClass(), call + ": request failed", e);
            return null;
        }
    }

    /**
     * Sends the call and returns the server's answer, or null where there is none.
     */
    private JSONObject ask(String call, Object... args) {
        RestResponse response = post(call, args);
        JSONObject answer = response == null ? null : response.getJsonResponse();
        // Only the status is logged, because an answer can carry the login token.
        Logger.debug(getClass(), call + ": " + (answer == null ? response : "status " + answer.optInt("status")));
        return answer;
    }

    /**
     * Sends the call and returns its result code; the account values of a successful answer are
     * kept in the settings, and the answer that first marks the account provisioned (9001 or 9010)
     * starts the sync service.
     */
    private int request(String call, Object... args) {
        JSONObject answer = ask(call, args);
        if (answer == null) {
            return REQUEST_FAILED;
        }
        // An answer with no numeric status counts as REQUEST_FAILED.
        int status = answer.optInt("status", REQUEST_FAILED);
        // Settings are written only from 9001 or 9010 answers, so a failed answer leaves the
        // stored account as it was.
        if (status == 9001 || status == 9010) {
            // Read before the values are stored, so the sync service starts only when the account
            // turns provisioned, not on every successful answer.
            boolean wasProvisioned = settings.isVmaProvisioned();
            for (String[] value : ACCOUNT_VALUES) {
                if (answer.has(value[0])) {
                    settings.put(value[1], answer.optString(value[0]));
                }
            }
            if (!wasProvisioned && settings.isVmaProvisioned()) {
                // the mailbox is there: the sync service starts (EVENT_SERVICE_START) and syncs it
                context.startService(new Intent(context, SyncService.class));
            }
        }
        return status;
    }

    public boolean hasDataConnectivity() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service counts as no connection.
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
        // Blocks for up to PIN_WAIT_SECONDS. The PIN receiver runs on the main thread, so this
        // must run on another thread, or the PIN can never arrive and the wait always times out.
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
        // This step also goes on with 9010; every other step needs exactly 9001.
        if (result != 9001 && result != 9010) {
            return result;
        }
        // doProvision sends the mdn and login token kept in the settings, so it relies on an
        // earlier successful answer having stored them.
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
        // The reset comes before the receiver is registered, so an old PIN or spent latch is not
        // taken, and a PIN arriving right after registration is not wiped.
        pin = null;
        isPinReceived = false;
        latch = new CountDownLatch(1);
        ProvisionManager$PINIntercepters receiver = new ProvisionManager$PINIntercepters(this);
        IntentFilter filter = new IntentFilter("smsreceiver.pin");
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        try {
            // The await result is ignored; isPinReceived alone decides, after a PIN or the
            // timeout.
            latch.await(PIN_WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Keeps the interrupt for the caller; without a PIN the answer is null.
            Thread.currentThread().interrupt();
        } finally {
            // In finally so that the receiver is removed even after an interrupt.
            context.unregisterReceiver(receiver);
        }
        return isPinReceived ? pin : null;
    }

    public int generatePIN(String user, String email, boolean optintransliteration) {
        return request("generatePIN", "mdn", user, "device", email, "optInTransliteration", optintransliteration);
    }

    public int isValidLoginPIN(String xn, String pin) {
        return request("isValidLoginPIN", "mdn", xn, "pin", pin);
    }

    public int isVMASubscriber(String xn, boolean onlyedencheck) {
        return request("isVMASubscriber", "mdn", xn, "onlyEdenCheck", onlyedencheck);
    }

    public int isVMASubscriber(String xn) {
        return isVMASubscriber(xn, false);
    }

    public int doProvision() {
        return request("doProvision", "mdn", settings.getMDN(), "loginToken", settings.getDecryptedLoginToken());
    }

    public String requestSpcPin(String xn, String password) {
        JSONObject answer = ask("requestSpcPin", "mdn", xn, "password", password);
        // This goes through ask, not request, so the answer's account values are not stored. A PIN
        // is returned only with status 9001.
        return answer == null || answer.optInt("status") != 9001 ? null : answer.optString("pin", null);
    }

    public int registerVMATokenFromSPC(String xn, String pin) {
        // The SPC PIN is sent under the name "token".
        return request("registerVMATokenFromSPC", "mdn", xn, "token", pin);
    }

    public int getExternalToken() {
        return request("getExternalToken", "mdn", settings.getMDN(), "loginToken", settings.getDecryptedLoginToken());
    }

    /**
     * Runs doProvision again after the delay (ms) on a background thread, counting the attempts in
     * the settings under ATTEMPT_COUNT.
     */
    public void schedule(int delay) {
        // Counted when scheduled, before the delay, so an attempt that never runs is still
        // counted.
        final long attempts = settings.getLongSetting(ATTEMPT_COUNT, 0L) + 1;
        settings.put(ATTEMPT_COUNT, attempts);
        Logger.debug(getClass(), "schedule(): attempt " + attempts + " in " + delay + " ms");
        // The main looper only times the delay. The network call runs on a new thread, since
        // Android throws on network calls from the main thread. The result is not read, but
        // request still stores the values and may start sync.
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
        return request("deleteVMAAccount", "mdn", settings.getMDN(), "loginToken", settings.getDecryptedLoginToken());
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
        // The call is still sent, and a successful answer still updates the settings, but its
        // status is ignored.
        request("checkUpdate");
        return NO_UPDATES;
    }

    // ------------------------------------------------------------------ linked devices

    /**
     * The devices linked to the account; a failed request gives none.
     */
    public ArrayList syncLinkedDevices() {
        ArrayList devices = new ArrayList();
        JSONObject answer = ask("syncLinkedDevices", "mdn", settings.getMDN(), "loginToken", settings.getDecryptedLoginToken());
        // Anything but a 9001 answer holding a "devices" array gives an empty list.
        JSONArray list = answer == null || answer.optInt("status") != 9001 ? null : answer.optJSONArray("devices");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            Vma.LinkedVMADevices device = new Vma.LinkedVMADevices();
            // Missing fields stay null.
            device.deviceId = item.optString("deviceId", null);
            device.deviceName = item.optString("deviceName", null);
            device.prid = item.optString("prid", null);
            devices.add(device);
        }
        return devices;
    }

    public int deleteLinkedDevice(String deviceId, String prid) {
        return request("deleteLinkedDevice", "mdn", settings.getMDN(), "loginToken", settings.getDecryptedLoginToken(),
                "deviceId", deviceId, "prid", prid);
    }

    public int deleteAllLinkedDevices() {
        return request("deleteAllLinkedDevices", "mdn", settings.getMDN(), "loginToken", settings.getDecryptedLoginToken());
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
