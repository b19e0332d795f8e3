/*
 * Manages the Bluetooth headset profile for call audio through a lazily created singleton.
 * connectionToHeadset requests a headset proxy, and BluetoothServiceListener later hands it to
 * onBluetoothHeadsetConnected, which picks the first connected device. SCO voice is started and
 * stopped by calling methods on the proxy through reflection. A start requested while the proxy is
 * still pending is recorded under startScoLock and carried out when the proxy arrives. init
 * registers a broadcast receiver that release unregisters.
 */
package com.meldevo.oblafen.telephony;

import com.meldevo.beam.receivers.BluetoothReceiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.meldevo.utils.Log;

import java.lang.reflect.Method;
import java.util.List;

public class BluetoothManager{
	/**
	 * Set only after the reflective start call returned without error. Cleared by
	 * stopBluetoothScoVoice, by a successful disconnectAudio and by disconnectFromHeadset.
	 */
	private boolean						 isBluetoothScoVoiceActive;
	/**
	 * True while a proxy request was accepted but no proxy has arrived yet.
	 * startScoUsingVirtualVoiceCall reads it to decide whether to defer.
	 */
	private boolean						 isConnectingToHeadset;
	/**
	 * Deferred-start flag, set and consumed only while holding startScoLock.
	 */
	private boolean						 startScoOnHeadsetConnected;
	private BluetoothHeadset		 	 headsetProfile;
	private BluetoothDevice				 deviceInUse;
	private BluetoothReceiver			 bluetoothReceiver;
	private final Object 				 startScoLock = new Object();
	/**
	 * Static though tied to the singleton; both the constructor and init reassign this field and
	 * bluetoothAdapter.
	 */
	private static BluetoothServiceListener btServiceListener;
	private static BluetoothAdapter    		bluetoothAdapter;
	private static BluetoothManager 		instance;

	private BluetoothManager() {
		bluetoothAdapter   	 = BluetoothAdapter.getDefaultAdapter();
		btServiceListener    = new BluetoothServiceListener(this);
	}

	/**
	 * Creates the instance on the first call, and later calls return that same instance.
	 */
	public static BluetoothManager getInstance() {
		if(instance == null) instance = new BluetoothManager();
		return instance;
	}
	
	/**
	 * Replaces the adapter and listener built by the constructor, then registers the receiver with
	 * its own intent filter. Any exception is only printed.
	 */
	public void init(Context context) {
		try {
			bluetoothReceiver   = new BluetoothReceiver(); 
			bluetoothAdapter    = BluetoothAdapter.getDefaultAdapter();
			btServiceListener   = new BluetoothServiceListener(this);
			context.registerReceiver(bluetoothReceiver, bluetoothReceiver.getIntentFilter());																	 
		} catch(Exception ex) {ex.printStackTrace();	}
	}
	
	/**
	 * An exception, such as the one thrown for a receiver that was never registered, is printed
	 * and ignored.
	 */
	public void release(Context context) {
		try { context.unregisterReceiver(bluetoothReceiver);
		} catch(Exception ex) { ex.printStackTrace(); }
	}
	
	/**
	 * Asks the adapter about the headset profile as a whole, so any connected headset counts, not
	 * only deviceInUse.
	 */
	public boolean isBluetoothHeadsetAudioOn() {    	
    	int headsetState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
    	
    	Log.logMessage("BluetoothManager: isBluetoothHeadsetAudioOn: headsetState=", headsetState);
    	return headsetState == BluetoothProfile.STATE_CONNECTED;    			
	}
	
	public boolean isBluetoothEnabled() {
		boolean isBluetoothEnabled = bluetoothAdapter.isEnabled();
		
		Log.logMessage("BluetoothManager: isBluetoothEnabled: isBluetoothEnabled=", isBluetoothEnabled);		
		return isBluetoothEnabled;
	}		
		
