/*
 * Bridges Java to a native SIP client stack loaded from the BeamMeTo library: public methods
 * forward to native calls, and private callbacks that native code invokes turn stack events into
 * connection-state changes and listener notifications. init must run first; it builds the native
 * instance from a NetworkConfig, sets version and directories, creates and initialises the service
 * map, and leaves the client in state 4, which signIn and signOut accept. The int connectionState
 * field is the shared state: signIn, signOut and terminate write it, and the onClientStateChange
 * and onSignInFailed callbacks move it between signed-in, reconnecting and signed-out. Config
 * reads try the native store first and then the NetworkConfig, while emergency-address,
 * provisioning and PRID answers fan out to every ConnectionStateListener, each guarded so one
 * failing listener does not stop the rest.
 */
package com.meldevo.oblafen;

import com.meldevo.beam.app.CarrierMatcher;
import aa.com.summit.beam.controllers.NotificationBarController;
import com.meldevo.beam.service.MessagingService;
import com.meldevo.beam.views.HomeActivity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;

import com.oblafen.service.listeners.SettingsStore;
import com.meldevo.media.CameraSwitcher;
import com.meldevo.oblafen.audio.AudioManagerServiceImpl;
import com.meldevo.oblafen.avatars.AvatarServiceImpl;
import com.meldevo.oblafen.buddylist.BuddyListServiceImpl;
import com.meldevo.oblafen.cab.CabServiceImpl;
import com.meldevo.oblafen.chat.MessageStoreServiceImpl;
import com.meldevo.oblafen.chat.RcsGroupChatServiceImpl;
import com.meldevo.oblafen.chat.RcsMessagingServiceImpl;
import com.meldevo.oblafen.contacts.ContactManagementServiceImpl;
import com.meldevo.oblafen.contacts.NativeAddressBookHandlerImpl;
import com.meldevo.oblafen.event.EventsServiceImpl;
import com.meldevo.oblafen.ft2.FileTransferSerializedServiceImpl;
import com.meldevo.oblafen.guestaccounts.GuestAccountServiceImpl;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.oblafen.im.InstantMessagingServiceImpl;
import com.meldevo.oblafen.location.GPlayLocationServiceImpl;
import com.meldevo.oblafen.media.MediaServiceImpl;
import com.meldevo.oblafen.provisioning.ProvisioningManagerImpl;
import com.meldevo.oblafen.session.SessionServiceImpl;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.oblafen.settings.UserPreferencesController;
import com.meldevo.oblafen.snas.SnasServiceImpl;
import com.meldevo.oblafen.telephony.TelephonyServiceImpl;
import com.meldevo.oblafen.test.ProbeServiceImpl;
import com.meldevo.oblafen.utils.ClientLicensing;
import com.meldevo.oblafen.utils.ClientLicensingAbstract;
import com.meldevo.oblafen.videoshare.VideoShareServiceImpl;
import com.meldevo.oblafen.voicemail.VoicemailServiceImpl;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.HashUtils;
import com.meldevo.utils.Log;
import com.meldevo.utils.SharedTimer;
import com.meldevo.utils.TaskScheduler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimerTask;

