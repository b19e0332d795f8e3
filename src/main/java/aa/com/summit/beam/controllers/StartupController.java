/*
 * Holds app-wide startup state and runs one-time setup of the calling and UI subsystems.
 * initialize first releases any earlier instance and subsystems, then creates a new instance,
 * which may start a memory watchdog thread. It then sets portal defaults and configures voice,
 * sounds, the UI event listener, avatar size tables and the thumbnail list. performSignInActions
 * is a separate instance step that applies settings-dependent media, contact, orientation and NFC
 * options. releaseInstance clears the instance and releases the location, voice, sound and UI
 * controllers.
 */
package aa.com.summit.beam.controllers;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import aa.com.summit.beam.listeners.UIEventListenerImpl;

import com.meldevo.beam.app.BeamApp;
import aa.com.summit.beam.utils.AvatarUtils;
import com.meldevo.media.CameraSwitcher;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.portal.controllers.LocationPublisher;
import com.meldevo.portal.controllers.PortalSettings;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.IdentityUtils;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.util.ArrayList;

import oblafen.netconfig.StackConfig;

public class StartupController {
    private static StartupController instance;

    /**
     * Ten colours parsed from hex strings when the class loads.
     */
    public static final int[] colorPalette =
        new int[] {
            Color.parseColor("#0066cc"),
            Color.parseColor("#cc0000"),
            Color.parseColor("#76c014"),
            Color.parseColor("#cc66cc"),
            Color.parseColor("#ff9933"),
            Color.parseColor("#33cccc"),
            Color.parseColor("#999999"),
            Color.parseColor("#cc9900"),
            Color.parseColor("#000000"),
            Color.parseColor("#339966")
        };

    public static boolean voiceEnabled = true;
    public static boolean legacyMode = false;
    public static boolean videoCallActive = false;
    public static boolean testMode = false;

    /**
     * Shared empty array passed as the saved ints.
     */
    private static final int[] emptyIntArray = new int[0];

    /**
     * initialize appends both helper lists to it and never clears it.
     */
    public static ArrayList thumbnailList = new ArrayList<>();


    /**
     * Returns a new, empty list on each call; createOtherList does the same.
     */
    public static ArrayList createDefaultList() {

        ArrayList list = new ArrayList<>();


        return list;
    }

    public static ArrayList createOtherList() {
        ArrayList list = new ArrayList<>();

        return list;
    }

    private final Context appContext;

    private MemoryWatchDogTask monitor;

    public static void initialize(Context appContext) {
        // Releasing first tears down any earlier instance and subsystems, so initialize can be
        // called more than once.
        releaseInstance();

        CameraSwitcher.allowSamsungFrontCamForStreaming=true;
        instance = new StartupController(appContext);

        // The settings store is initialised before the setValue calls that follow.
        PortalSettings.init(appContext);
        PortalSettings.getInstance().setValue("SETTING_NETWORK_CONFIG", "0");
        PortalSettings.getInstance().setValue("SETTING_PUBLISH_TO_FACEBOOK", "false");
        PortalSettings.getInstance().setValue("SETTING_PUBLISH_TO_TWITTER", "false");
        PortalSettings.getInstance().setValue("SETTING_PHONE_TAB", "true");

        ContactHelper.defaultNameResId = R.string.contact_unknown;

        Log.log("pathThumbs = ", appContext.getDir("thumbs", 0).getAbsolutePath() + "/");
        DeviceController.shutdown();
        VoiceCallHandler.initialize(appContext);
        SoundEffectController.init(appContext);

        UIEventListenerImpl listener = new UIEventListenerImpl();
        listener.register();

        // Indexes 0 to 3 are small, medium, big and huge, matching deviceH and deviceT;
        // getDimension returns pixels as a float, truncated by the int cast.
        int[] deviceW =
            new int[] {
                (int) appContext.getResources().getDimension(R.dimen.avatar_small_w),
                (int) appContext.getResources().getDimension(R.dimen.avatar_medium_w),
                (int) appContext.getResources().getDimension(R.dimen.avatar_big_w),
                (int) appContext.getResources().getDimension(R.dimen.avatar_huge_w)
            };
        int[] deviceH =
            new int[] {
                (int) appContext.getResources().getDimension(R.dimen.avatar_small_h),
                (int) appContext.getResources().getDimension(R.dimen.avatar_medium_h),
                (int) appContext.getResources().getDimension(R.dimen.avatar_big_h),
                (int) appContext.getResources().getDimension(R.dimen.avatar_huge_h)
            };
        // Corner radii are cut to whole pixels by the int cast before being stored as floats, so
        // 6.75 becomes 6.0.
        float[] deviceT =
            new float[] {
                (int) appContext.getResources().getDimension(R.dimen.avatar_rounded_corners_small),
                (int) appContext.getResources().getDimension(R.dimen.avatar_rounded_corners_medium),
                (int) appContext.getResources().getDimension(R.dimen.avatar_rounded_corners_big),
                (int) appContext.getResources().getDimension(R.dimen.avatar_rounded_corners_huge)
            };
        UIController.setListener(listener);
        UIController.setTables(deviceW, deviceH);
        UIController.setThresholds(deviceT, 1);
        UIController.setMode(0);

        UIController.setSavedInts(emptyIntArray);
        thumbnailList.addAll(createDefaultList());
        thumbnailList.addAll(createOtherList());
        UIController.addReceivedItems(thumbnailList);

        UIController.setDefaultHandler(BeamApp.getInstance().getMainHandler());
        UIController.setAppContext(appContext);

        UIController.sharedCounter = 0;

        IdentityUtils.useUriDisplayName =
            BeamApp.getClientSettings().useUriDisplayName;

        SoundEffectController.setSoundIds(SoundResources.sounds);

        VoiceCallHandler.getInstance().configure(
            4,
            5,
            6,
            7,
            15,
            -1,
            18);
    }

