/*
 * Receives the proxy from the adapter's profile request and forwards a headset proxy to
 * BluetoothManager.onBluetoothHeadsetConnected. Other proxies and disconnections are only logged.
 */
package com.meldevo.oblafen.telephony;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import com.meldevo.utils.Log;

class BluetoothServiceListener implements BluetoothProfile.ServiceListener {
	final BluetoothManager bluetoothManager; 

	BluetoothServiceListener(BluetoothManager manager) { 
		this.bluetoothManager = manager; 
	}
	
	@Override public void onServiceConnected(int profile, BluetoothProfile proxy) { 
		Log.logMessage("BluetoothManager: onServiceConnected: profile=", profile, 
				                                     ", proxy=", proxy);
	
		if(proxy instanceof BluetoothHeadset) {
			bluetoothManager.onBluetoothHeadsetConnected((BluetoothHeadset)proxy);
		}
	}

	/**
	 * A disconnection is only logged; the manager keeps its headsetProfile until
	 * disconnectFromHeadset clears it.
	 */
	@Override public void onServiceDisconnected(int profile) { 
		Log.logMessage("BluetoothManager: onServiceDisconnected: profile=", profile);
	}
}
