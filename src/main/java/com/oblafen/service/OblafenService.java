/*
 * Hosts the client stack as an Android service. onCreate builds the helpers, registers a receiver
 * for four control actions, loads the network config and starts the battery and reconnection
 * monitors. Start commands and those broadcasts go to one IntentApiHandler, and onBind returns a
 * binder chosen by the bind action. startSession initializes the API controller singleton only
 * when it is not running, then wires listeners, auto-kill, phone-state listening, log capture and
 * statistics; signOut, shutdown and onDestroy take parts of that down again. When the home
 * activity is disabled, onCreate starts a sticky stub service and stops itself instead.
 */
package com.oblafen.service;

import aa.com.summit.beam.controllers.HomeActivityController;
import com.meldevo.beam.service.StubServiceSticky;

import android.aidl.oblafen.IOblafenServiceBinder;
import android.aidl.oblafen.session.ISessionServiceBinder;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.oblafen.service.listeners.ClientSession;
import com.oblafen.service.listeners.KeyValueListener;
import com.oblafen.service.listeners.SettingsStore;
import com.oblafen.service.logging.LogCapture;
import com.oblafen.service.logging.LogServiceImpl;
import com.oblafen.service.mock.MockConnectivity;
import com.oblafen.service.monitoring.MonitoringBinder;
import com.oblafen.service.statistics.StatisticsController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SharedTimer;
import com.pelvatix.v4b.R;

import java.io.IOException;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.Map;

import oblafen.netconfig.NetworkConfigLoader;
import oblafen.netconfig.StackConfig;

public class OblafenService extends Service
{
    private static final String TAG = OblafenService.class.getSimpleName();

    /**
     * Created in onCreate on the thread that runs it. It is handed to the controller and used by
     * postStatus.
     */
    private Handler handler;
    /**
     * At most one pending kill task is kept; scheduleAutoKill cancels it before creating a new
     * one.
     */
    private AutoKillTask autoKillTask;
    /**
     * Non-null only when the loaded config enables the sync adapter.
     */
    private SyncAdapterHelper syncAdapterAccount;
    /**
     * Registered with the controller and with the ClientSession event listener in startSession,
     * and restarted by signOut.
     */
    private StatusBarHandler sessionListener;
    private IntentReceiver intentReceiver;
    /**
     * Receivers beyond intentReceiver that onDestroy must unregister; set only in mock mode.
     */
    private BroadcastReceiver[] extraReceivers;
    private IntentApiHandler intentDispatcher;
    private ServicePhoneStateListener phoneStateListener;
    /**
     * Handed to the phone-state listener and to the controller's startup sequence.
     */
    private ListenerRegistry serviceController;

    /**
     * Created lazily by startProximitySensor and set back to null after release.
     */
    private PowerManager.WakeLock proximityWakeLock;

    /**
     * Stays null when loading the config throws in onCreate.
     */
    private StackConfig config;
    private BatteryMonitor batteryMonitor;
    private ReconnectionMonitor reconnectionMonitor;

    private LogCapture logCapture;

    /**
     * The main and phone binders are created once per action and reused. onDestroy clears the main
     * binder; signOut and onDestroy clear the gaming binder.
     */
    private IOblafenServiceBinder serviceBinder;
    private IOblafenServiceBinder phoneBinder;
    private LogServiceImpl logBinder;
    private ISessionServiceBinder gamingBinder;

