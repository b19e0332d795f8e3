/*
 * Adapts the Oblafen client API to a SIP manager controller. The constructor creates the
 * controller and registers this client for its registration and MWI callbacks. It then builds the
 * named services and only after that instantiates the SIP manager. Registration callbacks decide
 * both the provisioning result (whether the local URI is named "V4B") and registration success.
 * When either result arrives before the Oblafen startup reaches the matching step
 * (provisioningAbstract or signIn), it is stored in flags and replayed when that step runs.
 * Connection state is computed from the controller each time it is asked for. Many API methods
 * only log through MethodUtils and return a fixed value.
 */
package com.meldevo.android.verizon.ims.api;

import com.meldevo.beam.service.MessagingService;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.meldevo.android.verizon.ims.api.controllers.MwiControllerListener;
import com.meldevo.android.verizon.ims.api.controllers.MwiEvent;
import com.meldevo.android.verizon.ims.api.controllers.NativePhoneAppController;
import com.meldevo.android.verizon.ims.api.controllers.SipManagerController;
import com.meldevo.android.verizon.ims.api.controllers.SipManagerController.USER_V4B_STATE;
import com.meldevo.android.verizon.ims.api.controllers.SipManagerRegistrationStateListener;
import oblafen.Uri;
import com.meldevo.android.verizon.ims.api.licensing.ClientLicensingVerizon;
import com.meldevo.android.verizon.ims.api.service.AudioManagerServiceVerizon;
import com.meldevo.android.verizon.ims.api.service.AvatarServiceVerizon;
import com.meldevo.android.verizon.ims.api.service.BuddyListServiceVerizon;
import com.meldevo.android.verizon.ims.api.service.CabServiceVerizon;
import com.meldevo.android.verizon.ims.api.service.ContactManagementServiceVerizon;
import com.meldevo.android.verizon.ims.api.service.EventsServiceVerizon;
import com.meldevo.android.verizon.ims.api.service.FileTransferSerializedServiceVerizon;
import com.meldevo.android.verizon.ims.api.service.GuestAccountServiceVerizon;
import com.meldevo.android.verizon.ims.api.service.HistoryServiceVerizon;
import com.meldevo.android.verizon.ims.api.service.InstantMessagingServiceVerizon;
import com.meldevo.android.verizon.ims.api.service.LocationServiceVerizon;
import com.meldevo.android.verizon.ims.api.service.MediaServiceVerizon;
import com.meldevo.android.verizon.ims.api.service.MessageStoreServiceVerizon;
import com.meldevo.android.verizon.ims.api.service.ProbeServiceVerizon;
import com.meldevo.android.verizon.ims.api.service.ProvisioningManagerVerizon;
import com.meldevo.android.verizon.ims.api.service.RcsGroupChatServiceVerizon;
import com.meldevo.android.verizon.ims.api.service.RcsMessagingServiceVerizon;
import com.meldevo.android.verizon.ims.api.service.SessionServiceVerizon;
import com.meldevo.android.verizon.ims.api.service.SnasServiceVerizon;
import com.meldevo.android.verizon.ims.api.service.TelephonyServiceVerizon;
import com.meldevo.android.verizon.ims.api.service.VideoShareServiceVerizon;
import com.meldevo.android.verizon.ims.api.service.VoicemailServiceVerizon;
import com.meldevo.android.verizon.ims.api.utils.MethodUtils;
import com.meldevo.oblafen.OblafenClientAbstract;
import com.meldevo.oblafen.utils.ClientLicensingAbstract;
import com.meldevo.utils.Log;

import java.util.Hashtable;
import java.util.Map;

import oblafen.EmergencyAddress;
import oblafen.OblafenException;
import oblafen.OblafenService2;
import oblafen.RegInfoContact;
import oblafen.netconfig.NetworkConfig;
import oblafen.telephony.TelephonyService;
import oblafen.utils.ClientVersion;

