package com.meldevo.oblafen.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.meldevo.utils.Log;

import oblafen.utils.ClientVersion;

public abstract class ClientLicensingAbstract {

	/**
	 * Version codes, as stored in versionResult; result() turns them into text.
	 */
	public static final int VERSION_DISABLED = -1;
	public static final int VERSION_OK = 0;
	public static final int VERSION_UPGRADE_OPTIONAL = 1;
	public static final int VERSION_UPGRADE_MANDATORY = 2;
	
	/**
	 * License codes; every failure code is negative and LICENSE_OK is 0.
	 */
	public static final int LICENSE_FAILED_TO_REACH_SERVER = -1;
	public static final int LICENSE_OK = 0;
	public static final int LICENSE_CERTIFICATE_ERROR = -2;
	public static final int LICENSE_REQUEST_FAILED = -3;

	public interface ClientLicensingListener {
		void onLicenseResult(ClientLicensingAbstract sender);
	}

	/**
	 * Returns the versionName of this app's own package; throws NameNotFoundException if the
	 * package manager cannot find it.
	 */
	public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
	    PackageManager pm = context.getPackageManager();
	    String packageName = context.getPackageName();
        Log.logMessage("ClientLicensingImpl: getVersionName: package name=", packageName);
	    PackageInfo info = pm.getPackageInfo(packageName, 0);
        String versionName = info.versionName;
        Log.logMessage("ClientLicensingImpl: getVersionName: versionName=", versionName);
	    return versionName;
	}
		    
	/** Check server and version. */
	public abstract void checkLicense(String serverUrl, String licenseKey);

	public abstract void setListener(ClientLicensingListener listener);
	
	/** Once checkLicense() is called this returns license result code. */
	public abstract int licenseResult();
	
	/** Once checkLicense() is called this returns one of: ok, upgrade-required, upgrade-optional and disabled. */
	public abstract String result();

	/** Once checkLicense() is called this returns a string description of why [un]licensed. */
	public abstract String reason();
	
	/** Once checkLicense() is called this returns the new update version string. */
	public abstract String newVersion();
	
	/** Once checkLicense() is called this returns possible url for update. */
	public abstract String url();
	
	/** Blocks until a licensing result arrives. */
	public abstract void waitForResult() throws InterruptedException;
	
	public abstract ClientVersion getClientVersion();

}
