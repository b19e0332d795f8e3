package com.oblafen.service;

import android.content.Intent;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.oblafen.stack.AppHost;
import com.meldevo.oblafen.stack.ShadowClientLicensing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The service is signed out and in again (its SIGN_OUT and SIGN_IN commands) while the app stays
 * bound to it through the main action: the app hears the new session and gets to HomeActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class, shadows = ShadowClientLicensing.class)
public class ServiceRestartJobTest {

	@Test
	public void theBoundAppHearsTheSessionStartedAfterASignOut() throws Exception {
		AppHost host = AppHost.launch();
		host.startService(new Intent(host.app, OblafenService.class).setAction("com.oblafen.service.SIGN_OUT"));
		host.startService(new Intent(host.app, OblafenService.class).setAction("com.oblafen.service.SIGN_IN"));
		host.until(() -> host.binder.getStartupFaultId() != 0);
		// The signed-out session's client is released a second after the sign-out.
		Thread.sleep(1500);
		// Ends with HomeActivity in front: the bound app heard the new session.
		host.stepsAfterPassedLicence();
	}
}
