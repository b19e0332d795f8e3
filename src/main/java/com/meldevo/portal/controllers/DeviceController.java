/*
 * Keeps one process-wide instance that builds the stack client, fetches its services by name and
 * registers a single ListenerManager with each of them, so UI controllers receive stack events
 * through that manager. getInstance creates the instance, which starts TaskScheduler.
 * initServices, or signIn when no usable client exists, then creates the client from an external
 * SDK or as a new OblafenClientImpl and wires up the services. Static helpers such as hasClient,
 * isConnected and isActive read the client's connection state through the shared instance and
 * return false when there is none. shutdown releases the instance, clearing listeners and stopping
 * TaskScheduler, so the next getInstance starts fresh.
 */
package com.meldevo.portal.controllers;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.media.CameraSwitcher;
import com.meldevo.media.VideoOutCameraGL20Impl;
import com.meldevo.media.VideoOutCameraGLImpl;
import com.meldevo.media.VideoOutCameraImpl;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.OblafenImsSDK;
import oblafen.OblafenProxyClient;
import oblafen.OblafenService2;
import oblafen.audio.AudioManagerService;
import oblafen.avatar.AvatarManager;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyService;
import oblafen.videoshare.VideoShareService;
import oblafen.chat.RcsGroupChatService;
import oblafen.chat.RcsMessagingService;
import oblafen.contacts.ContactManagementService;
import oblafen.events2.EventListener;
import oblafen.ft2.FileTransferSerializedService;
import oblafen.gaming.GamingManager;
import oblafen.history.HistoryService;
import oblafen.im.IMManager;
import oblafen.location.LocationService;
import oblafen.netconfig.NetworkConfig;
import oblafen.netconfig.VideoConstants;
import oblafen.provisioning.ProvisioningController;
import oblafen.poc.PocService;
import oblafen.session.SessionService;
import oblafen.snas.SnasApi;
import oblafen.core.TelephonyBase;
import oblafen.telephony.TelephonyService;
import oblafen.probe.ProbeService;
import oblafen.media.MediaOutput;
import oblafen.media.MediaService;
import oblafen.media.VideoCapture;
import oblafen.voicemail.VoicemailService;

/**
 * Internal class to co-ordinate between the UI controllers and the OBLAFEN stack.
 *
 */
public class DeviceController {

    /**
     * When true, createClient always throws OblafenException code 8, so neither initServices nor
     * signIn can build a client. shutdown resets it to false.
     */
    public static boolean stubMode = false;

    /**
     * Created lazily by getInstance and cleared by shutdown. The static helpers read it without
     * locking, and volatile makes a newly set or cleared reference visible to them on other
     * threads.
     */
    private static volatile DeviceController instance;

    /**
     * Written into the config as Avatar.ThumbFolder each time createClient builds a client itself.
     */
    private String avatarThumbFolder;
    private IdleDetectionTask idleTask;
	/**
	 * The one ListenerManager passed to the client and to every service in initServices. release
	 * clears its listeners and drops it, so getListener returns null after release.
	 */
	private ListenerManager listener;
    private HistoryService historyService;
    private SessionService sessionService;
    private OblafenImsSDK imServiceSdk;
    private OblafenClient oblafenClient;
    private BuddyService buddyListService;
    private ContactManagementService contactManagementService;
    private IMManager imService;
    private RcsMessagingService chatService;
    private RcsGroupChatService groupChatService;
    private EventListener communitiesService;
    private PocService pocService;
    private GamingManager gamingService;
    private AvatarManager avatarService;
    private TelephonyBase statisticsService;
    private VideoShareService videoShareService;
    private VoicemailService voicemailService;
    private MediaService mediaService;
    private SnasApi snasService;
    private TelephonyService telephonyService;
    private ProbeService probeService;
    private AudioManagerService audioManagerService;
    private LocationService locationService;
    private FileTransferSerializedService ft2Service;
    private ProvisioningController provisioningService;

