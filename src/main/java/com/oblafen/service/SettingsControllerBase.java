/*
 * Reads and writes the shared joyn preferences used to coordinate several RCS clients on a device.
 * setJoynEnabled writes this app's gsma.joyn.enabled flag when the stack supports joyn.
 * discoverEnabledRcsClient scans installed packages flagged in their manifest metadata as joyn
 * clients, opens each one's preferences through a package context, and returns the first with the
 * flag set. clearPreferenceCache empties the platform's in-process SharedPreferences cache by
 * reflection, so preference files are reread from disk before and after the scan.
 */
package com.oblafen.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.meldevo.utils.Log;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import oblafen.netconfig.StackConfig;

public class SettingsControllerBase {

	/**
	 * Other clients read this same file name, so it must match the name used in
	 * discoverEnabledRcsClient.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("gsma.joyn.preferences", Context.MODE_WORLD_READABLE);
	}

	/**
	 * No-op when stackConfig is null or joyn is unsupported; commit writes synchronously and its
	 * success is only logged.
	 */
	public static void setJoynEnabled(Context context, boolean isEnabled, StackConfig stackConfig) {
		if (stackConfig != null && stackConfig.joynSupported) {
			Log.logMessage("RcsPreferences: setJoynEnabled: isEnabled=", isEnabled);
			SharedPreferences.Editor prefs = getPreferences(context).edit();
			prefs.putBoolean("gsma.joyn.enabled", isEnabled);
			boolean isSaved = prefs.commit();
			Log.logMessage("RcsPreferences: setJoynEnabled: isSaved=", isSaved);
		}
	}

	/**
	 * discover the first RCS client with preference[gsma.joyn.enabled]==true
	 */
	public static ClientInfo discoverEnabledRcsClient(Context context) {
		// Start time used by both the mid-scan log and the duration log in finally.
		long t = System.currentTimeMillis();
		try {
			PackageManager pm = context.getPackageManager();
			// GET_META_DATA is needed for metaData to be filled; without it every package would be
			// skipped below.
			List<ApplicationInfo> installedApps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
			String thisPackageName = context.getPackageName();
			Log.logMessage("RcsPreferences: discoverEnabledRcsClient: PREF: perf1=", (System.currentTimeMillis() - t));
			// find clients
			for (ApplicationInfo packageInfo : installedApps) {
				// This app itself is skipped, and a package counts only when its metadata has
				// gsma.joyn.client set to true.
				if (packageInfo.metaData != null && !thisPackageName.equals(packageInfo.packageName) && packageInfo.metaData.getBoolean("gsma.joyn.client", false)) {
					try {
						// found RCS client
						String settingsActivity = packageInfo.metaData.getString("gsma.joyn.settings.activity");
						String packageName = packageInfo.packageName;
						// check gsma.joyn.enabled preference of the client
						Context ctx = context.createPackageContext(packageName, 0);
						// clear the cached preferences so the current values are read
						clearPreferenceCache();
						// Read through the other package's context, so its own preference file is
						// opened, not this app's.
						SharedPreferences pref = ctx.getSharedPreferences("gsma.joyn.preferences", Context.MODE_WORLD_READABLE);
						Log.logMessage("RcsPreferences: discoverEnabledRcsClient: RcsClient[", packageName, "] publicSourceDir: ", packageInfo.publicSourceDir);
						Log.logMessage("RcsPreferences: discoverEnabledRcsClient: RcsClient[", packageName, "] dataDir: ", packageInfo.dataDir);
						// Logs key names only, as a diagnostic of what the other client stored.
						for (String key : pref.getAll().keySet()) {
							Log.logMessage("RcsPreferences: discoverEnabledRcsClient: RcsClient[", packageName, "] pref key: ", key);
						}
						boolean isEnabled = pref.getBoolean("gsma.joyn.enabled", false);

						Log.logMessage("RcsPreferences: discoverEnabledRcsClient: RcsClient[", packageName, "] isEnabled=", isEnabled);

						// The first enabled client in PackageManager's list order wins; later ones
						// are not examined.
						if (isEnabled) {
							ClientInfo info = new ClientInfo();
							info.label = packageInfo.loadLabel(pm).toString();
							info.packageName = packageName;
							info.enabled = isEnabled;
							info.settingsActivity = settingsActivity;
							return info;
						}
					} catch (Exception e) {
						// A failure on one package only skips that package; the scan continues
						// with the rest.
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Log.logMessage("RcsPreferences: discoverEnabledRcsClient: PREF: duration=", (System.currentTimeMillis() - t));
			// Cleared again afterwards so values read from other packages don't stay cached in
			// this process.
			clearPreferenceCache();
		}
		// Reached when no package has the flag enabled or the outer lookup failed.
		return null;
	}

	/**
	 * Reads the static sSharedPrefs field of android.app.ContextImpl and clears the whole map,
	 * dropping every cached preference file of this process. Any reflection failure is printed and
	 * the cache is left as it was.
	 */
	public static void clearPreferenceCache() {
		try {
			Class<?> contextImplClass = Class.forName("android.app.ContextImpl");
			Field field = contextImplClass.getDeclaredField("sSharedPrefs");
			// make the private field accessible
			AccessibleObject.setAccessible(new Field[] { field }, true);

			// Access the data member of the Field object of
			// contextImplPackageClazz which is the ArrayMap of preference files
			final Map map = (Map) field.get(null);

			// clear it
			map.clear();

			Log.logMessage("RcsPreferences: pref cache cleared");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
