/*
 * A timer task that asks the licensing client to check this product and version, and fails loudly
 * when the check cannot complete or reports an invalid version.
 */
package com.oblafen.service.listeners;

import android.content.Context;
import android.content.pm.PackageManager;

import com.oblafen.service.startup.StartupException;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.utils.ClientLicensingAbstract;
import com.meldevo.utils.Log;

import java.io.IOException;
import java.util.TimerTask;

import oblafen.netconfig.StackConfig;
import oblafen.utils.ClientVersion;

public class VersionCheckTask extends TimerTask {

	private final StackConfig config;
	private final String versionName;

	public VersionCheckTask(StackConfig config, Context context) throws PackageManager.NameNotFoundException {
		this.config = config;
		// The version name is read once here, so each run reports the version present when the
		// task was built.
		versionName = ClientLicensingAbstract.getVersionName(context);
	}

	public void run() {
		try {
			Log.debug("VersionCheckTask: checkVersion: run");
			ClientLicensingAbstract licensing = ((OblafenClientImpl) ClientSession.getClient()).getClientLicensing();
			licensing.checkLicense(config.productName, versionName);
			// Blocks the running thread until the licensing result arrives; any nonzero result is
			// treated as the server being unreachable.
			licensing.waitForResult();
			if (licensing.licenseResult() != 0)
				throw new IOException("Failed to reach licensing server");
			ClientVersion version = licensing.getClientVersion();
			Log.debug("VersionCheckTask: checkVersion: result=", version.result);
			if (!version.isValid()) {
				throw new StartupException(1, "invalid version");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure surfaces as a RuntimeException carrying only the message; under
			// java.util.Timer this ends the timer's thread and its other tasks.
			throw new RuntimeException(e.getMessage());
		}
	}

}
