/*
 * Picks one CameraApi implementation the first time it is asked for and caches it in a static
 * field, so later calls return the same object.
 */
package com.meldevo.portal.android.camera;

import android.os.Build;

import com.meldevo.utils.Log;

public class CameraApiFactory {
	private static CameraApi instance;

	public static CameraApi getInstance() {
		if (instance == null) {
			Log.log("DeviceController: SDK version: ", Build.VERSION.SDK);

			// parseInt throws NumberFormatException on a non-numeric SDK string; SDK levels below
			// 5 get the implementation that reports no sizes.
			int apiVersion = Integer.parseInt(Build.VERSION.SDK);
			if (apiVersion < 5) {
				instance = new LegacyCameraApi();
			} else {
				instance = new ModernCameraApi();
			}
		}
		return instance;
	}
}
