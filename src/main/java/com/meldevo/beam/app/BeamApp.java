package com.meldevo.beam.app;

import aa.com.summit.beam.controllers.LineManager;
import aa.com.summit.beam.controllers.RegistrationController;
import aa.com.summit.beam.controllers.StartupController;
import aa.com.summit.beam.home.FragmentNavigator;
import aa.com.summit.beam.utils.ModalKey;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.meldevo.beam.receivers.OblafenReceiverHandler;
import com.meldevo.beam.views.HomeActivity;
import com.meldevo.beam.views.SplashActivity;
import com.meldevo.portal.android.OblafenAppCallbacks;
import com.meldevo.portal.android.OblafenView;
import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

import oblafen.netconfig.NetworkConfigLoader;
import oblafen.netconfig.StackConfig;

/**
 * The application. In the app process it builds the main handler, the receiver hub and the
 * service connector, runs the start-up controller and relays the service state to the screen in
 * front. In the service process it only serves the static helpers.
 */
public class BeamApp extends Application implements OblafenAppCallbacks, ServiceInitListener
{
	/**
	 * Set only in init, so it stays null in the service process. The static helpers that read it
	 * then return false or do nothing.
	 */
	private static BeamApp instance;

	private static Context appContext;

	private static StackConfig clientSettings;

	private static final LifecycleManager lifecycleManager = new LifecycleManager();

	/**
	 * Number of app activities between onResume and onPause.
	 */
	private static int resumedCount;

	private Handler mainHandler;

	private OblafenReceiverHandler receiverHub;

	private QuickServiceInitializer serviceConnector;

	private RegistrationController registrationController;

	/**
	 * Weak, so the application does not keep a destroyed activity alive; getCurrentView may return
	 * null.
	 */
	private WeakReference currentView = new WeakReference(null);

	/**
	 * Volatile so that a write from one thread is seen by readers on another without locking; the
	 * same holds for sessionActive.
	 */
	private volatile boolean serviceReady;

	private volatile boolean sessionActive;

	private boolean stateFlag;

	private boolean secondaryFlag;

	private boolean tertiaryFlag;

	private boolean quaternaryFlag;

	public static BeamApp getInstance()
	{
		return instance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		appContext = getApplicationContext();

		// The service process shares this class but none of the UI start-up.
		if(getServiceProcessName(this).equals(Application.getProcessName()))
		{
			Log.log("BeamApp: onCreate: service process");
			return;
		}

		init();
	}

	public void init()
	{
		Log.log("BeamApp: init");
		instance = this;
		// onCreate already sets appContext; it is set again here for a direct call to init.
		appContext = getApplicationContext();
		this.mainHandler = new Handler(Looper.getMainLooper());
		this.receiverHub = new OblafenReceiverHandler();
		this.serviceConnector = new QuickServiceInitializer();
		this.registrationController = new RegistrationController();
		StartupController.initialize(appContext);
	}

	/**
	 * Binds the service once; later calls while bound only log. Each bind gets a fresh connector,
	 * whose one-time init and sign-in events then fire again.
	 */
	public void connectToService(boolean ignoreDelayEvent)
	{
		Log.log("BeamApp: connectToService: ignoreDelayEvent=", ignoreDelayEvent);
		// Bound means the current connector already has an SDK object. Otherwise a new connector
		// replaces the old one, even if one exists.
		if(this.serviceConnector.getImsSdk() != null)
		{
			Log.log("BeamApp: connectToService: already bound");
			return;
		}
		this.serviceConnector = new QuickServiceInitializer();
		this.serviceConnector.connect(this, this, ignoreDelayEvent);
	}

	/**
	 * Stops the service; with clearSession the UI side of the session is dropped as well.
	 */
	public void killService(boolean clearSession)
	{
		Log.log("BeamApp: killService: clearSession=", clearSession);
		// The flags are cleared before disconnecting, so isServiceReady already reads false while
		// the service goes down.
		this.serviceReady = false;
		this.sessionActive = false;
		if(this.serviceConnector != null)
			this.serviceConnector.disconnect(this);
		if(clearSession)
			DeviceController.shutdown();
	}

	/**
	 * The service asked the app to shut down.
	 */
	public static void shutdown()
	{
		Log.log("BeamApp: shutdown");
		// instance is null in the service process and before init, so there is nothing to stop.
		if(instance == null)
			return;
		instance.killService(true);
		Activity activity = UIController.getCurrentActivity();
		if(activity != null)
			exitApp(activity);
	}