    /**
     * Idle start time sent to the buddy list service when the user stops being idle.
     */
    private final int unsetValue = -1;
    /**
     * Last value passed to setIdle; a repeated call with the same value is ignored.
     */
    private boolean idle = false;
    /**
     * Set by useExternalClient; it makes createClient take the client from imServiceSdk instead of
     * building one.
     */
    private boolean externalClientMode = false;
    /**
     * Set once the original Timer.ReRegister value has been saved, so later calls to
     * refreshRegistrationPeriod never overwrite it with the foreground period they installed.
     */
    private boolean reRegisterSaved = false;
    /**
     * Timer.ReRegister value read on the first active call to refreshRegistrationPeriod and put
     * back when the app goes to the background; it is 0 if the key is missing or not a number.
     */
    private int savedReRegisterPeriod = 0;

	/**
	 * Private so that getInstance is the one way to build an instance; TaskScheduler is started
	 * here and released in release.
	 */
	private DeviceController()
    {
        Log.debug("OblafenController: <constructor>");
        listener = new ListenerManager();
        TaskScheduler.init();
    }

    /**
     * Resets stubMode first, then releases the instance and drops it, so the next getInstance
     * builds a new one with a fresh ListenerManager. release makes no call on the client and just
     * drops references to it.
     */
    public static void  shutdown()
    {
        stubMode = false;
        if (null != instance)
        {
            instance.release();
            instance = null;
        }
    }

    /**
     * throws NotConnectedException if the oblafen stack is not connected
     */
    public static void  ensureConnected() throws NotConnectedException
    {
        // Same test as isConnected, for callers that want a checked exception instead of a
        // boolean.
        if (!isConnected())
        {
            throw new NotConnectedException();
        }
    }

    /**
     *
     * @return true if the oblafen stack has been created
     */
    public static boolean hasClient()
    {
        return null != instance && null != instance.oblafenClient;
    }

    /**
     *
     * @return true only if a signin has successfully completed
     */
    public static boolean isConnected()
    {
        // Connected means connection state 2 exactly; every other state, including the others
        // isActive accepts, counts as not connected.
        return hasClient() && instance.oblafenClient.getConnectionState() == 2;
    }

    /**
     * true if one of the following connection states: connecting, connected, re-connecting
     */
    public static boolean isActive()
    {
        boolean bReturn = false;
        if (hasClient())
        {
            int iState = instance.oblafenClient.getConnectionState();
            // States 2, 6 and 4 count as active; any other state, or no client at all, gives
            // false.
            bReturn = iState == 2 ||
                      iState == 6 ||
                      iState == 4;
        }
        return bReturn;
    }

    public static OblafenClient getOblafenClient()
    {
        // Null before initServices or signIn has built a client, after useExternalClient until
        // that happens, and after shutdown.
        return null == instance ? null : instance.oblafenClient;
    }

    /**
     * Synchronized so two threads racing on first use cannot build two instances, each with its
     * own ListenerManager.
     */
    public static synchronized DeviceController getInstance()
    {
        if (null == instance)
        {
            instance = new DeviceController();
        }
        return instance;
    }

    /**
     * Cancels the idle task, clears every listener from the manager and releases TaskScheduler,
     * undoing the constructor's init. The client and the service references listed here are set to
     * null, with no call made on them.
     */
    private void release()
    {
        Log.debug("OblafenController: release");

        if (null != idleTask)
        {
            idleTask.cancel();
            idleTask = null;
        }

        oblafenClient = null;

        buddyListService = null;

        if (null != this.listener)
        {
            listener.clearAllListeners();
        }
        this.listener = null;

        imService = null;
        communitiesService = null;
        pocService = null;
        gamingService = null;
        avatarService = null;
        statisticsService = null;

        chatService = null;

        provisioningService = null;

        TaskScheduler.release();
    }

    public ContactManagementService getContactManagementService() {
        return contactManagementService;
    }
    
    /**
     * Used to talk to external IMS clients
     */
    public OblafenService2 getService2(String serviceId) throws OblafenException
    {
        Log.debug("OblafenController: getService(...) oblafenClient = " + this.oblafenClient + " IMServiceSDK =" + imServiceSdk);
        // Returns null when no client exists, for example after useExternalClient and before
        // initServices has run.
        return null == oblafenClient ? null : oblafenClient.getService(serviceId);
    }

    public ListenerManager getListener()
    {
        return listener;
    }