	/**
	 * Needs both a proxy and a chosen device, and then checks that this device is still connected.
	 */
	public boolean isHeadsetConnected() {
		boolean isHeadsetConnected = (headsetProfile != null && deviceInUse != null);
		
		if (isHeadsetConnected) {			
			int deviceConnectionState = headsetProfile.getConnectionState(deviceInUse);
			
			Log.logMessage("BluetoothManager: isHeadsetConnected: deviceConnectionState=", deviceConnectionState);
			isHeadsetConnected = (deviceConnectionState == BluetoothHeadset.STATE_CONNECTED);
		}
		
		return isHeadsetConnected;
	}     


	public BluetoothHeadset getBluetoothHeadset() {
		Log.logMessage("BluetoothManager: getBluetoothHeadset");
		return headsetProfile;
	}

	/**
	 * getProfileProxy returns at once, and the proxy arrives later through btServiceListener. The
	 * pending flag is set only when no proxy is held yet and the request was accepted, which lets
	 * a start of SCO wait for the proxy.
	 */
	public boolean connectionToHeadset(Context context) {
		boolean result = bluetoothAdapter.getProfileProxy(context, 
                										  btServiceListener, 
                										  BluetoothProfile.HEADSET);
				
		if (headsetProfile == null  &&  result == true)
			isConnectingToHeadset = true;
		
		Log.logMessage("BluetoothManager: connectionToHeadset: result=", result,
				                                     ", isConnectingToHeadset=", isConnectingToHeadset);
		
		return result;
	} 

	/**
	 * Calls disconnectAudio on the proxy through reflection. If that lookup or call throws, it
	 * falls back to stopBluetoothScoVoice, which stops SCO only when the flag is set.
	 */
	public void disconnectAudio() {
		try {
		    Log.log("BluetoothManager: disconnectAudio: headsetProfile=", headsetProfile);
		    		    
		    if (headsetProfile != null) {
		    	
		    	Class<BluetoothHeadset> headsetClass = BluetoothHeadset.class;
		    				    				
		    	Method method = headsetClass.getMethod("disconnectAudio");
				method.invoke(headsetProfile);
				isBluetoothScoVoiceActive = false;
		    }
		}	
		catch (Throwable ex) {
			ex.printStackTrace();
			
			stopBluetoothScoVoice();
		}
	}
	
