/*
 * Gathers the home screen's setup and in-call helpers for an OblafenActivity: it resolves the
 * device type and locks phones to portrait, applies the theme, reads the launch intent's screen,
 * tab and tel: or sms: number, and asks the system for the overlay and battery-optimisation
 * permissions. It owns a contact content observer and a connection receiver; initState creates
 * both, the observer is registered as soon as it is created, while the receiver waits for
 * registerReceivers, and each has an unregister method for the matching lifecycle step. Speaker
 * and mute toggles are forwarded to the call controllers, and static helpers read and set whether
 * HomeActivity is enabled as a component.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.NamedTask;
import com.meldevo.beam.observers.ContactContentObserver;
import com.meldevo.beam.receivers.ConnectionStateReceiver;
import com.meldevo.beam.service.MessagingService;
import aa.com.summit.beam.service.bubble.CallBugController;
import aa.com.summit.beam.utils.AvatarUtils;
import aa.com.summit.beam.utils.DeviceType;
import aa.com.summit.beam.utils.DeviceTypeResolver;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.HomeActivity;
import com.meldevo.beam.views.IncomingVideoCallOfferFragment;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.meldevo.utils.permissions.V4BPermissionUtils;
import com.meldevo.utils.TaskScheduler;
import com.pelvatix.v4b.R;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import oblafen.audio.AudioManagerService;
import oblafen.contacts.BroadworksClient;
import oblafen.mmtel.MMtelSession;
import oblafen.netconfig.StackConfig;
import oblafen.telephony.TelephonyService;

public class HomeActivityController {

    private Context appContext;
    private OblafenActivity activity;
    /**
     * Read from the EXTRA_FRAGMENT_TO_SHOW intent extra; null when the extra is absent.
     */
    private ScreenType currentFragToShow;
    private ContactContentObserver contentObserver;
    private ConnectionStateReceiver connectionReceiver;
    private DeviceType deviceType;
    /**
     * smsMode and phoneNumberExtra are always set together by setPhoneNumberExtra.
     */
    private boolean smsMode;
    private String phoneNumberExtra;
    private HomeTab currentNavTab;

    public HomeActivityController(OblafenActivity activity) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.deviceType = DeviceTypeResolver.getDeviceType(activity);
        // Orientation is locked as soon as the controller exists, before any layout is built.
        DeviceTypeResolver.forcePortraitOnPhone(activity, this.deviceType);
        Log.log("HomeActivityController", " onCreate: deviceType =", this.deviceType.toString());
    }

    public void applyDeviceTheme() {
        // Resolves the device type again and reapplies the portrait lock, replacing the value
        // found in the constructor.
        this.deviceType = DeviceTypeResolver.getDeviceType(this.activity);
        DeviceTypeResolver.forcePortraitOnPhone(activity, this.deviceType);

        Intent intent = this.activity.getIntent();
        if (intent != null && intent.getDoubleArrayExtra(CallBugController.EXTRA_PENDING_TRANSITION) != null &&
                AvatarUtils.isTransitionSupported()) {
            this.activity.setTheme(R.style.V4BAppBaseTheme);
        } else {
            this.activity.setTheme(R.style.V4BAppBaseTheme);
        }
        Log.log("HomeActivityController", " initHomeActivityOnCreate: deviceType =", this.deviceType.toString());
    }

    public static void exitIfRequested(OblafenActivity activity, Intent intent) {
        // Exits only when EXTRA_EXIT_APP is true; the extra is reset and the intent stored back so
        // a later read of getIntent does not trigger another exit.
        final boolean exitNow = intent.getBooleanExtra("EXTRA_EXIT_APP", false);
        Log.logMessage("HomeActivityController", " exitNowIfNecessary: isExitNow=", exitNow);
        if (exitNow) {
            activity.moveTaskToBack(true);
            intent.putExtra("EXTRA_EXIT_APP", false);
            activity.setIntent(intent);
            activity.finishImmediately();
        }
    }

    public void loadSettings() {
        // The named task is scheduled only while no session is active.
        boolean disconnected = !BeamApp.isSessionActive();
        if (disconnected) {
            showIncomingCallToast();
        }
    }

    private void showIncomingCallToast() {
        final StackConfig stackConfig = BeamApp.getClientSettings();
        // Runs only for a settings object that exists and is not yet initialized.
        if (stackConfig != null && !stackConfig.initialized) {
            NamedTask namedTask = new NamedTask(stackConfig.name);
            TaskScheduler.schedule(namedTask, 0, 2000);
        }
    }

    public boolean hasAllPermissions() {
        new V4BPermissionUtils(this.appContext);
        boolean hasAllStartupPermissions = V4BPermissionUtils.hasAllStartupPermissions(this.appContext);
        Log.log("HomeActivityController", " checkPermissionIfNecessary: hasAllStartupPermissions=", hasAllStartupPermissions);
        return hasAllStartupPermissions;
    }

    public void requestBatteryOptimizationExemption() {
        Log.logMessage("HomeActivityController", " initVerifyBatteryOptimization");

        // The battery-optimisation check exists from API 23; older releases skip it entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            String packageName = this.appContext.getPackageName();
            PowerManager pm = (PowerManager) this.appContext.getSystemService(Context.POWER_SERVICE);

            // The system dialog is opened only when the app is not already exempt, so repeat calls
            // are quiet once granted.
            if (pm.isIgnoringBatteryOptimizations(packageName)) {
                Log.logMessage("HomeActivityController", " onCreate: is IgnoringBatteryOptimizations");
            } else {
                Log.logMessage("HomeActivityController", " onCreate: is NOT IgnoringBatteryOptimizations");
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                activity.startActivityForResult(intent, 8476);
            }
        }
    }

    @TargetApi(23)
    public void requestOverlayPermission() {
        Log.log("HomeActivityController", " initV4BCallBug");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Opens the overlay settings screen for this package only when drawing over other apps
            // is not yet allowed.
            if (!Settings.canDrawOverlays(appContext)) {
                final String packageName = appContext.getPackageName();
                final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + packageName));
                activity.startActivityForResult(intent, 8475);
            }
        }
    }

    public void initDbObservers() {
        // The Handler binds to the calling thread's looper, so this must run on a thread with one,
        // such as the main thread; observer callbacks arrive there.
        Handler contentObserverHandler = new Handler();
        contentObserver = new ContactContentObserver(contentObserverHandler);
        registerContentObservers();
    }

    public void initReceivers() {
        Log.log("HomeActivityController", " initReceivers");
        connectionReceiver = new ConnectionStateReceiver(activity);
    }

    public void registerContentObservers() {
        BroadworksClient photoLoader = new BroadworksClient(appContext);
        Uri[] sourceUris = photoLoader.getSourceUris();
        // Each source URI is registered with notifyForDescendants true, so changes beneath the URI
        // also reach the observer.
        for (Uri uri : sourceUris) {
            Log.log("HomeActivityController", ": registerContentObserver: uri=", uri);
            appContext.getContentResolver().registerContentObserver(uri, true, contentObserver);
        }
    }

    public void unregisterContentObservers() {
        // Does nothing until initDbObservers has created the observer.
        if (contentObserver != null) {
            Log.log("HomeActivityController", ": unregisterDBObservers");
            appContext.getContentResolver().unregisterContentObserver(contentObserver);
        }
    }

    public void registerReceivers() {
        // Does nothing until initReceivers has created the receiver; the same guard applies to
        // unregisterReceivers.
        if (connectionReceiver != null) {
            Log.log("HomeActivityController", ": registerReceivers");
            connectionReceiver.register();
        }
    }

    public void unregisterReceivers() {
        if (connectionReceiver != null) {
            Log.log("HomeActivityController", ": unregisterReceivers");
            connectionReceiver.unregister();
        }
    }

    /**
     * Creates the connection receiver and registers the contact observers.
     */
    public void initState() {
        // After this the observers are already registered, while the receiver still needs
        // registerReceivers.
        initReceivers();
        initDbObservers();
    }

    /**
     * The tab the screen was opened with: the one the launching intent names, if any.
     */
    public void restoreTab() {
        setCurrentNavTab(activity.getIntent());
    }

    /**
     * Asks once, as the home screen is built, for what the call bug and the service need of the
     * system: drawing over other apps and no battery optimisation. The answers come back to
     * HomeActivity.onActivityResult as 8475 and 8476.
     */
    public void bindListeners() {
        requestOverlayPermission();
        requestBatteryOptimizationExemption();
    }

    public void logServiceReadyPerf() {
        final long serviceReadyStartTime = System.currentTimeMillis();
        // PERF1 is the elapsed milliseconds since the start timestamp, measured right after the
        // first log call.
        Log.logMessage("HomeActivityController", " onStartWithService: isConnected=", BeamApp.isServiceReady());
        Log.logMessage("HomeActivityController", " onServiceReady: PERF1=",
                (System.currentTimeMillis() - serviceReadyStartTime));
    }

    public void toggleSpeaker(View view) {
        Log.log("HomeActivityController", " : toggleSpeaker");
        try {
            final AudioManagerService audioManagerService = DeviceController.getInstance().getAudioManagerService();
            if (audioManagerService == null) {
                Log.log("HomeActivityController", " : toggleSpeaker: audioManagerService=null");
                return;
            }

            // Audio mode 0 is treated as speaker on; the toggle writes 0 to turn it on and 1 to
            // turn it off.
            final boolean isSpeakerOn = audioManagerService.getAudioMode() == 0;
            Log.log("HomeActivityController", ": toggleSpeaker: isSpeakerOn=", isSpeakerOn);

            final AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.isWiredHeadsetOn()) {
                // The speaker is left unchanged while a wired headset is connected.
                return;
            }

            boolean shouldSpeaker = !isSpeakerOn;

            // The line-busy speakerphone preference is flipped on every toggle that gets past the
            // headset check, whatever the new speaker state; example: stored false becomes true.
            if (!PreferencesController.isVoiceCallLineBusySpeakerPhoneEnabled(activity)) {
                PreferencesController.setPreference(activity,
                        "USER_VOICECALL_SPEAKERPHONE_LINE_BUSY_IS_ACTIVATED_STATUS", true);
            } else {
                PreferencesController.setPreference(activity,
                        "USER_VOICECALL_SPEAKERPHONE_LINE_BUSY_IS_ACTIVATED_STATUS", false);
            }

            // The button's selected state mirrors the new speaker state before the audio mode
            // changes.
            view.setSelected(shouldSpeaker);

            if (shouldSpeaker) {
                audioManagerService.setAudioMode(0);
            } else {
                audioManagerService.setAudioMode(1);
            }
        } catch (Throwable t) {
            // Any failure is printed and swallowed, so callers never see an exception.
            t.printStackTrace();
        }
    }

    public void toggleMute() {
        Log.log("HomeActivityController", " : toggleMute");
        try {
            DialerInCallController.getInstance().toggleMute2();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void setHomeActivityEnabled(Context context, boolean isEnabled) {
        try {
            Log.log("HomeActivityController", ": setHomeActivityEnabled: isEnabled=", isEnabled);
            PackageManager p = context.getPackageManager();
            ComponentName componentName = new ComponentName(context, HomeActivity.class);
            // Passing flags 0 means PackageManager.DONT_KILL_APP is not requested.
            p.setComponentEnabledSetting(
                    componentName,
                    isEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isHomeActivityEnabled(Context context) {
        // Starts as true, so a lookup failure and the DEFAULT or ENABLED states all count as
        // enabled; only an explicit DISABLED returns false.
        boolean isEnabled = true;
        try {
            PackageManager p = context.getPackageManager();
            ComponentName componentName = new ComponentName(context, HomeActivity.class);
            int state = p.getComponentEnabledSetting(componentName);
            Log.log("HomeActivityController", ": isHomeActivityEnabled: state=", state);
            isEnabled = state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED?true:false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.log("HomeActivityController", ": isHomeActivityEnabled: isEnabled=", isEnabled);
        return isEnabled;
    }

    public void sendServiceBroadcast() {
        Intent intent = new Intent();
        // Implicit broadcast carrying only the action, no extras.
        intent.setAction(MessagingService.ACTION_START_PROV);
        activity.sendBroadcast(intent);
    }

    public void showVideoOfferIfNecessary() {
        if (VoiceCallHandler.getInstance().isInCall()) {
            MMtelSession session = VoiceCallHandler.getInstance().getForegroundCall2();
            // Acts only for a foreground call whose session state is 11; calls in other states are
            // left alone.
            if (session != null && session.getState() == 11) {
                Log.log("HomeActivity: showVideoOfferIfNecessary: SHOW VIDEO OFFER");
                boolean shouldUpgradeVideo = false;
                // Not-OTT sessions need video media type 0 and OTT sessions type 3 before the
                // offer screen is queued.
                if (BeamApp.getInstance().isNotOtt()) {
                    if (session.getVideoMediaType() == 0) {
                        shouldUpgradeVideo = true;
                    }
                } else {
                    if (session.getVideoMediaType() == 3) {
                        shouldUpgradeVideo = true;
                    }
                }
                if (shouldUpgradeVideo) {
                    Bundle videoArgs = IncomingVideoCallOfferFragment.buildArguments(session, 3);
                    HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.INCOMING_VIDEO_CALL_OFFER.name(),
                            videoArgs, true);
                }
            }
        }
    }

    public boolean isCallForwardingTypeEnabled(String type) {
        Log.log("HomeActivityController", ": isCallForwardingTypeEnabled: type=", type);

        try {
            final TelephonyService telephonyService = DeviceController.getInstance().getTelephonyService();
            // A missing telephony service or feature set reads as not enabled.
            if (telephonyService == null || telephonyService.getBroadworksFeatures() == null) {
                return false;
            }

            // Enabled only when the forwardStatus property is exactly the string "1"; null or any
            // other value means off.
            final boolean isTypeEnabled = "1".equals(telephonyService.getBroadworksFeatures().getCallForwardProperty(type,
                    "forwardStatus"));

            if (isTypeEnabled) {
                // Writes the last activated type only when it differs from the stored one, with ""
                // as the default when unset.
                if (!PreferencesController.getPreference(activity,
                        "CALL_FORWARDING_LAST_ACTIVATED_TYPE", "").equals(type)) {
                    PreferencesController.setPreference(activity,
                            "CALL_FORWARDING_LAST_ACTIVATED_TYPE",
                            type);
                }
            }
            return isTypeEnabled;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public ScreenType getCurrentFragToShow() {
        return currentFragToShow;
    }

    public void setCurrentFragToShow(Intent intent) {
        try {
            // A null intent or an extra of another type throws and is caught, leaving the previous
            // value; a missing extra sets null.
            currentFragToShow = (ScreenType) intent.getSerializableExtra("EXTRA_FRAGMENT_TO_SHOW");
            Log.log("HomeActivityController", " setCurrentFragToShow: currentFragToShow=", currentFragToShow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public HomeTab getCurrentNavTab() {
        return currentNavTab;
    }

    public void setCurrentNavTab(Intent intent) {
        try {
            // Same handling as setCurrentFragToShow: failures keep the old tab, a missing
            // EXTRA_TAB sets null.
            currentNavTab = (HomeTab)intent.getSerializableExtra("EXTRA_TAB");
            Log.log("HomeActivityController", " setCurrentNavTab: currentNavTab=", currentNavTab);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCurrentNavTab(HomeTab tab) {
        try {
            currentNavTab = tab;
            Log.log("HomeActivityController", " setCurrentNavTab: currentNavTab=", currentNavTab);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public boolean isSmsMode() {
        return smsMode;
    }

    public String getPhoneNumberExtra() {
        return phoneNumberExtra;
    }

    public void setPhoneNumberExtra(Intent newIntent) {
        // A null intent, or one without a data string, clears both the number and smsMode.
        if (newIntent == null) {
            phoneNumberExtra = null;
            smsMode = false;
        } else {
            String uri = newIntent.getDataString();
            if (uri == null) {
                phoneNumberExtra = null;
                smsMode = false;
                return;
            }

            // Handles the dialing scheme tel:phoneNumber
            if (uri.contains("tel:")) {
                smsMode = false;
                phoneNumberExtra = uri.replace("tel:", "");
            } else if (uri.contains("sms:")) {
                smsMode = true;
                phoneNumberExtra = uri.replace("sms:", "");
            } else {
                phoneNumberExtra = null;
                smsMode = false;
            }

            if (phoneNumberExtra != null) {
                try {
                    // Decodes only when a percent escape is present; example: tel:%2B4412 becomes
                    // +4412, while tel:+4412 is left as is and its plus is not turned into a space
                    // by URLDecoder.
                    if (phoneNumberExtra.contains("%")) {
                        phoneNumberExtra = URLDecoder.decode(phoneNumberExtra, "UTF-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.log("HomeActivityController", ": setPhoneNumberExtra: phoneNumberExtra=", phoneNumberExtra);
    }
}
