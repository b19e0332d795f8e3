/*
 * Checks that the runtime permissions listed in STARTUP_PERMISSIONS are all granted.
 */
package com.meldevo.utils.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The runtime permissions that calls and contacts need before the app and its service start.
 */
public class V4BPermissionUtils {

	static final String[] STARTUP_PERMISSIONS = {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.CAMERA,
			Manifest.permission.READ_CONTACTS,
			Manifest.permission.PROCESS_OUTGOING_CALLS,
	};

	private final Context context;

	public V4BPermissionUtils(Context context) {

		this.context = context;
	}

	public static boolean hasAllStartupPermissions(Context context) {

		// Returns false at the first permission not granted, so true only when every listed one
		// is; the check uses the context passed in, not the stored field.
		for (String permission : STARTUP_PERMISSIONS) {
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
