/*
 * Singleton that decides whether MMS traffic can use the VMA channel, switches Wi-Fi messaging on
 * or off as the network changes, and hands pending MMS and SMS work to SyncClient. A network
 * change starts a background thread that checks the SIM and whether the device is on its home
 * cellular network. Being on the home network needs coverage, no airplane mode, no extender, no
 * roaming, a 3G/4G radio type and no listed Wi-Fi SSID. The thread then enables or disables Wi-Fi
 * messaging. Enable and disable share the "vma.wifi.msging" setting and two Handlers: disabling
 * schedules a delayed push shutdown that a later enable cancels, and enabling queues a delayed
 * status broadcast. isVMAChannelEnabled gates the MMS send, retrieve and pending checks; it needs
 * provisioning, default-app status, and either any data while roaming or Wi-Fi otherwise.
 */
package com.pelvatix.bvolte.vzmsgs.vma;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageStatus;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.mms.db.PendingData;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.bvolte.vzmsgs.sync.provisioning.ProvisionManager;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.SignalStrengthMonitor;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.VMASyncMessageMapper;
import com.pelvatix.bvolte.vzmsgs.vma.sm.ScheduledMessagingManager;
import com.pelvatix.common.VZUris;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem.ItemAction;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;
import com.pelvatix.sync.SyncClient;

import java.util.List;

public class VMAServiceManager {

	/**
	 * Log tag, also used as the prefix of each worker thread name, e.g. the first two calls to
	 * handleNetworkChanges start WifiMessaging_1 and WifiMessaging_2.
	 */
	public static final String WIFIMESSAGING_TAG = "WifiMessaging";
	public static final String FALLBACK_TAG = "MMSOVERWIFI";
	public static final String CHANNEL_SELECT = "CHANNEL_SELECTOR";
	public static final int TELEPHONY_CHANNEL = 0;
	public static final int VMA_CHANNEL = 1;
	public static final int MQTT_CHANNEL = 3;
	/**
	 * Operator names compared case-insensitively against TelephonyManager.getNetworkOperatorName()
	 * to detect roaming and a network extender.
	 */
	private static final String ROAMING = "Roaming";
	private static final String NETWORK_EXTENDER = "Network Extender";
	/**
	 * Buckets returned by getMobileDataType; only the 3G/4G bucket lets isDeviceOnHomeNetwork
	 * return true.
	 */
	private static final int DATA_CONNECTIVITY_1X_2G = 1112;
	private static final int DATA_CONNECTIVITY_3G4G = 1113;
	private static final int DATA_CONNECTIVITY_UNKNOWN = 1111;
	/**
	 * Transaction kinds produced by getTransactionType from an MMS message type;
	 * retrieveAllPendingItemOverVma switches on them to pick retrieve or send.
	 */
	private static final int SEND_TRANSACTION = 2;
	private static final int NOTIFICATION_TRANSACTION = 0;
	private static final int RETRIEVE_TRANSACTION = 1;
    private static final int READREC_TRANSACTION = 3;
	/**
	 * Passed to MessageStore.setMessageStatus when an MMS retrieval is handed to the VMA channel.
	 */
	private static final int STATE_DOWNLOADING = 129;
	/**
	 * Message what-codes, each used on its own Handler: 3 on showWifiNotificationHandler and 2 on
	 * disablePushHandler, so the two never collide.
	 */
	private static final int SHOW_WIFI_MESSAGING_NOTIFICATION = 3;
	private static final int DISABLE_PUSH_SERVICE = 2;
	/**
	 * Preference keys read by showRoamingAlert and written by the mark methods; the SMS methods
	 * use the setUp key and the MMS methods use the enable key.
	 */
	private static final String KEY_VMA_ENABLE_DONT_SHOW_AGAIN = "vma.messaging.enable";
	private static final String KEY_VMA_ROAMING_DONT_SHOW_AGAIN = "vma.messaging.setUp";
	/**
	 * Milliseconds: 5000 (5 s) before the status broadcast is sent, 600000 (10 min) before push is
	 * disabled after Wi-Fi messaging turns off.
	 */
	private static final int DEFAULT_NOTIFICATION_DELAY = 5000, DEFAULT_DELAY = 600000;
	ShowWifiNotificationHandler showWifiNotificationHandler;
	private GCMDisablePushHandler disablePushHandler;
	/**
	 * A match against this list makes isDeviceOnHomeNetwork false, so a network change enables
	 * Wi-Fi messaging even when cellular conditions qualify.
	 */
	private static final String[] VERIZON_SSID = {"VerizonWiFi"};

