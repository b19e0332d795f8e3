package com.oblafen.service.support;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfo {
	/**
	 * Returns the application label of the package, or null when the package isn't found or the
	 * lookup fails.
	 */
	public static String getAppName(Context context, String packageName) {
		String appName = null;
		try {
			PackageManager pm = context.getPackageManager();
			// A package that isn't installed throws, and the exception is caught below, so the
			// result stays null.
			appName = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appName;
	}
}
