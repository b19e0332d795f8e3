package com.meldevo.beam.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aa.com.summit.beam.home.FragmentNavigator;
import aa.com.summit.beam.utils.ModalKey;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meldevo.beam.views.HomeActivity;
import com.meldevo.beam.views.SplashActivity;
import com.meldevo.beam.views.WelcomeFragment;
import com.meldevo.oblafen.stack.AppHost;
import com.meldevo.oblafen.stack.ShadowClientLicensing;
import com.pelvatix.v4b.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app the way its host does: from the launcher, with the UI binding the service and the
 * service running its startup sequence, whose licence check the stand-in refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class, shadows = ShadowClientLicensing.class)
public class AppStartTest {

	@Test
	public void launcherStartEndsOnTheSplashWithTheErrorWhenTheLicenceIsRefusedAndExitLeavesTheApp() throws Exception {
		AppHost host = AppHost.launch();
		// The UI's answer to what the service reported is posted to the main thread.
		host.step();

		Activity screen = host.front();
		// Printed before the asserts, so a failing run still shows which screen, fragments and
		// fault it reached.
		System.out.println("AppStartTest: screen=" + screen.getClass().getSimpleName() + " fragments=" + fragmentsOn(screen)
				+ " serviceState=" + host.binder.getServiceState() + " startupFault=" + host.binder.getStartupFaultId() + " ("
				+ host.binder.getStartupFaultInfo() + ") serviceReady=" + BeamApp.isServiceReady());

		// StartupTask.checkVersion fails the start with fault 2 on the refused licence.
		assertEquals(2, host.binder.getStartupFaultId());
		// The screen the code keeps up for a failed start: the splash with its welcome screen.
		assertTrue(screen instanceof SplashActivity);
		// The splash is kept up, not finishing, so the welcome screen and the error stay visible.
		assertFalse(screen.isFinishing());
		assertTrue(FragmentNavigator.getInstance().findFragment(ModalKey.WELCOME.name()) instanceof WelcomeFragment);
		// Over it, the error dialog says why, with Exit.
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		// The dialog text is exactly the fault info the service reported.
		assertEquals(host.binder.getStartupFaultInfo(), shadowOf(error).getMessage().toString());
		assertEquals(screen.getString(R.string.dialog_exit), error.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		// Exit leaves the app: home finishes with the exit extra, no splash (nor its dialog) follows,
		// and the service stays unbound and stopped.
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// 5 s: the splash's dialog came 3 s after it.
		for (int round = 0; round < 50; round++) {
			host.step();
		}
		// After Exit the front screen is home, finishing; no new splash has opened.
		assertTrue(host.front() instanceof HomeActivity);
		assertTrue(host.front().isFinishing());
		// The latest dialog is still the dismissed error, so no new dialog was shown.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(host.isBound());
		// The stop goes to the service started under the action "com.oblafen.service".
		assertEquals("com.oblafen.service", shadowOf(host.app).getNextStoppedService().getAction());
	}

	/**
	 * Only for the diagnostic line. A screen that is not a FragmentActivity gives an empty list.
	 */
	private static List<String> fragmentsOn(Activity activity) {
		List<String> names = new ArrayList<String>();
		if (activity instanceof FragmentActivity) {
			for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
				names.add(fragment.getClass().getSimpleName());
			}
		}
		return names;
	}
}