/**
 * Client that adapts the Oblafen API to SipManagerController. It maps SIP manager registration and
 * MWI callbacks onto Oblafen connection, provisioning and registration events, and holds the named
 * services.
 */
public class OblafenClientVerizon extends OblafenClientAbstract implements MwiControllerListener, SipManagerRegistrationStateListener {
    /**
     * Tag passed to MethodUtils.redirectToNotImplementedMethod by the methods this client does not
     * implement.
     */
    private static final String TAG = "OblafenClientVerizon";

    /**
     * Becomes true on the first state-2 registration callback whose local URI display name is
     * "V4B". No shown code sets it back to false, so provisioning is decided only once.
     */
    private boolean isProvisionned = false;

    /**
     * Only written to the log in onMWINotify; the MWI broadcast is sent whatever its value.
     */
    private static final boolean ENABLE_MWI_NOTIFICATION = false;

    /**
     * Services keyed by the names that getService looks up, for example "telephony" or
     * "audiomanager". It is cleared and set to null by terminate.
     */
    private Map<String, OblafenService2> services;

    /**
     * Set to null by terminate; getConnectionState checks for null to report the terminated state.
     */
    private SipManagerController sipManagerController;

    /**
     * Set when the registration callback settles provisioning before provisioningAbstract has
     * moved the startup state to PROVISIONING. provisioningAbstract consumes it and replays the
     * stored result.
     */
    private boolean vzwIsProvEventMissed = false;
    /**
     * Qualifies vzwIsProvEventMissed: true means the stored result is a failure (not V4B), false
     * means success.
     */
    private boolean isVzwProvFailedEventMissed;
    /**
     * Set when a state-2 registration callback arrives while the startup state is not REGISTERING;
     * signIn consumes it and replays fireOnRegistrationSuccessful.
     */
    private boolean vzwIsRegEventMissed = false;
    private static final int VZW_STATE_INITIAL = 0;
    private static final int VZW_STATE_PROVISIONING = 1;
    private static final int VZW_STATE_REGISTERED = 2;
    private static final int VZW_STATE_REGISTERING = 2;
    /**
     * Startup step tracker: provisioningAbstract sets PROVISIONING and signIn sets REGISTERING.
     * onRegistrationStateChanged compares against these values to decide whether to fire an event
     * now or record it as missed.
     */
    private int vzwInternalStartupState = VZW_STATE_INITIAL;

    private final NativePhoneAppController nativePhoneAppController;

    /**
     * Throws IllegalArgumentException for a null networkConfig, and IllegalStateException when any
     * service fails to set up.
     */
    public OblafenClientVerizon(Context context, ConfigurationVerizon config, NetworkConfig networkConfig) {
        super(context);
        Log.log("OblafenClientVerizon: <new>");
        services = new Hashtable<String, OblafenService2>();
        // Assigned before initServices runs because initServices reads "Client.Cab" and
        // "RcsGroupChatNew" through getConfig, which goes through networkConfig.
        this.networkConfig = networkConfig;
        if (networkConfig == null)
            throw new IllegalArgumentException("You must provide the networkConfig");

        this.sipManagerController = SipManagerController.createNewInstance(this, context);
        // Both listeners are attached before instantiateSipManager is called at the end. A
        // registration callback that follows instantiation therefore reaches this client, and
        // finds the services map already filled.
        this.sipManagerController.addRegistrationListener(this);
        sipManagerController.getMwiController().addListener(this);
        this.nativePhoneAppController = new NativePhoneAppController(context);
        try {
            initServices(config);
        } catch (OblafenException e) {
            // Any OblafenException from service setup aborts construction, so a half-initialised
            // client is never returned.
            throw new IllegalStateException("Error instantiating Exemplar api services");
        }

        this.sipManagerController.instantiateSipManager();
    }

    public SipManagerController getSipManagerController() {
        return sipManagerController;
    }

