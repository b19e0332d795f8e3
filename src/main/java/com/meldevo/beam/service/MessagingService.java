/*
 * Keeps messaging provisioning and sync running as a sticky background service. onCreate reads the
 * OTT and forced-PIN flags once and initializes the ProvisioningController. It then attaches
 * listeners to the MessageDb and SyncClient singletons and registers MessagingReceiver for four
 * actions. Outside OTT mode it enables the messaging receivers, and last it starts a background
 * sync. The receiver calls back into the package-private provisioning and reset methods and writes
 * currentOpenedThreadId. onDestroy removes the receiver and both listeners; onTaskRemoved
 * schedules a restart when the client is provisioned.
 */
package com.meldevo.beam.service;

import com.meldevo.beam.app.BeamApp;
import aa.com.summit.beam.controllers.ProvisioningController;
import aa.com.summit.beam.service.listener.MessageStoreServiceListener;
import aa.com.summit.beam.service.listener.SyncProgressServiceListener;
import aa.com.summit.beam.utils.AvatarUtils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.pelvatix.bvolte.mms.db.MessageDb;
import com.pelvatix.sync.SyncClient;

public class MessagingService extends Service {
	private SyncProgressServiceListener syncProgressListener;

	private MessageStoreServiceListener messageDbListener;

	private MessageDb messageDb;
	SyncClient syncClient;
    private boolean isOttMode;

	private boolean isPinProvisioning;

	static String TAG = MessagingService.class.getSimpleName();

    public static String ACTION_START_PROV = "START_PROV_ACTION";

    public static String ACTION_START_PROV_TOKEN = "START_PROV_TOKEN_ACTION";

    public static String ACTION_SET_OPENED_THREAD_ID = "SET_CURRENT_OPENED_THREAD_ID_ACTION";
    public static String EXTRA_CURRENT_OPENED_THREAD_ID = "CURRENT_OPENED_THREAD_ID";

    public static String EXTRA_PROV_TOKEN = "PROV_TOKEN_EXTRA";

    public static String ACTION_RESET_VMA_SETTINGS = "RESET_VMA_SETTINGS";

    public static String ACTION_PAUSE_MEDIA = "PAUSE_MEDIA_ACTION";

    long currentOpenedThreadId = -1;

    public BroadcastReceiver receiver = new MessagingReceiver(this);