    /**
     * Order matters: createClient must succeed first, because every step below calls the new
     * client. If it throws, nothing is registered and oblafenClient keeps its earlier value. The
     * listener step is skipped when the client returns null for chat, groupchat, communities, poc,
     * gaming, sessionService, videoshare or telephony. buddylist, ContactManagementService, im,
     * history, ft2 and ProvisioningManager are used without a check, so the client must supply
     * them.
     */
    public void initServices(NetworkConfig config)
            throws OblafenException
    {
        createClient(config);

        // set up connection state listeners
        oblafenClient.addConnectionStateListener(listener);

        // obtain and set up the buddy list service
        buddyListService = (BuddyService) oblafenClient.getService("buddylist");
        // Buddy list events reach the UI through the same manager; publishPresence, getMyself and
        // setIdle also use this field.
        buddyListService.addBuddyListListener(listener);

        // obtain the contact management service
        contactManagementService = (ContactManagementService) getService2("ContactManagementService");
        // Fetched through getService2, which behaves like oblafenClient.getService here because the
        // client is already set.
        contactManagementService.addListener(listener);

        // obtain and set up the IM service
        imService = (IMManager) oblafenClient.getService("im");
        // The single manager receives messages, session events and typing indications from the IM
        // service.
        imService.addInstantMessageListener(listener);
        imService.addSessionListener(listener);
        imService.addIsComposingListener(listener);

        // obtain messaging service
        chatService = (RcsMessagingService) oblafenClient.getService("chat");
        // chat and groupchat may be absent; a null result leaves the field null, and
        // getChatService then returns null.
        if (null != chatService)
        {
            chatService.addInstantMessageListener(listener);
            chatService.addIsComposingListener(listener);
        }
        groupChatService = (RcsGroupChatService) oblafenClient.getService("groupchat");
        if (null != groupChatService)
        {
            groupChatService.addGroupChatListener(listener);
        }

        communitiesService = (EventListener)oblafenClient.getService("communities");
        if(communitiesService != null) {
            communitiesService.addListener(listener);
        }

        //obtain PoC service and set the listener
        pocService = (PocService)oblafenClient.getService("poc");
        if(pocService != null) {
            pocService.setPocServiceListener(listener);
        }

        //obtain Gaming service and set the listener
        gamingService = (GamingManager)oblafenClient.getService("gaming");

        if(gamingService != null){
        	gamingService.setGamingListener(listener);
        }

        // avatar and statistics are stored without registering a listener.
        avatarService = (AvatarManager)oblafenClient.getService("avatar");


        statisticsService = (TelephonyBase)oblafenClient.getService("statistics");
        
        historyService = (HistoryService)oblafenClient.getService("history");
        historyService.addListener(listener);
        
        sessionService = (SessionService)oblafenClient.getService("sessionService");
        if(sessionService != null){
            sessionService.addSessionServiceListener(listener);
        }

        voicemailService = (VoicemailService)oblafenClient.getService("voicemail");
        
        snasService = (SnasApi)oblafenClient.getService("snas");
        
        // getMediaService, getVideoInCamera, createVideoOutCamera2 and getPreferredVideoResolution
        // all read this field, so they need initServices to have run.
        mediaService = (MediaService)oblafenClient.getService("media");
        
        videoShareService = (VideoShareService)oblafenClient.getService("videoshare");
        if (null != videoShareService)
        {
            videoShareService.addVideoShareListener(listener);
        }

        ft2Service = (FileTransferSerializedService)oblafenClient.getService("ft2");
        ft2Service.addListener(listener);

        provisioningService = (ProvisioningController)oblafenClient.getService("ProvisioningManager");
        Log.debug("OblafenController: init : provisionManger: ", provisioningService);
        provisioningService.addListener(listener);

        telephonyService = (TelephonyService) oblafenClient.getService("telephony");
        if(telephonyService!=null) {
            telephonyService.addTelephonyServiceListener(listener);
            telephonyService.addMMtelSessionListener(listener);
        }

        // probe, audiomanager and location are stored without a listener; getAudioManagerService
        // returns the audiomanager one.
        probeService = (ProbeService)oblafenClient.getService("probe");
        audioManagerService= (AudioManagerService)oblafenClient.getService("audiomanager");
        locationService = (LocationService) oblafenClient.getService("location");

        Log.debug("OblafenController: init: done in portal");
    }

