/*
 * Holds the single client session: it creates the stack client for OTT or VoLTE mode, attaches one
 * ListenerManager to each of its services and keeps references to the ones used elsewhere. Callers
 * call initialize to create the singleton, then setAvatarThumbFolder, then init, which configures
 * and builds the client before listeners are registered. Static accessors read the shared
 * instance, so they return null or false once shutdown has run. terminateClient ends the client
 * and schedules a ReleaseTimerTask that shuts the singleton down a second later. It also checks
 * for vendor native RCS clients and checks the PIN, wiping provisioning data after repeated
 * failures.
 */
package com.oblafen.service.listeners;

import com.meldevo.beam.app.AppMode;
import com.meldevo.beam.app.AppModeHelper;
import aa.com.summit.beam.controllers.HomeActivityController;
import aa.com.summit.beam.controllers.LineManager;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.meldevo.android.verizon.ims.api.ConfigurationVerizon;
import com.meldevo.android.verizon.ims.api.ConfigurationVerizon$Builder;
import com.meldevo.android.verizon.ims.api.OblafenClientVerizon;
import com.meldevo.oblafen.NetworkAccessHelper;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SharedTimer;
import com.meldevo.utils.TaskScheduler;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.OblafenProxyClient;
import oblafen.audio.AudioManagerService;
import oblafen.avatar.AvatarManager;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyService;
import oblafen.videoshare.VideoShareService;
import oblafen.chat.MessageStoreService;
import oblafen.chat.RcsGroupChatService;
import oblafen.chat.RcsMessagingService;
import oblafen.contacts.ContactManagementService;
import oblafen.ft2.FileTransferSerializedService;
import oblafen.history.HistoryService;
import oblafen.im.IMManager;
import oblafen.listener.ListenableService;
import oblafen.location.LocationService;
import oblafen.mmtel.MMtelSession;
import oblafen.netconfig.NetworkConfig;
import oblafen.netconfig.StackConfig;
import oblafen.provisioning.ProvisioningController;
import oblafen.session.SessionService;
import oblafen.telephony.TelephonyService;
import oblafen.voicemail.VoicemailService;

/**
 * singleton controller of Oblafen Client, manage client life-cycle
 *
 */
public class ClientSession {

	private static final String TAG = ClientSession.class.getCanonicalName();

	/**
	 * Volatile because static readers such as isConnected and getClient access it without locking,
	 * while initialize and shutdown replace it.
	 */
	private static volatile ClientSession instance;

	/**
	 * Read from the oblafen_domain setting in configure and passed to the OTT client's init.
	 */
	private String domain; // current domain

	/** the running client */
	OblafenClient client;

	// listener of Oblafen
	private ListenerManager eventListener;

	/**
	 * Set in init; presence calls use it without a null check, so they need init to have run.
	 */
	private BuddyService buddyListService;

	/** IM Manager */
	private IMManager imService;

	/** Avatar Manager */
	private AvatarManager avatarService;

	/** TelephonyService */
	private TelephonyService telephonyService;

    /** RCS messaging service */
    private RcsMessagingService messagingService;
    /** fileTransferService */
    private FileTransferSerializedService ft2Service;

    /** message storage service */
    private MessageStoreService messageStoreService;

    /** location service */
    private LocationService locationService;

	/** audio manager service */
	private AudioManagerService audioManagerService;

	/** avatar thumbnail folder to be set before initialization */
	private String avatarThumbFolder;

	/** pin */
	private int pinFailureCount = 0;
	/**
	 * Once true, checkPin skips verification until releaseResources resets it.
	 */
	private boolean pinVerified;

	/**
	 * configure refuses to run while this is true; shutdown resets it to false.
	 */
	public static boolean initialized = false;

	/**
	 * The ListenerManager and TaskScheduler created here are released again in releaseResources.
	 */
	private ClientSession(Context context) {
		Log.log("OblafenController: <constructor>");
		eventListener = new ListenerManager();
		TaskScheduler.init();
	}

	/**
	 * release singleton
	 */
	public static void shutdown() {
		// After this, static accessors report no client and getInstance returns null until
		// initialize runs again.
		initialized = false;
		if (instance != null) {
			instance.releaseResources();
			instance = null;
		}
	}

	public static boolean isConnected() {
		// Needs a live instance with a client whose connection state is exactly 2.
		return instance != null && instance.client != null && instance.client.getConnectionState() == 2;
	}