	/**
	 * Collaborators fetched once from ApplicationSettings in the constructor and reused for the
	 * life of the singleton.
	 */
	MessageStore msgStore;
	ApplicationSettings settings;
	TelephonyManager telephony;
	private ProvisionManager provisionManager;
	Context context;
	private VMASyncMessageMapper mapper;
	private static VMAServiceManager instance;
	private ScheduledMessagingManager smManager;

	/**
	 * Both Handlers use the no-argument constructor, which binds them to the calling thread's
	 * Looper; the first getInstance call must run on a thread that has one, and their messages are
	 * handled there, not on the NetWorkChange worker threads.
	 */
	private VMAServiceManager() {
		Logger.debug(getClass(), "VMAServiceManager constructor() called.");
		settings = ApplicationSettings.getInstance();
		this.context = settings.getContext();
		this.telephony = settings.getConnectionManager().getTelephonyManager();
		this.mapper = VMASyncMessageMapper.getInstance();
		this.msgStore = settings.getMessageStore();
		this.disablePushHandler = new GCMDisablePushHandler(this);
		this.showWifiNotificationHandler = new ShowWifiNotificationHandler();
	}

	/**
	 * Created on first use, not in the constructor; later calls return the same object.
	 */
	public ProvisionManager getProvisionManager() {
		if (this.provisionManager == null) {
			this.provisionManager = new ProvisionManager(this.context);
		}
		return provisionManager;
	}

	public ScheduledMessagingManager getScheduledMessagingManager() {
		if (smManager == null) {
			smManager = new ScheduledMessagingManager(settings);
		}
		return smManager;
	}
	
	/**
	 * Replaces the cached manager unconditionally, so anyone still holding the previous one keeps
	 * a separate object.
	 */
	public void resetScheduledMessagingManager() {
		smManager = new ScheduledMessagingManager(settings);
	}

	/**
	 * Lazy singleton: the first call runs the constructor, which fixes the context and the Handler
	 * thread for the rest of the process.
	 */
	public static VMAServiceManager getInstance() {
		if (instance == null) {
			instance = new VMAServiceManager();
		}
		return instance;
	}

	/**
	 * Returns true only when the device is roaming and the flag stored by markSmsAlertShown is
	 * true.
	 */
	public boolean isSMSRoamingAlertShown() {
		return showRoamingAlert(KEY_VMA_ROAMING_DONT_SHOW_AGAIN);
	}

	public boolean isMMSRoamingAlertShown() {
		return showRoamingAlert(KEY_VMA_ENABLE_DONT_SHOW_AGAIN);
	}

	/**
	 * Stores the value as given, so passing false clears a flag set earlier.
	 */
	public void markSmsAlertShown(boolean isChecked) {
		settings.put(KEY_VMA_ROAMING_DONT_SHOW_AGAIN, isChecked);
	}

	public void markMmsAlertShown(boolean isChecked) {
		settings.put(KEY_VMA_ENABLE_DONT_SHOW_AGAIN, isChecked);
	}

	/**
	 * Returns false off roaming, or when the key was never stored, since the default is false.
	 */
	private boolean showRoamingAlert(String pref) {
		return isDeviceOnRoaming()
				&& settings.getBooleanSetting(pref, false);
	}