    /**
     * To be used if we wish to take advantage of a Oblafen client that was created outside of the context of the portal
     * prior to the portal being created.
     */
    public void useExternalClient(OblafenImsSDK sdk)
    {
        // Makes the next initServices or signIn take its client from sdk. Until then hasClient is
        // false, because the client field is cleared below.
        this.externalClientMode = true;
        imServiceSdk = sdk;

        // DO NOT set Oblafen client
        oblafenClient = null;
    }

    public ProvisioningController getProvisioningService() {
        return provisioningService;
    }

    /**
     * Assigns oblafenClient in one of three ways. In stub mode it throws code 8. In external mode
     * it asks the saved SDK for its client. Otherwise it builds a new client from the domain, port
     * and proxy settings in config.
     */
    private void createClient(NetworkConfig config)
            throws OblafenException
    {


        // create Oblafen client

        if (stubMode) {
            throw new OblafenException(8, "stub not supported");
        } else {
            if (externalClientMode) {
                try {
                    // Any failure here, including a null SDK, is wrapped as OblafenException code 8.
                    oblafenClient = imServiceSdk.getOblafenClient();
                    Log.debug("OblafenController: createOblafenClient: oblafenClient=", oblafenClient);
                } catch (Exception e) {
                    throw new OblafenException(8, e);
                }
            } else {
                // Both settings are written into the caller's config object in place before it
                // reaches the client's init, so the client sees portal mode and the avatar
                // thumbnail folder.
                config.setSetting("portal_mode","on");
                config.setSetting("Avatar.ThumbFolder" , avatarThumbFolder);

                // The port is 0 when oblafen_domain_port is absent, and no preferred route is
                // passed.
                oblafenClient = createOblafenClient(config.getSetting("oblafen_domain"),
                        config.getIntSetting("oblafen_domain_port", 0),
                        config.getSetting("oblafen_proxy"), null, config);

            } // else

        } // else: non-stub mode

    }   // createClient(...)

    /**
     * Constructor failures are printed and wrapped as OblafenException code 8, while an exception
     * from init reaches the caller unchanged. The local variable shadows the field, so the field
     * is assigned by createClient after this returns.
     */
    private OblafenClient createOblafenClient(
            final String domain, final int iDomainPort, final String proxy, final String preferredRoute, NetworkConfig config)
            throws OblafenException
    {
        final OblafenProxyClient oblafenClient;

        try {
            // Builds the client with the application context held by UIController.
            oblafenClient = new OblafenClientImpl(UIController.getAppContext());
        } catch (Exception e) {
            e.printStackTrace();
            throw new OblafenException(8, e);
        }
        oblafenClient.init(domain, iDomainPort, proxy, preferredRoute,config);

        return oblafenClient;
    } // createOblafenClient(...)

    /**
     * Using the given settings, prepare a OblafenProxyClient instance. Hook up the UI to
     * OblafenProxyClient service listeners.
     *
     * @param   config
     * @param   nUsername
     * @param   password
     * @param   domain
     */
     public void signIn(NetworkConfig config ,final String nUsername, final String password, final String domain) 
    		 throws OblafenException {
     	
     	// Do we have to recreate oblafenClient before signin?
     	if(oblafenClient == null || oblafenClient.getConnectionState() == 5) {
     		// Cleared before initServices so that, if building the client fails, the field stays
     		// null instead of keeping the old client in state 5. A client in any other state is
     		// reused with its existing service wiring.
     		oblafenClient = null;
     		initServices(config);
            }

     	// Credentials are set on every sign-in, even when the existing client was reused.
     	oblafenClient.setUserIdentity(nUsername, password, domain);
	
     	oblafenClient.signIn();
	}

    public void publishPresence()
    {
        Log.debug("OblafenController: publishMyPresenceAsIs");

        // Requires initServices to have run, since buddyListService is used here without a null
        // check.
        buddyListService.publishMyPresence();
    }
    
    public Buddy getMyself() 
    {
        return (buddyListService == null) ? null : buddyListService.getMyself();
    }

    public String getLocalUserUri()
    {
        String sReturn = null;

        if (null == oblafenClient)
        {
            Log.debug("OblafenController: ", " getMyselfUri: oblafenClient is null");
        }
        else 
        {
            // get this user's SIP URI
            sReturn = oblafenClient.getLocalUserUri();
        }
        return sReturn;
    }

