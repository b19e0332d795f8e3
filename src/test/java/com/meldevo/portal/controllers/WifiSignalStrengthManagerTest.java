/*
 * Delivers an RSSI_CHANGED broadcast of -75 straight to onReceive and checks that the added
 * listener is called once, with fairLevel.
 */
package com.meldevo.portal.controllers;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The wifi signal level that the receiver reports to its listeners. */
@RunWith(RobolectricTestRunner.class)
public class WifiSignalStrengthManagerTest {

	@Test
	public void anRssiBroadcastReachesTheAddedListenerWithItsLevel() {
		WifiSignalStrengthManager manager = new WifiSignalStrengthManager();
		List<Integer> levels = new ArrayList<>();
		manager.addSignalListener(levels::add);

		manager.onReceive(RuntimeEnvironment.getApplication(),
				new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -75));

		// Comparing whole lists checks both the level and that there was exactly one call.
		assertEquals(List.of(WifiSignalStrengthManager.fairLevel), levels);
	}
}
