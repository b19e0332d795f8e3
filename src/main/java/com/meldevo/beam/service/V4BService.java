/*
 * Hosts the call bug and the badge observers as a sticky service. onCreate initializes
 * BadgeController and registers one content observer on each of BadgeCounter's URIs. It creates
 * the call bug at once when overlays may be drawn, then registers CallBugReceiver for six actions.
 * Without overlay permission, the bug waits for an INIT_CALL_BUG broadcast. The receiver reads
 * callBugInitialized and drives the controller through initCallBug, showCallBug and hideCallBug.
 * onDestroy removes the receiver and the observer; onTaskRemoved schedules a restart while the
 * client is provisioned.
 */
package com.meldevo.beam.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import aa.com.summit.beam.controllers.BadgeController;
import com.meldevo.beam.observers.BadgeContentObserver;
import aa.com.summit.beam.service.bubble.CallBugController;
import com.oblafen.service.listeners.ClientSession;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import oblafen.callhistory.BadgeCounter;

public class V4BService extends Service {
	static String TAG = V4BService.class.getSimpleName();

	CallBugController callBugController;

    /**
     * Set by initCallBug. Until it is true, the receiver ignores every action except INIT_CALL_BUG
     * and never touches the null controller.
     */
    boolean callBugInitialized = false;

    public BroadcastReceiver receiver = new CallBugReceiver(this);

	private BadgeContentObserver callLogObserver;

	@Override
    public void onTaskRemoved(Intent rootIntent) {
		Log.log(TAG, ": onTaskRemoved");
		// Uses the same restart path as MessagingService: a one-shot PendingIntent for this
		// service class fired by an ELAPSED_REALTIME alarm. A missing or unprovisioned client
		// leaves the service unscheduled.
		if (ClientSession.getClient() != null) {
			if (ClientSession.getClient().isProvisioned()) {
				Intent callService = new Intent(getApplicationContext(), this.getClass());
				callService.setPackage(getPackageName());
				PendingIntent pCallService = PendingIntent.getService(getApplicationContext(), 1, callService, PendingIntent.FLAG_ONE_SHOT);
				UIController.scheduleAlarmWithType(getApplicationContext(), AlarmManager.ELAPSED_REALTIME, 1000L, pCallService);
			}
		}
	}

    @TargetApi(23)
	@Override
	public void onCreate() {
		Log.log(TAG, ": onCreate");
		super.onCreate();

		BadgeController.getInstance().init(getApplicationContext());

		registerDbObservers();

        // Before API 23, overlay permission comes with installation, so canDrawOverlays, which
        // @TargetApi(23) covers, is consulted only from API 23 on.
        boolean overlayEnabled = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(getApplicationContext());
        if (overlayEnabled) {
            initCallBug();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("INIT_CALL_BUG");
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        filter.addAction("SET_CALL_BUG_CONTENT_ACTION");
        filter.addAction("SET_CALL_BUG_VISIBILITY_ACTION");
        filter.addAction("SET_APP_FOREGROUND_ACTION");
        filter.addAction("RESET_CALL_BUG_ACTION");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
	}

	@Override
	public IBinder onBind(Intent arg0) {
		Log.log(TAG, ": onBind");
		return null;
	}

    /**
     * Each call replaces callBugController with a new instance and lays it out with
     * relayout(false), whereas configuration changes pass true.
     */
    final void initCallBug() {
        Log.log(TAG, ": initCallBug");
        callBugInitialized = true;
        callBugController = new CallBugController(getApplicationContext());
        callBugController.relayout(false);
    }


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.log(TAG, ": onStartCommand");

		return START_STICKY;
	}

    /**
     * Requires initCallBug to have run first; otherwise callBugController is null.
     */
    final void hideCallBug(){
        Log.log(TAG, ": setCallBugInvisible");
        callBugController.hideCallBug();
    }

    final void showCallBug(int line){
        Log.log(TAG, ": setCallBugVisible");
        callBugController.showCallBug(line);
    }

	/** Register the call log observer used for badges
	 * on the call history that the badge counts (in OTT mode the app's own store)
	 */
	public void registerDbObservers() {
        Log.log(TAG, ": registerDBObservers");

		callLogObserver = new BadgeContentObserver(new Handler());
		// One observer instance covers every URI, descendant URIs included, so
		// unregisterDbObservers needs only a single call to remove all of these registrations.
		for (Uri uri : new BadgeCounter(getApplicationContext()).getContentUris()) {
			getContentResolver().registerContentObserver(uri, true, callLogObserver);
		}
	}

	public void unregisterDbObservers() {
        Log.log(TAG, ": unregisterDBObservers");

		getContentResolver().unregisterContentObserver(callLogObserver);

	}

    @Override
    public void onDestroy() {
        Log.log(TAG, ": onDestroy()");

        unregisterReceiver(receiver);
		unregisterDbObservers();
    }
}