    /**
     * The watchdog thread starts only when the client setting enables it; the monitor field keeps
     * its task.
     */
    private StartupController(Context appContext) {
        this.appContext = appContext;
        if(BeamApp.getClientSettings().memoryWatchdogEnabled) {
            ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = appContext.getPackageName();
            monitor = new MemoryWatchDogTask(activityManager, packageName);
            new Thread(monitor).start();
        }
    }

    public static StartupController getInstance() {
        return instance;
    }

    /**
     * Clears the singleton, so getInstance returns null until the next initialize.
     */
    public static void releaseInstance() {
        Log.log("StartupController: releaseInstance");
        instance = null;
        LocationPublisher.release();
        VoiceCallHandler.release();
        SoundEffectController.release();
        UIController.release();
    }

    /**
     * Reads the client settings on each call, so changes since startup are applied.
     */
    public void performSignInActions()
    {
        StackConfig settings = BeamApp.getClientSettings();
        // Matches only ABI strings starting with armeabi-v7; the result is only logged.
        boolean isArm7 = Build.CPU_ABI.startsWith("armeabi-v7");
        Log.log("StartupController: CPU info: ", Build.CPU_ABI, ", abi2=", Build.CPU_ABI2, ", isArm7=",
                isArm7);
        // When both the build flag and the device check pass, video input is set to 352 by 288.
        if(settings.openMaxBuild && settings.isOpenMaxDevice())
        {
            Log.log("StartupController: performSignInActions: open max enabled device and build, use CIF");
            DeviceController.getInstance().getMediaService().setVideoInResolution(352, 288);
        }
        if (settings.removeUnknownContacts)
        {
            // Contact cleanup runs on its own thread, so this method returns without waiting for
            // it.
            Thread th= new Thread(new RemoveUnknownContactTask(this));
            th.start();
        }

        // The orientation extension is turned on unless the device config forces it off with the
        // value 1; any other value, or none, lets it be set.
        if (settings.deviceOrientationExtEnabled && !"1".equals(DeviceController.getInstance().getConfig("MEDIADIALOG_FORCE_DISABLE_ORIENTATION"))) {
            DeviceController.getInstance().setSetting("MediaDialog.DeviceOrientationExt", "1");
        }
        Log.log("StartupController performSignInAction() isVideoCallEnabled:" + AvatarUtils.isVideoCallEnabled());
        Log.log("StartupController performSignInAction() isSmartCallEnabled:" + AvatarUtils.isSmartCallEnabled());
        Log.log("StartupController performSignInAction() BeamApp.isConnected():" + BeamApp.isServiceReady());
        Log.log("StartupController performSignInAction() OblafenController.isInitialized():"+DeviceController.hasClient());
        // NFC activity is enabled on the UI controller's app context, which initialize set.
        if(BeamApp.getClientSettings().nfcEnabled)
        {
            UIController.setNFCActivityEnabled(UIController.getAppContext(), true);
        }
    }
}
