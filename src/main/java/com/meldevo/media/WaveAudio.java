/*
 * Sets up the audio layer once per process. initialize creates the shared instance, initializes
 * input and output, passes the context to native code and chooses microphone sensitivity, then
 * marks the layer initialized. terminate shuts down input and output only if initialize has run
 * since the last terminate, so repeated calls are harmless.
 */
package com.meldevo.media;

import android.content.Context;

public class WaveAudio {

	public static final int STREAM_VOICE_COMMUNICATION = 7;

	public static final String DEVICE_NEXUS_ONE = "passion";
	public static final String DEVICE_SAMSUNG_GALAXY_S2_HD = "SGH-I757M";
	public static final String DEVICE_HTC_ONE_X = "endeavoru";
	public static final String DEVICE_LG_MOTION_4G = "l0";
	public static final String DEVICE_ZTE_N9120 = "elden";
	public static final String DEVICE_HTC_EVO = "supersonic";
	public static final String DEVICE_HTC_MECHA = "mecha";
	public static final String DEVICE_HUAWEI_M931 = "hwm931";
	public static final String DEVICE_LG_M870 = "l1m";

	private static boolean isInitialized = false;

	private final Context mContext;

	private static WaveAudio instance;

	public static void initialize(Context context) {
		instance = new WaveAudio(context);

		WaveIn.initialize(context);
		WaveOut.initialize(context);
		setAndroidObjects(context);

		WaveAgc.initDeviceSensitivity();

		isInitialized = true;	
	}

	/**
	 * Clears the flag before shutting down, so a second call does nothing.
	 */
	public static void terminate() {
		if (isInitialized) {
			isInitialized = false;
			WaveIn.terminate();
			WaveOut.terminate();
		}
	}

	private WaveAudio(Context context) {
		mContext = context;
	}


	public static WaveAudio getInstance() {
		return instance;
	}

	/**
	 * Implemented natively and called during initialize, after WaveIn and WaveOut have been set
	 * up.
	 */
	private static native void setAndroidObjects(Context context);
	
}
