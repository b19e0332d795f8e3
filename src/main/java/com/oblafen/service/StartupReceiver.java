/*
 * Turns system broadcasts into start commands for OblafenService. Shutdown sends a sign-out
 * action; boot completion, and media-scan completion for an app on the sdcard, send an auto-start
 * sign-in when the saved enable setting allows it. A connectivity change soon after boot also
 * sends sign-in when the roaming rules permit. Recent boot is judged against a two-minute
 * threshold, from a resume-timestamp system property read by reflection or from elapsed realtime.
 */
package com.oblafen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.SystemClock;

import com.oblafen.service.listeners.SettingsStore;
import com.meldevo.oblafen.NetworkAccessHelper;
import com.meldevo.utils.Log;

import java.lang.reflect.Method;
import java.util.Map;

public class StartupReceiver extends BroadcastReceiver
{
    /**
     * 120,000 ms is 2 minutes; isRecentlyBooted compares it with both a wall-clock difference and
     * the time since boot.
     */
    private static long bootDelayThreshold = 120000L;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try {
            String action = intent.getAction();
            Log.log("StartupReceiver: onReceive: action=" + action);

            if (Intent.ACTION_SHUTDOWN.equalsIgnoreCase(action)) {
                Intent signOutIntent = new Intent(context, OblafenService.class);
                signOutIntent.setAction("com.oblafen.service.SIGN_OUT");
                // The service handles this action through onStartCommand and its IntentApiHandler.
                context.startService(signOutIntent);

            } else if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(action)) {
                //
                // Here we will check if we need to start.
                //
                this.startSignIn(context);

            } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equalsIgnoreCase(action)) {
                // Apps installed on external storage do not receive BOOT_COMPLETED, so for them
                // the end of the media scan is the boot trigger.
                boolean isInstallOnSdcard = isInstalledOnSdcard(context);
                Log.log("StartupReceiver: onReceive: isInstallOnSdcard=", isInstallOnSdcard);
                if (isInstallOnSdcard) {
                    this.startSignIn(context);
                }

            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Called on every connectivity broadcast, but it starts sign-in only within the
                // boot threshold.
                this.handleConnectivityChange(context);
            }

        } catch (Throwable t) {
            //
            // Avoid stopping the loop
            //
            Log.logExceptionDetails(t, "StartupReceiver: failed to handle intent");
        }
    }

    private void startSignIn(Context context) {

        Map map = SettingsStore.loadSettings(context);
        String enabledSetting = (String) map.get("RCS_SERVICE_ENABLED");
        // A missing setting counts as enabled, and "TRUE" or "true" enables it. Example: "false"
        // or "no" disables sign-in.
        boolean isRcsEnabled = enabledSetting == null || "true".equalsIgnoreCase(enabledSetting);

        Log.log("StartupReceiver: onBootCompleted: isEnabledSetting=", enabledSetting, ", isRcsEnabled=", isRcsEnabled);

        if (isRcsEnabled) {
            Intent serviceIntent = new Intent(context, OblafenService.class);
            serviceIntent.setAction("com.oblafen.service.SIGN_IN");
            // The autostart extra is the only thing that marks this start as automatic rather than
            // user-initiated.
            serviceIntent.putExtra("autostart", true);

            context.startService(serviceIntent);
        }
    }

    /**
     * Reads a system property through the hidden android.os.SystemProperties.get by reflection and
     * parses it as a long. The default is returned when the class or method is missing, the value
     * is null or not numeric, or anything else throws.
     */
    private long getSystemPropertyLong(String name, long defaultValue)
    {
        long result = defaultValue;
        String value = null;

        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", new Class[] { String.class });
            // get is static, so the receiver passed to invoke is ignored.
            value = (String) method.invoke(clazz, name);

            if (value != null) {
                result = Long.parseLong(value);
            }
        } catch (Throwable e) {
            Log.logMessage("StartupReceiver: could not fetch: ", name, "=", value);
        }

        return result;
    }

    private void handleConnectivityChange(Context context)
    {
        boolean isRoaming = NetworkAccessHelper.readRoaming(context);
        boolean isConnectedToWiFi = NetworkAccessHelper.isConnectedToWiFi(context);

        Map map = SettingsStore.loadSettings(context.getApplicationContext());
        boolean allowRoaming = "true".equals(map.get("ALLOW_RCS_IN_ROAMING"));
        boolean allowRoamingAlways = "true".equals(map.get("ALLOW_RCS_IN_ROAMING_ALWAYS"));

        Log.logMessage("StartupReceiver: onConnectivityChange: isRoaming=", isRoaming ,
                ", allowRoaming=", allowRoaming , ", allowRoamingAlways=", allowRoamingAlways, ", isConnectedToWiFi=", isConnectedToWiFi);

        // Goes on unless the device is roaming on mobile data with neither roaming setting "true".
        if (!isRoaming || allowRoaming || allowRoamingAlways || isConnectedToWiFi) {
            //
            // The CONNECTIVITY_CHANGE may arrive before BOOT_COMPLETED: shortly after boot
            // the sign in is started from here.
            //
            if (this.isRecentlyBooted()) {
                Log.log("StartupReceiver: onConnectivityChange: simulate missing BOOT_COMPLETED intent");
                this.startSignIn(context);
            }
            // ALLOW_RCS_IN_ROAMING is used up: after one permitted connectivity change it is saved
            // as "false", recent boot or not. The next roaming change on mobile data then passes
            // only if the "always" setting is "true".
            if (allowRoaming) {
                SettingsStore.saveSetting(context.getApplicationContext(), "ALLOW_RCS_IN_ROAMING", "false");
            }
        }
    }

    private boolean isRecentlyBooted()
    {
        long resumeTimestamp = this.getSystemPropertyLong("sys.shutdown.resume.timestamp", 0L);
        Log.log("StartupReceiver: onConnectivityChange: delay after boot: ", SystemClock.elapsedRealtime() / 1000L);
        Log.log("StartupReceiver: onConnectivityChange: uptime after boot: ", SystemClock.uptimeMillis() / 1000L);
        Log.log("StartupReceiver: onConnectivityChange: sys.shutdown.resume.timestamp=", resumeTimestamp);
        // The resume timestamp is compared with the wall-clock time in milliseconds. Example: with
        // the property missing it is 0, so the first test fails and only elapsed realtime counts:
        // 90,000 ms after boot gives true, 150,000 ms gives false.
        return (System.currentTimeMillis() - resumeTimestamp < StartupReceiver.bootDelayThreshold ||
                SystemClock.elapsedRealtime() < StartupReceiver.bootDelayThreshold);
    }

    /**
     * Checks the package flags first (API level 8 and later) and falls back to the files-directory
     * path only when that check cannot run. Any failure yields false.
     */
    public static boolean isInstalledOnSdcard(Context context)
    {
        boolean result = false;
        try {
            int osVersion = Build.VERSION.SDK_INT;
            // From API level 8 the package flags tell whether the app is on external storage.
            boolean apiCheckSuceeded = false;
            if(osVersion > 7) {
                PackageManager pkgManager = context.getPackageManager();
                try {
                    // NameNotFoundException leaves apiCheckSuceeded false, so the path check below
                    // runs instead.
                    PackageInfo pkgInfo = pkgManager.getPackageInfo(context.getPackageName(), 0);
                    int appInfoFalgs = pkgInfo.applicationInfo.flags;
                    // The mask and the expected value are the same constant, so this is true
                    // exactly when that one bit is set in the flags.
                    result = (appInfoFalgs & APPLICATION_INFO_FLAGS) == APPLICATION_INFO_FLAG_EXTERNAL_STORAGE;
                    apiCheckSuceeded = true;
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
            // Otherwise fall back to a check based on the files directory path.
            if(!apiCheckSuceeded) {
                try {
                    // e.g. /data/app/com.my.app-12345.apk or /mnt/asec/com.my.app/pkg.apk
                    String filesDirPath = context.getFilesDir().getAbsolutePath();
                    // The checks run in order, so a path under /data/ is internal even if it
                    // contains /mnt/; a path matching none leaves the result false.
                    if (filesDirPath.startsWith("/data/")) {
                        // Data directory on the internal data not in sdcard.
                        result = false;
                    } else if (filesDirPath.contains("/mnt/")) {
                        // Typical assec mountpoint
                        result = true;
                    } else if (filesDirPath.contains("/sdcard/")) {
                        // Some phones also mount this using this path.
                        result = true;
                    }
                } catch (Throwable e) {
                    // Any failure here counts as not installed on the sdcard.
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception yields false.
            result = false;
        }
        return result;
    }

    /**
     * Both constants hold the same value; isInstalledOnSdcard uses one as the mask and the other
     * as the expected result.
     */
    private final static int APPLICATION_INFO_FLAGS = 0x00040000;
    private final static int APPLICATION_INFO_FLAG_EXTERNAL_STORAGE = 0x00040000;
}