	/**
	 * Closes the proxy and forgets the device and SCO state; without a proxy it does nothing. SCO
	 * is not stopped first.
	 */
	public void disconnectFromHeadset() {
		Log.logMessage("BluetoothManager: disconnectFromHeadset: isBluetoothScoVoiceActive=", isBluetoothScoVoiceActive);
		
		if (headsetProfile != null) {
			bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headsetProfile);
			
			headsetProfile            = null;                                                                               
			deviceInUse               = null;
			isBluetoothScoVoiceActive = false;
			
			Log.logMessage("BluetoothManager: disconnectFromHeadset: closeProfileProxy done");
		}	
	}	
	
	/**
	 * Does nothing when SCO is already marked active. Otherwise the flag becomes true only if the
	 * reflective call ran, and it stays false when the start was deferred.
	 */
	public void startBluetoothScoVoice() {
		Log.logMessage("BluetoothManager: startBluetoothScoVoice: isBluetoothScoVoiceActive=", isBluetoothScoVoiceActive);
		
		if (!isBluetoothScoVoiceActive) {
			isBluetoothScoVoiceActive = startScoUsingVirtualVoiceCall(headsetProfile, deviceInUse);
		}
	}

	public void stopBluetoothScoVoice() {
		Log.logMessage("BluetoothManager: stopBluetoothScoVoice: isBluetoothScoVoiceActive=", isBluetoothScoVoiceActive);		
		
		if (isBluetoothScoVoiceActive) {
			stopScoUsingVirtualVoiceCall(headsetProfile, deviceInUse);
			
			isBluetoothScoVoiceActive = false;			
		}		
	}	
	
	
	/**
	 * Called by BluetoothServiceListener with the headset proxy. It clears the pending flag, logs
	 * every connected device and picks the first in the list. With none connected, deviceInUse
	 * keeps its earlier value and no deferred start runs.
	 */
	final void onBluetoothHeadsetConnected(BluetoothHeadset proxy){
		headsetProfile       = proxy;
		isConnectingToHeadset = false;
		
		List<BluetoothDevice> devices = headsetProfile.getConnectedDevices();
		
		Log.logMessage("BluetoothManager: onBluetoothHeadsetConnected: devices.size=", devices.size());
		
		for (BluetoothDevice device : devices)
			try {
				Log.logMessage("BluetoothManager: onBluetoothHeadsetConnected: device name: ", device.getName());
			}
			catch(Exception e) 
			{
				e.printStackTrace();
			}		
		
		if (devices.size() > 0) {
			deviceInUse = devices.get(0);
			
			String deviceName = deviceInUse.getName();
			
			int state = headsetProfile.getConnectionState(deviceInUse);

			Log.logMessage("BluetoothManager: onBluetoothHeadsetConnected: state=", state, ", name=", deviceName);
			
			onBluetoothScoAudioConnected();
		}
	}
	
	/**
	 * Runs a start that was deferred while the proxy was pending. The flag is cleared before
	 * starting so that the start runs at most once.
	 */
	private void onBluetoothScoAudioConnected() {
		Log.logMessage("BluetoothManager: onBluetoothScoAudioConnected: startScoOnHeadsetConnected=", startScoOnHeadsetConnected);
		
		// Uses the same lock as the deferral in startScoUsingVirtualVoiceCall, so a start recorded
		// while the proxy is pending is seen here once the proxy arrives.
		synchronized(startScoLock) {
			if (startScoOnHeadsetConnected) {
				startScoOnHeadsetConnected = false;
				startBluetoothScoVoice();
			}
		}
	}

	/**
	 * Calls startScoUsingVirtualVoiceCall(BluetoothDevice) on the proxy through reflection and
	 * returns true only if the call did not throw. Without a proxy it records a deferred start
	 * when a proxy request is pending, and it returns false either way.
	 */
	private boolean startScoUsingVirtualVoiceCall(BluetoothHeadset headsetProxy, BluetoothDevice device) {
		boolean result = false;
		
		try {
			Log.logMessage("BluetoothManager: startScoUsingVirtualVoiceCall: headset=", headsetProxy, ", device=", device);
			
			if (headsetProxy != null) {
			    Class<?> cls = Class.forName("android.bluetooth.BluetoothHeadset");
			    Class[] paramTypes= new Class[1];

			    paramTypes[0] = BluetoothDevice.class;
			    Method m = cls.getMethod("startScoUsingVirtualVoiceCall", paramTypes);
			    m.invoke(headsetProxy, device);
			    
			    result = true;
			}
			else {
				synchronized(startScoLock) {
					Log.logMessage("BluetoothManager: startScoUsingVirtualVoiceCall: isConnectingToHeadset=", isConnectingToHeadset);

					if (isConnectingToHeadset)
						startScoOnHeadsetConnected = true;
				}
			}
		}
		catch(Exception e) {e.printStackTrace();}
		
		return result;
	}

	/**
	 * Reflective counterpart of the start call. Without a proxy it does nothing, and any exception
	 * is printed.
	 */
	private void stopScoUsingVirtualVoiceCall(BluetoothHeadset headsetProxy, BluetoothDevice device) {
		try{
			Log.logMessage("BluetoothManager: stopScoUsingVirtualVoiceCall: headset=", headsetProxy, ", device=", device);
			
			if (headsetProxy != null) {
			    Class<?> cls = Class.forName("android.bluetooth.BluetoothHeadset");
			    Class[] paramTypes= new Class[1];

			    paramTypes[0] = BluetoothDevice.class;
			    Method m = cls.getMethod("stopScoUsingVirtualVoiceCall", paramTypes);
			    m.invoke(headsetProxy, device);			    
			}
		}
		catch(Exception e) {e.printStackTrace();}
	}	
}
