package com.meldevo.portal.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.meldevo.utils.Log;

import java.util.Iterator;
import java.util.Vector;

/**
 * Turns wifi RSSI and connectivity broadcasts into one of the level constants below and pushes it
 * to every registered SignalListener.
 */
public class WifiSignalStrengthManager extends BroadcastReceiver {

	// Wifi Signal Strengths

	public static int excellentLevel = 10;

	public static int goodLevel = 9;

	public static int fairLevel = 7;

	public static int poorLevel = 6;

	public static int barelyLevel = 5;

	public static int lostLevel = 4;

	public static int noSignal = -1;

	// Listeners notified of signal strength changes
	private final Vector listeners = new Vector();

	public void addSignalListener(SignalListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	/**
	 * Computes the signal level from the received broadcast and notifies the listeners.
	 */
	public void onReceive(Context context, Intent intent) {

		Log.log("Message Received !");

		// -1 means nothing to report. Listeners are notified only when a branch below sets a
		// level.
		int level = -1;

		Bundle extras = intent.getExtras();

		if (extras != null) {

			// An RSSI update gives the level directly; otherwise check whether the signal has been lost

			if (extras.containsKey(WifiManager.EXTRA_NEW_RSSI)) {
				int rssi = extras.getInt(WifiManager.EXTRA_NEW_RSSI);
				level = determineSignalLevel(context, rssi);

			} else {

				// Reached only for broadcasts without an RSSI extra. Such a broadcast reports
				// lostLevel, or nothing if wifi is off or still connected.
				ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo wifiInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

				// if wifi is enabled but we are not connected to an access point then the signal has been lost
				if ((!wifiInfo.isConnected()) && (wifiMgr.isWifiEnabled())) {
					Log.log("WifiSignalStrengthManager SIGNAL_STRENGTH_LOSG");
					level = lostLevel;
				}

			}

		}

		// The signal strength changed or has been lost
		if (level != -1) {

			for (Iterator it = listeners.iterator(); it.hasNext();) {
				SignalListener l = (SignalListener) it.next();
				// Null entries in the list are skipped rather than failing the whole notification.
				if (l != null) {
					l.onSignalChanged(level);
				}

			}

		}

	}

	// find out the wifi signal strength
	private static int determineSignalLevel(Context context, int rssi) {

		int signalStrength = -1;
		// Thresholds are in dBm and every comparison is strict. For example, -60 gives goodLevel,
		// -65 gives goodLevel, and -88 falls through to barelyLevel.
		if (rssi > -60) {
			signalStrength = excellentLevel;
			Log.log("WifiSignalStrengthManager determineSignalStrength SIGNAL_STRENGTH_EXCELLENT [rssiSignal=" + rssi + "]");
		} else if (rssi > -70) {
			signalStrength = goodLevel;
			Log.log("WifiSignalStrengthManager determineSignalStrength SIGNAL_STRENGTH_GOOD [rssiSignal=" + rssi + "]");
		} else if (rssi > -80) {
			signalStrength = fairLevel;
			Log.log("WifiSignalStrengthManager determineSignalStrength SIGNAL_STRENGTH_CORRECT [rssiSignal=" + rssi + "]");
		} else if (rssi > -88) {
			signalStrength = poorLevel;
			Log.log("WifiSignalStrengthManager determineSignalStrength SIGNAL_STRENGTH_POOR [rssiSignal=" + rssi + "]");
		} else {
			signalStrength = barelyLevel;
			Log.log("WifiSignalStrengthManager determineSignalStrength SIGNAL_STRENGTH_BARELY [rssiSignal=" + rssi + "]");

		}

		return signalStrength;

	}

}
