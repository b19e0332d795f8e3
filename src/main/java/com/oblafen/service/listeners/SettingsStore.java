/*
 * Keeps the service's key/value settings as strings in memory, backed by the
 * "services_preferences" shared preferences file. A lookup takes the user value first and falls
 * back to a built-in default, so a key that was never stored still reads as its default. init
 * builds the single instance. It loads the defaults and then the stored values, compares the
 * stored version name with the running one, and clears selected keys when they differ. setSetting
 * changes only memory and tells the client session's listener; saveSettings writes all memory
 * values back, while removeSetting and saveSetting write the file at once.
 */
package com.oblafen.service.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.android.gcm.GCMRegistrar;
import com.meldevo.config.EnvironmentFlags;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.oblafen.utils.ClientLicensingAbstract;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SettingsStore {

	/**
	 * Null until init runs; getInstance returns whatever the last init built.
	 */
	private static SettingsStore instance = null;

	/**
	 * Index 2 is the default transport chosen in loadDefaults.
	 */
	public final static String[] transportTypes = new String[] { "TCP", "UDP", "SIPoTLS" };

	private static final String secureKeys[] = new String[] { 
		"IMS_USERNAME",
		"IMS_PASSWORD" 
		};

	/**
	 * Set by onVersionChanged when the stored version name differs from the running one.
	 */
	private boolean versionChanged;
	/**
	 * Map of key to String holding the values loaded from preferences plus later setSetting calls;
	 * the IMS password is held here in decoded form.
	 */
	private HashMap userValues = new HashMap();
	private final HashMap defaultValues = new HashMap(30);
	private final Context context;
	/**
	 * Order matters here. The context must be set before loadDefaults, which reads a string
	 * resource. Stored values must be loaded before SETTING_VERSION is read, since that key has no
	 * default; on a first run it reads null and onVersionChanged gets a null old version.
	 */
	private SettingsStore(Context context) {
		this.context = context;
		loadDefaults();
		userValues = loadSettings(this.context);
		// Any Throwable from the version check is printed and dropped, so construction still ends
		// with defaults and loaded values in place.
		try {
			String currentVersionName = ClientLicensingAbstract.getVersionName(this.context);
			String oldVersionName = getSetting(SETTING_VERSION);
			if (!currentVersionName.equals(oldVersionName)) {
				onVersionChanged(oldVersionName, currentVersionName);
			}

			// Stores the running version only in memory; it reaches the file once saveSettings
			// runs.
			setSetting(SETTING_VERSION, currentVersionName);

			if (EnvironmentFlags.production)
				setSetting("VerizonSPC.UseProd", "1");

		} catch (Throwable t) { t.printStackTrace();
		}
	}

	private void onVersionChanged(String oldVersion, String newVersion) {
		versionChanged = true;
		Log.info(	"SettingsController: onVersionChanged: oldVersion=", oldVersion,
				", newVersion=", newVersion);
		// A null old version means no version was ever stored; removing the stored options flag
		// lets its default "true" apply.
		if (oldVersion == null) {
			removeSetting(SETTING_OPTIONS_ENABLED);
		}
		
		// String compareTo works character by character, e.g. "2.9.3" against "2.9.40" first
		// differs at '3' versus '4' and counts as older.
		if (oldVersion != null && oldVersion.compareTo("2.9.40") < 0) {
			Log.info("SettingsController: onVersionChanged: updating to 2.9.40, set status bar icon OFF by default");
			removeSetting(SETTING_SHOW_NOTIF);
		}
		
		// Runs on every version change: the push registration flag is reset and the push
		// preference removed, each through its own store.
		try {
			GCMRegistrar.setRegisteredOnServer(context, false);
			PreferencesController.removePreference(context, PUSH_NOTIFICATION_ENABLED);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike setSetting, this drops the key from memory and commits the removal to the file at
	 * once, so getSetting falls back to the default straight away.
	 */
	private void removeSetting(String key) {
		userValues.remove(key);
		SharedPreferences prefs = context.getSharedPreferences("services_preferences", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(key);
		editor.commit();		
	}
	
	public Context getContext() {
		return this.context;
	}

	private void loadDefaults() {
		defaultValues.put("Wavein.agc", String.valueOf(true));
		defaultValues.put(SETTING_USE_RLS, String.valueOf(true));
		defaultValues.put(SETTING_USE_LOGS, String.valueOf(true));
		defaultValues.put(SETTING_VIDEOCALL_CODEC, "H264");
		defaultValues.put(SETTING_TR132_CONFIG, "0");
		defaultValues.put(SETTING_OPTIONS_ENABLED, "true");
		defaultValues.put(SETTING_RCS_ENABLED, "true");
		defaultValues.put(SETTING_TRANSPORT_TYPE, transportTypes[2]);
		defaultValues.put(SETTING_ALLOW_ROAMING, "false");
		defaultValues.put(SETTING_VOLTE_PUBLICATION, "HDVLVC");
		defaultValues.put(SETTING_ALLOW_BKGND_REG, "false");
		defaultValues.put(SETTING_FT_THUMBNAIL, "true");
		defaultValues.put(SETTING_VIDEOSHARE_BITRATE, "0");

		// The status icon default comes from a string resource but is forced to "true" on API 18
		// (JELLY_BEAN_MR2) and up. Null, or any value other than "true" or "false" in any case,
		// becomes "false": "yes" gives "false" while "TRUE" is kept.
		String notificationSetting = context
				.getString(R.string.setting_show_status_icon_default);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			notificationSetting = "true";
		}
		Log.info("SettingsController: loadDefault: notificationSetting=",
				notificationSetting);
		if (notificationSetting == null
				|| (!notificationSetting.equalsIgnoreCase("true") && !notificationSetting
						.equalsIgnoreCase("false")))
			defaultValues.put(SETTING_SHOW_NOTIF, "false");
		else
			defaultValues.put(SETTING_SHOW_NOTIF, notificationSetting);

		defaultValues.put("MediaDialog.100rel", "0");
		defaultValues.put("Sip.SigComp", "0");
		defaultValues.put("codec.h264.rc", "crf");
		defaultValues.put(SETTING_PCAPTRACE_ENABLED, "false");
	}

	public static void init(Context context) {
		instance = new SettingsStore(context);
	}

	public static SettingsStore getInstance() {
		return instance;
	}

	/**
	 * Only shows through getSetting for keys with no user value; a user value hides it.
	 */
	public void putDefault(String key, String value) {
		defaultValues.put(key, value);
	}

	/**
	 * A user value wins whenever it is non-null, including "": setSetting(k, null) stores "", so
	 * getSetting(k) then returns "" instead of the default.
	 */
	public String getSetting(String key) {
		String value = (String) userValues.get(key);
		if (value == null)
			value = (String) defaultValues.get(key);
		return value;
	}

	public String get(String key) {
		return getSetting(key);
	}

	/**
	 * Returns the parsed value, or defaultValue when the key has no value at all or does not
	 * parse, e.g. "42" gives 42 and "abc" gives defaultValue.
	 */
	public int getIntSetting(String key, int defaultValue) {
		String value = getSetting(key);
		if (value != null) {
			try {
				defaultValue = Integer.parseInt(value);
			} catch (Exception e) { e.printStackTrace();
			}
		}
		return defaultValue;
	}

	public boolean getBooleanSetting(String key) {
		// Only "true" in any letter case counts; a missing key or "1" gives false.
		return "true".equalsIgnoreCase(getSetting(key));
	}

	/**
	 * Gives a human-readable label for a few keys; any other key returns null.
	 */
	public static String getDescription(String key) {
		if ("IMS_USERNAME".equals(key)) {
			return "The IMS username. Only enter the username section of the local user SIP URI (without sip:, without domain).";
		} else if ("IMS_AUTH_USER".equals(key)) {
			return "Leave empty to use the default auth user (based on the local user SIP URI), or enter here the complete auth user including the domain.";
		} else if (SETTING_OPTIONS_ENABLED.equals(key)) {
			return "Enable RCS-e service discovery";
		} else if (SETTING_TRANSPORT_TYPE.equals(key)) {
			return "SIP Transport";
		} else if ("MediaDialog.100rel".equals(key)) {
			return "100Rel support";
		} else if ("Sip.SigComp".equals(key)) {
			return "SIGComp";
		} else if (SETTING_PCAPTRACE_ENABLED.equals(key)) {
			return "Record Network Trace";
		} else if ("Timer.ReRegister".equals(key)) {
			return "REGISTER interval in seconds";
		}
		return null;
	}

	/**
	 * Does nothing when no client session exists; an exception from the listener is printed and
	 * dropped, so setSetting still completes with the value already in memory.
	 */
	private void notifyService(String key, String value) {
		try {
			ClientSession session = ClientSession.getInstance();
			if (session != null)
				session.getEventListener().onKeyValue(key, value);
		} catch (Exception t) { t.printStackTrace();
		}
	}

	/**
	 * A null value is stored as "". The password is kept as given in memory, as loadSettings
	 * returns it, and URL-encoded when passed to the listener and saved, e.g. "a b&c" becomes
	 * "a+b%26c". Only memory changes until saveSettings runs.
	 */
	public void setSetting(String key, String value) {
		if (value == null)
			value = "";
		String plain = value;
		if ( key.equalsIgnoreCase("IMS_PASSWORD")) {
			try {
				value = URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) { e.printStackTrace();
			}

		}
		// The check sees the encoded password, so '|' in a password becomes "%7C" and passes,
		// while '|' in any other value or in a key throws before memory changes.
		if (value.indexOf('|') > -1 || key.indexOf('|') > -1)
			throw new IllegalArgumentException("Inavlid character '|'");
		
		userValues.put(key, plain);
		notifyService(key, value);
	}

	/**
	 * Loads all of the stored settings and returns them in a simple HashMap,
	 * URL-decoding the IMS password.
	 */
	public static HashMap loadSettings(Context context) {
		// Mode 0 is MODE_PRIVATE; each stored key is read with getString, so only string entries
		// are expected in this file.
		SharedPreferences prefs = context.getSharedPreferences("services_preferences", 0);
		Set keys = prefs.getAll().keySet();
		HashMap ret = new HashMap();
		for (Object key : keys) {
			String keyStr = (String) key;
			if (keyStr.equalsIgnoreCase("IMS_PASSWORD")) {
				try {
					// Reverses the encoding applied by setSetting and saveSettings, e.g. "a+b%26c"
					// reads back as "a b&c".
					ret.put(keyStr, URLDecoder.decode(prefs.getString(keyStr, ""), "UTF-8"));
				} catch (UnsupportedEncodingException e) { e.printStackTrace();
				}
			} else {
				ret.put(key, prefs.getString(keyStr, ""));
			}
		}
		return ret;
	}

	/**
	 * Explicitly commits the user values to the shared preferences.
	 */
	public synchronized void saveSettings() {

		// Locate the preferences file and get the preferences editor.
		SharedPreferences prefs = context.getSharedPreferences("services_preferences", 0);
		SharedPreferences.Editor ed = prefs.edit();

		// Writes user values only, never defaults, and encodes the password again so the file
		// always holds its encoded form; keys dropped by removeSetting were already deleted from
		// the file.
		Iterator it = userValues.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			String value = (String) userValues.get(key);
			if (key.equalsIgnoreCase("IMS_PASSWORD")) {
				try {
					value = URLEncoder.encode(value, "UTF-8");
				} catch (UnsupportedEncodingException e) { e.printStackTrace();
				}
			}
			ed.putString(key, value);
		}
		ed.commit();
	}
	
	/**
	 * Writes one raw value straight to the file without touching any instance's memory and without
	 * password encoding; a later saveSettings overwrites the key if memory holds it.
	 */
	public static void saveSetting(Context context, String key, String value) {
		SharedPreferences prefs = context.getSharedPreferences("services_preferences", 0);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString(key, value);
		ed.commit();
	}

	/**
	 * Lists user values only, no defaults, as "key: value" lines ending in CRLF, in HashMap order.
	 */
	public String toString() {
		StringBuilder value = new StringBuilder();
		Iterator it = userValues.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry) it.next();
			value.append((String) pairs.getKey());
			value.append(": ");
			value.append((String) pairs.getValue());
			value.append("\r\n");
		}
		return value.toString();
	}

	/**
	 * These key names are used both in the preferences file and in memory; renaming one leaves
	 * values stored under the old name unread.
	 */
	public static final String SETTING_OPTIONS_ENABLED = "oblafen_options_enabled";
	public static final String SETTING_RCS_ENABLED = "RCS_SERVICE_ENABLED";
	public static final String SETTING_TRANSPORT_TYPE = "SETTINGS_TRANSPORT_TYPE";
	public static final String SETTING_ALLOW_ROAMING = "ALLOW_RCS_IN_ROAMING";
	public static final String SETTING_VOLTE_PUBLICATION = "VOLTE_PUBLICATION_SETTING";
	public static final String SETTING_PCAPTRACE_ENABLED = "oblafen_record_pcap_trace";
	public static final String SETTING_VERSION = "SETTING_VERSION";
	public static final String SETTING_SHOW_NOTIF = "SHOW_SERVICE_NOTIFICATION_STATUS";
	
	public static final String SETTING_ALLOW_BKGND_REG = "ALLOW_BACKGROUND_REGISTRATION";
	public static final String SETTING_FT_THUMBNAIL = "RCS_SEND_FT_THUMBNAIL";
	public static final String SETTING_VIDEOCALL_CODEC = "oblafen_videocall_codec";
	public static final String SETTING_VIDEOSHARE_BITRATE = "RCS_VIDEOSHARE_BITRATE";
	public static final String SETTING_TR132_CONFIG = "SETTING_NETWORK_CONFIG";
	public static final String SETTING_USE_RLS = "oblafen_use_rls";
	public static final String SETTING_USE_LOGS = "oblafen_use_logs";
	/**
	 * Removed through PreferencesController rather than through this store's own file.
	 */
	public static final String PUSH_NOTIFICATION_ENABLED = "HIDDEN_PREF_PUSH_NOTIFICATION_ENABLED";

}
