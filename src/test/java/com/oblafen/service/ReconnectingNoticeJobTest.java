package com.oblafen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.oblafen.stack.AppHost;
import com.meldevo.oblafen.stack.ShadowClientLicensing;
import com.oblafen.service.dialog.ReconnectingDialogActivity;
import com.oblafen.service.listeners.ClientSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The reconnecting notice behind the licence check: when the stack re-registers over a network
 * that is up, the status bar shows the notice (with the default service notification setting), and
 * a tap on it opens the reconnecting dialog. Back to registered, the notice goes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class, shadows = ShadowClientLicensing.class)
public class ReconnectingNoticeJobTest {

	// StatusBarHandler's notification id, and the stack's registered and re-registering states.
	private static final int NOTICE = 6565651;
	private static final int REGISTERED = 256;
	private static final int REREGISTERING = 512;

	@Test
	public void reRegistrationShowsTheNoticeWhoseTapOpensTheDialog() throws Exception {
		AppHost host = AppHost.startBehindLicence();
		NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// No notice while the stack is registered.
		assertNull(shadowOf(notifications).getNotification(null, NOTICE));

		// Previous state first, then the new one.
		clientStateChange(REGISTERED, REREGISTERING);
		// One step lets the main looper post the notice.
		host.step();
		Notification notice = shadowOf(notifications).getNotification(null, NOTICE);
		assertNotNull(notice);
		// The ticker is the reconnecting title, formatted with the app name.
		assertEquals(host.app.getString(com.pelvatix.v4b.R.string.status_bar_reconnecting_title,
				host.app.getString(com.pelvatix.v4b.R.string.app_name)), notice.tickerText.toString());

		// Sent as a tap would send it; the next step opens the screen that it starts.
		notice.contentIntent.send();
		host.step();
		assertTrue(host.front() instanceof ReconnectingDialogActivity);
		Intent opened = host.front().getIntent();
		// The dialog's title comes from this extra, which carries the same text as the ticker.
		assertEquals(notice.tickerText.toString(), opened.getStringExtra("EXTRA_TITLE"));
		assertEquals(notice.tickerText.toString(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		clientStateChange(REREGISTERING, REGISTERED);
		// Removing the notice may take more than one step, so the test waits with until rather
		// than taking a single step.
		host.until(() -> shadowOf(notifications).getNotification(null, NOTICE) == null);
	}

	/** The stack's JNI callback for a change of its registration state. */
	private static void clientStateChange(int previous, int now) {
		// Called through reflection, as the stack's native side calls it.
		ReflectionHelpers.callInstanceMethod(ClientSession.getClient(), "onClientStateChange",
				ClassParameter.from(int.class, previous), ClassParameter.from(int.class, now));
	}
}