	/**
	 * VMA is chosen only if the channel check passes and either Wi-Fi messaging is on or
	 * SignalStrengthMonitor prefers Wi-Fi; every other branch falls through to false.
	 */
	public boolean isSendOverVmaEnabled() {
		if (isVMAChannelEnabled()) {
			if (settings.isWiFiMessagingEnabled()) {
				Logger.debug(getClass(),
						"CHANNEL_SELECTOR Wifi Messaging Enabled isSendOverVmaEnabled = true");
				return true;
			} else if (SignalStrengthMonitor.preferWiFi()) {
				Logger.debug(getClass(),
						"CHANNEL_SELECTOR Wifi Sinal Strength More isSendOverVmaEnabled = true");
				return true;
			}
		} else {
			Logger.debug(getClass(),
					"CHANNEL_SELECTOR VMa Channel is not Enabled isSendOverVmaEnabled = false");
		}
		Logger.debug(getClass(), "CHANNEL_SELECTOR isSendOverVmaEnabled = false");
		return false;
	}
	
	/**
	 * Shared counter for thread names, bumped each time handleNetworkChanges starts a worker.
	 */
	private static int threadNo=1;
	/**
	 * Moves the network evaluation off the caller's thread; each call starts a new thread, so
	 * back-to-back changes may be evaluated concurrently.
	 */
	public void handleNetworkChanges(NetworkInfo info) {
		Thread thread = new Thread(new NetWorkChange(info),
				WIFIMESSAGING_TAG + "_" + (threadNo++));
		thread.start();
	}
	
	
	/**
	 * The NetworkInfo is kept only for logging; the enable/disable decision queries
	 * TelephonyManager and settings afresh.
	 */
	class NetWorkChange implements Runnable {

		NetworkInfo info;

		NetWorkChange(NetworkInfo info) {
			this.info = info;
		}
		@Override
		public void run() {
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			dumpNetworkInfo();
			// A missing or network-locked SIM disables first; otherwise being on the home cellular
			// network disables. Any other state (roaming, extender, airplane mode, no coverage,
			// 2G, listed SSID) tries to enable, which still requires isVMAChannelEnabled.
			if (!isValidSIM()) {
				disableWifiMessaging();
			} else if (isDeviceOnHomeNetwork()) {
				disableWifiMessaging();
			} else {
				enableWiFiMessaging();
			}
		}
		
		/**
		 * Logs the current telephony and network state.
		 */
	private void dumpNetworkInfo() {
		Logger.debug("=============================================================");
        Logger.debug(getClass(), "Network ROAMING           ="+ telephony.isNetworkRoaming());
        Logger.debug(getClass(), "Network Type              ="+ toNetworkType(telephony.getNetworkType()));
        Logger.debug(getClass(), "Network Operator Name     ="+ telephony.getNetworkOperatorName());
        Logger.debug(getClass(), "Network Operator (MCC+MNC)="+ telephony.getNetworkOperator());
        Logger.debug(getClass(), "Network CountryIso        ="+ telephony.getNetworkCountryIso());
        Logger.debug(getClass(), "Sim Operator Name         ="+ telephony.getSimOperatorName());
        Logger.debug(getClass(), "Sim CountryIso            ="+ telephony.getSimCountryIso());
        Logger.debug(getClass(), "Sim Operator(MCC+MNC)     ="+ telephony.getSimOperator());
        Logger.debug(getClass(), "Sim State                 ="+ telephony.getSimState());
        Logger.debug(getClass(), "Phone Type                ="+ toPhoneType(telephony.getPhoneType()));
        Logger.debug(getClass(), "Airplane mode             ="+ isDeviceOnAirplaneMode());
		// A null info is logged as the text null instead of being dereferenced.
		if (null!=info) {
			Logger.debug(getClass(), "Network info =" + info.toString());
		} else {
			Logger.debug(getClass(), "Network info =" + info);
		}
        // Also logs the currently active network, which may differ from the one that triggered the
        // change.
        NetworkInfo ninfo = settings.getConnectionManager().getConncectionManager().getActiveNetworkInfo();
		if (null != ninfo) {
				Logger.debug(getClass(), "Active n/w =" + ninfo.toString());
		} else {
				Logger.debug(getClass(), "Active n/w =" + ninfo);
		}

        Logger.debug("=============================================================");
    	}

	}
	