    public void setIdle(boolean value)
    {
        // Acts only on a change. The flag is updated before the call, so if publishing fails the
        // flag still holds the new value, and a repeat call with that value does nothing. Example:
        // setIdle(true) sends the current time in milliseconds as the start time; setIdle(false)
        // then sends -1 from unsetValue.
        if (value != idle)
        {
            try {
                idle = value;

                long idleStartTime = idle ? System.currentTimeMillis() : unsetValue;
                buddyListService.setUserIdle(idle, idleStartTime);
            }
            catch (Throwable e)
            {
                // Any failure, including a missing buddy list service before initServices, is
                // logged and not thrown.
                Log.logExceptionDetails(e, "OblafenController: setIdle: failed to publish idle");
            }
        } // if
    } // setIdle()

    public BuddyService getBuddyListService() {
        return buddyListService;
    }

    public void setSetting(String key, String value)
    {
        Log.debug("OblafenController: setSetting: name=", key, ", value=", value);
        // Without a client the setting is dropped, not kept for a later client.
        if(null != oblafenClient)
            oblafenClient.setConfig(key, value);
    } // setSetting()

    public VideoCapture getVideoInCamera()
    {
        // Needs mediaService from initServices; false is passed straight to createVideoInCamera.
        return getMediaService().createVideoInCamera(false);
    }

    public MediaOutput getVideoOutCamera(boolean rotate)
    {
        // CameraSwitcher picks the renderer: 1 uses the GL implementation, 0 the plain one and 2
        // the GL20 one, and any other value throws IllegalArgumentException. An existing current
        // instance of the chosen kind is reused; otherwise the media service creates a new output
        // with the same rotate flag.
        int type = CameraSwitcher.isUseOpenGLVideOut(rotate);
        MediaOutput v = null;
        if(type == 1)
        {
            v = VideoOutCameraGLImpl.getCurrentInstance();
        }
        else if(type == 0)
        {
            v = VideoOutCameraImpl.getCurrentInstance();
        }
        else if(type == 2)
        {
            v = VideoOutCameraGL20Impl.getCurrentInstance();
        }
        else
        {
            throw new IllegalArgumentException("unexpected video out type" + type);
        }

        if(v==null)
        {
            v = createVideoOutCamera2(rotate);
        }
        return v;
    }

    public MediaOutput createVideoOutCamera2(boolean rotate)
    {
        return getMediaService().createVideoOutCamera(rotate);
    }

    public MediaService getMediaService() {
        return mediaService;
    }

    public String getConfig(String name) {
        return null == oblafenClient ? null : oblafenClient.getConfig(name);
    }

    public RcsMessagingService getChatService() {
        return chatService;
    }

    public TelephonyService getTelephonyService() {
        return telephonyService;
    }

    public AudioManagerService getAudioManagerService(){
        return audioManagerService;
    }

    public VideoShareService getVideoShareService() {
        return videoShareService;
    }

    public FileTransferSerializedService getFt2Service() { return ft2Service;}

    /**
     * Returns defaultValue when the client has no value for key, when the value is not a decimal
     * int, or when there is no client, because the resulting NullPointerException is caught. For
     * example "300" gives 300, and "5m" gives defaultValue.
     */
    public int getIntegerConfig(String key, int defaultValue)
    {
        int iReturn = defaultValue;
        try
        {
            final String sValue = oblafenClient.getConfig(key);
            if(null != sValue)
            {
                iReturn = Integer.parseInt(sValue);
            }
        } 
        catch(final Exception e)
        {
            e.printStackTrace();
        }
        Log.debug("OblafenController: getIntegerConfig: " + key + "=" + iReturn);
        return iReturn;
    } // getIntegerConfig()

