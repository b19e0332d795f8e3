package aa.com.summit.beam.views.serviceui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.stack.AppHost;
import com.meldevo.oblafen.stack.NativeStack;
import com.meldevo.oblafen.stack.ShadowClientLicensing;
import com.meldevo.oblafen.stack.ShadowOblafenClientImpl;
import com.oblafen.service.listeners.ClientSession;
import com.pelvatix.v4b.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The PRID screen behind the licence check (no screen of the app opens it: the debug screen hides
 * its entry, so the host opens it, as the screen is exported): it asks the stack for the account's
 * devices, lists the stack's answer, and removes the devices checked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class, shadows = {ShadowClientLicensing.class, ShadowOblafenClientImpl.class})
public class EndPointManagementJobTest {

	private static final String DEVICES = "[{\"DevId\":\"1\",\"DevName\":\"Desk phone\",\"PRID\":\"0123456789012341\"},"
			+ "{\"DevId\":\"2\",\"DevName\":\"Tablet\",\"PRID\":\"0123456789012342\"}]";

	@Test
	public void prIdScreenListsTheStacksDevicesAndRemovesTheCheckedOne() throws Exception {
		AppHost host = AppHost.startBehindLicence();
		ComponentName prids = new ComponentName(host.app, EndPointManagementActivity.class);
		// The screen must stay exported: the host opens it by component, and no app screen leads
		// to it.
		assertTrue(host.app.getPackageManager().getActivityInfo(prids, 0).exported);
		EndPointManagementActivity screen = (EndPointManagementActivity) host.open(new Intent().setComponent(prids));
		// Waiting for exactly one call also checks that opening the screen asks the stack for the
		// list only once.
		host.until(() -> NativeStack.callsOf("nativeRequestPridList").size() == 1);

		// The stack's answer, through its JNI callback.
		OblafenClientImpl client = (OblafenClientImpl) ClientSession.getClient();
		// Called directly, as the stack's callback would be, with two devices.
		client.onPridResponse(DEVICES);
		ListView list = (ListView) screen.findViewById(R.id.my_devices_listview);
		// The answer reaches the list later, so the test polls until both rows show.
		host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("Desk phone", list.getAdapter().getItem(0));
		assertEquals("Tablet", list.getAdapter().getItem(1));
		// The progress dialog is cleared once the list has arrived.
		assertNull(screen.progressDialog);
		// Nothing is checked yet, so OK starts disabled.
		assertFalse(screen.findViewById(R.id.button_ok).isEnabled());

		list.performItemClick(null, 1, 1);
		assertTrue(screen.findViewById(R.id.button_ok).isEnabled());
		screen.findViewById(R.id.button_ok).performClick();
		host.until(() -> NativeStack.lastCallOf("nativeRemovePrid") != null);
		// Only the checked row's PRID goes to the stack: the Tablet's, 0123456789012342, as the
		// sole argument.
		assertArrayEquals(new Object[] {"0123456789012342"}, NativeStack.lastCallOf("nativeRemovePrid"));

		// The stack reports the removal; the screen asks for the list again and shows what is left.
		client.onRemovePridResponse("[{\"privateUserId\":\"0123456789012342\",\"StatusCode\":\"200\",\"errorId\":\"0\",\"errorMessage\":\"\"}]");
		// Two requests in all: the one at opening and the one after the removal report.
		host.until(() -> NativeStack.callsOf("nativeRequestPridList").size() == 2);
		client.onPridResponse("[{\"DevId\":\"1\",\"DevName\":\"Desk phone\",\"PRID\":\"0123456789012341\"}]");
		host.until(() -> list.getAdapter().getCount() == 1);
		assertNull(screen.progressDialog);
		// The rebuilt list starts with nothing checked, so OK is disabled again.
		assertFalse(screen.findViewById(R.id.button_ok).isEnabled());
	}
}