    @Override
    public void onLicenseResult(ClientLicensingAbstract licensing) {
        MethodUtils.redirectToNotImplementedMethod(TAG,"onLicenseResult");
    }

    @Override
    public void init(String serverAddress, int serverPort, String userName, String password, NetworkConfig networkConfig) {
        Log.log("OblafenClientVerizon: init");
        this.networkConfig = networkConfig;
    }

    @Override
    public void addProxy(String outboundProxyAddress, int outboundProxyPort) {
        MethodUtils.redirectToNotImplementedMethod(TAG,"addProxy");
    }

    @Override
    public OblafenService2 getService(String serviceName) throws OblafenException {
        return services.get(serviceName);
    }

    @Override
    public void setUserIdentity(String publicIdentity, String publicDisplayName, String privateIdentity) {
        MethodUtils.redirectToNotImplementedMethod(TAG,"setUserIdentity");
    }

    @Override
    public void signIn() {
        Log.log("OblafenClientVerizon: signIn: vzwIsRegEventMissed=", vzwIsRegEventMissed);
        this.isSigningIn = true;
        vzwInternalStartupState = VZW_STATE_REGISTERING;

        if (vzwIsRegEventMissed) {
            this.vzwIsRegEventMissed = false;
            vzwInternalStartupState = VZW_STATE_REGISTERING;
            fireOnRegistrationSuccessful();
            this.setConnectionState(this.getConnectionState());
        }
    }

    /**
     * Sends a broadcast carrying MessagingService.ACTION_START_PROV and no extras.
     * onRegistrationStateChanged calls it on every state-2 callback, including repeated ones.
     */
    private void startVMAMessagingProv(Context context) {
        Log.log("OblafenClientVerizon: startVMAMessagingProv");
        Intent intent = new Intent();
        intent.setAction(MessagingService.ACTION_START_PROV);
        context.sendBroadcast(intent);
    }


    @Override
    public void signOut() {
        Log.log("OblafenClientVerizon: signOut");
        this.isSigningIn = false;
    }

    @Override
    public void setConfig(String key, String value) {
        Log.log("OblafenClientVerizon: setConfig: ", key, "=", value);
        this.networkConfig.setSetting(key, value);
    }

    @Override
    public String getConfig(String key) {
        return this.networkConfig.getSetting(key);
    }

