/*
 * Holds the fields of a user bug report and formats its description with app, service, native,
 * Android and device details appended. buildDescription also loads the stack configuration, which
 * getStackConfigProduct then reads. That getter therefore returns null until buildDescription has
 * run, or when no configuration loads.
 */
package com.oblafen.service.logging;

import android.content.Context;

import oblafen.netconfig.NetworkConfigLoader;
import oblafen.netconfig.StackConfig;

/**
 * Bug Report
 */
public class BugReport {
	public String summary;
	public String description;
	public String appVersion;		// Application version
	public String imsVersion;		// IMS service version
	public String nativeVersion;	// Native lib version
	public String severity;
	public String[] logFiles;
	public boolean includeLogs;

	private StackConfig stackConfig;
	
	public String getStackConfigProduct() {
		return stackConfig != null ? stackConfig.productName : null;
	}

	/**
	 * Returns the description field for the report
	 * 
	 * @return the description
	 */
	public String buildDescription(Context context) {
		// Reloaded on every call, replacing whatever an earlier call stored.
		stackConfig = NetworkConfigLoader.tryLoadConfig(context);
		// Null fields are appended as the text "null" by string concatenation.
		return description + "\r\n\r\n" 
				+ "##### posted from mobile #####\r\n"
				+ "## EAB version: " + appVersion + "\r\n"
				+ "## IMS Service version: " + imsVersion + "\r\n"
				+ "## Native build version: " + nativeVersion + "\r\n"
				+ "## Android SDK: " + android.os.Build.VERSION.SDK + " - " + android.os.Build.VERSION.SDK_INT + "\r\n"
				+ "## Manufacturer: " + android.os.Build.MANUFACTURER + "\r\n"
				+ "## Model: " + android.os.Build.MODEL + "\r\n"
				+ "## Device: " + android.os.Build.DEVICE + "\r\n"
				+ "## Product: " + android.os.Build.PRODUCT + "\r\n"
				+ "## StackConfig.product: " + (stackConfig != null ? stackConfig.productName : null) + "\r\n"
				+ "## stackConfig.buildVersion: " + (stackConfig != null ? stackConfig.buildVersion : null);
	}
}