	ProvisioningController provisioner;


	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Log.log(TAG, ": onTaskRemoved");
		try {
			// Only a provisioned client gets the restart. Any exception from the client or from
			// scheduling is printed, and the service is then not rescheduled.
			if (DeviceController.getOblafenClient() != null) {

				if (DeviceController.getOblafenClient().isProvisioned()) {
					// An explicit intent for this same service class is wrapped in a one-shot
					// PendingIntent and fired through an ELAPSED_REALTIME alarm, so the service
					// starts again after its task is removed.
					Intent msgService = new Intent(getApplicationContext(), this.getClass());
					msgService.setPackage(getPackageName());
					PendingIntent pMsgService = PendingIntent.getService(getApplicationContext(), 1, msgService, PendingIntent.FLAG_ONE_SHOT);
					UIController.scheduleAlarmWithType(getApplicationContext(), AlarmManager.ELAPSED_REALTIME, 1000L, pMsgService);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    public void onCreate() {
    	Log.log(TAG, ": onCreate");
		super.onCreate();
        // Both flags are read once here, so later changes to OTT mode or to the
        // IS_VMA_PROV_PIN_FORCED preference reach startVmaProvisioning only after the service is
        // recreated.
        isOttMode = BeamApp.isOttMode(this);
        isPinProvisioning = PreferencesController.getBooleanPreference(getApplicationContext(), "IS_VMA_PROV_PIN_FORCED", false);

		provisioner = ProvisioningController.getInstance();
		provisioner.initProvisioning(getApplicationContext());

		// The singletons must be assigned before the register calls, because those calls skip
		// registration while either field is null.
		messageDb = MessageDb.getInstance();
		syncClient = SyncClient.getInstance();
		registerMessageDbListener();
		registerSyncProgressListener();
		IntentFilter filter = new IntentFilter();

		filter.addAction(ACTION_SET_OPENED_THREAD_ID);
		filter.addAction(ACTION_START_PROV);
        filter.addAction(ACTION_RESET_VMA_SETTINGS);
        filter.addAction(ACTION_START_PROV_TOKEN);
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it; older releases lack that flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        if (!isOttMode) { //if not OTT, enable receivers
			enableDefaultMessagingReceivers();
		}

	    // Sync runs on its own thread because MessagingSyncTask may block while it waits for the
	    // SDK to initialize.
	    doSync();
    }

	@Override
	public IBinder onBind(Intent intent) {
		Log.log(TAG, ": onBind");
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.log(TAG, ": onStartCommand");
		return START_STICKY;
	}

	/**
	 * Chooses one of three paths. If already provisioned, only checkVmaSubscriber runs. If not
	 * provisioned, in OTT mode, without forced PIN and with a client present, the client is asked
	 * for a token. Otherwise provisioning starts with a null token, but only when this app is the
	 * default SMS app. For example, OTT mode with PIN forced skips the token request and falls
	 * through to the default-SMS check.
	 */
	final void startVmaProvisioning() {
		boolean isProvisioned = provisioner.isProvisioned();

        Log.log(TAG, ": startVMAProvisioning: isProvisioned=", isProvisioned);

        if (isProvisioned) { //provisioned already, skip startProvisioning flow
			provisioner.checkVmaSubscriber();
		} else {
            Log.log(TAG, ": startVMAProvisioning: isOttMode=", isOttMode, " isPinProv=", isPinProvisioning);

            if (isOttMode && !isPinProvisioning && DeviceController.getOblafenClient() != null) {
                DeviceController.getOblafenClient().getVMAAspToken(); //ask token from agent
            } else {
                if (AvatarUtils.isDefaultSmsApp(getApplicationContext())) { //provision if avatar is default SMS client
                    Log.log(TAG, ": startVMAProvisioning: isDefaultMessagingApp=true");
                    provisioner.startProvisioning((String) null);
                } else {
                    Log.log(TAG, ": startVMAProvisioning: isDefaultMessagingApp=false, ignore provisioning");
                }
            }
		}
	}

    final void resetVmaSettings() {
        Log.log(TAG, ": resetVmaSettings");
        // The reset runs on a new thread so the caller, the receiver's onReceive, returns at once;
        // each call starts another thread.
        new Thread(new MessagingResetTask(this)).start();
    }


	final void startProvisioningWithToken(String token) {
		// A token that arrives after provisioning has finished is ignored.
		if (!provisioner.isProvisioned()) {
			provisioner.startProvisioning(token);
		}
	}

	/** Enable onReceive for bVolte Mms messaging apis when OTT not in use
	 *
	 */
	public void enableDefaultMessagingReceivers() {
		Log.log(TAG, ": enableReceiverForDefaultMessaging");
		PackageManager pm = getPackageManager();

		// All five components share one try, so an exception on one leaves the later ones
		// unchanged. DONT_KILL_APP keeps the app process running while the states change.
		try {
			pm.setComponentEnabledSetting(new ComponentName(this,
					"com.pelvatix.bvolte.mms.transaction.KitKatPrivilegedSmsReceiver"),
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			pm.setComponentEnabledSetting(new ComponentName(this,
					"com.pelvatix.bvolte.mms.transaction.PrivilegedSmsReceiver"),
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			pm.setComponentEnabledSetting(new ComponentName(this,
					"com.pelvatix.bvolte.mms.receiver.VZMPushReceiver"),
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			pm.setComponentEnabledSetting(new ComponentName(this,
					"com.pelvatix.bvolte.mms.transaction.PushReceiver"),
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			pm.setComponentEnabledSetting(new ComponentName(this,
                            "com.pelvatix.bvolte.mms.transaction.MmsSystemEventReceiver"),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

		} catch (Exception e) {
			Log.log(TAG, ": enableReceiverForDefaultMessaging: exception");
			e.printStackTrace();
		}
	}

	public void registerMessageDbListener() {
        Log.log(TAG, ": registerMessageDBListener");

		// Registers at most one listener: a second call does nothing while one is attached, and
		// nothing happens if the store is missing.
		if (messageDb != null && messageDbListener == null) {
			messageDbListener = new MessageStoreServiceListener(this);
			messageDb.addListener(messageDbListener);
		}
	}

	public void unregisterMessageDbListener() {
        Log.log(TAG, ": unregisterMessageDBListener");

		if (messageDb != null && messageDbListener != null) {
			messageDb.removeListener(messageDbListener);
			messageDbListener = null;
		}
	}

	public void registerSyncProgressListener() {
        Log.log(TAG, ": registerSyncProgressListener");

		if (syncClient != null && syncProgressListener == null) {
			syncProgressListener = new SyncProgressServiceListener(syncClient);
			syncClient.setSyncProgressListener(syncProgressListener);
		}
	}

	public void unregisterSyncProgressListener() {
        Log.log(TAG, ": unregisterSyncProgressListener");

		// Clears the sync client's listener by setting null, whether or not this service set one.
		if (syncClient != null) {
			syncClient.setSyncProgressListener(null);
			syncProgressListener = null;
		}
	}

	private void doSync() {
        Log.log(TAG, ": doSync");
		new Thread(new MessagingSyncTask(this)).start();
	}

	public long getCurrentOpenedThreadId() {
		return currentOpenedThreadId;
	}

    @Override
    public void onDestroy() {
        Log.log(TAG, ": onDestroy()");

        // Undoes the three registrations made in onCreate.
        unregisterReceiver(receiver);
		unregisterMessageDbListener();
		unregisterSyncProgressListener();
    }

}
