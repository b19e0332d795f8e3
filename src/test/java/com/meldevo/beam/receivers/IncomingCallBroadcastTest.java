package com.meldevo.beam.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.IncomingCallActivity;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.permissions.V4BPermissionUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The incoming-call broadcast from the service, as the manifest's OblafenReceiver gets it. No
 * service client can be had here (the licence stand-in refuses the stack's start), so the service
 * leaves VoIP unconfigured: a call gets through only in the five minutes after an emergency call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class)
public class IncomingCallBroadcastTest {

	private BeamApp app;

	@Before
	public void setUp() {
		app = (BeamApp) RuntimeEnvironment.getApplication();
		// Grants the app's own startup list, so the test stays in step with it. The field is read
		// by name, so renaming it fails only at run time.
		String[] startupPermissions = ReflectionHelpers.getStaticField(V4BPermissionUtils.class, "STARTUP_PERMISSIONS");
		shadowOf(app).grantPermissions(startupPermissions);
	}

	@Test
	public void callRingingInTheBackgroundOpensTheCallScreenOnceTheClientIsUp() {
		// Now, so the call falls inside the five minutes after an emergency call.
		PreferencesController.setPreference(app, "DO_NOT_DISTURB_911_TIMESTAMP", System.currentTimeMillis());

		broadcastIncomingCall();
		// Held by the hub until the service client is initialised.
		assertEquals(0, alarms().getScheduledAlarms().size());

		// What QuickServiceInitializer reports once the service hands out its client.
		app.onClientInitialized();
		idle();

		// The app is in the background, so the screen comes through an alarm; the host fires it when due.
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(IncomingCallActivity.class.getName(), started.getComponent().getClassName());
		// Only these two flags are checked; any other flags on the intent are ignored.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
				started.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
	}

	/**
	 * Once the five minutes after an emergency call are over, or while a cellular call is up, no call
	 * screen comes.
	 */
	@Test
	public void noCallScreenAfterTheEmergencyWindowOrDuringACellularCall() {
		// 301000 ms is 5 min 1 s ago, just past the 300000 ms window.
		PreferencesController.setPreference(app, "DO_NOT_DISTURB_911_TIMESTAMP", System.currentTimeMillis() - 301000L);
		broadcastIncomingCall();
		app.onClientInitialized();
		idle();
		assertEquals(0, alarms().getScheduledAlarms().size());
		assertNull(shadowOf(app).getNextStartedActivity());

		// Back inside the window, so only the cellular call state blocks the call screen below.
		PreferencesController.setPreference(app, "DO_NOT_DISTURB_911_TIMESTAMP", System.currentTimeMillis());
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		broadcastIncomingCall();
		app.onClientInitialized();
		idle();
		assertEquals(0, alarms().getScheduledAlarms().size());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * As ListenerRegistry.broadcastIntent sends it for TelephonyListener.
	 */
	private void broadcastIncomingCall() {
		Intent intent = new Intent("com.oblafen.service.mmtel.INCOMING_VOICE_CALL");
		intent.putExtra("remote_uri", "sip:+15550100@ims.example.com");
		intent.setPackage(app.getPackageName());
		// Sent only to this package, and only to receivers holding the app's permission, as the
		// manifest's receiver does.
		app.sendBroadcast(intent, "com.meldevo.beam.ACCESS_BEAM");
		idle();
	}

	private void idle() {
		// Moves the main looper's clock 1 s ahead, running posted tasks and any delayed ones due
		// within that second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}
}