	public static boolean hasClient() {
		return instance != null && instance.client != null;
	}

	public static synchronized ClientSession getInstance() {
		return instance;
	}

	/**
	 * instantiate singleton, which holds client instance
	 */
	public static synchronized void initialize(Context context) {
		// Overwrites any earlier instance; releasing the old one is done by shutdown.
		instance = new ClientSession(context);
	}

	/**
	 * release all held resources
	 */
	private void releaseResources() {
		// Listeners are cleared before the manager reference is dropped, so services stop calling
		// into it.
		Log.log("OblafenController: release");
		pinVerified = false;
		client = null;
		buddyListService = null;
		if (eventListener != null) {
			eventListener.clearAllListeners();
		}
		eventListener = null;
		imService = null;
		avatarService = null;
		TaskScheduler.release();
	}

	/**
	 * check if a native RCS implementation is running
	 */
	public static boolean isNativeImplementationRunning(final Context context) {
		// Samsung and LG devices are asked through their own settings providers; any other device
		// counts as running only when the system property rcse.enabled is "1".
		boolean isEnabled = false;
		if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
			isEnabled = isSamsungNativeClientRunning(context);
		} else if ("lge".equalsIgnoreCase(Build.MANUFACTURER)) {
			isEnabled = isLgNativeClientRunning(context);
		} else {
			final String enabled = System.getProperty("rcse.enabled");
			Log.logMessage("OblafenController: isNativeImplementationRunning: rcse.enabled=", enabled);
			isEnabled = "1".equals(enabled);
		}
		return isEnabled;
	}

	private static boolean isLgNativeClientRunning(Context context) {
		try {
			// Reads the rcs_e_service column for this subscriber; a null cursor, empty result or
			// any throwable gives false.
			String subscriberId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();

			Uri uri = Uri.parse("content://com.lge.ims.provisioning/settings/" + subscriberId);
			Cursor c = context.getContentResolver().query(uri, null, null, null, null);
			if (c != null) {
				try {
					c.moveToFirst();
					final boolean isEnabled = c.getInt(c.getColumnIndex("rcs_e_service")) == 1;
					Log.logMessage("OblafenController: isLgNativeClientRunning: isEnabled=" + isEnabled);
					return isEnabled;
				} finally {
					c.close();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	private static boolean isSamsungNativeClientRunning(Context context) {
		try {
			final Uri uri = Uri.parse("content://com.samsung.rcs.settings");
			final String[] selectionArgs = {"rcse_enabled"};
			// Selects the row named rcse_enabled and treats a first-column value of 1 as enabled;
			// failures give false.
			Cursor c = context.getContentResolver().query(uri, null, "name=?", selectionArgs, null);
			if (c != null) {
				try {
					c.moveToFirst();
					final boolean isEnabled = c.getInt(0) == 1;
					Log.logMessage("OblafenController: isSamsungNativeClientRunning: isEnabled=" + isEnabled);
					return isEnabled;
				} finally {
					c.close();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * call before init()
	 */
	public void setAvatarThumbFolder(String folder) {
		// configure copies this into the Avatar.ThumbFolder setting, so a later call has no effect
		// on the running client.
		this.avatarThumbFolder = folder;
	}

	/**
	 * get event dispatcher
	 */
	public ListenerManager getEventListener() {
		return eventListener;
	}

	/**
	 * switch network access to mock mode
	 */
	public void setMockNetwork(boolean mock) {
		NetworkAccessHelper.setUseMock(mock);
	}

	/**
	 * Every service up to contacts and chat is cast and used without a null check, so a missing
	 * one throws partway, with listeners already added to the earlier services.
	 */
	public void init(NetworkConfig networkConfig, Context context) throws OblafenException {
		// configure identity
		configure(networkConfig, context);

		client.addConnectionStateListener(eventListener);

		// buddy list service
		buddyListService = (BuddyService) client.getService("buddylist");
		buddyListService.addBuddyListListener(eventListener);
		// buddy chat service
		imService = (IMManager) client.getService("im");
		imService.addInstantMessageListener(eventListener);
		imService.addSessionListener(eventListener);
		// avatar service
		avatarService = (AvatarManager) client.getService("avatar");
		// history service
		HistoryService hs = (HistoryService) client.getService("history");
		hs.addListener(eventListener);
		// ft service
		ft2Service = (FileTransferSerializedService) client.getService("ft2");
		ft2Service.addListener(eventListener);
		// provisioning service
		ProvisioningController pc = (ProvisioningController) client.getService("ProvisioningManager");
			pc.addListener(eventListener);

		// video sharing service
		VideoShareService vss = (VideoShareService) client.getService("videoshare");
		vss.addVideoShareListener(eventListener);
		// voicemail service
		VoicemailService vm = (VoicemailService) client.getService("voicemail");
		vm.addListener(eventListener);

        // group chat service
        RcsGroupChatService groupChatService = (RcsGroupChatService) client.getService("groupchat");
        groupChatService.addGroupChatListener(eventListener);

		// get telephony service
		telephonyService = (TelephonyService) client.getService("telephony");
		// add service listener
		telephonyService.addTelephonyServiceListener(eventListener);

		// get audio manager service
		audioManagerService = (AudioManagerService) client.getService("audiomanager");

		// contact service
        ContactManagementService contactService = (ContactManagementService) client.getService("ContactManagementService");
        contactService.addListener(eventListener);

        messagingService = (RcsMessagingService) client.getService("chat");
        messagingService.addInstantMessageListener(eventListener);

        // session service
        SessionService sessionService = (SessionService) client.getService("sessionService");
        // The session, message-store and cab services are optional; each gets the listener only if
        // present.
        if (sessionService != null) {
            sessionService.addSessionServiceListener(eventListener);
        }
        // get message store service
        messageStoreService = (MessageStoreService) client.getService("message_store");
        if (messageStoreService != null) {
            messageStoreService.addListener(eventListener);
        }

        // location service
        locationService = (LocationService) client.getService("location");
        ListenableService svc = (ListenableService) client.getService("cab");
        if (svc != null) {
            svc.addListener(eventListener);
        }

		Log.log("OblafenController: init: done");
	}

	public TelephonyService getTelephonyService() {
		return telephonyService;
	}

    public RcsMessagingService getMessagingService() {
        return messagingService;
    }

    public FileTransferSerializedService getFt2Service() {
        return ft2Service;
    }

    public MessageStoreService getMessageStoreService() {
        return messageStoreService;
    }

    public LocationService getLocationService() {
        return locationService;
    }

    public AudioManagerService getAudioManagerService() {
        return audioManagerService;
    }

    /**
	 * before client initialed, configure oblafen setting and create client instance
	 * @throws OblafenException
	 */
	private void configure(NetworkConfig config, Context context) throws OblafenException {
		// Throws code 5 if the initialized flag is set or the config asks for mock classes;
		// nothing is created in that case.
		if (initialized || config.useMockClasses) {
			throw new OblafenException(5, "stub not supported");
		}
		// set setting
		config.setSetting("portal_mode", "on");
		config.setSetting("Avatar.ThumbFolder", avatarThumbFolder);
		Hashtable<String, String> settings = config.getSettings();
		domain = config.getSetting("oblafen_domain");
		// Port defaults to 0 when the setting is absent.
		int domainPort = config.getIntSetting("oblafen_domain_port", 0);
		// default proxy
		String proxy = config.getSetting("oblafen_proxy");
		// modified proxy based on transport_type
		String transportType = SettingsStore.getInstance().getSetting("SETTINGS_TRANSPORT_TYPE");
		Log.log("OblafenController: transport_type=", transportType);
		// Example: SETTINGS_TRANSPORT_TYPE "TCP" with Proxy.Transport.TCP present replaces
		// oblafen_proxy with that value; an unknown type keeps the default.
		if (transportType != null && config.getSetting("Proxy.Transport." + transportType) != null) {
			proxy = config.getSetting("Proxy.Transport." + transportType);

		}
		Log.log("OblafenController: proxy=", proxy);
        // print out current stack configuration

        Log.log("OblafenController: svc: init: -----------------------");
		Log.log("OblafenController: svc: init: domain=",domain);
		Log.log("OblafenController: svc: init: domainPort=",domainPort);
		Log.log("OblafenController: svc: init: proxy=",proxy);
		for (Map.Entry<String, String> each : settings.entrySet()) {
			Log.log("OblafenController:  svc: init: ", each.getKey(), "=", each.getValue());
		}
		Log.log("OblafenController: svc: init: -----------------------");

		// USE OTT or VoLTE
		final String forceOttModeValue = settings.get("Client.ForceOttStack");
		// Only logged; the mode is chosen from the app mode below.
		final boolean forceOttMode = "1".equals(forceOttModeValue);

		final boolean isOttMode = AppModeHelper.getAppMode(context) == AppMode.OTT;
		Log.log("OblafenController: svc: init: forceOttMode=", forceOttModeValue, "(ignored now) , isOttMode=", isOttMode);

		// VMA PROV Pin
		final String isForcePinProvValue = settings.get("Client.ForceVMAPinProv");
		final boolean isForcePinProv = "1".equals(isForcePinProvValue);
		// Stored as a preference so other components can read whether PIN provisioning is forced.
		PreferencesController.setPreference(context, "IS_VMA_PROV_PIN_FORCED", isForcePinProv);
		Log.log("OblafenController: svc: init: isForcePinProv=", isForcePinProv);

		OblafenProxyClient nc = null;
		// Non-OTT mode builds the Verizon IMS client from the config; OTT mode builds
		// OblafenClientImpl and passes it domain, port and proxy.
		if (!isOttMode) {
			Log.log("OblafenController: svc: init: USE VoLTE IMS API STACK - Enhanced mode");
			ConfigurationVerizon confVzw = new ConfigurationVerizon$Builder(true).build();
			nc = new OblafenClientVerizon(context, confVzw, config);
		} else {
			Log.log("OblafenController: svc: init: USE SUMMIT STACK - OTT mode");
			nc = new OblafenClientImpl(context);
			nc.init(domain, domainPort, proxy, null, config);
		}
		// Assigned before the proxies are added, so the client is in place even if later steps
		// throw.
		client = nc;

		// add proxy per transport type
		String[] routeSettingNames = { "Proxy.Transport.UDP", "Proxy.Transport.TCP", "Proxy.Transport.SIPoTLS" };
		// The loop index is the transport passed to addProxy: 0 for UDP, 1 for TCP, 2 for SIPoTLS,
		// following the array order.
		for (int transport = 0; transport < 3; transport++) {
			String prox = config.getSetting(routeSettingNames[transport]);
			if (prox != null) {
				nc.addProxy(prox, transport);
			}
		}

		final LineManager v4bCtrl = LineManager.getInstance();
		final boolean isV4BServiceRunning = UIController.isServiceRunning(context, "com.meldevo.beam.service.V4BService");
		final boolean isMessagingServiceRunning = UIController.isServiceRunning(context, "com.meldevo.beam.service.MessagingService");
		final boolean isHomeActivityEnabled = HomeActivityController.isHomeActivityEnabled(context);
        Log.log("OblafenController: isHomeActivityEnabled=", isHomeActivityEnabled, ", isV4BServiceRunning=", isV4BServiceRunning, " isMessagingServiceRunning=", isMessagingServiceRunning);
		// The V4B and messaging services are started only when the home activity is enabled, and
		// each only if not already running.
		if (isHomeActivityEnabled) {
			if (!isV4BServiceRunning) {
				v4bCtrl.startV4BService(context);
			}
			if (!isMessagingServiceRunning) {
				v4bCtrl.startMessagingService(context);
			}
		}
	}

	/**
	 * Identity is set only for a non-empty address; provisioning starts in either case.
	 */
	public void provisionIdentity(NetworkConfig config, String address, String user, String pass) {
		// set user identity
		if (address != null && address.length() > 0) {
			client.setUserIdentity(address, user, pass);
		}
		// init provisioning for identity determination
		client.provisioning();
	}

	public void scheduleInitialPresence() {
		// Runs InitialPresenceTask with no delay on the TaskScheduler created in the constructor.
		TaskScheduler.schedule(new InitialPresenceTask(), 0);
	}
	/**
	 * Empty; InitialPresenceTask still calls it before publishing.
	 */
	@Deprecated
	final void prepareInitialPresence() {
	}

	/**
	 * get current client instance
	 * @return
	 */
	public static OblafenClient getClient() {
		// Null both before initialize and after shutdown.
		return instance == null ? null : instance.client;
	}

	/**
	 * terminate session and sign out,
	 * this method call is asynchronous, the first steps are done synchronous then the remaining steps asynchronous
	 */
	public void terminateClient() {
		// No-op without a client; terminate is timed and logged, and its exceptions are only
		// printed.
		if (client != null) {
			try {
				Log.log("OblafenController: signOut ...");
                long endTime = System.currentTimeMillis();
				client.terminate();
                endTime = (System.currentTimeMillis() - endTime);
                Log.log("OblafenController: signOut done: ", Long.valueOf(endTime), "ms");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// client will be set to NULL after a delay
				SharedTimer.getTimer().schedule(new ReleaseTimerTask(this), 1000);
			}
		}
	}

	public void signOut() throws OblafenException {
		if (client != null) {
			client.signOut();
		}
	}

	public int getConnectionState() {
		// Returns 5 when there is no client.
		return client == null ? 5 : client.getConnectionState();
	}

	/**
	 * publish current presence
	 */
	public void publishMyPresenceAsIs() {
		Log.log("OblafenController: publishMyPresenceAsIs");
		buddyListService.publishMyPresence();
	}
	public void publishInitialPresence() {
		final Buddy me = buddyListService.getMyself();
		if (me != null) {
			// Example: a stored status of 0 is published as 2, and a null tag line as an empty
			// string; a null self skips publishing.
			final int status = me.presenceStatus == 0 ? 2 : me.presenceStatus;
			final String msg =  me.tagLine == null ? "" : me.tagLine;
			try {
				buddyListService.publishMyPresence(status, msg, 0);
			} catch (Exception e) {
				Log.logExceptionDetails(e, "OblafenException: publishInitialPresence");
			}
		}
	}

	public String getLocalUserUri() {
		return client == null ? null : client.getLocalUserUri();
	}

	public Buddy getMyself() {
		return buddyListService!=null ? buddyListService.getMyself() : null;
	}

	public static boolean isWiFiCallingEnabled() {
		OblafenClient client = ClientSession.getClient();
		// False when there is no client.
		return client != null ? client.isWiFiCallingEnabled() : false;
	}

	public void hangUpCall(MMtelSession session) {
		if (session != null) {
			// A null session is ignored; otherwise the telephony service from init must exist.
			getTelephonyService().hangUpCallWithId(session.getSessionId());
		}
	}

	public MMtelSession getForegroundCall3() {
		// Null when init has not set the telephony service or when there is no foreground call.
		return getTelephonyService() == null ? null : getTelephonyService().getForegroundCall();
	}

    public MessageStoreService fetchMessageStore() {
        MessageStoreService msgStoreService = null;
        try {
            // Any exception, including one from a null client, is printed and null is returned.
            msgStoreService = (MessageStoreService) client.getService("message_store");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgStoreService;
    }

	public static boolean deleteProvisioningDb(Context context) {
		boolean result = false;
		try {
			File dbFile = context.getDatabasePath("autoconfig.db3");
			boolean exists = dbFile.exists();
			// Returns false both when the file was absent and when deletion failed.
			result = dbFile.delete();
			Log.logMessage("OblafenController: deleteProvisioningDb: isExisting=", exists, ", isDeleted=", result);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean checkPin(Context context, StackConfig stackConfig, String pin) {
		// check auth
		if (stackConfig.pinRequired && !pinVerified) {
			// This sentinel value wipes session data and the stored PIN instead of being checked
			// as a PIN.
			if ("forgotten_pin_btn_click_id".equals(pin)) {
            	clearSessionData(context);
                PreferencesController.forgetPin(context);
                this.pinFailureCount = 0;
			} else {
				final boolean isPinValid = PreferencesController.verifyPinCode(context, pin);
	            if (isPinValid) {
	                pinVerified = true;
	            } else if (!isPinValid) {
                    // A null PIN still fails but does not add to the count.
                    if (pin != null) {
                        // only count failure when pin is not null
                        this.pinFailureCount++;
                    }
                    // Example: the first and second counted failures return false; the third wipes
                    // session data and the PIN, resets the count and returns true.
                    if (this.pinFailureCount < 3) {
                        return false;
                    }
					clearSessionData(context);
					PreferencesController.forgetPin(context);
	                this.pinFailureCount = 0;
	            }
			}
		}
		return true;
	}

	/**
	 * Needs a client, since its provisioning data is cleared between the preference and the
	 * database file.
	 */
	public void clearSessionData(Context context) {
		PreferencesController.removePreference(context, "HIDDEN_PREF_KEEP_COOKIES");
		client.clearProvisioningData();
        deleteProvisioningDb(context);
	}
}
