/*
 * Drives StatusBarHandler directly and looks up notification 6565651 through the
 * NotificationManager shadow. With no active network, a reconnecting state change posts nothing.
 * With a connected Wi-Fi network but the setting at "false", it still posts nothing. Turning the
 * setting to "true" then posts the notice with no further state change.
 */
package com.oblafen.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * When the reconnecting notice comes: at once only while a network is up and the service
 * notification setting is on.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusBarHandlerTest {

	/**
	 * The id under which StatusBarHandler posts the reconnecting notice.
	 */
	private static final int NOTICE = 6565651;
	/**
	 * The connection state value passed in as reconnecting.
	 */
	private static final int RECONNECTING = 6;

	@Test
	public void noNoticeAtOnceWhileTheNetworkIsDownOrTheServiceNotificationIsOff() {
		OblafenService service = Robolectric.buildService(OblafenService.class).create().get();
		StatusBarHandler statusBar = new StatusBarHandler(service);
		NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		ConnectivityManager connectivity = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);

		// A null active network stands for no connection at all.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		statusBar.onConnectionStateChanged(RECONNECTING);
		assertNull(shadowOf(notifications).getNotification(null, NOTICE));

		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The setting reaches the handler as a key and text value, the way a settings change
		// would.
		statusBar.onKeyValue("SHOW_SERVICE_NOTIFICATION_STATUS", "false");
		statusBar.onConnectionStateChanged(RECONNECTING);
		assertNull(shadowOf(notifications).getNotification(null, NOTICE));

		// No new state change follows: switching the setting on while the last state was
		// reconnecting and the network is up is enough to post the notice.
		statusBar.onKeyValue("SHOW_SERVICE_NOTIFICATION_STATUS", "true");
		assertNotNull(shadowOf(notifications).getNotification(null, NOTICE));
	}
}