    @Override
    public void terminate() {
        try {
            if (services != null) {
                for(OblafenService2 service : services.values()) {
                    Log.log( "OblafenClient: terminate: terminate service: ", service.getName());
                    try {
                        service.terminate();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } finally {
            if (this.services != null) {
                this.services.clear();
            }
            if (this.sipManagerController != null) {
                this.sipManagerController.release();
                this.sipManagerController = null;
            }
            this.services = null;
            this.networkConfig = null;
            Log.log( "OblafenClient: terminate: done");
        }
    }

    /**
     * Translates the SIP manager registration state into the Oblafen connection state. Controller
     * state 0 maps to 1, states 1 and 3 map to 6, and any other value maps to 2. With no
     * controller, as after terminate(), the result is 5.
     */
    @Override
    public int getConnectionState() {
        int oblafenRegistrationState;

        if (this.sipManagerController == null) {
            Log.log( "OblafenClientVerizon: getConnectionState: invoked when SipManagerController is null, state terminated");
            oblafenRegistrationState = 5;
        } else {
            // For example, controller state 3 gives 6 and controller state 2 gives 2. The value 2
            // is the one onKeyDown requires before it handles volume keys.
            int sipManagerState = this.sipManagerController.getRegistrationState();
            if (sipManagerState == 0) {
                oblafenRegistrationState = 1;
            } else if (sipManagerState == 1 || sipManagerState == 3) {
                oblafenRegistrationState = 6;
            } else {
                oblafenRegistrationState = 2;
            }
            Log.log( "OblafenClientVerizon: getConnectionState: sipManagerState=", sipManagerState,
                    ", oblafenRegistrationState=", oblafenRegistrationState);
        }

        return oblafenRegistrationState;
    }

    @Override
    public String getConnectionFeatureTag() {
        MethodUtils.redirectToNotImplementedMethod(TAG,"getConnectionFeatureTag");
        return "";
    }

    @Override
    public String getLocalUserUri() {
        return sipManagerController.getLocalUri().getValue();
    }

    @Override
    public String[] getLocalUserUris() {
        return new String[] {sipManagerController.getLocalUri().getValue()};
    }

    @Override
    public String getLocalIp() {
        MethodUtils.redirectToNotImplementedMethod(TAG,"getLocalIp");
        return "";
    }

    @Override
    public String getConnectedProxy() {
        MethodUtils.redirectToNotImplementedMethod(TAG,"getConnectedProxy");
        return "";
    }

    @Override
    public void resumeSignin(int delay) {
        MethodUtils.redirectToNotImplementedMethod(TAG,"resumeSignin");
    }

    @Override
    public void resumeSigninWithoutWifi(int delay) {
        MethodUtils.redirectToNotImplementedMethod(TAG,"resumeSigninWithoutWifi");
    }

    @Override
    public boolean isProvisioned() {
        Log.log( "OblafenClientVerizon: isProvisioned: ", isProvisionned);
        return isProvisionned; //if we are registered with V4b, then we are provisioned
    }

    @Override
    protected void startPcapTraceAbstract() {
        MethodUtils.redirectToNotImplementedMethod(TAG,"startPcapTraceAbstract");
    }

    @Override
    protected void stopPcapTraceAbstract() {
        MethodUtils.redirectToNotImplementedMethod(TAG,"stopPcapTraceAbstract");
    }

    @Override
    protected void provisioningAbstract() {
        Log.log("OblafenClientVerizon: provisioningAbstract");
        vzwInternalStartupState = VZW_STATE_PROVISIONING;
        if (vzwIsProvEventMissed) {
            this.vzwIsProvEventMissed = false;
            if (isVzwProvFailedEventMissed) {
                this.isVzwProvFailedEventMissed = false;
                fireOnProvisioningFailed(-13, null, null);
            } else {
                onProvisioningSucceeded();
            }
        }
    }

    @Override
    public void reProvisioning() {
        MethodUtils.redirectToNotImplementedMethod(TAG,"reProvisioning");
    }

    @Override
    protected String formatUriFromPhoneNumberAbstract(String phoneNumber, int extraFormatFlags) {
        // Numbers are normalized to +1 form; with flag 2, other international numbers get the 011 prefix
        final Uri localUri = this.sipManagerController.getLocalUri();

        // stripSeparators drops formatting characters such as spaces, dashes and parentheses, so
        // the length checks below count only the dialable characters.
        String strippedPhoneNumber = PhoneNumberUtils.stripSeparators(phoneNumber);
        if (strippedPhoneNumber.length() == 10) {
            strippedPhoneNumber = "+1" + strippedPhoneNumber;
        } else if (strippedPhoneNumber.length() == 11 && strippedPhoneNumber.charAt(0) == '1') {
            strippedPhoneNumber = "+" + strippedPhoneNumber;
        }
        // The length check guarantees charAt(1) exists before the second character is tested.
        // Numbers already normalized to +1 are excluded from the 011 rewrite.
        if (extraFormatFlags == 2
                && strippedPhoneNumber.length() > 2
                && strippedPhoneNumber.charAt(0) == '+' && strippedPhoneNumber.charAt(1) != '1') {
            strippedPhoneNumber = "011" + strippedPhoneNumber.substring(1);
        }
        final String uri = "sip:" + strippedPhoneNumber + '@' + localUri.getDomain();
        Log.log( "OblafenClientVerizon: formatUriFromPhoneNumberAbstract: phoneNumber=", phoneNumber, ", uri=", uri);
        return uri;
    }

    @Override
    public void acceptEndUserMessage(String s, String s1) {
        MethodUtils.redirectToNotImplementedMethod(TAG,"acceptEndUserMessage");
    }

    @Override
    public void rejectEndUserMessage(String s) {
        MethodUtils.redirectToNotImplementedMethod(TAG,"rejectEndUserMessage");
    }

    @Override
    public void responseEndUserConfirmation(String s, int i, String s1) {
        MethodUtils.redirectToNotImplementedMethod(TAG,"responseEndUserConfirmation");
    }

    @Override
    public boolean isSignInTimingOut() {
        return false;
    }

    @Override
    public ClientVersion getClientVersion() {
        MethodUtils.redirectToNotImplementedMethod(TAG,"getClientVersion");
        return new ClientVersion();
    }

    @Override
    public boolean isCoolVoiceEnabled() {
        return false;
    }

    @Override
    public String getCoolVoiceDialString(String s) {
        MethodUtils.redirectToNotImplementedMethod(TAG,"getCoolVoiceDialString");
        return null;
    }

    @Override
    public void setWiFiCallingEnabled(boolean s) {
        MethodUtils.redirectToNotImplementedMethod(TAG,"setWiFiCallingEnabled");
    }

    @Override
    public String formatToLocalPhoneNumber(String uri) {
        if (TextUtils.isEmpty(uri))
            return null;

        if (uri.startsWith("sip") || uri.startsWith("tel")) {
            oblafen.Uri u = new oblafen.Uri(uri);
            uri = u.getUsername();
        }
        if (uri.startsWith("+1")) { //US
            // String.replace removes every "+1" in the string, not only the leading one.
            uri = uri.replace("+1", "");
        }
        return uri;
    }

    @Override
    public void clearProvisioningData() {
        MethodUtils.redirectToNotImplementedMethod(TAG,"clearProvisioningData");
    }

    @Override
    public void resetProvisioningData() {
        MethodUtils.redirectToNotImplementedMethod(TAG,"resetProvisioningData");
    }

    @Override
    public String getOmaAcsConfig(String s, String s1) {
        MethodUtils.redirectToNotImplementedMethod(TAG,"getOmaAcsConfig");
        return null;
    }

    @Override
    public void refreshRegistration() {
        MethodUtils.redirectToNotImplementedMethod(TAG,"refreshRegistration");
    }

    @Override
    public void setDisplayName(String s) {
        MethodUtils.redirectToNotImplementedMethod(TAG,"setDisplayName");
    }

    @Override
    public String getDisplayName() {
        MethodUtils.redirectToNotImplementedMethod(TAG,"getDisplayName");
        return null;
    }

    @Override
    public String getProvUrl() {
        MethodUtils.redirectToNotImplementedMethod(TAG,"getProvUrl");
        return null;
    }

    @Override
    public String getProvProtocol() {
        MethodUtils.redirectToNotImplementedMethod(TAG,"getProvProtocol");
        return null;
    }

    @Override
    public void invokeOnWebPageRedirected(String url) {
        MethodUtils.redirectToNotImplementedMethod(TAG,"invokeOnWebPageRedirected");
    }

    @Override
    public void disableVoiceCallingTags() {
        MethodUtils.redirectToNotImplementedMethod(TAG,"disableVoiceCallingTags");
    }

    @Override
    public void resetRegisterTags() {
        MethodUtils.redirectToNotImplementedMethod(TAG,"resetRegisterTags");
    }

    @Override
    public EmergencyAddress[] getEmergencyAddresses() {
        return null;
    }

    @Override
    public RegInfoContact[] getRegInfoContact() {
        return null;
    }

    @Override
    public void setEmergencyAddresses(String emergencyCallNumber, boolean autoFillMissingAddress) {
        MethodUtils.redirectToNotImplementedMethod(TAG,"setEmergencyAddresses");
    }

    @Override
    public boolean validateAddress(EmergencyAddress emergencyAddress, boolean searchAlternatives) {
        return true;
    }

    @Override
    public void sendGetPridsRequest() {
        MethodUtils.redirectToNotImplementedMethod(TAG,"sendGetPridsRequest");
    }

    @Override
    public void sendEmergencyAddressRequest() {
        MethodUtils.redirectToNotImplementedMethod(TAG,"sendEmergencyAddressRequest");
    }

    @Override
    public void removePridRequest(String prid) {
        MethodUtils.redirectToNotImplementedMethod(TAG,"removePridRequest");
    }

    @Override
    public void setDeviceName(String deviceName) {
        MethodUtils.redirectToNotImplementedMethod(TAG,"setDeviceName");
    }

    @Override
    public void renewSPCToken() {
        MethodUtils.redirectToNotImplementedMethod(TAG,"renewSPCToken");
    }

    @Override
    public String getDeviceName() {
        MethodUtils.redirectToNotImplementedMethod(TAG,"setDeviceName");
        return null;
    }

    @Override
    public void clearProvPersonalData(int i) {
        MethodUtils.redirectToNotImplementedMethod(TAG,"clearProvPersonalData");
    }

    @Override
    public void setInputProvisioningAddress(String domain, String realmAddress, String s, String s1, String s2, String s3, String s4, boolean secureEnabled) {
        MethodUtils.redirectToNotImplementedMethod(TAG,"setInputProvisioningAddress");
    }


    /**
     * The history, video share and file transfer services are created first because the telephony
     * service takes them in its constructor. Each put stores the service under the name getService
     * resolves. The optional services depend on the configuration read through networkConfig and
     * on stackConfig.
     */
    private void initServices(ConfigurationVerizon config) throws OblafenException {
        HistoryServiceVerizon history = new HistoryServiceVerizon(this);
        VideoShareServiceVerizon videoshare = new VideoShareServiceVerizon();
        FileTransferSerializedServiceVerizon fileTransfer = new FileTransferSerializedServiceVerizon();
        services.put("history", history);
        services.put("ft2", fileTransfer);
        services.put("videoshare", videoshare);

        TelephonyServiceVerizon telephony = new TelephonyServiceVerizon(this, config, history, videoshare, fileTransfer, null);
        services.put("telephony", telephony);

        AudioManagerServiceVerizon audioManager = new AudioManagerServiceVerizon(this);
        services.put("audiomanager", audioManager);


        InstantMessagingServiceVerizon im = new InstantMessagingServiceVerizon();
        services.put("im", im);

        BuddyListServiceVerizon buddylist = new BuddyListServiceVerizon(this);
        services.put("buddylist", buddylist);

        AvatarServiceVerizon avatar = new AvatarServiceVerizon();
        services.put("avatar", avatar);

        VoicemailServiceVerizon voicemail = new VoicemailServiceVerizon();
        services.put("voicemail", voicemail);

        MediaServiceVerizon media = new MediaServiceVerizon();
        services.put("media", media);

        SnasServiceVerizon snas = new SnasServiceVerizon();
        services.put("snas", snas);

        ContactManagementServiceVerizon contactManagement = new ContactManagementServiceVerizon();
        services.put("ContactManagementService", contactManagement);

        EventsServiceVerizon events = new EventsServiceVerizon();
        services.put("events", events);

        GuestAccountServiceVerizon guestaccounts = new GuestAccountServiceVerizon();
        services.put("guestaccounts", guestaccounts);

        RcsMessagingServiceVerizon rcs = new RcsMessagingServiceVerizon();
        services.put("chat", rcs);

        ProbeServiceVerizon probe = new ProbeServiceVerizon();
        services.put("probe", probe);

        LocationServiceVerizon location = new LocationServiceVerizon();
        services.put("location", location);

        ProvisioningManagerVerizon provisioningManager = new ProvisioningManagerVerizon();
        services.put("ProvisioningManager", provisioningManager);

        SessionServiceVerizon sessionService = new SessionServiceVerizon();
        services.put("sessionService", sessionService);

        // A second put under "location" replaces the instance stored above, so only this one stays
        // in the map and gets onInit.
        LocationServiceVerizon locationService = new LocationServiceVerizon();
        services.put("location", locationService);

        // The "Client.Cab" value must be exactly "1"; any other value, or null, leaves the cab
        // service out.
        if ("1".equals(getConfig("Client.Cab"))) {
            CabServiceVerizon cab = new CabServiceVerizon();
            services.put("cab", cab);
        }

        if ("1".equalsIgnoreCase(getConfig("RcsGroupChatNew"))) {
            RcsGroupChatServiceVerizon groupChat = new RcsGroupChatServiceVerizon();
            services.put("groupchat", groupChat);
        }

        if (stackConfig.serializeMessageEnabled) {
            final MessageStoreServiceVerizon messageStore = new MessageStoreServiceVerizon();
            services.put("message_store", messageStore);
        }

        // onInit runs only after every service is in the map, so a service that looks up another
        // by name during onInit can find it. Hashtable iteration order is not insertion order, so
        // initialisation order is not fixed.
        for (OblafenService2 service : services.values()) {
            try {
                service.onInit(this);
            } catch (OblafenException e) {
                Log.logException(e, "OblafenClientVerizon: failed to init service: ", service.getName());
                throw e;
            } catch (Exception e) {
                Log.logException(e, "OblafenClientVerizon: failed to init service: ", service.getName());
                // Exceptions that are not OblafenException are wrapped with code 8, so callers,
                // including the constructor, only have to handle OblafenException. The first failure
                // stops the loop and the remaining services are not initialised.
                throw new OblafenException(8, e);
            }
        }
    }

    @Override
    protected void updateNetworkAccess() {
        MethodUtils.redirectToNotImplementedMethod(TAG,"updateNetworkAccess");
    }

    @Override
    protected void onConnectivityChange() {
        nativePhoneAppController.onConnectivityChange();
    }

    @Override
    protected boolean isWiFiCallingEnabledAbstract() {
        return false;
    }

    @Override
    protected void disableWifiCalling() {
        MethodUtils.redirectToNotImplementedMethod(TAG,"updateNetworkAccess");
    }

    @Override
    protected void enableWifiCalling() {
        MethodUtils.redirectToNotImplementedMethod(TAG,"updateNetworkAccess");
    }

    @Override
    protected boolean isVoIPEnabled() {
        return true;
    }

    @Override
    public int getInternalErrorCode() {
        MethodUtils.redirectToNotImplementedMethod(TAG,"getInternalErrorCode");
        return 0;
    }

    @Override
    public void inputCredentials(String username, String password, String domain) {
        MethodUtils.redirectToNotImplementedMethod(TAG,"inputCredentials");
    }

    @Override
    public int getRegFailedSipStatusCode() {
        MethodUtils.redirectToNotImplementedMethod(TAG,"getRegFailedSipStatusCode");
        return 0;
    }

    @Override
    public String getRegFailedSipWarningHeader() {
        MethodUtils.redirectToNotImplementedMethod(TAG,"getRegFailedSipWarningHeader");
        return "";
    }

    @Override
    public ClientLicensingAbstract getClientLicensing() {
        MethodUtils.redirectToNotImplementedMethod(TAG,"getRegFailedSipWarningHeader");
        return new ClientLicensingVerizon();
    }

    @Override
    public ContentResolver getContentResolver() {
        return null;
    }

    @Override
    public void getVMAAspToken() {
    }

    @Override
    public void onRegistrationStateChanged(int registrationState) {
        Log.log( "OblafenClientVerizon: onRegistrationStateChanged: sipManagerRegState=", registrationState);

        if (registrationState == 2) {
            Log.log( "OblafenClientVerizon: onRegistrationStateChanged: isProvisionned=", isProvisionned,
                    ", isSigningIn=", isSigningIn);
            // Provisioning is evaluated until it succeeds: isProvisionned stays true afterwards, and
            // a null local URI defers the check to a later state-2 callback.
            if (!this.isProvisionned && this.sipManagerController.getLocalUri() != null) { //Registation state successful
                // The local URI is the identity named "V4B" when the registration lists one.
                USER_V4B_STATE v4bState = "V4B".equalsIgnoreCase(this.sipManagerController.getLocalUri().displayName)
                        ? USER_V4B_STATE.V4B : USER_V4B_STATE.NONV4B;
                Log.log( "OblafenClientVerizon: onRegistrationStateChanged: v4bState=", v4bState);
                if (v4bState == USER_V4B_STATE.NONV4B) {
                    // A failure is fired only when startup is in PROVISIONING; otherwise it is
                    // stored for provisioningAbstract with both flags set.
                    if (this.vzwInternalStartupState == VZW_STATE_PROVISIONING) {
                        Log.log( "OblafenClientVerizon: onRegistrationStateChanged: ERROR: user is not provisionned for V4B", v4bState);
                        fireOnProvisioningFailed(-13, null, null);
                    } else {
                        this.isVzwProvFailedEventMissed = true;
                        this.vzwIsProvEventMissed = true;
                    }
                } else {
                    // Set even when the success event is deferred, so isProvisioned reports true
                    // before provisioningAbstract replays onProvisioningSucceeded.
                    this.isProvisionned = true;
                    if (this.vzwInternalStartupState == VZW_STATE_PROVISIONING) {
                        onProvisioningSucceeded();
                    } else {
                        this.vzwIsProvEventMissed = true;
                    }
                }
            }

            // In REGISTERING with a null local URI nothing is fired and nothing is recorded as
            // missed, so success waits for a later state-2 callback that has a URI.
            if (vzwInternalStartupState == VZW_STATE_REGISTERING) {
                if (this.sipManagerController.getLocalUri() != null) {
                    vzwInternalStartupState = VZW_STATE_REGISTERING;
                    fireOnRegistrationSuccessful();
                }
            } else {
                vzwIsRegEventMissed = true;
            }
            this.startVMAMessagingProv(context);
        }
        // Runs for every callback, state 2 or not, so listeners see the mapping from
        // getConnectionState for each controller change.
        this.setConnectionState(this.getConnectionState());
    }

    @Override
    public void onMwiSubscriptionStateChanged(int newSubscriptionState) {
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            Log.log("OblafenClientVerizon: onKeyDown: keycode=", keyCode);
            try {
                if (getConnectionState() == 2) {
                    AudioManagerServiceVerizon audioManagerService = (AudioManagerServiceVerizon) getService("audiomanager");
                    TelephonyService telephonyService = (TelephonyService) getService("telephony");
                    if (audioManagerService != null && telephonyService != null && telephonyService.isCallInCall()) {
                        // Volume is only changed while a call is in progress
                        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                            audioManagerService.setVolumeDown();
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                            audioManagerService.setVolumeUp();
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        return false;
    }

    @Override
    public void onMWINotify() {
        int messageCount = 0;
        final MwiEvent mwiEvent = this.sipManagerController.getMwiController().getMwiEvent();
        try {
            if (mwiEvent == null) {
                Log.logMessage("OblafenClient:onMwiNotify: mwiEvent is null");
            } else {
                messageCount = mwiEvent.newVoiceMessageCount;
                Log.logMessage("OblafenClient:onMwiNotify: messageCount=", messageCount, ", isMessageWaiting=", mwiEvent.isMessageWaiting,
                        ", ENABLE_MWI_NOTIFICATION=", ENABLE_MWI_NOTIFICATION);
            }

            final Intent intent = new Intent("com.oblafen.service.ACTION_ON_MWI_EVENT");
            intent.putExtra("MessageCount", messageCount);
            context.sendBroadcast(intent);
        }catch (Exception e) {
            e.printStackTrace();
        }


    }
}