import oblafen.EmergencyAddress;
import oblafen.EndUserConfirmation;
import oblafen.EndUserMessage;
import oblafen.OblafenException;
import oblafen.OblafenService2;
import oblafen.RegInfoContact;
import oblafen.ConnectionStateListener;
import oblafen.Uri;
import oblafen.vcard.ContactCardSource;
import oblafen.media.MediaService;
import oblafen.netconfig.NetworkConfig;
import oblafen.utils.ClientVersion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OblafenClientImpl extends OblafenClientAbstract implements ClientLicensingAbstract.ClientLicensingListener {

	static {
		// The library is loaded and nativeInit runs once per class load, before any constructor,
		// because every native method below, static ones included, needs the library bound first.
		System.loadLibrary("BeamMeTo");
		nativeInit();
	}

	/* systems constants */

	private static final boolean IS_GAMING_ENABLED = false;
	private static final boolean IS_POC_ENABLED = false;
	private static final boolean IS_WHITEBOARD_ENABLED = false;
	private static final boolean KEEP_WIFI_LOCK = true;
	private static final long MAX_SIGNOUT_DELAY = 5000;

	public static final String MESSAGE_ID_ADDRESS_CONFIRMATION_REQUIRED = "SVC0016";

	public static final int SIP_TRANSPORT_TCP = 1;
	public static final int SIP_TRANSPORT_TLS = 2;
	public static final int SIP_TRANSPORT_UDP = 0;

	// native registration states
	private static final int NATIVE_STATE_BLOCKED_TECH = 510;
	/**
	 * Native registration state codes as passed to onClientStateChange and onSignInTimeout; code
	 * compares against REGISTERED with < and >, so every value above 256 (re-registering,
	 * re-provisioning) counts as "registered but reconnecting".
	 */
	private static final int NATIVE_STATE_REGISTERED = 256;
	private static final int NATIVE_STATE_REGISTERING = 5;
	private static final int NATIVE_STATE_REGISTERING_AUTOCONFIG = 6;
	private static final int NATIVE_STATE_REGISTERING_GLMS = 7;
	private static final int NATIVE_STATE_RE_PROVISIONING = 1024;
	private static final int NATIVE_STATE_RE_REGISTERING = 512;
	private static final int NATIVE_STATE_UNDEFINED = -1;
	private static final int NATIVE_STATE_UNREGISTERED = 0;
	private static final int NATIVE_STATE_UNREGISTERING = 4;
	private static final int NATIVE_STATE_UNREGISTERING_PUBLISH = 1;
	private static final int NATIVE_STATE_UNREGISTERING_UNSUBSCRIBE = 2;
	private static final int NATIVE_STATE_UNREGISTERING_UNSUBSCRIBE_NOTIFY = 3;

	/**
	 * Android notification id cancelled by clearNetworkDeregNotification after every successful
	 * registration; whatever posts the dereg notification must use the same id for the cancel to
	 * hit it.
	 */
	private static final int NOTIFICATION_ID_NETWORK_DEREG = 1009;

	/**
	 * Stack event ids delivered to onStackEvent; only STACK_EVENT_NO_PROVISIONING is acted on, the
	 * rest are only logged.
	 */
	private static final int STACK_EVENT_403_RECEIVED = 1;
	private static final int STACK_EVENT_ADDRESS_CHANGED = 2;
	private static final int STACK_EVENT_INVITE_TIMEOUT = 3;
	private static final int STACK_EVENT_NO_PROVISIONING = 11;
	private static final int STACK_EVENT_NO_RESPONSE = 4;

	/**
	 * Reported to callers as 4 by getConnectionState, so outside code never sees this value.
	 */
	private static final int STATE_SIGNED_IN_FAILED = 1001;

	/**
	 * Allow-list checked by applyVzwIpOverride for the WebGw override. Matching is an exact string
	 * compare, so an address written with different letter case or with "0:1" instead of "0:0001"
	 * is rejected even if it names the same host.
	 */
	private static final String[] VZW_ALLOWED_WEBGW_IP_LIST = new String[] { "203.0.113.8", "203.0.113.10",
			"203.0.113.12", "203.0.113.24", "203.0.113.26", "203.0.113.28", "203.0.113.124", "203.0.113.126",
			"203.0.113.128", "203.0.113.224", "203.0.113.226", "203.0.113.228", "2001:DB8:2:7111:A0:0112:0:0001",
			"2001:DB8:2:7111:A0:0112:0:101", "2001:DB8:2:7111:A0:0112:0:201",
			"2001:DB8:3:7111:C0:112:0:0001", "2001:DB8:3:7111:C0:112:0:101",
			"2001:DB8:3:7111:C0:112:0:201", "2001:DB8:5:7111:E0:0112:0:0001",
			"2001:DB8:5:7111:E0:0112:0:101", "2001:DB8:5:7111:E0:0112:0:201",
			"2001:DB8:6:7111:F1:0112:0:0001", "2001:DB8:6:7111:F1:0112:0:101",
			"2001:DB8:6:7111:F1:0112:0:201" };

	/**
	 * Allow-list for the SPC override, used the same way as the WebGw list: exact string equality,
	 * no address parsing.
	 */
	private static final String[] VZW_ALLOWED_SPC_IP_LIST = new String[] { "203.0.113.46", "203.0.113.162",
			"2001:DB8:2:3113:A0:D:0:5", "2001:DB8:5:3113:E0:D:0:5",

			"203.0.113.46", "203.0.113.162", "2001:DB8:2:3113:A0:D:0:5", "2001:DB8:5:3113:E0:D:0:5",

	};

	/* instance fields */

	private ClientLicensing clientLicensing;
	private String domain;
	private String gameUri;

	/**
	 * Passed to NetworkAccessHelper.forceAutoconfigAccess and to CheckCellAccess by
	 * ensureRadioAccess; package-private so other classes in this package can set it.
	 */
	boolean ignoreHiPriInterfaceSetup;
	/**
	 * Ensures at most one end-user message per sign-in attempt: onSignInFailed only fires its
	 * generic message while this is false, and signIn and resumeSignin reset it.
	 */
	private boolean isEndUserMessageInvoked;
	private boolean isHuaweiUriFormattingEnabled;
	/**
	 * Set by onSignInTimeout, cleared on successful registration or sign-in failure; read through
	 * isSignInTimingOut.
	 */
	private boolean isTimingOut;
	private boolean isUriPostProcessInitialized;

	/**
	 * Hash of the last EULA text that was shown and not auto-accepted; acceptEndUserMessage
	 * persists it so the same text is accepted silently next time.
	 */
	private String lastReceivedEulaHash;

	private long peer; // used by native code
	private PowerLockManager powerLockManager;
	private String protocol;
	private ProvisioningManagerImpl provManager;
	/**
	 * Kept from the last onSignInFailed call so callers can ask why registration failed after the
	 * failure event has fired.
	 */
	private int regFailedSipStatusCode;
	private String regFailedWarning;
	/**
	 * Latest binding list from onRegInfoNotify, replaced wholesale on every notify and returned as
	 * is by getRegInfoContact.
	 */
	RegInfoContact[] regInfoContact;
	/**
	 * url and protocol are captured by onOpenWebPage and read back through getProvUrl and
	 * getProvProtocol.
	 */
	private String url;
	private WifiManager.WifiLock wifiLock;
	/**
	 * 0 until init finishes, then 4; signIn sets 1, sign-in success 2, sign-out 3, terminate 5,
	 * reconnecting 6. verifyState rejects 0 and 5.
	 */
	private int connectionState = 0;

	private boolean isPortalMode = false;
	private final InternalSettings internalSettings;
	private NativeAddressBookHandlerImpl nativeHandler;
	private final UserPreferencesController userPreferencesController;

	/**
	 * Timer task created by ensureRadioAccess when cell access has to be polled; it runs on the
	 * shared timer.
	 */
	private TimerTask checkCellAccessTask = null;

	private String unknownContactName = "unknown";

	/**
	 * The native filesystem paths are handed over before anything else because InternalSettings,
	 * the preferences controller and the address book handler are built next and this client is
	 * passed to two of them.
	 */
	public OblafenClientImpl(Context context) {
		super(context);
		Log.logMessage("OblafenClient::OblafenClient::nativeInitOSFilesystem");
		nativeInitOSFilesystem(context.getApplicationInfo().dataDir + "/lib/", context.getFilesDir().getAbsolutePath(),
				Environment.getExternalStorageDirectory().getAbsolutePath());
		Log.logMessage("OblafenClient::OblafenClient::nativeInitOSFilesystemEnd");
		internalSettings = new InternalSettings(context);
		userPreferencesController = new UserPreferencesController(this);
		nativeHandler = new NativeAddressBookHandlerImpl(context, this, true);
		NetworkAccessHelper.setAndroidObjects(context);
		SecurityHelper.init();
	}


	/**
	 * Built once in the constructor; the same instance lives for the whole client.
	 */
	public InternalSettings getInternalSettings() {
		return this.internalSettings;
	}

	@Override
	protected boolean isWiFiCallingEnabledAbstract() {
		return nativeIsWifiCallingActive();
	}


	@Override
	protected void finalize() throws Throwable {
		System.out.println("[D] OblafenClient " + Integer.toHexString(hashCode()));
		nativeDelete();
		super.finalize();
	}

	public NativeAddressBookHandlerImpl getNativeAddressBookHandler() {
		return nativeHandler;
	}
	
	@Override
	public String getConnectionFeatureTag() {
		return null;
	}

	@Override
	public int getConnectionState() {
		// Folds the internal STATE_SIGNED_IN_FAILED into 4 so listeners and callers only see the
		// public state range.
		return connectionState == STATE_SIGNED_IN_FAILED ? 4 : connectionState;
	}

	@Override
	public String getLocalUserUri() {
		return nativeGetLocalIdentity();
	}

	@Override
	public String[] getLocalUserUris() {
		// Keeps only identities whose text contains "sip:", so tel: or other schemes returned
		// natively are dropped. Example: {"sip:a@x", "tel:+1"} yields {"sip:a@x"}. Input and
		// output are logged so the filtering can be traced.
		String uris[] = nativeGetLocalIdentities();
		LinkedList<String> validUris = new LinkedList<String>();
		for (String uri : uris) {
			Log.logMessage("OblafenClient: getLocalUserUris: input: uri=", uri);
			if (uri.contains("sip:")) {
				validUris.add(uri);
			}
		}
		String[] ret = validUris.toArray(new String[validUris.size()]);
		for (String uri : ret) {
			Log.logMessage("OblafenClient: getLocalUserUris: output: uri=", uri);
		}
		return ret;
	}

	public String getDomain() {
		return domain;
	}

	@Override
	public OblafenService2 getService(String serviceId) {
		// Returns null for an unknown id; the cast assumes every value put into services
		// implements OblafenService2.
		return (OblafenService2) services.get(serviceId);
	}

	public static void configDbDirectory(Context context) {
		Log.logMessage("OblafenClient::configDbDirectory");
		// getDatabasePath only builds a path, so the "dummy.db3" name is never created; its parent
		// is the app's database directory, which the native stack uses as its data directory.
		setAppDataDirectory(context.getDatabasePath("dummy.db3").getParent());
	}


	/**
	 * Strips every dot and left-pads with zeros to at least four characters. Example: "1.2"
	 * becomes "12" then "0012"; "10.2.3" becomes "1023"; a longer result such as "1.10.25" gives
	 * "11025" unchanged. Null passes through as null.
	 */
	private String formatVerizonClientVersion(String clientVersion) {
		String ret = clientVersion;
		if (clientVersion != null) {
			ret = clientVersion.replace(".", "");

			while (ret.length() < 4) {
				ret = "0" + ret;
			}

		}

		return ret;

	}

	@Override
	public void init(String domain, int port, String clientName, String gameUri, NetworkConfig config)
			throws OblafenException {
		// State is forced back to 0 so that verifyState refuses signIn until this method reaches
		// setConnectionState(4) near its end.
		connectionState = 0;
		config.getSettings();
		this.networkConfig = config;
		this.domain = domain;

		powerLockManager = new PowerLockManager(this);
		powerLockManager.init();

		if (connectionState != 0) {
			throw new OblafenException(5);
		}

		// The SRTP value is read before nativeNew and reapplied after initClient, so the
		// NetworkConfig value wins over whatever the native initialisation sets.
		String srtpMode = config.getSetting("MediaDialog.SRTP");

		// Old trace and log files are pruned before a new trace can be started by signIn.
		if ("1".equals(config.getSetting("Android.AutoDeleteTrace"))) {
			deleteOldPcapFiles();
		}

		// load preloaded cacerts
		SecurityHelper.readPreloadedCertsFromResFolder(this, context);
		// The native instance is created from the full settings map; nativeNew must precede every
		// non-static native call on this object.
		nativeNew(config.getSettings());

		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		try {
			// One product name gets the fixed version "0.0"; for all others the version comes from
			// the package or from an override setting.
			if ("beammeto_movistar_com_de_ft_http".equals(stackConfig.productName)) {
				setAppVersion(stackConfig.productName + " " + "0.0");
			} else {
				PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
				String versionName = packageInfo.versionName;
				// a custom client version in NetworkConfig overrides the package version
				String customVersion = config.getSetting("Client.Version.Override");
				String clientVersion2 = TextUtils.isEmpty(customVersion) ? versionName : customVersion;
				Log.logMessage("OblafenClientImpl: init: clientVersion=", clientVersion2);

				// With SPC provisioning on, only the compact digits-only version is sent;
				// otherwise it is the product name, a space, and the version, e.g. "name 3.1.0".
				if ("1".equals(config.getSetting("VerizonSPC.Provisioning"))) {
					String verizonClientVersion = formatVerizonClientVersion(clientVersion2);
					Log.logMessage("OblafenClientImpl: init: clientVersion used for acmetel=", verizonClientVersion);
					setAppVersion(verizonClientVersion);
				} else {
					setAppVersion(stackConfig.productName + " " + clientVersion2);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		setAppDataDirectory(context.getDatabasePath("dummy.db3").getParent());
		setIncomingFilesFolder(Environment.getExternalStorageDirectory().getAbsolutePath());
		// The port is converted to text for the native call; the last argument turns client
		// feature tags off.
		initClient(domain, String.valueOf(port), clientName, false);

		if (srtpMode != null) {
			setConfig("MediaDialog.SRTP", srtpMode);
		}

		userPreferencesController.init();
		this.gameUri = gameUri;

		String portalMode = config.getSetting("portal_mode");
		if (portalMode != null && portalMode.equalsIgnoreCase("on")) {
			this.isPortalMode = true;
		}

		// TaskScheduler must be ready before the services are created, because service init and
		// later callbacks schedule tasks on it.
		TaskScheduler.init();
		instantiateServices();
		// Only after all services initialise does the client reach state 4; an exception from
		// instantiateServices leaves it at 0, so signIn stays blocked.
		setConnectionState(4);

		// Init. license
		clientLicensing = new ClientLicensing();

		// The listener is this object, so onLicenseResult may fire as soon as licensing completes.
		clientLicensing.setListener(this);

		// When CameraSwitcher reports mode 2 for video output, native video output is switched to
		// I420.
		if (CameraSwitcher.isUseOpenGLVideOut(false) == 2) {
			setConfig("VideoMediaSession.OutputFormat", "I420");
		}

		// The client certificate comes from a raw resource named by TLS.Cert.Client; it is sent as
		// text with no private key or password.
		if ("1".equals(getConfig("TLS.Cert.Client.Enabled"))) {
			byte[] cert = readTLSCertificate();
			if (cert != null) {
				String certString = new String(cert);
				Log.logMessage("OblafenClient: setClientCertificate: cert: ", certString);
				nativeSetClientCertificate(certString, null, null);
			}
		}

		// The SPC native module is only initialised when CarrierMatcher matches the stack config,
		// and only after everything above is in place.
		if (CarrierMatcher.isVerizonClient(stackConfig)) {
			Log.logMessage("OblafenClient: nativeInitVerizonSpc");
			nativeInitVerizonSpc();
		}

	}

	@Override
	protected void setConnectionState(final int newState) {
		// The field is updated before the superclass so that any listener it notifies reads the
		// new value through getConnectionState.
		this.connectionState = newState;
		super.setConnectionState(newState);

	}

	/**
	 * An override IP must match an entry in the fixed list exactly as a string, or
	 * OblafenException(8) is thrown. An empty or missing override leaves the config untouched.
	 */
	private void applyVzwIpOverride(NetworkConfig config) throws OblafenException {

		// Validation runs before the empty check, but its result only matters when an override is
		// present; a null value is simply reported as not allowed in the log.
		final String webGwOverride = config.getSetting("VZW_WEBGW_IP_ADDRESS");
		final boolean isWebGwIpAllowed = isIpAddressAllowed(webGwOverride, VZW_ALLOWED_WEBGW_IP_LIST);
		Log.logMessage("OblafenClient: applyVzwIpOverride: webGwIp: ", webGwOverride, ", isAllowed=", isWebGwIpAllowed);

		// if IP address is set by user it has to be validated
		if (!TextUtils.isEmpty(webGwOverride)) {

			if (!isWebGwIpAllowed) {
				throw new OblafenException(8, "Invalid WebGw IP");
			} else {
				// if IPV6, it needs extra "[]"
				String ipv6Check = webGwOverride;
				// Only addresses starting with "2001:" are treated as IPv6 and bracketed. Example:
				// override A becomes "[A]:5061,[A]:443", while an IPv4 override B becomes
				// "B:5061,B:443".
				if (webGwOverride.startsWith("2001:")) {
					ipv6Check = "[" + webGwOverride + "]";
				}
				final String proxyListOverride = ipv6Check + ":5061," + ipv6Check + ":443";
				Log.logMessage("OblafenClient: applyVzwIpOverride: proxyList: ", proxyListOverride);

				// update ACS configurations
				config.setSetting("VerizonSPC.ProxyList", proxyListOverride);
			}
		}

		// The SPC override uses the same rules as WebGw but writes two URIs, one on port 9291 and
		// one on port 444, both ending in "/ium-ME/".
		final String spcIp = config.getSetting("VZW_SPC_IP_ADDRESS");
		final boolean isSpcIpAllowed = isIpAddressAllowed(spcIp, VZW_ALLOWED_SPC_IP_LIST);
		Log.logMessage("OblafenClient: applyVzwIpOverride: spcIp: ", spcIp, ", isSpcIpAllowed=", isSpcIpAllowed);

		if (!TextUtils.isEmpty(spcIp)) {
			if (!isSpcIpAllowed) {
				throw new OblafenException(8, "Invalid SPC IP");
			}

			String spcIpForUri = spcIp;
			if (spcIp.startsWith("2001:")) { // if IPV6, it needs extra "[]"
				spcIpForUri = "[" + spcIp + "]";
			}

			final String spcUriLab = "https://" + spcIpForUri + ":9291/ium-ME/";
			final String spcUriProd = "https://" + spcIpForUri + ":444/ium-ME/";

			Log.logMessage("OblafenClient: applyVzwIpOverride: spcUriLab: ", spcUriLab);
			Log.logMessage("OblafenClient: applyVzwIpOverride: spcUriProd: ", spcUriProd);

			config.setSetting("VerizonSPC.Uri", spcUriLab);
			config.setSetting("VerizonSPC.ProdUri", spcUriProd);
		}
	}

	/**
	 * @param ipAddress
	 * @param ipList
	 * @return true only if ipAddress can be found in ipList
	 */
	private boolean isIpAddressAllowed(String ipAddress, String[] ipList) {
		// A null address is never allowed; an empty string is also rejected, because no list entry
		// is empty.
		if (ipAddress == null) {
			return false;
		}
		for (String tempIp : ipList) {
			if (ipAddress.equals(tempIp)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Order of precedence: the user's preferred resolution unless it is "auto", then the media
	 * service recommendation, then "320x240". Example: preference "auto" and a recommendation of
	 * null gives "320x240". If the media service is missing, the exception is caught and any
	 * preference value already read is kept.
	 */
	private String getRecommendedResolution() {
		String ret = null;
		try {
			ret = PreferencesController.getPreference(context, "VIDEO_CALL_PREFERRED_RESOLUTION", null);

			if ("auto".equals(ret)) {
				ret = null;
			}

			MediaService ms = (MediaService) getService("media");
			String recommendedRes = ms.getRecommendedVideoResolution();

			if (ret == null) {
				ret = recommendedRes;
			}

			Log.logMessage("OblafenClient: getPreferredVideoResolution: res=", ret, ", recommendedRes=", recommendedRes);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (ret == null) {
			ret = "320x240";
		}
		return ret;
	}

	@Override
	public void addProxy(String address, int port) {
		Log.logMessage("OblafenClient: addProxy addr=" + address);
		nativeAddProxy(address, port);
	}

	public String getPcapFilename() {
		return pcapFilename;
	}

	public String getUnknownContactName() {
		return unknownContactName;
	}

	public void setUnknownContactName(String contactNameRegex) {
		this.unknownContactName = contactNameRegex;
	}

	@Override
	protected void stopPcapTraceAbstract() {
		nativeStopPcapTrace();

	}

	@Override
	protected void updateNetworkAccess() {
		nativeRefreshNetworkAccess();
	}

	/**
	 * Returns 0 when the helper throws IllegalArgumentException, so callers cannot tell "unknown"
	 * from technology code 0.
	 */
	private int getMobileTechnology() {
		int mobileTechFromNative = 0;
		try {
			mobileTechFromNative = NetworkAccessHelper.readNetTechnology(context);
		} catch (IllegalArgumentException ie) {
			Log.logException(ie, "OblafenClient: Could not read network technology");
		}
		return mobileTechFromNative;
	}

	private boolean getIsRoaming() {
		boolean roaming = false;
		try {
			roaming = NetworkAccessHelper.readRoaming(context);
		} catch (IllegalArgumentException ie) {
			Log.logException(ie, "OblafenClient: Could not read roaming");
		}
		return roaming;
	}

	/**
	 * Returns null when the platform refuses access with a SecurityException.
	 */
	private String getNetworkAccessString() {
		String ret = null;
		try {
			ret = NetworkAccessHelper.readAccessInfo(context);
		} catch (SecurityException ex) {
			Log.logMessage("OblafenClient: updateNetworkAccess: getNetworkAccessString cannot return value due to SecurityException");
		}
		return ret;
	}

	/**
	 * Each service is registered under a fixed string id that getService and the rest of the app
	 * use for lookup; changing an id breaks those lookups.
	 */
	private void instantiateServices() throws OblafenException {

		InstantMessagingServiceImpl im = new InstantMessagingServiceImpl(this);
		services.put("im", im);

		BuddyListServiceImpl buddyList = new BuddyListServiceImpl(this, gameUri);
		services.put("buddylist", buddyList);

		AvatarServiceImpl avatars = new AvatarServiceImpl(this);
		services.put("avatar", avatars);

		HistoryServiceImpl history = new HistoryServiceImpl(this);
		services.put("history", history);

		VoicemailServiceImpl voicemail = new VoicemailServiceImpl(this);
		services.put("voicemail", voicemail);

		MediaServiceImpl media = new MediaServiceImpl(this);
		services.put("media", media);

		SnasServiceImpl snas = new SnasServiceImpl(this);
		services.put("snas", snas);

		ContactManagementServiceImpl ContactService = new ContactManagementServiceImpl(this);
		services.put("ContactManagementService", ContactService);

		EventsServiceImpl events = new EventsServiceImpl(this);
		services.put("events", events);

		GuestAccountServiceImpl guestAccount = new GuestAccountServiceImpl(this);
		services.put("guestaccounts", guestAccount);

		RcsMessagingServiceImpl rcsMessaging = new RcsMessagingServiceImpl(this);
		services.put("chat", rcsMessaging);

		VideoShareServiceImpl vs = new VideoShareServiceImpl(this);
		services.put("videoshare", vs);

		FileTransferSerializedServiceImpl ft2Service = new FileTransferSerializedServiceImpl(this);
		services.put("ft2", ft2Service);

		TelephonyServiceImpl tlService = new TelephonyServiceImpl(this);
		services.put("telephony", tlService);

		AudioManagerServiceImpl amService = new AudioManagerServiceImpl(this);
		services.put("audiomanager", amService);

		ProbeServiceImpl probe = new ProbeServiceImpl(this);
		services.put("probe", probe);

		GPlayLocationServiceImpl locationService = new GPlayLocationServiceImpl(this);
		services.put("location", locationService);

		this.provManager = new ProvisioningManagerImpl(this);
		services.put("ProvisioningManager", provManager);

		SessionServiceImpl sessionService = new SessionServiceImpl(this);
		services.put("sessionService", sessionService);

		// Optional services are added only when their config flag is "1"; the group chat check
		// ignores case, the CAB check does not.
		if ("1".equals(getConfig("Client.Cab"))) {
			Log.log("OblafenClient : CabService: instantiating");
			CabServiceImpl cs = new CabServiceImpl(this);
			services.put("cab", cs);
			Log.log("OblafenClient : CabService enabled");
		}

		if ("1".equalsIgnoreCase(getConfig("RcsGroupChatNew"))) {
			RcsGroupChatServiceImpl groupChat = new RcsGroupChatServiceImpl(this);
			services.put("groupchat", groupChat);
			Log.log("OblafenClient : RcsGroupChatService enabled");
		}

		// The message store service depends on a stack config flag, not on a config key.
		if (stackConfig.messageStoreEnabled) {
			MessageStoreServiceImpl msg = new MessageStoreServiceImpl(this);
			services.put("message_store", msg);
		}

		// Every registered service is initialised in map order. The first failure aborts init:
		// OblafenException is rethrown as-is, and any other exception is wrapped as code 8. Services
		// already initialised stay in the map.
		Collection<OblafenService2> myServices = services.values();
		for (OblafenService2 service : myServices) {
			try {
				service.onInit(this);
			} catch (OblafenException e) {
				Log.logException(e, "OblafenClient: failed to init service: ", service.getName());
				throw e;
			} catch (Exception e) {
				Log.logException(e, "OblafenClient: failed to init service: ", service.getName());
				throw new OblafenException(8, e);
			}
		}
	}

	@Override
	public void setUserIdentity(String uri, String username, String password) {
		nativeSetUserIdentity(uri, username, password);
	}

	@Override
	public void signIn() throws OblafenException {
		// Throws OblafenException(5) if the client was never initialised or is already terminated.
		verifyState();

		// State 1 is set before any native work, so the native callbacks see a sign-in in progress
		// and onClientStateChange can move it to 4 on an early unregister.
		setConnectionState(1);
		isSigningIn = true;
		isEndUserMessageInvoked = false;
		isTimingOut = false;

		// The WiFi lock and network access are settled before the native sign-in, then network
		// access is refreshed again at the end because enabling WiFi calling can change it.
		manageWiFiLock();
		updateNetworkAccess(-1);
		startPcapTrace(true);

		setLocalDisplayName();

		Log.logMessage("OblafenClient: signInNative");
		signInNative();

		if (stackConfig.autoEnableWifiCalling && PreferencesController.isWiFiCallingEnabled(context)) {
			setWiFiCallingEnabled(true);
		}

		updateNetworkAccess(-1);
	}

	/**
	 * Display name is pushed to native before signInNative so the first registration carries it;
	 * any failure is swallowed and sign-in goes on without a name.
	 */
	private void setLocalDisplayName() {
		try {
			if (stackConfig.displayNameEnabled) {
				if (stackConfig.useContactCard) {
					// no contact card source is available, so this branch never sets a name
					final ContactCardSource fn = null;

					if (fn != null) {
						String displayName = fn.getValue("FN");
						if (!TextUtils.isEmpty(displayName)) {
							setDisplayName(displayName);
						}
					}
				} else {
					// Without a contact card the name comes from the stored user preference; a
					// missing preference leaves the native display name unchanged.
					String displayName = PreferencesController.getPreference(getContext(),
							"USER_PREF_DISPLAY_NAME", null);
					if (displayName != null) {
						setDisplayName(displayName);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Polls every 500 ms until native callbacks move the state to 4. After MAX_SIGNOUT_DELAY (5000
	 * ms) the field is set to 4 directly, which skips setConnectionState and so the superclass is
	 * not told. Interrupts are ignored and the loop keeps waiting.
	 */
	private void waitForSignedOut() {
		long time = System.currentTimeMillis();
		while (connectionState != 4) {
			try {
				Log.logMessage("OblafenClient: waitForSignedOut");
				Thread.sleep(500);
			} catch (InterruptedException ie) {
			}
			// Max signOut delay is 5 seconds, otherwise just expire ASAP
			if ((System.currentTimeMillis() - time) > MAX_SIGNOUT_DELAY) {
				Log.logMessage("OblafenClient: signOut: maximum delay elapsed");
				connectionState = 4;
				break;
			}
		}

	}


	@Override
	public void signOut() throws OblafenException {
		Log.logMessage("OblafenClient: signOut");

		// Signing out twice is a no-op; verifyState still rejects an uninitialised or terminated
		// client.
		if (connectionState == 4) {
			Log.logMessage("OblafenClient: signOut: already in signed out state, ignore");
			return;
		}

		verifyState();

		// The sign-out event is fired before the native sign-out so listeners react while the
		// stack is still registered; the flags are cleared so that a later sign-in starts fresh.
		setConnectionState(3);
		releaseWiFiLock();
		fireOnSignOutEvent();

		isSigningIn = false;
		isProvisionEventSent = false;
		Log.logMessage("OblafenClient: signOut: native...");
		signOutNative();
		Log.logMessage("OblafenClient: signOut: native done");
		waitForSignedOut();
	}

	@Override
	public void setConfig(String key, String value) {
		Log.logMessage("OblafenClient: setConfig: ", key, "=", value);
		nativeSetConfig(key, value);
	}

	@Override
	public String getConfig(String key) {
		// Native values override the NetworkConfig; a key set in both returns the native one.
		// Example: native null and NetworkConfig "1" gives "1".
		String value = nativeGetConfig(key);
		if (value == null) {
			// By default, read from custom config:
			value = networkConfig.getSetting(key);
		}
		Log.logMessage("OblafenClient: getConfig: ", key, "=", value);

		return value;
	}

	/**
	 * Reads only the native store, not the NetworkConfig fallback used by getConfig. A missing or
	 * non-numeric value returns the given default, e.g. "abc" with default 3 returns 3.
	 */
	public int getIntConfig(String key, int default_) {
		String ret = nativeGetConfig(key);
		if (ret != null) {
			try {
				default_ = Integer.parseInt(ret);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return default_;
	}

	@Override
	public void terminate() {
		Log.log("OblafenClient: terminate");

		isSigningIn = false;
		isProvisionEventSent = false;

		// A native sign-out is done only from state 2; from 1, 3, 4 or 6 the services are torn
		// down without it.
		if (2 == connectionState) {
			Log.log("OblafenClient: terminate: need to sign out");

			setConnectionState(3);
			fireOnSignOutEvent();
			Log.log("OblafenClient: terminate: signing out native");
			signOutNative();
			Log.log("OblafenClient: terminate: signing out native done");
			waitForSignedOut();
		}

		Log.log("OblafenClient: terminate: terminating all services");
		releaseWiFiLock();

		// Every service gets terminate before the map is cleared; after this, getService returns
		// null for any id.
		Collection<OblafenService2> myServices = services.values();
		for (OblafenService2 service : myServices) {
			Log.log("OblafenClient: terminate: terminate service: ", service.getName());
			service.terminate();
		}

		services.clear();

		Log.log("OblafenClient: terminate: set connection state");
		setConnectionState(5);

		// Each owned helper is released and its field cleared so a second terminate skips it.
		if (powerLockManager != null) {
			powerLockManager.release();
			powerLockManager = null;
		}

		if (nativeHandler != null) {
			nativeHandler.terminate();
			nativeHandler = null;
		}

		if (clientLicensing != null) {
			clientLicensing.setListener(null);
			clientLicensing = null;
		}
		try {
			Log.log("OblafenClient: terminate: nativeStopPcapTrace");
			nativeStopPcapTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.log("OblafenClient: terminate: terminate preferences");
		// nativeDelete comes last because the preferences controller and stopped trace may still
		// talk to the native instance.
		userPreferencesController.terminate();
		Log.log("OblafenClient: terminate: nativeDelete");
		nativeDelete();
		Log.log("OblafenClient: terminate: done");
	}


	@Override
	public String getLocalIp() {
		return null;
	}

	public boolean isInPortal() {
		return isPortalMode;
	}

	@Deprecated
	public int getIntSetting(String key, int default_) {
		// Reads through getSettings from the superclass rather than the native config; a missing
		// or non-numeric value returns the default.
		String ret = this.getSettings(key);
		if (ret != null) {
			try {
				default_ = Integer.parseInt(ret);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return default_;
	}

	@Override
	public void clearProvisioningData() {
		Log.logMessage("OblafenClient: clearProvisioningData");
		nativeExpireProvData();
	}

	@Override
	public void resetProvisioningData() {
		Log.logMessage("OblafenClient: resetProvisioningData");
		nativeResetProvisioning();
	}

	@Override
	public String getOmaAcsConfig(String section, String key) {
		// By default, read from OMA ACS
		final OmaConfigTreeImpl myOmaConfig = getOmaConfig();
		String value = myOmaConfig.get(section, key);
		Log.logMessage("OblafenClient: getOmaAcsConfig: ", section, "=", value);

		return value;
	}

	@Override
	public void notifyConnectionChanged(final int netType) {
		Log.logMessage("OblafenClient: notifyConnectionChanged netType=", netType);

		// Order matters: native network access is refreshed first, then the WiFi lock follows the
		// new network type, then the native connectivity handler runs.
		updateNetworkAccess(netType);
		manageWiFiLock();
		onConnectivityChange();
	}

	public void disposeSystemMessage(String msgId) {
		Log.logMessage("OblafenClient: disposeSystemMessage: msgId=", msgId);
		nativeDisposeSystemMessage(msgId);
	}

	/* JNI callable methods */


	public int getCpuCount() {
		return nativeCpuCount();
	}

	public int getCpuFamily() {
		return nativeCpuFamily();
	}

	/**
	 * Two-argument form for failures that carry no SIP Warning header.
	 */
	private void onSignInFailed(int reason, String reasonText, int sipStatusCode) {
		onSignInFailed(reason, reasonText, sipStatusCode, null);
	}

	// called from JNI
	@SuppressWarnings("unused")
	private void onSignInFailed(int reason, String reasonText, int sipStatusCode, String warningHeader) {
		Log.logMessage("OblafenClient: onSignInFailed: reasonCode=", reason, ",reasonPhrase=", reasonText,
				", sipStatusCode=", sipStatusCode, ", warning=", warningHeader, ", connectionState=", connectionState);

		// Reason 100 while signed in (2) or reconnecting (6) restarts the whole application
		// instead of reporting a failure, and nothing else here runs.
		if (connectionState == 2 || connectionState == 6) {
			if (reason == 100) {
				restartApplication();
				return;
			}
		}

		isTimingOut = false;

		// Status and warning are stored before the state change so listeners reacting to state 4
		// or to the failure event can read them.
		this.regFailedSipStatusCode = sipStatusCode;
		this.regFailedWarning = warningHeader;
		setConnectionState(4);

		fireOnRegistrationFailure(reason, reasonText);

		// Reason 100 in any other state is reported but gets no end-user dialog; other reasons get
		// one generic dialog with only the reason code, and later failures in the same attempt are
		// silent.
		if (reason == 100) {
			Log.logMessage("OblafenClient: onSignInFailed: reasonCode=", reason, ", don't send end user message");
		} else if (!isEndUserMessageInvoked) {
			isEndUserMessageInvoked = true;

			final EndUserMessage message = new EndUserMessage();
			message.messageId = null;
			message.dialogType = 4;
			message.category = 3;
			message.title = null;
			message.text = null;
			message.reasonCode = reason;
			fireEndUserMessage(message);
		}
	}

	/**
	 * A timeout while unregistering is ignored; any other stage marks the sign-in as timing out
	 * and raises async error 2.
	 */
	private void onSignInTimeout(int stage) {
		Log.logMessage("OblafenClient: onSignInTimeout: activity=", stage);
		if (stage != NATIVE_STATE_UNREGISTERING) {
			isTimingOut = true;
			fireOnAsyncError(2);
		}
	}

	// called from JNI
	@SuppressWarnings("unused")
	private void onClientStateChange(int prevState, int newState) {
		Log.logMessage("OblafenClient: onClientStateChange: newState=", newState, " (oldState=", prevState,
				", current connectionState=", connectionState, ")");

		// Registration success clears the timeout flag. Example: prev 5, new 256 is an initial
		// sign-in that runs the post-registration tasks before firing sign-in and success events;
		// prev 512, new 256 is a re-registration that only restores state 2 and republishes own
		// capabilities.
		if (newState == NATIVE_STATE_REGISTERED) {
			isTimingOut = false;

			if (prevState < NATIVE_STATE_REGISTERED) { // initial sign in
				startVMAMessagingProv(context);

				updateNetworkAccess(-1);
				performOnRegistrationTasks();

				fireOnSignInEvent();
				setConnectionState(2);
				fireOnRegistrationSuccessful();
			} else { // registered again from a higher state
				setConnectionState(2);
				fireMyselfCapsChangedEvent();
			}
		} else if ((connectionState == 1 || connectionState == 3)
				&& newState == NATIVE_STATE_UNREGISTERED) {
			setConnectionState(4);
		}
		// Any native state above REGISTERED (re-registering 512, re-provisioning 1024) switches to
		// reconnecting; the != 6 guard fires the reconnecting event once per episode, not on each
		// native step.
		if (newState > NATIVE_STATE_REGISTERED && connectionState != 6) {
			setConnectionState(6);
			fireOnReconnectingEvent();
			fireMyselfCapsChangedEvent();
		}
	}

	/**
	 * Runs each registration task in turn; an exception in one stops the later ones in this call
	 * but does not affect sign-in.
	 */
	private void performOnRegistrationTasks() {
		try {

			if ("1".equals(getConfig("Telephony.MWI.Subscribe"))) {
				// When MWI subscription is configured, a task that subscribes the local identities
				// is scheduled.
				TaskScheduler.schedule(new OblafenClientImplMwiSubscribeTask(this), 0, 1000);
			}

			saveSipInstanceUUID();

			// Each successful registration will clear network dereg notifications
			clearNetworkDeregNotification(getContext());
			setVideoCallMaxResolution();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startVMAMessagingProv(Context context) {
		Log.log("OblafenClient: startVMAMessagingProv");
		Intent intent = new Intent();
		intent.setAction(MessagingService.ACTION_START_PROV);
		context.sendBroadcast(intent);
	}

	private void resetVMAMessagingSettings(Context context) {
		Log.log("OblafenClient: resetVMAMessagingSettings");
		Intent intent = new Intent();
		intent.setAction(MessagingService.ACTION_RESET_VMA_SETTINGS);
		context.sendBroadcast(intent);
	}

	private void clearNetworkDeregNotification(Context context) {
		try {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(NOTIFICATION_ID_NETWORK_DEREG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The resolution chosen by getRecommendedResolution is written to native config on each
	 * successful registration, so preference changes take effect at the next registration.
	 */
	private void setVideoCallMaxResolution() {
		final String maxResolution = getRecommendedResolution();
		Log.logMessage("OblafenClient: setVideoCallMaxResolution: ", maxResolution);
		setConfig("Device.MaxResolution", maxResolution);
	}

	/**
	 * With persistent SIP instance on, the UUID the stack is using is stored in SettingsStore so
	 * it can be reused; an empty UUID is not saved.
	 */
	private void saveSipInstanceUUID() {
		try {
			if ("1".equals(this.getConfig("STACK_PERSISTENT_SIPINSTANCE"))) {
				final String sipInstanceUUID = this.getConfig("Stack.SipInstance.UUID");
				Log.logMessage("OblafenClient: performOnRegistrationTasks: sipInstanceUUID=", sipInstanceUUID);
				if (!TextUtils.isEmpty(sipInstanceUUID)) {
					SettingsStore.saveSetting(context, "Stack.SipInstance.UUID", sipInstanceUUID);
					Log.logMessage("OblafenClient: performOnRegistrationTasks: saved");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Goes through the buddylist service; if that service is absent the cast or call fails and the
	 * exception is only printed.
	 */
	private void fireMyselfCapsChangedEvent() {
		try {
			BuddyListServiceImpl blservice = (BuddyListServiceImpl) services.get("buddylist");
			blservice.fireOnMyselfCapsChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Listeners are called in array order; a Throwable from one is logged and the next still runs.
	 * The same pattern is used by every listener fan-out below.
	 */
	private void fireOnReconnectingEvent() {
		final ConnectionStateListener[] listeners = getListeners();
		for (ConnectionStateListener listener : listeners) {
			try {
				listener.onReconnecting();
			} catch (Throwable e) {
				Log.logException(e,"OblafenClient: exception in listener");
			}
		}
	}

	private synchronized void onBindingAdded(String contact) {
		final ConnectionStateListener[] listeners = getListeners();
		for (ConnectionStateListener listener : listeners) {
			try {
				listener.onBindingAdded(contact);
			} catch (Throwable e) {
				Log.logException(e, "OblafenClient: exception in listener");
			}
		}
	}

	private synchronized void onAutoconfigMessage(String name, String description, int msgType) {
	}

	// Called from JNI:
	@SuppressWarnings("unused")
	private synchronized void onEndUserMessage(String msgId, int dialogType, String title, String msg, int category) {
		try {

			Log.log("OblafenClient: onEndUserMessage: msgId=", msgId, ", dialogType=", dialogType);
			isEndUserMessageInvoked = true;

			// For an EULA whose text hash matches the last accepted one, the dialog is skipped and
			// acceptance is scheduled as a task; all other messages, EULA included on first sight,
			// go to listeners with every field filled.
			final boolean isEulaAutoAccepted = isEndUserMessageAutoAccepted(msgId, msg);
			Log.log("OblafenClient: onEndUserMessage: isEulaAutoAccepted=", isEulaAutoAccepted);
			if (isEulaAutoAccepted) {
				TaskScheduler.schedule(new OblafenClientImplEndUserMessageAutoAcceptTask(this, msgId), 1, 1000);
			} else {
				final EndUserMessage endUserMessage = new EndUserMessage();
				endUserMessage.messageId = msgId;
				endUserMessage.dialogType = dialogType;
				endUserMessage.category = category;
				endUserMessage.title = title;
				endUserMessage.text = msg;

				fireEndUserMessage(endUserMessage);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only messages whose id is "eula" in any case can be auto-accepted. Each such message resets
	 * lastReceivedEulaHash, then either matches the stored hash and returns true, or records its
	 * own hash for acceptEndUserMessage to persist. A null text or a hashing failure returns
	 * false.
	 */
	private boolean isEndUserMessageAutoAccepted(String msgId, String msg) {
		try {
			if ("eula".equalsIgnoreCase(msgId)) {
				lastReceivedEulaHash = null;
				if (msg != null) {
					String msgHash = HashUtils.computeHash(msg);
					final String lastAcceptedEula = PreferencesController.getPreference(context,
							"HIDDEN_LAST_ACCEPTED_EULA", null);

					if (lastAcceptedEula != null && msgHash != null && lastAcceptedEula.equals(msgHash)) {
						return true;
					} else {
						lastReceivedEulaHash = msgHash;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	@SuppressWarnings("unused")
	private boolean onOpenWebPage(String url_, String protocol_, int arg3) {
		Log.log("OblafenClient: onOpenWebPage: url=", url_, ", protocol=", protocol_);
		this.url = url_;
		this.protocol = protocol_;

		// Send event
		onProvisioningFailed(-100, url_, protocol_);
		return true;
	}

	@SuppressWarnings("unused")
	private void onMwiNotify(String accountUri_, String contactUri_, int unreadEmails_, boolean hasExtMessages_) {

		try {
			Log.logMessage("OblafenClient:onMwiNotify: accountUri=", accountUri_, ", identityUri=", contactUri_,
					", messagesCount=", unreadEmails_, ", hasMessagesWaiting=", hasExtMessages_);

			// A positive count plays the voicemail sound and shows the notification without its
			// own sound; zero or less clears it. The broadcast carries the raw count in either
			// case.
			if (unreadEmails_ > 0) {
				SoundEffectController.playVoiceMailNotification(context);
				NotificationBarController nbc = NotificationBarController.getInstance();
				nbc.showNewMwiNotification(getContext(), unreadEmails_, false); // we already have our own beep played..
			} else {
				NotificationBarController nbc = NotificationBarController.getInstance();
				nbc.clearNewMwiNotification(getContext());
			}

			Intent intent = new Intent("com.oblafen.service.ACTION_ON_MWI_EVENT");
			intent.putExtra("MessageCount", unreadEmails_);
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized void onEndUserConfirmation(EndUserConfirmation info) {
		Log.logMessage("OblafenClient: onEndUserConfirmation ", info.toString());
		ConnectionStateListener[] listeners = getListeners();
		for (ConnectionStateListener listener : listeners) {
			try {
				listener.onEndUserConfirmation(info);
			} catch (Throwable e) {
				Log.logException(e, "OblafenClient: exception in listener");
			}
		}

	}

	@SuppressWarnings("unused")
	private synchronized void onRegistrationRefreshed() {
		Log.logMessage("OblafenClient: onRegistrationSuccessful");

		final ConnectionStateListener[] listeners = getListeners();
		for (final ConnectionStateListener listener : listeners) {
			try {
				listener.onRegistrationRefreshed();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The PendingIntent request code is the current time truncated to int, so each call gets a
	 * distinct code and FLAG_UPDATE_CURRENT does not reuse an older intent's extras.
	 */
	final void restartApplication() {
		Intent intent = new Intent(context, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Thread t = new Thread(new OblafenClientImplRestartByCrash(this, pendingIntent));

		t.start();
	}

	@SuppressWarnings("unused")
	private synchronized void onProvisioningFailed(int reason, String message, String protocol) {
		Log.logMessage("OblafenClient: onProvisioningFailed, reason=", reason, ", title=", message, ", message=",
				protocol, ", connectionState=", connectionState);

		try {
			// -51 is forwarded to the provisioning manager as an SMS timeout; -13 restarts the app
			// only while signed in or reconnecting.
			if (reason == -51) {
				this.provManager.onSmsProvTimeout();
			} else if (reason == -13
					&& (connectionState == 2 || connectionState == 6)) {
				restartApplication();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// the provisioning failure is fired in every case
		fireOnProvisioningFailed(reason, message, protocol);
	}

	@Override
	protected void enableWifiCalling() {
		nativeEnableWifiCalling();
	}

	@Override
	protected void disableWifiCalling() {
		nativeDisableWifiCalling();
	}

	/**
	 * Only asks native for the token when SPC.AspToken is "1"; the reply arrives through
	 * onAspTokenResponse or onAspTokenResponseFail.
	 */
	@Override
	public void getVMAAspToken() {
		try {
			final String aspTokenEnabled = getConfig("SPC.AspToken");
			Log.logMessage("OblafenClientImpl: getVMAAspToken: SPC.AspToken=", aspTokenEnabled);
			if ("1".equals(aspTokenEnabled)) {
				nativeGetAspToken();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Will fire event on new config has been received.
	 */
	@SuppressWarnings("unused")
	private void onConfigChanged() {
		Log.logMessage("OblafenClient: onConfigChanged");

		try {
			BuddyListServiceImpl blservice = (BuddyListServiceImpl) getService("buddylist");
			blservice.fireOnConfigurationChangedEvent();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * synchronized so two concurrent calls cannot each start a polling task. When the helper
	 * returns 2, a CheckCellAccess task is started after 1000 ms and repeats every 1000 ms on the
	 * shared timer; the result is returned to native code either way.
	 */
	private synchronized int ensureRadioAccess(String remoteIPAddress) {
		final int radioAccess = NetworkAccessHelper.forceAutoconfigAccess(context, remoteIPAddress,
				this.ignoreHiPriInterfaceSetup);
		Log.logMessage("OblafenClient: ensureRadioAccess: radioAccess=", radioAccess);
		if (radioAccess == 2) {
			checkCellAccessTask = new CheckCellAccess(remoteIPAddress, this, this.ignoreHiPriInterfaceSetup);
			SharedTimer.getTimer().scheduleAtFixedRate(checkCellAccessTask, 1000, 1000);
		}
		return radioAccess;
	}

	/**
	 * Guard for signIn and signOut: state 0 (never initialised) and 5 (terminated) throw
	 * OblafenException(5).
	 */
	private void verifyState() throws OblafenException {
		if (connectionState == 5 || connectionState == 0) {
			throw new OblafenException(5);
		}
	}

	@Override
	public void resumeSignin(int msgId) {
		Log.logMessage("OblafenClientImp: resumeSignin: ", msgId);
		// Clears the one-dialog guard so a failure after resuming can show a new end-user message.
		isEndUserMessageInvoked = false;
		nativeResumeSignIn(msgId);
		Log.logMessage("OblafenClientImp: resumeSignin done");
	}

	@Override
	public boolean isProvisioned() {
		boolean result = nativeIsProvisioned();

		Log.logMessage("OblafenClient: isProvisioned=", result);

		return result;
	}

	@Override
	protected void provisioningAbstract() {
		Log.logMessage("OblafenClient: nativeProvisioning");
		nativeProvisioning();
	}

	@Override
	protected void startPcapTraceAbstract() {
		nativeStartPcapTrace(pcapFilename, true);
	}

	public int getNextTimerEvent() {
		int result = nativeGetNextTimerEvent();
		Log.logMessage("OblafenClient: nextTimerEvent=", result);
		return result;
	}

	public void joltTimerThread() {
		nativeJoltTimerThread();
	}

	/**
	 * Called from native to schedule its next wake-up; ignored once terminate has released the
	 * power lock manager.
	 */
	private synchronized void scheduleWakeUp(long period) {
		if (powerLockManager != null) {
			powerLockManager.setAlarm(period);
		}
	}

	@Override
	public void acceptEndUserMessage(String msg_id, String data) {
		Log.logMessage("OblafenClient: acceptEndUserMessage: msgId=", msg_id);
		Log.logMessage("OblafenClient: acceptEndUserMessage: lastReceivedEulaHash=", lastReceivedEulaHash);

		// The pending hash is saved only when an EULA is accepted, and is cleared afterwards so a
		// later accept of another message cannot save it again; the native accept is always sent.
		if (lastReceivedEulaHash != null && "eula".equalsIgnoreCase(msg_id)) {
			PreferencesController.setPreference(context, "HIDDEN_LAST_ACCEPTED_EULA",
					lastReceivedEulaHash);
			Log.logMessage("OblafenClient: acceptEndUserMessage: stored last EULA hash");
			lastReceivedEulaHash = null;
		}

		this.nativeAcceptEndUserMessage(msg_id, data);
	}

	@Override
	public void rejectEndUserMessage(String msg_id) {
		Log.logMessage("OblafenClient: rejectEndUserMessage: msgId=", msg_id);
		this.nativeRejectEndUserMessage(msg_id);
	}

	@Override
	public void responseEndUserConfirmation(String msgId, int responseCode_, String responseData) {
		Log.logMessage("OblafenClient: responseEndUserConfirmation id =", msgId, " responseType: ", responseCode_);
		this.nativeRespondEndUserConfirmation(msgId, responseCode_, responseData);
	}

	@Override
	public boolean isSignInTimingOut() {
		Log.logMessage("OblafenClient: isSignInTimingOut: ", isTimingOut);
		return this.isTimingOut;
	}

	@Override
	public ClientLicensingAbstract getClientLicensing() {
		return clientLicensing;
	}

	@Override
	public ClientVersion getClientVersion() {
		ClientVersion ret = null;
		// Gives a version only after a successful license check (result 0), otherwise null.
		if (clientLicensing != null && clientLicensing.licenseResult() == 0) {
			ret = clientLicensing.getClientVersion();
		}

		return ret;

	}

	/**
	 * This callback is received when licensing flow finishes successful or failed.
	 */
	@Override
	public void onLicenseResult(ClientLicensingAbstract clientLicensing_) {
		final int licenseResult = clientLicensing_.licenseResult();
		Log.logMessage("OblafenClient: onLicenseResult: licenseResult=", licenseResult);

		// Any result other than 0 is only logged; with result 0, a version status other than "ok"
		// in any letter case raises async error 3.
		if (licenseResult == 0) {
			final ClientVersion clientVersion = clientLicensing_.getClientVersion();
			Log.logMessage("OblafenClient: onLicenseResult: version=", clientVersion.result);

			if (!"ok".equalsIgnoreCase(clientVersion.result)) {
				// the status is 'ok' only if the version is up-to-date, so inform listener
				fireOnAsyncError(3);
			}
		}
	}

	/**
	 * Any Throwable, such as a missing permission, is printed and the WiFi state is left
	 * unchanged.
	 */
	private void toggleWifiOnOff(boolean on) {
		try {
			Log.logMessage("OblafenClient: toggleWifiOnOff: isWifiOn=", on);
			WifiManager wifi_manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

			wifi_manager.setWifiEnabled(on);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void resumeSigninWithoutWifi(int msgId) {
		Log.logMessage("OblafenClient: resumeSigninWithoutWifi");
		// resumes signin with wi-fi turned off
		toggleWifiOnOff(false);
		// Sign-in is resumed by a scheduled ResumeSignInTask rather than directly, so the WiFi
		// shutdown has time to take effect.
		ResumeSignInTask ttask = new ResumeSignInTask(this, msgId);
		TaskScheduler.schedule(ttask, 0, 700);
	}

	@Override
	public void reProvisioning() {
		Log.logMessage("OblafenClient: reProvisioning");
		nativeReinitProvisioning();
	}

	@SuppressWarnings("unused")
	private void onMsisdnRequired(int isSecondary) {
		Log.logMessage("OblafenClient: onMsisdnRequired: isSecondary=", isSecondary);

		if (provManager != null) {
			provManager.onMsisdnRequired(isSecondary);
		}
	}

	@SuppressWarnings("unused")
	private void onOtpRequired(int isSecondary) {
		Log.logMessage("OblafenClient: onOtpRequired: isSecondary=", isSecondary);

		if (provManager != null) {
			provManager.onOtpRequired(isSecondary);
		}
	}

	public String[] getCountryNames() {
		return nativeGetCountryNames();
	}

	public String[] getCountryCodes() {
		return nativeGetCountryCodes();
	}

	public String readSpcToken() {
		return nativeReadSpcToken();
	}

	public void generateAppId() {
		nativeGenerateAppToken();

	}

	/**
	 * Returns the native provisioning step as is; the log label reuses the SMS-code name.
	 */
	public int getProvisioningStep() {
		final int step = nativeGetProvisioningState();
		Log.logMessage("OblafenClient: provisionWithSMSCode: step=", step);
		return step;
	}

	public void provisionWithPhoneNumber(String countryCode, String phoneNumber) {
		Log.logMessage("OblafenClient: provisionWithPhoneNumber: countryCode=", countryCode, ", phoneNumber=",
				phoneNumber);
		nativeProvisionWithPhoneNumber(countryCode, phoneNumber);
	}

	public void provisionWithSMSCode(String code) {
		Log.logMessage("OblafenClient: provisionWithSMSCode");
		nativeProvisionWithSMSCode(code);
	}

	public void onProvsioningSmsTimeout() {
		Log.logMessage("OblafenClient: onProvsioningSmsTimeout");
		// Reported as provisioning failure -50 through the same path as native failures, so
		// listeners get it like any other reason.
		onProvisioningFailed(-50, null, null);
	}

	public void onReprovisionCode(String impi) {
		Log.logMessage("OblafenClient: onReprovisionCode: IMPI=" + impi);
		nativeOnReprovisionCode(impi);
	}

	public boolean isLocalUserUri(String uri) {
		boolean result = nativeIsLocalIdentity(uri);
		Log.logMessage("OblafenClient: isLocalUserUri: uri=", uri, ", result=", result);
		return result;
	}

	public OmaConfigTreeImpl getOmaConfig() {
		return new OmaConfigTreeImpl(this);
	}

	public void vibrate() {
		try {
			if (context != null) {
				Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				if (vibrator != null) {
					vibrator.vibrate(500);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void subscribeToMwi() {
		Log.logMessage("OblafenClient: subscribeToMwi");
		// the first identity is subscribed as the main one, the others by their uri
		String[] uris = getLocalUserUris();
		int i = 0;
		for (String myUri : uris) {
			Log.logMessage("OblafenClient: subscribeToMwi: myUri=", myUri);
			if (i == 0) {
				nativeSubscribeToMwi(null);
			} else {
				nativeSubscribeToMwi(myUri);
			}
			i++;
		}
	}

	@Override
	public boolean isCoolVoiceEnabled() {
		boolean result = nativeIsCoolVoiceEnabled();
		Log.logMessage("OblafenClient: isCoolVoiceEnabled: isEnabled=", result);
		return result;
	}

	@Override
	public String getCoolVoiceDialString(String phoneNumber) {
		return nativeGetCoolVoiceDialString(phoneNumber);
	}

	@Override
	protected boolean isVoIPEnabled() {
		final String isBeCallAuth = getConfig("beIPVoiceCallAuth");
		final String isTotalComms = getConfig("TotalComms.enableVoIP"); // overwrite
		// && binds tighter than ||, so the result is true when either key is present and not "0".
		// Example: beIPVoiceCallAuth null and TotalComms.enableVoIP "1" gives true; both "0" gives
		// false.
		final boolean result = isBeCallAuth != null && !"0".equals(isBeCallAuth) || isTotalComms != null
				&& !"0".equals(isTotalComms);
		Log.logMessage("OblafenClient: isVoIPEnabled: ", result);
		return result;
	}

	/**
	 * Keeps only the user part and puts the local identity's domain after it, so the result always
	 * points to this account's domain. A null input or a uri with no user part gives null.
	 */
	public String formatAsSipUri(final String uri) {
		if (uri != null) {
			final Uri uri_ = new Uri(uri);
			if (uri_.hasUser()) {
				final Uri myUri = new Uri(getLocalUserUri());
				return "sip:" + uri_.getUsername() + "@" + myUri.getDomain();
			} else {
				return null;
			}
		}
		return null;
	}

	/**
	 * Reformats the user part as a phone number; if formatting fails or returns null the input is
	 * returned unchanged.
	 */
	public String getFormattedUri(String toUri) {
		try {
			Uri uri = new Uri(toUri);

			final String uri_ = uri.getUsername();
			final String result = formatUriFromPhoneNumber(uri_);

			if (result != null) {
				toUri = result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return toUri;
	}

	@Override
	public String formatToLocalPhoneNumber(String phoneNumber_) {
		return nativeFormatNumberForLocal(phoneNumber_);
	}

	@Override
	protected String formatUriFromPhoneNumberAbstract(String phoneNumber, int offnet) {
		String Uri = null;

		// offnet 2 uses the call formatting and 3 the capabilities-polling formatting; every other
		// value uses the plain one. An escaped "%23" in the result is turned back into "#".
		if (offnet == 2) {
			Uri = nativeFormatUriFromPhoneNumberForCall(phoneNumber);
		} else if (offnet == 3) {
			Uri = this.nativeFormatUriFromPhoneNumberForCapabilitiesPolling(phoneNumber);
		} else {
			Uri = nativeFormatUriFromPhoneNumber(phoneNumber);
		}

		Uri = Uri.replace("%23", "#");
		return Uri;
	}

	@Override
	public void refreshRegistration() {
		Log.logMessage("OblafenClient: refreshRegistration");
		nativeRefreshRegistration();
	}

	/**
	 * Only the no-provisioning event is acted on: a restart task is scheduled on TaskScheduler.
	 */
	private void onStackEvent(int id) {
		Log.logMessage("OblafenClient: onStackEvent: event=", id);
		if (id == STACK_EVENT_NO_PROVISIONING) {
			try {
				TaskScheduler.schedule(new OblafenClientImplRestartTask(this), 0, 2000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isOptionsEnabled() {
		// OPTIONS are enabled unless "oblafen_options_enabled" is set to "false"
		return !"false".equals(getConfig("oblafen_options_enabled"));
	}

	@Override
	public void setDisplayName(String displayName) {
		Log.logMessage("OblafenClient: setDisplayName: isDisplayNameEnabled=", stackConfig.displayNameEnabled,
				", displayName=", displayName);

		// With display names disabled in the stack config the call is only logged.
		if (stackConfig.displayNameEnabled) {
			nativeSetDisplayName(displayName);
		}
	}

	@Override
	public String getDisplayName() {
		final String result = nativeGetDisplayName();
		Log.logMessage("OblafenClient: getDisplayName: displayName=", result);
		return result;
	}

	@Override
	public String getProvUrl() {
		return this.url;
	}

	@Override
	public String getProvProtocol() {
		return this.protocol;
	}

	@Override
	public void invokeOnWebPageRedirected(String url) {
		Log.log("OblafenClient : invokeOnWebPageRedirected: url = ", url);
		nativeOnWebPageRedirected(url);

	}

	@Override
	public void disableVoiceCallingTags() {
		Log.log("OblafenClient: disableVoiceCallingTags");
	}

	@Override
	public void resetRegisterTags() {
		Log.log("OblafenClient: resetRegisterTags");
	}

	/**
	 * Reason 1 signs the client out and then shows a category-4 end-user message; signOut can
	 * block up to MAX_SIGNOUT_DELAY on this callback thread. Other reasons are only logged.
	 */
	@SuppressWarnings("unused") // called from JNI
	private void onRegInfoEvent(int reason, String uri) {
		try {
			Log.logMessage("OblafenClient: onRegInfoEvent: event=", reason, ", uri=", uri);

			if (reason == 1) {
				signOut();
				final EndUserMessage endUserMessage = new EndUserMessage();
				endUserMessage.category = 4;
				fireEndUserMessage(endUserMessage);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void onReprovisioningSucceeded() {
	}

	public boolean isNABProviderEnabled() {
		// The address-book provider is only offered on devices without telephony.
		return stackConfig.nabProviderEnabled && !UIController.hasTelephony(context);
	}


	/**
	 * Static so a config can be loaded before any client exists. One specific config name also
	 * gets Client.cab set to "1" in its settings after the native load.
	 */
	public static boolean loadNativeConfig(final NetworkConfig config) {
		Log.logMessage("OblafenClient: loadNativeConfig: name=", config.name);
		final boolean res = nativeLoadConfig(config.name, config.settings);

		if ("Telus Prod WSI".equalsIgnoreCase(config.name)) {
			config.setSetting("Client.cab", "1");
		}

		Log.logMessage("OblafenClient: loadNativeConfig: res=", res);
		return res;
	}

	private void onContactKickedOut(String uri_, String sipInstance_) {
		Log.logMessage("OblafenClient: onContactKickedOut: uri=", uri_, ", sipInstance=", sipInstance_);
	}

	// called from JNI
	@SuppressWarnings("unused")
	private void onRegInfoNotify(RegInfoContact[] regInfoContact, boolean isCompleteList) {
		// The new array replaces the old one even when it is empty; each binding is logged.
		Log.logMessage("OblafenClient: onRegInfoNotify");
		if (this.regInfoContact !=null && this.regInfoContact.length >0){
			this.regInfoContact = null;
		}
		this.regInfoContact = regInfoContact;


		for (RegInfoContact contact : this.regInfoContact) {
			Log.logMessage("binding uri:", contact.uri, ", expires:", contact.expires, ", myself:", contact.myself,
					", displayName:", contact.displayName, ", sipInstance:", contact.sipInstance, ", state:",
					contact.state, ", lastEvent:", contact.lastEvent);
		}
	}

	@SuppressWarnings("unused")
	// called from JNI
	private void onAddressValidationResponse(boolean validated, String skey, String details) {
		Log.logMessage("OblafenClient: onAddressValidationResponse(", validated, ", ", skey, ", ", details, ")");
		for (ConnectionStateListener listener : getListeners()) {
			try {
				listener.onAddressValidationResponse(validated, skey, details);
			} catch (Throwable e) {
				Log.logException(e, "OblafenClient: exception in listener");
			}
		}
	}

	@SuppressWarnings("unused")
	// called from JNI
	private void onQueriedEmergencyAddress(String number, String street, String city, String region,
			String postalCode, String country, String locationHref) {

		Log.logMessage("OblafenClient: onQueriedEmergencyAddress");

		for (ConnectionStateListener listener : getListeners()) {
			try {
				listener.onQueriedEmergencyAddress(number, street, city, region, postalCode, country, locationHref);
			} catch (Throwable e) {
				Log.logException(e, "OblafenClient: exception in listener");
			}
		}
	}

	@SuppressWarnings("unused")
	// called from JNI
	private void onAlternateEmergencyAddresses(String jsonPayload) {
		Log.logMessage("OblafenClient: onAlternateEmergencyAddresses: json = ", jsonPayload);
		Log.logMessage("OblafenClient: onAlternateEmergencyAddresses");

		try {
			// A malformed payload throws before any listener is called, so listeners get either
			// the full parsed list or nothing.
			EmergencyAddress[] alternates = parseEmergencyAddressesEntry(jsonPayload);

			for (ConnectionStateListener listener : getListeners()) {
				try {
					listener.onAlternateEmergencyAddresses(alternates);
				} catch (Throwable e) {
					Log.logException(e, "OblafenClient: exception in listener");
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	// called from JNI
	private void onAspTokenResponse(String token) {
		try {
			Log.logMessage("OblafenClient: onAspTokenResponse");
			Intent intent = new Intent();
			intent.setAction(MessagingService.ACTION_START_PROV_TOKEN);
			intent.putExtra(MessagingService.EXTRA_PROV_TOKEN, token);
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	// called from JNI
	private void onAspTokenResponseFail(int code, String codeStr, String title, String message) {
		Log.logMessage("OblafenClient: onAspTokenResponseFail: responseCode = ", code, ", errorCode=", codeStr,
				", title=", title, ", message=", message);
		try {
			// The failure toast is posted to the main looper because this callback arrives on a
			// native thread.
			new Handler(Looper.getMainLooper()).post(new OblafenClientImplAspTokenFailToast(this, codeStr, title, message));

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each array item must have houseNumber, road, city, state, zip and country, or JSONException
	 * is thrown; location is optional and stays unset when absent. Example: "[]" gives an empty
	 * array.
	 */
	private EmergencyAddress[] parseEmergencyAddressesEntry(String jsonList) throws JSONException {
		JSONArray jsonArray = new JSONArray(jsonList);
		int count = jsonArray.length();

		EmergencyAddress[] entry = new EmergencyAddress[count];

		for (int i = 0; i < count; i++) {
			JSONObject jsonObject = (JSONObject) jsonArray.get(i);

			EmergencyAddress esea = new EmergencyAddress();

			esea.houseNumber = jsonObject.getString("houseNumber");
			esea.road = jsonObject.getString("road");
			esea.city = jsonObject.getString("city");
			esea.state = jsonObject.getString("state");
			esea.zipCode = jsonObject.getString("zip");
			esea.country = jsonObject.getString("country");

			if (jsonObject.has("location")) {
				esea.locationId = jsonObject.getString("location");
			}

			entry[i] = esea;
		}

		return entry;
	}

	@SuppressWarnings("unused")
	// called from JNI
	private void onChangedEmergencyAddress(String number, String street, String city, String region,
			String postalCode, String country, String locationHref) {

		Log.logMessage("OblafenClient: onChangedEmergencyAddress: adress:" + number, " ", street, " ", region, " ",
				postalCode, " ", country, " ", locationHref);

		for (ConnectionStateListener listener : getListeners()) {
			try {
				listener.onChangedEmergencyAddress(number, street, city, region, postalCode, country, locationHref);
			} catch (Throwable e) {
				Log.logException(e, "OblafenClient: exception in listener");
			}
		}
	}

	@SuppressWarnings("unused")
	// called from JNI
	private void onAddressSetResponse(boolean valid) {
		Log.logMessage("OblafenClient: onAddressSetResponse(", valid, ")");
		for (ConnectionStateListener listener : getListeners()) {
			try {
				listener.onAddressSetResponse(valid);
			} catch (Throwable e) {
				Log.logException(e, "OblafenClient: exception in listener");
			}
		}
	}

	@Override
	public EmergencyAddress[] getEmergencyAddresses() {
		EmergencyAddress[] ret = nativeGetEmergencyAddresses();
		Log.log("OblafenClient: getEmergencyAddresses: emergencyAddresses=", ret);

		return ret;
	}

	@Override
	public void setEmergencyAddresses(String factoryName, boolean validate) {
		Log.log("OblafenClient: setEmergencyAddresses: emergencyAddress=", factoryName, " setDefault=", validate);
		nativeSetEmergencyAddress(factoryName, validate);
	}

	@Override
	public boolean validateAddress(EmergencyAddress address, boolean strict) {
		boolean result = nativeValidateAddress(address, strict);
		Log.log("OblafenClient: validateAddress: emergencyAddress=", address, "result=", result);
		return result;
	}

	@SuppressWarnings("unchecked")
	private void deleteOldPcapFiles() {
		try {
			// Old files are pruned in a fixed directory: beam-*.pcap and beam-*.sdump go into one
			// list, joyn_log_*.log into another, and each list keeps its two highest-named files.
			final String path = "/sdcard/";
			File directory = new File(path);

			final String[] fileNames = directory.list();

			final ArrayList<String> pcapList = new ArrayList<>(5);
			final ArrayList<String> logList = new ArrayList<>(5);

			if (pcapList != null) {
				for (String o : fileNames) {
					if (o != null && o.startsWith("beam-") && (o.endsWith(".pcap") || o.endsWith(".sdump"))) {
						pcapList.add(o);
					} else if (o != null && o.startsWith("joyn_log_") && o.endsWith(".log")) {
						logList.add(o);
					}
				}
			}

			deleteOldFiles(path, pcapList, 2);
			deleteOldFiles(path, logList, 2);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	private void deleteOldFiles(String path, ArrayList list, int count) {
		try {
			if (list != null && list.size() > 0) {

				// Sorting by name and then reversing puts the highest name at index 0, so entries
				// from count onwards are deleted. Example: five names with count 2 delete indexes
				// 2, 3 and 4. Each delete is tried on its own, so one failure does not stop the
				// rest.
				Collections.sort(list);
				Collections.reverse(list);
				// index 0 - is the latest file.

				int size = list.size();
				for (int i = count; i < size; i++) {
					try {
						final String fileName = (String) list.get(i);
						// delete old logs
						final boolean res = new File(path + fileName).delete();
						Log.logMessage("OblafenClient: deleteOldLogs: ", fileName, ", deleted=", res);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void inputCredentials(String username, String password, String msisdn) {
		Log.logMessage("OblafenClient: inputCredentials: username=", username, ", phoneNumber=", msisdn);

		nativeInputCredentials(username, password, msisdn);

	}

	/**
	 * Returns null when the config key is empty, the resource is not found, or reading fails.
	 */
	public byte[] readTLSCertificate() {
		final String configKeyName = "TLS.Cert.Client";
		int resId;
		try {
			final String certName = getConfig(configKeyName);
			if (TextUtils.isEmpty(certName)) {
				return null;
			}
			resId = getRawResForName(context, certName, 0);
			if (resId <= 0) {
				return null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
		InputStream stream = null;
		byte[] cert = null;
		try {
			stream = context.getResources().openRawResource(resId);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int readSize = 0;
			// The stream is read in 1024-byte chunks until read returns -1; zero-length reads are
			// skipped and the loop keeps going.
			while (readSize > -1) {
				readSize = stream.read(buffer);
				if (readSize > 0) {
					out.write(buffer, 0, readSize);
				}
			}
			cert = out.toByteArray();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e2) {
				}
			}
		}
		return cert;
	}

	/**
	 * Looks first in package "com.meldevo.beam", then in the running app's package; the default is
	 * returned when both lookups give 0 or the name is null.
	 */
	public int getRawResForName(Context ctx, String name, int default_) {
		if (name == null) {
			return default_;
		}
		final Resources res = ctx.getResources();
		int resId = res.getIdentifier(name, "raw", "com.meldevo.beam");
		if (resId == 0) {
			Log.logMessage("OblafenClient: getRawResForName: resource not found in defualt package, retry with app package");
			resId = res.getIdentifier(name, "raw", ctx.getPackageName());
		}
		if (resId == 0) {
			Log.logMessage("OblafenClient: getRawResForName: resource not found: ", name);
		} else {
			default_ = resId;
			Log.logMessage("OblafenClient: getRawResForName: resource found: ", name, "=", resId);
		}

		return default_;
	}

	@Override
	public int getRegFailedSipStatusCode() {
		return regFailedSipStatusCode;
	}

	@Override
	public String getRegFailedSipWarningHeader() {
		return regFailedWarning;
	}

	@Override
	public void sendGetPridsRequest() {
		Log.log("OblafenClient: sendGetPridsRequest:");
		nativeRequestPridList();
	}

	@Override
	public void sendEmergencyAddressRequest() {
		Log.log("OblafenClient: sendEmergencyAddressRequest:");
		nativeGetEmergencyAddress();
	}

	@Override
	public void removePridRequest(String prid) {
		Log.log("OblafenClient: removePridsRequest: prid=", prid);
		// The native removal is sent first; the check after it only decides whether local
		// messaging settings must be reset.
		nativeRemovePrid(prid);

		if (prid != null) {
			try {
				// The device marker is the 15th character of the PRID (index 14). Example: for a
				// 20-character PRID the character at index 14 is compared with the stored own
				// PRID. A PRID shorter than 15 characters throws, and the reset is skipped.
				String sip_instance_id = prid.substring(0, 15);
				String devicePrid = sip_instance_id.substring(sip_instance_id.length() - 1);

				String ownPrid = getConfig("Verizon.SPC.ownPrid");

				Log.log("OblafenClient: removePridsRequest: ownPrid=", ownPrid, ", devicePrid=", devicePrid);

				if (devicePrid.equals(ownPrid)) {
					// the removed prid belongs to this device, so VMA messaging is reset
					resetVMAMessagingSettings(getContext());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void renewSPCToken() {
		Log.log("OblafenClient: renewSPCToken");
		nativeRenewToken();
	}

	@Override
	public void setDeviceName(String name) {
		Log.log("OblafenClient: setDeviceName:");
		nativeSetDeviceName(name);
	}

	@Override
	public String getDeviceName() {
		String ret = nativeGetDeviceName();
		Log.log("OblafenClient: getDeviceName=", ret);
		return ret;
	}

	@Override
	public void clearProvPersonalData(int datatype) {
		Log.log("OblafenClient: clearProvPersonalData:");
		nativeClearProvPersonalData(datatype);
	}

	@Override
	public void setInputProvisioningAddress(String city, String country, String housenum, String road, String state,
			String zip, String location, boolean validate) {
		Log.logMessage("OblafenClient: setEmergencyAddress: city=", city, " country=", country, " houseNumber=",
				housenum, " road=", road, " state=", state, " zip=", zip, " location=", location, " force=", validate);
		nativeOnInputAddress(city, country, housenum, road, state, zip, location, validate);
	}

	public void onPridResponse(String response) {
		Log.log("OblafenClient: onPridResponse: object=", response);

		for (ConnectionStateListener listener : getListeners()) {
			try {
				listener.onPridResponse(response);
			} catch (Throwable e) {
				Log.logException(e, "OblafenClient: exception in listener");
			}
		}
	}

	@SuppressWarnings("unused")
	// called from JNI
	public void onVerizonSpcResponseFail(int responseCode, int errorCode, String title, String message) {

		Log.logMessage("OblafenClient: onVerizonSpcResponseFail: responseCode=", responseCode, ", errorCode=", errorCode,
				" title=", title, " message=", message);

		for (ConnectionStateListener listener : getListeners()) {
			try {
				listener.onVerizonSpcResponseFail(responseCode, errorCode, title, message);
			} catch (Throwable e) {
				Log.logException(e, "OblafenClient: exception in listener");
			}
		}
	}

	public void onRemovePridResponse(String response) {
		Log.logMessage("OblafenClient: onRemovePridResponse: response=", response);
		for (ConnectionStateListener listener : getListeners()) {
			try {
				listener.onRemovePridResponse(response);
			} catch (Throwable e) {
				Log.logException(e, "OblafenClient: exception in listener");
			}
		}
	}

	@SuppressWarnings("unused")
	public void onEmergencyAddressNeeded(int reason, String uri) {
		Log.logMessage("OblafenClientImpl: onEmergencyAddressNeeded: errorCode", reason, " errorMsg: ", uri);
		try {

			for (ConnectionStateListener listener : getListeners()) {
				try {
					listener.onEmergencyAddressNeeded(reason, uri);
				} catch (Throwable e) {
					Log.logException(e, "OblafenClient: exception in listener");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public RegInfoContact[] getRegInfoContact() {
		return this.regInfoContact;
	}

	@Override
	public String getConnectedProxy() {
		String proxy = nativeGetConnectedProxy();
		Log.logMessage("OblafenClient: getConnectedProxy: ", proxy);
		return proxy;
	}

	/**
	 * Native entry points in the library loaded by the static block. The private callbacks marked
	 * as called from JNI are found by native code through name and signature, so their names and
	 * parameter lists must stay as they are.
	 */
	public static native String getBuildSignature();

	private native void initClient(String domain, String port, String clientInstance, boolean clientfeatureTags);

	private native boolean isGaming();

	final native void nativeAcceptEndUserMessage(String msg_id, String callback);

	private native void nativeAddProxy(String address, int port);

	private native void nativeClearProvPersonalData(int option);

	private static native int nativeCpuCount();

	private static native int nativeCpuFamily();

	private synchronized native void nativeDelete();

	private native void nativeDeregisterStaleRegs();

	private native void nativeDisableClient(int networkType);

	private native void nativeDisableWifiCalling();

	private native void nativeDisposeSystemMessage(String msgId);

	private native void nativeEnableWifiCalling();

	private native void nativeExpireProvData();

	private native String nativeFormatNumberForLocal(String phoneNumber);

	private native String nativeFormatUriFromPhoneNumber(String toUri);

	private native String nativeFormatUriFromPhoneNumberForCall(String phoneNumber);

	private native String nativeFormatUriFromPhoneNumberForCapabilitiesPolling(String phoneNumber);

	private native String nativeGenerateAppToken();

	private native Map nativeGetAllSettings();

	private native void nativeGetAspToken();

	private native String nativeGetConnectedProxy();

	private native String nativeGetCoolVoiceDialString(String phoneNumber);
	private native String[] nativeGetCountryCodes();
	private native String[] nativeGetCountryNames();
	private native String nativeGetDefaultDevId();
	private native String nativeGetDeviceName();
	private native String nativeGetDisplayName();
	private native void nativeGetEmergencyAddress();
	private native EmergencyAddress[] nativeGetEmergencyAddresses();
	private native String[] nativeGetLocalIdentities();
	private native String nativeGetLocalIdentity();
	private native int nativeGetNextTimerEvent();
	private native String nativeGetPrid();

	private native int nativeGetProvisioningState();

	private native void nativeInputCredentials(String username, String password, String msisdn);

	private native boolean nativeIsCoolVoiceEnabled();

	private native boolean nativeIsLocalIdentity(String uri);

	private native boolean nativeIsProvisioned();

	private native void nativeJoltTimerThread();

	private native void nativeNew(Map config);

	private native void nativeOnInputAddress(String city, String country, String housenum, String road, String state,
			String zip, String location, boolean validate);

	private native void nativeOnReprovisionCode(String imsi);

	private native void nativeOnWebPageRedirected(String url);

	private native void nativeProvisionWithPhoneNumber(String countryName, String phoneNumber);

	private native void nativeProvisionWithSMSCode(String code);

	private native void nativeProvisioning();

	private native String nativeReadSpcToken();

	private native void nativeRefreshNetworkAccess();

	private native void nativeRefreshRegistration();

	private native void nativeReinitProvisioning();

	private native void nativeRejectEndUserMessage(String msg_id);

	private native void nativeRemovePrid(String prid);

	private native void nativeRenewToken();

	private native void nativeRequestPridList();

	private native void nativeResetDisabled();

	private native void nativeResetProvisioning();

	private native void nativeRespondEndUserConfirmation(String msgId, int responseCode, String responseData);

	private native void nativeResumeSignIn(int msgId);

	private native boolean nativeSetClientCertificate(String certificateChain, String privateKey, String keyPassword);

	private native void nativeSetDeviceName(String deviceName);

	private native void nativeSetDisplayName(String displayName);

	private native void nativeSetEmergencyAddress(String factoryName, boolean validate);

	private native void nativeSetTelusServices(boolean enabled, boolean subscribeMwi);

	private native void nativeSetUserIdentity(String uri, String caption, String user);

	private native boolean nativeValidateAddress(EmergencyAddress address, boolean strict);

	private native String nativeGetSetting(String key);

	/**
	 * Static so the config can be read and written before nativeNew; getConfig and setConfig rely
	 * on this.
	 */
	private static native String nativeGetConfig(String key);

	private static native void nativeSetConfig(String key, String value);

	private native String nativeGetTransactionId();

	private static native boolean nativeInit();

	private static native void nativeInitOSFilesystem(String nativeLibDir, String internalDir, String externalDir);

	private native void nativeInitVerizonSpc();

	private native boolean nativeIsWifiCallingActive();

	private static native boolean nativeLoadConfig(String configSetName, Object settings);

	private static native void nativeStartPcapTrace(String filename, boolean keepStreams);

	private static native void nativeStopPcapTrace();

	private native void nativeSubscribeToMwi(String contactUri);

	private static native void setAppDataDirectory(String dirPath);

	private static native void setAppVersion(String version);

	private static native void setIncomingFilesFolder(String s);

	private native void signInNative();

	private native void signOutNative();

	@Override
	protected native void onConnectivityChange();
}
