/*
 * Checks the device screen on its own, without the host. showDevices parses a JSON array and stops
 * at the first entry without a PRID, keeping the entries read before it. The OK button is enabled
 * only while at least one row is checked.
 */
package aa.com.summit.beam.views.serviceui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.pelvatix.v4b.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EndPointManagementActivityTest {

	@Test
	public void okIsEnabledWhileADeviceIsCheckedAndABadEntryEndsTheList() {
		EndPointManagementActivity screen = Robolectric.buildActivity(EndPointManagementActivity.class).setup().get();
		// The third device has no PRID: the list stops there, with the two read before.
		screen.showDevices("[{\"DevId\":\"1\",\"DevName\":\"Desk phone\",\"PRID\":\"0123456789012341\"},"
				+ "{\"DevId\":\"2\",\"DevName\":\"Tablet\",\"PRID\":\"0123456789012342\"},"
				+ "{\"DevId\":\"3\",\"DevName\":\"Laptop\"}]");
		ListView list = (ListView) screen.findViewById(R.id.my_devices_listview);
		View ok = screen.findViewById(R.id.button_ok);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, screen.devices.size());

		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);
		// Checking rows 0 and 1 and then unchecking row 0 leaves row 1 checked, so OK stays
		// enabled; unchecking row 1 then leaves no row checked.
		list.performItemClick(null, 0, 0);
		assertTrue(ok.isEnabled());
		list.performItemClick(null, 1, 1);
		assertFalse(ok.isEnabled());

		// A list that can't be read shows the empty text.
		screen.showDevices("not a list");
		// Text that is not a JSON array empties the adapter instead of keeping the two earlier
		// rows.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_text).getVisibility());
	}
}
