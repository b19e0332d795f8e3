package com.meldevo.beam.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import aa.com.summit.beam.controllers.EmergencyAddressController;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.oblafen.stack.AppHost;
import com.meldevo.oblafen.stack.NativeStack;
import com.meldevo.oblafen.stack.ShadowClientLicensing;
import com.meldevo.oblafen.stack.ShadowOblafenClientImpl;
import com.pelvatix.v4b.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile with its emergency (E911) address, edited from the settings drawer behind the licence
 * check: the stack's stored address fills the form, an empty required field is refused, a changed
 * address reaches the stack's native, and the stack's confirmation stores it and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class, shadows = {ShadowClientLicensing.class, ShadowOblafenClientImpl.class})
public class ProfileSetupJobTest {

	@Test
	public void addressIsSavedFromTheProfileScreen() throws Exception {
		SettingsDrawer drawer = SettingsDrawer.open(AppHost.startBehindLicence());
		drawer.click(R.id.drawer_edit_button);
		// The profile screen is found by its fragment tag; its view is created after the fragment.
		drawer.host.until(() -> drawer.fragment("PROFILE_SETUP") != null && drawer.fragment("PROFILE_SETUP").getView() != null);
		View form = drawer.fragment("PROFILE_SETUP").getView();
		EditText road = (EditText) form.findViewById(R.id.address_2_edit_text);
		Spinner state = (Spinner) form.findViewById(R.id.state_view);

		// The screen asks the stack once for the stored address, and shows it.
		assertEquals(1, NativeStack.callsOf("nativeGetEmergencyAddress").size());
		// Callback order: house number, road, city, state, zip, country, location.
		SettingsDrawer.stackCalls("onQueriedEmergencyAddress", "1", "Main St", "Springfield", "IL", "62701", "US", "");
		drawer.host.until(() -> form.findViewById(R.id.progress_layout_emergency).getVisibility() == View.GONE);
		assertEquals("Main St", road.getText().toString());
		assertEquals("IL", state.getSelectedItem());

		// An empty required field is refused and gets the focus; nothing goes to the stack.
		road.setText("");
		form.findViewById(R.id.finish_button).performClick();
		// The refusal is shown as a toast.
		assertEquals(drawer.home.getString(R.string.profile_screen_form_error_toast), ShadowToast.getTextOfLatestToast());
		assertTrue(road.hasFocus());
		// Null means the native has not been called at all in this test.
		assertNull(NativeStack.lastCallOf("nativeOnInputAddress"));

		road.setText("Oak Ave");
		// The state is chosen by its index in the states array resource, the list the spinner
		// shows.
		state.setSelection(Arrays.asList(drawer.home.getResources().getStringArray(R.array.emergency_address_states)).indexOf("CA"));
		((EditText) form.findViewById(R.id.device_name_edit_text)).setText("Desk phone");
		form.findViewById(R.id.finish_button).performClick();
		// One step lets the click's work reach the native.
		drawer.host.step();
		// Native order: city, country, house number, road, state, zip, location, flag. City and
		// zip are kept from the query; only road and state changed.
		assertEquals(Arrays.asList("Springfield", "US", "1", "Oak Ave", "CA", "62701", "", false),
				Arrays.asList(NativeStack.lastCallOf("nativeOnInputAddress")));

		// The stack confirms: the address is stored, the device name goes to the stack, the screen closes.
		SettingsDrawer.stackCalls("onChangedEmergencyAddress", "1", "Oak Ave", "Springfield", "CA", "62701", "US", "");
		// The screen closes only after the stack's confirmation.
		drawer.host.until(() -> drawer.fragment("PROFILE_SETUP") == null);
		assertEquals("Oak Ave", EmergencyAddressController.getInstance().getAddress().road);
		assertEquals("CA", EmergencyAddressController.getInstance().getAddress().state);
		// The device name is sent as entered; it is checked once the stack has confirmed the
		// address.
		assertEquals(Arrays.asList("Desk phone"), Arrays.asList(NativeStack.lastCallOf("nativeSetDeviceName")));
	}
}
