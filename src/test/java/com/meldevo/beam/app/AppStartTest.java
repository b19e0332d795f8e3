package com.meldevo.beam.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aa.com.summit.beam.home.FragmentNavigator;
import aa.com.summit.beam.utils.ModalKey;

import android.aidl.oblafen.IOblafenServiceBinder;
import android.aidl.oblafen.OblafenImsSDKImpl;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meldevo.beam.views.SplashActivity;
import com.meldevo.beam.views.WelcomeFragment;
import com.meldevo.oblafen.stack.ShadowClientLicensing;
import com.meldevo.utils.permissions.V4BPermissionUtils;
import com.oblafen.service.OblafenService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import oblafen.OblafenImsSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app the way its host does: from the launcher, with the UI binding the service and the
 * service running its startup sequence, whose licence check the stand-in refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class, shadows = ShadowClientLicensing.class)
public class AppStartTest {

	// Each round runs the main looper 100 ms on, opens the screens started and gives the service's
	// threads 20 ms.
	private static final int MAX_ROUNDS = 1500;

	private BeamApp app;

	private ActivityController<? extends Activity> front;

	@Test
	public void launcherStartEndsOnTheSplashWhenTheLicenceIsRefused() throws Exception {
		app = (BeamApp) RuntimeEnvironment.getApplication();
		String[] startupPermissions = ReflectionHelpers.getStaticField(V4BPermissionUtils.class, "STARTUP_PERMISSIONS");
		shadowOf(app).grantPermissions(startupPermissions);

		// The host's part of the bind: the service is created and its own binder is what a bind gets.
		Intent bind = new Intent(app, OblafenService.class).setAction("com.oblafen.service");
		OblafenService service = Robolectric.buildService(OblafenService.class, bind).create().get();
		IOblafenServiceBinder binder = (IOblafenServiceBinder) service.onBind(bind);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, OblafenService.class), binder);

		// As a device launcher does.
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		for (int round = 0; round < MAX_ROUNDS && !hasSettled(binder); round++) {
			step();
		}
		// The UI's answer to what the service reported is posted to the main thread.
		step();

		Activity screen = front.get();
		System.out.println("AppStartTest: screen=" + screen.getClass().getSimpleName() + " fragments=" + fragmentsOn(screen)
				+ " serviceState=" + binder.getServiceState() + " startupFault=" + binder.getStartupFaultId() + " ("
				+ binder.getStartupFaultInfo() + ") serviceReady=" + BeamApp.isServiceReady());

		// StartupTask.checkVersion fails the start with fault 2 on the refused licence.
		assertEquals(2, binder.getStartupFaultId());
		// The screen the code keeps up for a failed start: the splash with its welcome screen.
		assertTrue(screen instanceof SplashActivity);
		assertFalse(screen.isFinishing());
		assertTrue(FragmentNavigator.getInstance().findFragment(ModalKey.WELCOME.name()) instanceof WelcomeFragment);
	}

	/**
	 * Settled once the UI is bound and the service is ready or has reported a fault.
	 */
	private boolean hasSettled(IOblafenServiceBinder binder) {
		OblafenImsSDK sdk = app.getServiceConnector().getImsSdk();
		boolean bound = sdk instanceof OblafenImsSDKImpl && ((OblafenImsSDKImpl) sdk).isServiceConnected();
		return bound && (BeamApp.isServiceReady() || binder.getStartupFaultId() != 0
				|| binder.getProvisioningFaultId() != 0 || binder.getRegistrationFaultId() != 0);
	}

	private void step() throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent started;
		while ((started = shadowOf(app).getNextStartedActivity()) != null) {
			if (started.getComponent() != null) {
				open(started);
			}
		}
		Thread.sleep(20);
	}

	/**
	 * The host's part of startActivity: the screen the intent names is created and resumed.
	 */
	private void open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		front = Robolectric.buildActivity(screen, intent).setup();
	}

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