	/**
	 * Brings HomeActivity forward with EXTRA_EXIT_APP, which sends the task back and finishes it.
	 */
	public static void exitApp(Activity activity)
	{
		Log.log("BeamApp: exitApp: ", activity);
		Intent intent = new Intent(activity, HomeActivity.class);
		intent.putExtra("EXTRA_EXIT_APP", true);
		// CLEAR_TOP closes the activities above an existing HomeActivity, so that the extra
		// reaches it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * Called when the splash screen closes after a delayed start: shows the home screen.
	 */
	public void initAppUtils(Activity activity)
	{
		Log.log("BeamApp: initAppUtils");
		HomeActivity.show(activity);
	}

	public OblafenReceiverHandler getReceiverHub()
	{
		return this.receiverHub;
	}

	public Handler getMainHandler()
	{
		return this.mainHandler;
	}

	public QuickServiceInitializer getServiceConnector()
	{
		return this.serviceConnector;
	}

	public RegistrationController getRegistrationController()
	{
		return this.registrationController;
	}

	/**
	 * True once the service client is initialised; from then on broadcasts are dispatched
	 * directly instead of being queued.
	 */
	public boolean isConnecting()
	{
		return this.serviceConnector != null && this.serviceConnector.hasOblafenClient();
	}

	public boolean isConnected()
	{
		return this.serviceReady;
	}

	public static boolean isServiceReady()
	{
		return instance != null && instance.serviceReady;
	}

	public static boolean isSessionActive()
	{
		return instance != null && instance.sessionActive;
	}

	public static LifecycleManager getLifecycleManager()
	{
		return lifecycleManager;
	}

	public static boolean isOttMode(Context context)
	{
		return AppModeHelper.getAppMode(context) == AppMode.OTT;
	}

	public boolean isNotOtt()
	{
		return !isOttMode(this);
	}

	public boolean isNativeDialerFallbackEnabled()
	{
		return getClientSettings().nativePhoneMode;
	}

	/**
	 * The stack configuration read from the app's config resource; defaults when it cannot be read.
	 */
	public static synchronized StackConfig getClientSettings()
	{
		// Loaded on first use; synchronized so two threads never load it twice. If appContext is
		// still null at that point, defaults are cached and kept even after appContext is set.
		if(clientSettings == null)
		{
			if(appContext != null)
				clientSettings = NetworkConfigLoader.tryLoadConfig(appContext);
			if(clientSettings == null)
				clientSettings = new StackConfig();
		}
		return clientSettings;
	}

	public static boolean isTLQuickStart()
	{
		return false;
	}

	public static void notifyForeground()
	{
		resumedCount++;
	}

	public static void notifyBackground()
	{
		// Never goes below 0, so an unmatched pause does not skew later counts.
		if(resumedCount > 0)
			resumedCount--;
	}

	/**
	 * True while another app activity is resumed.
	 */
	public static boolean isRecentlyResumed()
	{
		return resumedCount > 0;
	}

	public static String getServiceProcessName(Context context)
	{
		// Example: package a.b gives a.b:service. This must equal the process name the service
		// runs in, or onCreate runs the UI start-up there too.
		return context.getPackageName() + ":service";
	}

	/**
	 * Loads a native library; a library that cannot be loaded is logged and skipped.
	 */
	public static void loadLibrarySafely(String name)
	{
		try
		{
			System.loadLibrary(name);
		}
		catch(Throwable t)
		{
			// Throwable is caught because UnsatisfiedLinkError is an Error, not an Exception.
			Log.logException(t, "BeamApp: loadLibrarySafely: failed to load ", name);
		}
	}

	public boolean getStateFlag()
	{
		return this.stateFlag;
	}

	public void setStateFlag(boolean value)
	{
		this.stateFlag = value;
	}

	public boolean getSecondaryFlag()
	{
		return this.secondaryFlag;
	}

	public void setSecondaryFlag(boolean value)
	{
		this.secondaryFlag = value;
	}

	public boolean getTertiaryFlag()
	{
		return this.tertiaryFlag;
	}

	public boolean getQuaternaryFlag()
	{
		return this.quaternaryFlag;
	}

	public void setTertiaryFlags(boolean tertiary, boolean quaternary)
	{
		this.tertiaryFlag = tertiary;
		this.quaternaryFlag = quaternary;
	}

	@Override
	public void registerActivity(OblafenView activity)
	{
		Log.log("BeamApp: registerActivity: ", activity);
		// Either call makes activity the screen that service events go to.
		this.currentView = new WeakReference(activity);
	}

	@Override
	public void activityStarted(OblafenView activity)
	{
		this.currentView = new WeakReference(activity);
	}

	private OblafenView getCurrentView()
	{
		return (OblafenView) this.currentView.get();
	}

	/**
	 * The splash consumes the flags in onResume; one already in front is recreated to do so.
	 */
	private void refreshSplash()
	{
		OblafenView view = getCurrentView();
		// A splash that is already finishing is left alone.
		if(view instanceof SplashActivity && !((SplashActivity) view).isFinishing())
			((SplashActivity) view).recreate();
	}

	private static boolean isShownOnSplash(ModalKey key)
	{
		return FragmentNavigator.getInstance().findFragment(key.name()) != null;
	}

	@Override
	public void onServiceStateChanged()
	{
		// Callbacks may arrive on other threads, so anything touching a screen is posted to the
		// main looper.
		this.mainHandler.post(new Runnable() {
			@Override
			public void run()
			{
				OblafenView view = getCurrentView();
				if(view instanceof SplashActivity)
					((SplashActivity) view).refreshWelcome();
			}
		});
	}

	@Override
	public void onClientInitialized()
	{
		this.mainHandler.post(new Runnable() {
			@Override
			public void run()
			{
				DeviceController controller = DeviceController.getInstance();
				LineManager.getInstance().initController(BeamApp.this, controller.getTelephonyService(),
						controller.getBuddyListService(), controller.getAudioManagerService());
				// Queued broadcasts are replayed only after LineManager has been set up with the
				// services.
				receiverHub.processQueuedIntents(BeamApp.this);
			}
		});
	}

	/**
	 * The service is ready: the screen in front gets its service-ready call, onUserLeave.
	 */
	@Override
	public void onInitComplete()
	{
		Log.log("BeamApp: onInitComplete");
		// Set before the post, so isServiceReady is already true before the screen is told.
		this.serviceReady = true;
		this.mainHandler.post(new Runnable() {
			@Override
			public void run()
			{
				OblafenView view = getCurrentView();
				if(view != null)
					view.onUserLeave();
			}
		});
	}

	@Override
	public void onSignedIn()
	{
		Log.log("BeamApp: onSignedIn");
		this.sessionActive = true;
		this.mainHandler.post(new Runnable() {
			@Override
			public void run()
			{
				lifecycleManager.onSignedIn();
			}
		});
	}

	/**
	 * Fault 42 (start-up permissions missing) leads to the permission screen, a failure while
	 * provisioning (state 2) to the provisioning screen.
	 */
	@Override
	public void onServiceFailure(final int serviceState, final int faultId, final String faultInfo)
	{
		Log.log("BeamApp: onServiceFailure: state=", serviceState, ", faultId=", faultId, ", faultInfo=", faultInfo);
		this.mainHandler.post(new Runnable() {
			@Override
			public void run()
			{
				OblafenView view = getCurrentView();
				if(view != null)
					view.onStatusChanged(faultId, faultInfo);
				// A permission screen the splash already shows is left as it is. A provisioning
				// screen it shows may be sliding out after a submit whose failure came back at
				// once, so it is shown again.
				if(faultId == 42)
				{
					if(!isShownOnSplash(ModalKey.PERMISSION_STARTUP))
					{
						// secondaryFlag marks the permission screen for the splash, which reads it
						// when resumed.
						setSecondaryFlag(true);
						refreshSplash();
					}
				}
				else if(serviceState == 2)
				{
					if(!isShownOnSplash(ModalKey.PROVISIONING))
					{
						// Tertiary true with quaternary false asks the splash for the provisioning
						// screen.
						setTertiaryFlags(true, false);
						refreshSplash();
					}
					else
						registrationController.showProvisioning(false);
				}
			}
		});
	}

	@Override
	public void onServiceShutdown()
	{
		Log.log("BeamApp: onServiceShutdown");
		this.serviceReady = false;
		// Only the flags are reset; the connector is not disconnected here.
		this.sessionActive = false;
	}

	/**
	 * The service is not provisioned: the splash shows the provisioning screen.
	 */
	@Override
	public void onServiceDelayed()
	{
		Log.log("BeamApp: onServiceDelayed");
		// Same handling as a provisioning failure in onServiceFailure, but run on the calling
		// thread rather than posted to mainHandler.
		if(!isShownOnSplash(ModalKey.PROVISIONING))
		{
			setTertiaryFlags(true, false);
			refreshSplash();
		}
		else
			registrationController.showProvisioning(false);
	}

	@Override
	public void onInitTimeout()
	{
		Log.log("BeamApp: onInitTimeout");
		this.mainHandler.post(new Runnable() {
			@Override
			public void run()
			{
				OblafenView view = getCurrentView();
				// Only the splash reacts to the timeout; other screens ignore it.
				if(view instanceof SplashActivity)
					((SplashActivity) view).onSignInTimeout();
			}
		});
	}
}
