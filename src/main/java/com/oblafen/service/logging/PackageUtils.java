/*
 * Returns the versionName of the named installed package, or null when the lookup fails, for
 * example when the package is not installed.
 */
package com.oblafen.service.logging;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtils {
	public static String getVersionName(Context context, String packageName) {
		String verName = null;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packInfo = pm.getPackageInfo(packageName, 0);
			verName = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return verName;
	}
}