    /**
     * Takes the user's PortalSettings value, or the media service's recommended value when the
     * user value is missing or "auto". The string must look like "WxH": "640x480" gives {640,
     * 480}. A string with no 'x', one starting with 'x', or a non-numeric part gives
     * VideoConstants.DEFAULT_RESOLUTION. The recommended value is fetched even when a user value
     * exists, so a missing media service or uninitialised PortalSettings throws, and the catch
     * falls back to the default.
     */
    public static int[] getPreferredVideoResolution()
    {
        int[] resolution = null;
        try {

            int index;

            String res = PortalSettings.getInstance().getValue(PortalSettings.PREFERENCE_KEY_VIDEOCALL_PREFERRED_RESOLUTION);
            if ("auto".equals(res))
                res = null;

            String recommendedRes = DeviceController.getInstance().getMediaService().getRecommendedVideoResolution();

            if (null == res)
                res = recommendedRes;

            Log.info("OblafenController: getPreferredVideoResolution: res=", res, ", recommendedRes=", recommendedRes);

            if (null != res) {
                index = res.indexOf('x');
                if (index > 0) {
                    final String sWidth = res.substring(0, index);
                    final String sHeight = res.substring(index + 1);
                    resolution = new int[]{Integer.parseInt(sWidth), Integer.parseInt(sHeight)};
                }
            }

            // The chosen string is pushed to the client as Device.MaxResolution whenever it is not
            // null, even if it had no 'x'. A part that fails to parse skips this step, because the
            // exception jumps to the catch.
            if (null != res)
                getInstance().setSetting("Device.MaxResolution", res);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        if (null == resolution) {
            resolution = VideoConstants.DEFAULT_RESOLUTION;
        }
        return resolution;
    } // getPreferredVideoResolution()

    /**
     * Returns true if WiFi calling capabilities are enabled.
     */
    /**
     * A video offer needs a signed-in client; without one ControllerException is thrown.
     */
    public static void prepareVideo() throws ControllerException
    {
        if (!isConnected())
        {
            throw new ControllerException();
        }
    }

    public static boolean isWiFiCallingEnabled()
    {
        // No client means WiFi calling is reported as disabled.
        OblafenClient client = getOblafenClient();
        return null != client ? client.isWiFiCallingEnabled() : false;
    } // isWiFiCallingEnabled()

    /**
     * Several call lines are shown, and their screens follow line changes, only when the app's
     * copy of the stack config allows more than one call.
     */
    public static boolean isMultiLineEnabled()
    {
        return BeamApp.getClientSettings().multiCallEnabled;
    } // isMultiLineEnabled()

    /**
     * Passes the client's current connection state on to the registered listeners, for a state
     * change the service reported by broadcast.
     */
    public static void updateConnectionState()
    {
        if (hasClient())
        {
            // Reads the state at call time rather than taking one as a parameter, so listeners get
            // the client's current value; with no client nothing is sent.
            instance.listener.onConnectionStateChanged(instance.oblafenClient.getConnectionState());
        }
    } // updateConnectionState()

    /**
     * A diverted video call is followed up again later only with delayed divert handling.
     */
    public static boolean isVideoRetryEnabled()
    {
        return BeamApp.getClientSettings().useDelayedDivertHandling;
    } // isVideoRetryEnabled()

    /**
     * Switches the re-register timer between the foreground period and the saved one,
     * then refreshes the registration.
     */
    public void refreshRegistrationPeriod(boolean appInForeground)
    {
        try
        {
            // Does nothing unless isActive holds and the client config has a positive
            // FOREGROUND_RE_REGISTER_PERIOD; that key is read from the client config, not from
            // PortalSettings. Example: with an original Timer.ReRegister of 3600 and a foreground
            // period of 300, going to the foreground sets 300, going to the background puts back
            // 3600, and each such call then asks the client to refresh registration.
            if (isActive())
            {
                // The original period is captured once per instance, on the first active call,
                // before any foreground value has been written.
                if (!reRegisterSaved)
                {
                    savedReRegisterPeriod = getIntegerConfig("Timer.ReRegister", 0);
                    reRegisterSaved = true;
                }
                final int fgRegistrationPeriod;
                fgRegistrationPeriod = getIntegerConfig(PortalSettings.PREFERENCE_KEY_FOREGROUND_RE_REGISTER_PERIOD, 0);
                if (fgRegistrationPeriod > 0)
                {
                    if (appInForeground)
                    {
                        setSetting("Timer.ReRegister", String.valueOf(fgRegistrationPeriod));
                    }
                    else
                    {
                        setSetting("Timer.ReRegister", String.valueOf(savedReRegisterPeriod));
                    }

                    getOblafenClient().refreshRegistration();
                }
            }
        }
        catch(Exception e)
        {
            // Any failure, such as a missing client, is printed and not rethrown.
            e.printStackTrace();
        }
    } // refreshRegistrationPeriod()

} // class DeviceController
