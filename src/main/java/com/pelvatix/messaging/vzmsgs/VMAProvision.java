/*
 * Contract for provisioning and account operations: subscriber checks, PIN generation and
 * validation, handset provisioning and reconnect, linked-device management, push and GCM token
 * registration, auto-reply, auto-forward, E911 location and assistant settings sync. Most methods
 * return an int; a few return RestResponse, String, a list or boolean. ProvisionStatusListener
 * receives progress updates during handset provisioning and reconnect.
 */
package com.pelvatix.messaging.vzmsgs;

import com.pelvatix.common.json.RestResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public interface VMAProvision {

    String SENDER_ID = "YOUR_SENDER_ID";

    /**
     * Base of the action codes; each one adds a fixed offset, so ACTION_AUTO_PROVISION_HANDSET is
     * 1004.
     */
    int ACTION_ASSISTANT_QUERY = 1000;
    int ACTION_PUSH_GCMID_TO_VMASERVER = ACTION_ASSISTANT_QUERY + 3;
    int ACTION_AUTO_PROVISION_HANDSET = ACTION_ASSISTANT_QUERY + 4;
    int ACTION_GET_EXTERNAL_TOKEN = ACTION_ASSISTANT_QUERY + 6;
    int ACTION_GET_CODE_STARBUCK = ACTION_ASSISTANT_QUERY + 7;
    int ACTION_ENABLE_PUSH_NOTIFICATION =  ACTION_ASSISTANT_QUERY + 7;
    int ACTION_DISABLE_PUSH_NOTIFICATION =  ACTION_ASSISTANT_QUERY + 8;

    /**
     * Update levels: none, normal and forced.
     */
    public static final int NO_UPDATES=0;
    public static final int NORM_UPDATES=1;
    public static final int FORCE_UPGRADE=9;

    public static final String ATTEMPT_COUNT = "vma.provison.count";

    /**
     * Reports provisioning progress; state is one of the STATE_ constants, numbered 1 to 5, and
     * each call also passes a status value.
     */
    public static interface ProvisionStatusListener {
        public static final int STATE_GENERATE_PIN = 1;
        public static final int STATE_WAIT_FOR_PIN = 2;
        public static final int STATE_VALIDATE_PIN = 3;
        public static final int STATE_VERIFY_SUBSCRIPTION = 4;
        public static final int STATE_CREATE_MAIL_BOX = 5;
        void onStatusChanged(int state, int status);
    }

    public static interface PurchaseListener {
        void onPurchaseSuccessfull(String code);
        void onPurchageFailed(String reason);
    }
    boolean isTimeToUpdate();

    int getExternalToken();
    int deleteAllLinkedDevices();
    int checkUpdate();

    RestResponse enableDisableDevice(String phoneNumber);
    String getLinkedVoicedevices(String linkedVoice);

    String removeDevice(String toBeRemoved, String call_owner,
                        String call_owner_pin);

    int enablePushNotification();

    int disablePushNotification();

    int enableSentText();

    int disableSentText();

    int enableAutoReply(String message, Date endtime);

    int disableAutoReply();

    int enableAutoforward(String phoneNumber, String message);

    int disableAutoForward();

    RestResponse updateE911Location(String phoneNumber, boolean enable);
    RestResponse queryDeviceE911Address();

    int isVMASubscriber(String xn, boolean onlyedencheck);
    int isVMASubscriber(String xn);

    int generatePIN(String user, String email, boolean optintransliteration);

    boolean hasDataConnectivity();

    int isValidLoginPIN(String xn, String pin);

    int doProvision();
    /**
     * Takes the same arguments as doHandsetProvisioning and reports through the same listener
     * type.
     */
    int doHandsetReconnect(String xn, String certificate, ProvisionStatusListener listener);
    String requestSpcPin(String xn, String password);
    int registerVMATokenFromSPC(String xn, String pin);
    ArrayList syncLinkedDevices();
    int doHandsetProvisioning(String xn, String certificate, ProvisionStatusListener listener);
    int registerGCMToken(String serverId);
    void schedule(int delay);
    int deleteVMAAccount();
    /**
     * One overload takes a boolean flag and one takes none; both can throw IOException, which
     * callers must handle.
     */
    int syncMessagingAssistantsSettings(boolean b) throws IOException;
    int syncMessagingAssistantsSettings() throws IOException;

    int queryMessagingAssistantfeatures(long startdate, long enddate);
    int cancelGatewayMsgDelivery(String msgTrackingId, String senderId,boolean markRead);
 }