    public StackConfig getConfig() {
        return config;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        // Called when the app is removed from the recent tasks: schedules a restart
        // of the service if the client is provisioned.
        Log.log("OblafenService: onTaskRemoved");
        if (ClientSession.getClient() != null && ClientSession.getClient().isProvisioned()) {
            // Targets this service with the main action, so the restarted service goes through
            // onStartCommand to the dispatcher like a normal start.
            Intent intent  = new Intent(this.getApplicationContext(), this.getClass());
            intent.setAction("com.oblafen.service");
            intent.setPackage(this.getPackageName());
            // FLAG_ONE_SHOT lets this pending intent fire only once. ELAPSED_REALTIME alarms do
            // not wake a sleeping device, so the restart may wait until it wakes.
            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1,
                                                                   intent, PendingIntent.FLAG_ONE_SHOT);
            UIController.scheduleAlarmWithType(this.getApplicationContext(), AlarmManager.ELAPSED_REALTIME, 1000L, pendingIntent);
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Stays null for unknown actions, which gives the client a null binder.
        Binder binder = null;
        //
        // Avoid any exceptions and returning null
        //
        try {

            Log.log("OblafenService: onBind");

            // A null intent throws here; the catch below turns that into a null binder.
            String action = intent.getAction();
            Log.log("OblafenService: onBind: action = ", action);

            // Created once and reused until onDestroy drops it.
            if (this.serviceBinder == null) {
                // Created before the action check so startSession, which registers it when
                // non-null, finds it.
                this.serviceBinder = new IOblafenServiceBinder(this);
            }

            // Actions are matched ignoring case.
            if ("com.oblafen.service".equalsIgnoreCase(action)) {

                //
                // This is the main binding
                //
                startSession(false);

                // startSession registers serviceBinder only when it starts a new controller; this
                // call also covers a controller that was already running.
                OblafenApiController controller = OblafenApiController.getInstance();
                if (controller != null) {
                    controller.addListener(this.serviceBinder);
                }
                binder = this.serviceBinder;

            } else if ("com.oblafen.service.phone".equalsIgnoreCase(action)) {
                if (this.phoneBinder == null) {
                    this.phoneBinder = new IOblafenServiceBinder(this);
                }
                binder = this.phoneBinder;

            } else if ("com.oblafen.service.settings".equalsIgnoreCase(action)) {
                // A new MonitoringBinder is made for every settings bind; it is not cached.
                binder = new MonitoringBinder(this, this);

            } else if ("com.meldevo.logger.START_LOGS".equalsIgnoreCase(action)) {
                if (this.logBinder == null) {
                    this.logBinder = new LogServiceImpl(this);
                }
                binder = this.logBinder;

            } else if ("com.oblafen.service.gaming".equalsIgnoreCase(action)) {
                Log.log("OblafenService: onBind: bind to com.oblafen.service.gaming: start");
                if (this.gamingBinder == null) {
                    this.gamingBinder = new ISessionServiceBinder();
                }
                binder = this.gamingBinder;

            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.log("OblafenService: onBind: could not find binder, returning null");
            binder = null;
        }

        return binder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Sets the global log tag before anything else in the service logs.
        Log.TAG = "OblafenSvc";
        // The early return leaves the dispatcher, handler and monitors null. onStartCommand
        // repeats this check before touching the dispatcher, and onDestroy checks each of these
        // fields for null.
        if (!HomeActivityController.isHomeActivityEnabled(this)) {
            Log.log("OblafenService: onCreate: Home activity is disabled -- abort startup");
            this.startService(new Intent(this, StubServiceSticky.class));
            this.stopSelf();
            return;
        }

        // A Handler made with no arguments binds to the looper of the calling thread; for onCreate
        // that is the main thread.
        this.handler = new Handler();
        this.intentDispatcher = new IntentApiHandler(this);
        this.serviceController = new ListenerRegistry(this);
        this.sessionListener = new StatusBarHandler(this);
        // Only built here; it is attached to TelephonyManager in startSession.
        this.phoneStateListener = new ServicePhoneStateListener(this.serviceController, this);

        this.intentReceiver = new IntentReceiver(this.intentDispatcher);
        //
        // Explicit filters
        //
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oblafen.service.START_FOREGROUND");
        filter.addAction("com.oblafen.service.STOP_FOREGROUND");
        filter.addAction("com.oblafen.service.START_PROXIMITY_SENSOR");
        filter.addAction("com.oblafen.service.STOP_PROXIMITY_SENSOR");
        // These four actions reach the same IntentApiHandler as start commands, through
        // IntentReceiver.
        this.registerReceiver(this.intentReceiver, filter);

        try {
            this.config = NetworkConfigLoader.tryLoadConfig(this.getApplicationContext());
            // Any exception in loading or in this block is printed, and onCreate goes on with
            // whatever was set before it.
            if (this.config.mockEnabled) {
                MockConnectivity mockConnectivity = new MockConnectivity();
                mockConnectivity.registerMockIntents(this);
                this.extraReceivers = new BroadcastReceiver[] { mockConnectivity };
            }
            if (this.config.syncAdapterEnabled) {
                String accountName = getResources().getString(R.string.sync_adapter_account_name);
                String accountType = getResources().getString(R.string.sync_adapter_account_type);
                this.syncAdapterAccount = new SyncAdapterHelper(accountName, accountType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.reconnectionMonitor = new ReconnectionMonitor();
        // Registered even when config is null; ReconnectionMonitor treats a null config as roaming
        // check off.
        this.reconnectionMonitor.register(this, this.config);

        // Must exist before startSession, which passes it to OblafenApiController.initialize.
        this.batteryMonitor = new BatteryMonitor();
        this.batteryMonitor.register(this, this.config);

        Log.log("OblafenService: onCreate: configFile");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.log("OblafenService: onLowMemory!");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.log("OblafenService: onUnbind: intent=", intent);
        // The default implementation returns false, so onRebind is not called when clients bind
        // again.
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.log("OblafenService: onDestroy");
        // The monitors are unregistered before the controller is terminated, so no broadcast they
        // handle arrives after terminate.
        if (this.batteryMonitor != null) {
            this.batteryMonitor.unregister(this);
            this.batteryMonitor = null;
        }
        if (this.reconnectionMonitor != null) {
            this.reconnectionMonitor.unregister(this);
            this.reconnectionMonitor = null;
        }
        this.unregisterPhoneListener();
        // Releases any proximity wake lock, so the lock does not outlive the service.
        this.stopProximitySensor();
        if (this.extraReceivers != null) {
            for (BroadcastReceiver receiver : this.extraReceivers) {
                this.unregisterReceiver(receiver);
            }
        }
        if (this.intentReceiver != null) {
            try {
                this.unregisterReceiver(this.intentReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared so the next onBind creates new binders.
        this.serviceBinder = null;
        this.gamingBinder = null;
        // Runs last, after every receiver and listener that forwards to the controller has been
        // removed.
        OblafenApiController.terminate();
        Log.log("OblafenService: onDestroy: done");
    }

    private void unregisterPhoneListener() {
        // The null check lets both signOut and onDestroy call this without double-unlistening.
        if (this.phoneStateListener != null) {
            TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
            // LISTEN_NONE removes every event subscription for this listener.
            telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
            this.phoneStateListener = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        int result;
        Log.logMessage("OblafenService: onStartCommand: flags=", flags, ", startId=", startId, ", action =", intent == null ? "null" : intent.getAction());

        // Repeats the onCreate check; when onCreate aborted, intentDispatcher is null, so this
        // branch must be taken before any use of it.
        if (!HomeActivityController.isHomeActivityEnabled(this)) {

            Log.log("OblafenService: onStartCommand: Home acitivty is disabled -- abort startup");
            // START_NOT_STICKY tells the system not to recreate the service after it is killed.
            result = START_NOT_STICKY;

        } else {

            // A null intent arrives when the system recreates a START_STICKY service and no start
            // command is pending.
            if (intent != null) {
                Log.log("OblafenService: onStartCommand: action=", intent.getAction());
                this.intentDispatcher.handleIntent(intent);
            } else {
                // no intent -> probably a keep alive message
                Log.log("OblafenService: onStartCommand: action=KEEP ALIVE");
                // The keep-alive is sent to the dispatcher as the main action.
                Intent keepAliveIntent = new Intent();
                keepAliveIntent.setAction("com.oblafen.service");
                this.intentDispatcher.handleIntent(keepAliveIntent);
            }
            // START_STICKY asks the system to recreate the service after it is killed, which leads
            // to the null-intent branch above.
            result = START_STICKY;
        }

        return result;
    }

    /**
     * Signs out only while the controller runs. The gaming binder is dropped and the controller
     * released even if sign-out throws.
     */
    void signOut()
    {
        Log.log("OblafenService: signOut: isStarted=", OblafenApiController.isRunning());
        try {

            if (OblafenApiController.isRunning()) {

                Log.log("OblafenService: signOut");

                // Reached only when the controller is running, so getInstance returns the live
                // instance.
                OblafenApiController.getInstance().signOut2();

                this.sessionListener.start();

                this.unregisterPhoneListener();

                // Statistics stop only inside this branch; if the controller was not running they
                // are left as they are.
                StatisticsController.stop(this);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        // Runs outside the try, so the gaming binder is dropped whether or not sign-out ran or
        // threw.
        this.gamingBinder = null;

        // Releases the instance even when it was not running, leaving startSession a clean slate.
        OblafenApiController.releaseInstance();
    }

    /**
     * Signs out and starts a new session, as a manual (not auto) start.
     */
    public void restart()
    {
        Log.log("OblafenService: restart");
        this.signOut();
        // false marks this as a manual start, the same flag the main onBind path passes.
        this.startSession(false);
    }

    /**
     * Builds a new session only when the controller is not running; otherwise it does nothing. An
     * exception at any step stops the remaining steps, leaves the earlier ones in place and is
     * only printed.
     */
    void startSession(boolean isAutoStart)
    {
        Log.log("OblafenService: startService: isStarted=", OblafenApiController.isRunning());
        boolean isRunning = OblafenApiController.isRunning();

        try {

            if (!isRunning) {

                // Drops foreground mode and its notification before the new controller starts.
                this.stopForegroundMode();
                // Empties the process-wide SharedPreferences cache before the new controller loads
                // its settings.
                clearPrefCache();

                // Releases any stale instance that exists but is not running before creating a new
                // one.
                OblafenApiController.releaseInstance();

                // The handler, this service and the battery monitor come from onCreate, so it must
                // have finished first.
                OblafenApiController.initialize(this.getApplicationContext(), this.handler, this, this.batteryMonitor);

                this.sessionListener.refreshNotificationSetting(SettingsStore.getInstance());

                // Listeners are added before the startup sequence begins, so they are in place for
                // anything it reports.
                OblafenApiController.getInstance().addListener(this.sessionListener);
                if (this.serviceBinder != null) {
                    OblafenApiController.getInstance().addListener(this.serviceBinder);
                }
                OblafenApiController.getInstance().startStartupSequence(this.serviceController, isAutoStart);

                // Cancels any earlier kill task, then schedules a new one when the config enables
                // it.
                this.scheduleAutoKill();
                if (this.syncAdapterAccount != null) {
                    this.syncAdapterAccount.registerListener();
                }

                // Null once signOut or onDestroy has unregistered it; a null here skips
                // phone-state listening.
                if (this.phoneStateListener != null) {
                    TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
                    // The bit flags combine, so one listen call subscribes to both call-state and
                    // data-connection changes.
                    telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
                }


                ClientSession.getInstance().getEventListener().addListener((KeyValueListener)this.sessionListener);

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                // Log capture needs both the user preference (default false) and config.testMode.
                boolean isDoLog = sp.getBoolean("USER_PREF_TOGGLE_LOGGING_KEY", false);
                Log.log(TAG, " Logger doLog = ", isDoLog, "  isTest = ", this.config.testMode);

                if (isDoLog && this.config.testMode) {
                    // A capture failure is caught here, so statistics setup still runs.
                    try {
                        startLogCapture();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                boolean isStatsEnabled = this.config.statsEnabled;
                Log.log(TAG, "OblafenService: isStatsEnabled=", isStatsEnabled);
                if (isStatsEnabled) {
                    StatisticsController.start(this, this.config);
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void shutdown()
    {
        Log.log("OblafenService: shutdown");

        // Cancel any pending auto-kill.
        this.cancelAutoKill();

        Log.log("OblafenService: shutdown: signing out");

        if (OblafenApiController.isRunning()) {
            // Signs out only when the controller is running; unlike signOut, no listeners or
            // statistics are touched.
            OblafenApiController.getInstance().signOut2();
        }

        Log.log("OblafenService: shutdown: sign out complete");

        // Runs even when the controller was not running.
        OblafenApiController.releaseInstance();

        Log.log("OblafenService: shutdown: stopSelf");

        // The service is destroyed once no clients remain bound, which then runs onDestroy.
        super.stopSelf();
    }

    public void startLogCapture() throws IOException {
        Log.log(TAG, " startCapture");
        // One LogCapture object is reused until stopLogCapture discards it.
        if (this.logCapture == null) {
            this.logCapture = new LogCapture(this);
        }
        // An IOException from starting the capture reaches the caller before any status is posted.
        this.logCapture.startCapture();
        this.postStatus("Log capture started");
    }

    public void stopLogCapture() {
        if (this.logCapture != null) {
            // Reads the path before dropping the object, so the status message can name the saved
            // file.
            this.logCapture.stopCapture();
            String path = this.logCapture.getLogFilePath();
            this.postStatus("Log saved to " + path);
            this.logCapture = null;
        }
    }

    public boolean isLogCapturing() {
        // Reports false when no capture object exists.
        return this.logCapture == null ? false : this.logCapture.isCapturing();
    }

    public String getLogFilePath() {
        // Returns null when no capture object exists, including right after stopLogCapture.
        return this.logCapture == null ? null : this.logCapture.getLogFilePath();
    }

    private void postStatus(String status) {
        // Posts to the handler from onCreate, so this must not be called before onCreate has run.
        this.handler.post(new ServiceCommandTask(this, status));
    }

    final void showToast(String message) {
        // Toasts need a looper thread; postStatus reaches this through the handler created on the
        // main thread.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Empties the static sSharedPrefs map in android.app.ContextImpl by reflection, so later
     * getSharedPreferences calls build new instances. Static, so callers need no service instance.
     * Any failure, such as the field not existing on the running platform, is printed and ignored.
     */
    public static void clearPrefCache() {
        try {
            Class<?> contextImpl = Class.forName("android.app.ContextImpl");
            Field sharedPrefs = contextImpl.getDeclaredField("sSharedPrefs");
            // The field is not public, so access must be enabled before reading it.
            AccessibleObject.setAccessible(new Field[] { sharedPrefs }, true);
            // The field is static, so get takes null as the instance.
            Map mappings = (Map) sharedPrefs.get(null);
            if (mappings != null) {
                mappings.clear();
                Log.logMessage("RcsPreferences: pref cache cleared");
            } else {
                Log.logMessage("RcsPreferences: pref cache not cleared");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void scheduleAutoKill() {
        try {
            // Cancel any pending kill.
            this.cancelAutoKill();
            // If enabled, create a new kill request.
            if (StackConfig.isAutoKillEnabled(this.config)) {
                // two days
                long delay = 172800000L;
                Log.logMessage("OblafenService: startAutoKill: delay=", delay);
                this.autoKillTask = new AutoKillTask(this);
                // The delay is 2 days × 24 h × 3,600,000 ms per hour = 172,800,000 ms.
                SharedTimer.getTimer().schedule(this.autoKillTask, delay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelAutoKill() {
        // The null check lets this run any number of times without failing.
        if (this.autoKillTask != null) {
            this.autoKillTask.cancel();
            this.autoKillTask = null;
        }
    }

    public void startForegroundWith(Notification notification) {
        Log.log("OblafenService: startForeground");
        int notificationId = 656565;
        // A fixed id, so a later call replaces the same foreground notification rather than adding
        // one.
        this.startForeground(notificationId, notification);
    }

    public void stopForegroundMode() {
        Log.log("OblafenService: stopForeground");
        // true also removes the foreground notification.
        this.stopForeground(true);
    }

    public void startProximitySensor() {
        Log.log("OblafenService: startInCallProximitySensor");
        try {

            // The wake lock is made once and reused until stopProximitySensor drops it.
            if (this.proximityWakeLock == null) {
                PowerManager powerManager = (PowerManager) getSystemService("power");
                this.proximityWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "ProximitySensorLock");
            }

            // Wake locks are reference-counted by default, so without this check a second start
            // would need two releases.
            if (!this.proximityWakeLock.isHeld()) {
                Log.log("OblafenService: acquire");
                this.proximityWakeLock.acquire();
            }

            Log.log("OblafenService: wakeLockAcquired");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopProximitySensor() {
        Log.log("OblafenService: stopProximitySensor");
        try {
            if (this.proximityWakeLock != null) {
                // On Lollipop and later the release flag keeps the screen off until the proximity
                // sensor no longer reports an object close by.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    this.proximityWakeLock.release(PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY);
                } else {
                    this.proximityWakeLock.release();
                }
                // Dropped after release so the next start creates a fresh lock.
                this.proximityWakeLock = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