	/**
	 * Compares the current SSID with the configured list; returns false when there is no
	 * connection info or nothing matches.
	 */
	private boolean detectVerizonSSID() {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null) {
			String netSSID = wifiInfo.getSSID();
			Logger.debug(getClass(), "WifiInfo ssID:" + netSSID
					+ ", and WifiInfo :" + wifiInfo.toString());
			for (String vzmWiFi : VERIZON_SSID) {
				// The SSID must match exactly, either as a plain name or wrapped in double quotes
				// as Android usually reports it.
				if (vzmWiFi.equals(netSSID) || ("\"" + vzmWiFi + "\"").equals(netSSID)) {
					Logger.debug(getClass(), "verizon ssid, enable Wifi"
							+ netSSID);
					return true;
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Runs on the Looper thread captured at construction; only SHOW_WIFI_MESSAGING_NOTIFICATION is
	 * acted on, other codes are ignored.
	 */
	class ShowWifiNotificationHandler extends Handler {

		ShowWifiNotificationHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_WIFI_MESSAGING_NOTIFICATION:
				// Skipped when network notifications are off, or when no active network is
				// connected at delivery time, 5 s after the message was queued.
				if (settings.isNetworkNotificationEnabled()) {
					NetworkInfo ninfo = settings.getConnectionManager().getConncectionManager().getActiveNetworkInfo();
					if (null!=ninfo && ninfo.isConnected()) {
						Intent intent = new Intent("vzm.sync.STATUS");
						intent.putExtra("x-status", 8550);
						// The extra carries the ConnectivityManager network type of the active
						// connection, for example TYPE_WIFI or TYPE_MOBILE.
						intent.putExtra("x-addrs",ninfo.getType());
						context.sendBroadcast(intent);
						Logger.debug(getClass(), "update NetworkNotification with network info:" + ninfo.toString());
					}
				} else {
					Logger.debug(getClass(),
							"handleMessage Network Nofitcations Pref is DISABLED: Do not show wifi/cellular notifcations ");
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Acts on any message regardless of msg.what; in this class only disableWifiMessaging sends to
	 * it.
	 */
	class GCMDisablePushHandler extends Handler {

		VMAServiceManager manager;

		GCMDisablePushHandler(VMAServiceManager manager) {
			this.manager = manager;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Logger.debug(getClass(),
					"Disabling PUSH notification and remove NetworkNotification");
			// This is the only place push is turned off: 10 minutes after Wi-Fi messaging was
			// disabled, unless enableWiFiMessaging removed the message first.
			SyncClient.getInstance().disablePushNotification();
			Intent removeNotification = new Intent(
					"vzm.sync.STATUS");
			removeNotification.putExtra("x-status", 21);
			manager.context.sendBroadcast(removeNotification);
		}

	}
	
	/**
	 * Enables Wi-Fi messaging, cancels any pending push disabling,
	 * resumes push notifications and updates the network notification.
	 */
	final void enableWiFiMessaging() {
		// Already enabled: only the status broadcast is refreshed, leaving push and the setting
		// untouched.
		if (settings.isWiFiMessagingEnabled()) {
			Logger.debug(getClass(), "Wifi messaging is already enabled");
			updateWifiNotification();
		} else if (isVMAChannelEnabled()) {
			settings.put("vma.wifi.msging", true);
			// removes any pending DISABLE PUSH messages.
			Logger.debug(getClass(), "Removing any Disable PUSH messages pending.");
			// Without this, a disable queued in the last 10 minutes would still switch push off
			// after messaging came back on.
			disablePushHandler.removeMessages(DISABLE_PUSH_SERVICE);
			// resume push notifications
			SyncClient.getInstance().enablePushNotification();
			Logger.debug(getClass(), "ENABLED Wi-Fi Messaging.");
			updateWifiNotification();
		} else {
			Logger.debug(getClass(),
					"No active connection oor not provioned or not default messaging app, Could not enable Wi-Fi Messaging.");
		}
	}

	/**
	 * Disables Wi-Fi messaging if it was enabled and schedules push
	 * notifications to be disabled after a delay.
	 */
	final void disableWifiMessaging() {
		// Only an enabled state is switched off; the hasMessages check keeps at most one shutdown
		// queued, so a pending 10-minute timer is never restarted.
		if (settings.isWiFiMessagingEnabled()) {
			settings.put("vma.wifi.msging", false);
			if (!disablePushHandler.hasMessages(DISABLE_PUSH_SERVICE)) {
				// sends a delayed DISABLE PUSH message
				disablePushHandler
						.sendEmptyMessageDelayed(DISABLE_PUSH_SERVICE, DEFAULT_DELAY);
			} else {
				Logger.debug(getClass(),
						"DISABLED  Wi-Fi Messaging already existed. Not sending.");
			}
		} else {
			Logger.debug(getClass(),
					"DISABLED  Wi-Fi Messaging fails as Wifi messaging is not enabled");
		}

	}
	
	
	/**
	 * Condition if extender present on the network or not
	 * @return True if on a network extender otherwise false
	 */
	private boolean isDeviceOnNetworkExtender() {
		// Setting disable.extender.support to true skips the check and always reports no extender.
		boolean connectedToExtender = false;
		if (!settings.getBooleanSetting("disable.extender.support", false)) {
			connectedToExtender = NETWORK_EXTENDER
					.equalsIgnoreCase(telephony.getNetworkOperatorName());
			Logger.debug(getClass(),
					"Device on Network Extender:" + connectedToExtender);
		}
		return connectedToExtender;
	}

	/**
	 * Check prerequisites for enabling VMA channel and return true if all
	 * prerequisites are met.
	 * 
	 * @return True if the VMA channel can be used otherwise false
	 */
	public boolean isVMAChannelEnabled() {
		// When both checks fail, the log gives the default-app reason because the ternary tests it
		// first.
		if (!settings.isVmaProvisioned()
				|| !settings.isDefaultMessagingApp()) {
			String reason = (!settings.isDefaultMessagingApp() ? "NO DEFAULT MESSAGING APPLICATION"
					: "USER IS NOT PROVISIONED WITH VMA");
			Logger.debug(getClass(), CHANNEL_SELECT + " " + reason);
		} else if (isDeviceOnRoaming()) {
			if (settings.getConnectionManager()
					.hasDataConnectivity()) {
				Logger.debug(getClass(),
						"Device is connected to active network, use VMA Channel");
				return true;
			} else {
				Logger.debug(getClass(),
						"Device is not connected to any active network in roaming");
			}
		} else {
			if (settings.getConnectionManager()
					.hasWiFiDataConnectivity()) {
				Logger.debug(getClass(),
						"Device is connected to Wifi, use VMA Channel");
				return true;
			} else {
				Logger.debug(getClass(), "Device is not connected to WIFI");
			}
		}
		return false;
	}

	/**
	 * Condition to check if SIM is available or not
	 * 
	 * @return True if sim is available otherwise false
	 */
	final boolean isValidSIM() {
		// Only ABSENT and NETWORK_LOCKED fail; other states such as UNKNOWN, PIN_REQUIRED or READY
		// count as valid.
		if (telephony.getSimState() == TelephonyManager.SIM_STATE_ABSENT
				|| telephony.getSimState() == TelephonyManager.SIM_STATE_NETWORK_LOCKED) {
			Logger.debug(getClass(), "NO SIM or NETWORK LOCKED. sim="
					+ telephony.getSimState());
			return false;
		} else {
			return true;
		}
	}
	
	
	/**
	 * Condition if device is on home network or not
	 * @return True if on home network otherwise false
	 */
	final boolean isDeviceOnHomeNetwork() {
		// Every clause must hold. For example, on LTE at home with no extender but joined to a
		// listed SSID, the SSID check returns true and the result is false, so Wi-Fi messaging
		// gets enabled.
		return (isDeviceHasNetWorkCoverage() && !isDeviceOnAirplaneMode() && !isDeviceOnNetworkExtender() && !isDeviceOnRoaming() && isDeviceOn3GOr4GNetwork()) && !detectVerizonSSID();
	}

	/**
	 * Condition to check if device is on Roaming or not
	 * @return True if roaming otherwise false
	 */
	private boolean isDeviceOnRoaming() {
		// Either the platform roaming flag or an operator name equal to Roaming, in any case,
		// counts as roaming.
		boolean isOnRoaming = telephony.isNetworkRoaming()
				|| ROAMING.equalsIgnoreCase(telephony.getNetworkOperatorName());
		Logger.debug(getClass(), "Device on Roaming:" + isOnRoaming);
		return isOnRoaming;
	}

	/**
	 * Condition to check if device has Airplane mode 
	 * @return True if mode is enabled otherwise false
	 */
	public boolean isDeviceOnAirplaneMode() {
		boolean airplaneMode = false;
		// Before API 17 the airplane flag is read from Settings.System, and from API 17 from
		// Settings.Global; a missing value defaults to 0, meaning off.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			airplaneMode = Settings.System.getInt(
					context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0) != 0;
		} else {
			airplaneMode = Settings.Global.getInt(
					context.getContentResolver(),
					Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		}
		Logger.debug(getClass(), "Device on Airplane Mode:" + airplaneMode);
		return airplaneMode;
	}

	/**
	 * Condition to check network coverage
	 * @return True if there is coverage otherwise false
	 */
	private boolean isDeviceHasNetWorkCoverage() {
		// Any known radio type, including 2G, counts as coverage; only NETWORK_TYPE_UNKNOWN means
		// none.
		boolean connected = telephony
				.getNetworkType() != TelephonyManager.NETWORK_TYPE_UNKNOWN;
		Logger.debug(getClass(), "Device on NetworkCoverage:" + connected);
		return connected;
	}

	private boolean isDeviceOn3GOr4GNetwork() {
		// For example, LTE maps to DATA_CONNECTIVITY_3G4G and passes, while EDGE maps to the 1x/2G
		// bucket and fails.
		boolean result = (getMobileDataType(telephony.getNetworkType()) == DATA_CONNECTIVITY_3G4G);
		Logger.debug(getClass(),
				"Device on 3g or LTE:" + result + "network type: "
						+ toNetworkType(telephony.getNetworkType()));
		return result;
	}

	/**
	 * Types not listed here fall to DATA_CONNECTIVITY_UNKNOWN and so fail the home-network 3G/4G
	 * test.
	 */
	private int getMobileDataType(int networkType) {
		Logger.debug(getClass(),
				"nentwork type =" + telephony.getNetworkType());
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return DATA_CONNECTIVITY_1X_2G;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_UMTS: // 3g
			return DATA_CONNECTIVITY_3G4G;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
		default:
			return DATA_CONNECTIVITY_UNKNOWN;
		}
	}
	/**
	 * Retrieves an MMS over the VMA channel
	 * @param messageId
	 * @return True if the fetch was scheduled otherwise false
	 */
	public synchronized boolean retrieveMmsOverVMA(long messageId) {
		boolean result = false;
		if (isVMAChannelEnabled()) {
			MessageItem item = msgStore.getMessage(messageId);
			if (item == null) {
				result = false;
			} else {
				String xid = item.xid;
				// Drops the last two characters of the stored xid to form the mapping key, e.g.
				// xid abc12 gives abc; xid must be non-null and at least two characters long.
				String msgId = xid.substring(0, xid.length()-2);
				VMAMapping mapping = null;
				try {
					// The mapper's write lock is held only around the lookup and is released in
					// finally even if the lookup throws.
					mapper.acquireWriteLock();
					mapping = mapper.findMmsMapping(msgId, false);
				} finally {
					mapper.releaseWriteLock();
				}
				// A missing mapping, or a uid of 0 or less, is treated as not found: nothing is
				// cleared or fetched and false is returned.
				if (mapping != null && mapping.getUid() > 0) {
					Logger.debug(getClass(),
							"MMSOVERWIFI retreive MMS over vma, UID found, scheduled for FALL BACK:msgid"
									+ item.rowId + ", and messageid:" + msgId
									+ ", and mapping:" + mapping);

					// Clear pending messages
					msgStore.deletePendingMessage(messageId);
					// The pending row is removed and the message is marked DOWNLOADING before the
					// fetch is requested from SyncClient.
					msgStore.setMessageStatus(messageId, MessageType.MMS, null,
							MessageStatus.DOWNLOADING, true,
							STATE_DOWNLOADING, 0, null, false, true, null, null);
					SyncClient.getInstance().fetchMMS(61,
							mapping.getUid());
					result = true;
				} else {
					Logger.debug(getClass(),
							"MMSOVERWIFI UID not found for message id:"
									+ msgId);
				}
			}
		} else {
			Logger.debug(getClass(),
					"MMSOVERWIFI Failed to retrive over VMA, not connected to active nwtwork'");
		}
		return result;
	}
	/**
	 * Sends an MMS from the sent box over VMA
	 * @param messageId
	 * @return True if sent over VMA otherwise false
	 */
	public boolean sendMMSOverVMA(long messageId) {
		boolean result = false;
		if (isVMAChannelEnabled()) {
			// Appends the row id to the sent-box URI, e.g. id 42 adds /42. True means only that
			// the channel check passed and the request was handed to SyncClient.
			Uri msgUri = ContentUris.withAppendedId(
					VZUris.getMmsSentUri(), messageId);

			SyncClient.getInstance().sendMMS(
					4, msgUri);

			// Clear pending messages
			msgStore.deletePendingMessage(messageId);
			result = true;
			Logger.debug(getClass(),
					"MMSOVERWIFI Sent MMS over VMA for luid:'" + messageId);
		} else {
			Logger.debug(getClass(),
					"MMSOVERWIFI Failed to send over VMA, not connected to active network'");
			result = false;
		}
		return result;
	}
	
	/**
	 * Unlike the MMS paths, this does not check isVMAChannelEnabled before handing the message to
	 * the sync manager.
	 */
	public void sendSmsOverVma(long messageId) {
		Logger.debug(getClass(),
				"MMSOVERWIFI Sent SMS over VMA for luid:'" + messageId);
		SyncClient.getInstance().getSyncManager().sendSMS(messageId);
	}

	/**
	 * Maps an MMS PDU message type to a transaction kind; any other type logs and gives -1, which
	 * matches no case in retrieveAllPendingItemOverVma.
	 */
	private int getTransactionType(int mType) {
		switch (mType) {
		case 128: //PduHeaders.MESSAGE_TYPE_SEND_REQ
			return SEND_TRANSACTION;
		case 130: //PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND
			return RETRIEVE_TRANSACTION;
        case 135: //PduHeaders.MESSAGE_TYPE_READ_REC_IND
            return READREC_TRANSACTION;
		default:
			Logger.debug(getClass(),
					"MMSOVERWIFI getTransactionType: unrecognized msgType: " + mType);
			return -1;
		}
	}

	/**
	 * Retrieves or sends all the pending MMS items over VMA channel
	 * @return True if all pending items were handled otherwise false
	 */
	public boolean retrieveAllPendingItemOverVma() {
		boolean result = false;
		MessageStore store = settings.getMessageStore();
		List<PendingData> messageList = store.getPendingMessages(
				0, System.currentTimeMillis());
		if (!messageList.isEmpty()) {
			int count = 0;
			for (PendingData item : messageList) {
				int type = item.getMessageType();
				// A notification (130) is retrieved and a send request (128) is sent; a read
				// report (135) or an unknown type (-1) matches no case, so it is neither handled
				// nor counted as failed.
				switch (getTransactionType(type)) {
                case NOTIFICATION_TRANSACTION:
                case RETRIEVE_TRANSACTION:
					if (!retrieveMmsOverVMA(item.getRowId())) {
						count++;
					}
					break;
				case SEND_TRANSACTION:
					if (!sendMMSOverVMA(item.getRowId())) {
						count++;
					}
					break;
				}
			}
			Logger.debug(getClass(),
					"MMSOVERWIFI Pending list all items is enqued :failed count'"
							+ count);
			// True only when the list was non-empty and no item failed; e.g. three items where one
			// retrieve finds no uid give count 1 and false. An empty list also returns false.
			if (count == 0) {
				result = true;
			}
		} else {
			Logger.debug(getClass(), "MMSOVERWIFI Pending list is empty'");
		}
		return result;
	}

	/**
	 * Uses the same channel gate as the MMS paths; true only when the channel is usable and at
	 * least one pending row exists, while a null or empty list gives false.
	 */
	public boolean isAnyPendingItem() {
		boolean result = false;
		if (isVMAChannelEnabled()) {
			List<PendingData> messageList = msgStore.getPendingMessages(
					0, System.currentTimeMillis());
			if (messageList != null && messageList.size() > 0) {
				result = true;
				Logger.debug(getClass(),
						"MMSOVERWIFI Pending items are there, wake up transaction service'");
			}
		} else {
			Logger.debug(getClass(),
					"MMSOVERWIFI Failed to send over VMA, not connected to active network'");
			result = false;
		}
		return result;
	}

	/**
	 * Unlisted phone types return null, which dumpNetworkInfo logs as the text null.
	 */
	final String toPhoneType(int type) {
		String phoneType = null;
		if(type == TelephonyManager.PHONE_TYPE_NONE) {
			phoneType = "NONE";
		} else if(TelephonyManager.PHONE_TYPE_GSM == type) {
			phoneType = "GSM";
		} else if(TelephonyManager.PHONE_TYPE_CDMA == type) {
			phoneType = "CDMA";
		} else if(TelephonyManager.PHONE_TYPE_SIP == type) {
			phoneType = "SIP";
		}
		return phoneType;
	}

	final String toNetworkType(int networkType) {
		// Starts as the numeric value, so an unlisted type still logs something, e.g. 99 gives 99.
		String name = networkType+"";
		switch (networkType) {
        case TelephonyManager.NETWORK_TYPE_UNKNOWN: name = "Unknown network, not in Network coverage area"; break;
        case TelephonyManager.NETWORK_TYPE_GPRS: name = "GPRS"; break;
        case TelephonyManager.NETWORK_TYPE_EDGE: name = "EDGE"; break;
        case TelephonyManager.NETWORK_TYPE_UMTS: name = "UMTS"; break;
        case TelephonyManager.NETWORK_TYPE_CDMA: name = "CDMA: Either IS95A or IS95B"; break;
        case TelephonyManager.NETWORK_TYPE_EVDO_0: name = "EVDO revision 0"; break;
        case TelephonyManager.NETWORK_TYPE_EVDO_A: name = "EVDO revision A"; break;
        case TelephonyManager.NETWORK_TYPE_1xRTT: name = "1xRTT"; break;
        case TelephonyManager.NETWORK_TYPE_HSDPA: name = "HSDPA"; break;
        case TelephonyManager.NETWORK_TYPE_HSUPA: name = "HSUPA"; break;
        case TelephonyManager.NETWORK_TYPE_HSPA: name = "HSPA"; break;
        case TelephonyManager.NETWORK_TYPE_IDEN: name = "iDen"; break;
        case TelephonyManager.NETWORK_TYPE_EVDO_B: name = "EVDO revision B"; break;
        case TelephonyManager.NETWORK_TYPE_LTE: name = "LTE"; break;
        case TelephonyManager.NETWORK_TYPE_EHRPD: name = "eHRPD"; break;
        case TelephonyManager.NETWORK_TYPE_HSPAP: name = "HSPA+"; break;
		}
		return name;
	}
	
	/**
	 * Update WifiNotification
	 */
	private void updateWifiNotification() {
		// At most one status broadcast is queued; repeated calls within the 5 s window neither add
		// another nor push the first one back.
		if (!showWifiNotificationHandler
				.hasMessages(SHOW_WIFI_MESSAGING_NOTIFICATION)) {
			// sends a message to show wifi/cellular messaging notification.
			showWifiNotificationHandler.sendEmptyMessageDelayed(
					SHOW_WIFI_MESSAGING_NOTIFICATION,
					DEFAULT_NOTIFICATION_DELAY);
			Logger.debug(getClass(), "updateWifiNotification");
		} else {
			Logger.debug(getClass(), "updateWifiNotification already enqued");
		}
	}

	/**
	 * Clears the SMS items queued for sending over VMA.
	 */
	public void clearVMASmsSendingQueue() {
		// remove the queued messages from VMA queue
		String syncWhere = "action=" + ItemAction.SEND_SMS.getValue();
		// Deletes every SyncItem row whose action equals the SEND_SMS code; the row count is only
		// logged, and zero rows is a normal result.
		int count = SqliteWrapper.delete(context, SyncItem.CONTENT_URI, syncWhere, null);
		Logger.debug(getClass(), "Cleared SMS sending queue for on boot.count="+count);
	}
}
