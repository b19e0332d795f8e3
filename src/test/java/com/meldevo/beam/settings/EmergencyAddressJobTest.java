/*
 * Drives the emergency address screen through SettingsDrawer on a host started behind the licence
 * check, playing the stack's side by calling the client's emergency-address callbacks through
 * reflection and reading the native calls NativeStack records. Each step then waits on the host
 * until the view shows the change, rather than checking at once. The second pass reopens the
 * screen with the address the stack already confirmed, and the native-send count staying at one
 * shows that an unchanged address is not sent.
 */
package com.meldevo.beam.settings;

import static org.junit.Assert.assertEquals;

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

/**
 * The emergency (E911) address screen of the settings drawer, behind the licence check: it shows
 * the stack's stored address, sends the changed one to the stack's native, and goes back once the
 * stack confirms it; an unchanged one goes back without being sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class, shadows = {ShadowClientLicensing.class, ShadowOblafenClientImpl.class})
public class EmergencyAddressJobTest {

	@Test
	public void addressIsSavedFromTheSettingsScreen() throws Exception {
		SettingsDrawer drawer = SettingsDrawer.open(AppHost.startBehindLicence());
		drawer.click(R.id.app_settings);
		String settings = drawer.home.getString(R.string.dialog_settings);
		drawer.tap(settings, drawer.home.getString(R.string.settings_emergency_address_title));
		drawer.host.until(() -> drawer.view().findViewById(R.id.emergency_address_update_button) != null);
		// The button's parent is kept as the form so that, later, its parent turning null shows
		// the screen has been removed.
		View form = (View) drawer.view().findViewById(R.id.emergency_address_update_button).getParent();

		assertEquals(1, NativeStack.callsOf("nativeGetEmergencyAddress").size());
		// Arguments go in stackCalls' order: house number, road, city, state, zip, country,
		// location.
		SettingsDrawer.stackCalls("onQueriedEmergencyAddress", "1", "Main St", "Springfield", "IL", "62701", "US", "");
		drawer.host.until(() -> form.findViewById(R.id.progress_layout_emergency).getVisibility() == View.GONE);
		Spinner state = (Spinner) form.findViewById(R.id.state);
		assertEquals("IL", state.getSelectedItem());

		((EditText) form.findViewById(R.id.city)).setText("Chicago");
		((EditText) form.findViewById(R.id.zip_code)).setText("60601");
		form.findViewById(R.id.emergency_address_update_button).performClick();
		drawer.host.step();
		// The native takes its own order: city, country, house number, road, state, zip, location,
		// then a flag; only city and zip differ from the stored address.
		assertEquals(Arrays.asList("Chicago", "US", "1", "Main St", "IL", "60601", "", false),
				Arrays.asList(NativeStack.lastCallOf("nativeOnInputAddress")));

		SettingsDrawer.stackCalls("onChangedEmergencyAddress", "1", "Main St", "Chicago", "IL", "60601", "US", "");
		drawer.host.until(() -> form.getParent() == null);
		assertEquals("Chicago", EmergencyAddressController.getInstance().getAddress().city);
		// Waits until the Settings panel is found with its rows, so the drawer is back at that
		// level before reopening the screen.
		drawer.menu(settings);

		// Finished again with the address the stack has, the screen closes without sending it.
		drawer.tap(settings, drawer.home.getString(R.string.settings_emergency_address_title));
		drawer.host.until(() -> drawer.view().findViewById(R.id.emergency_address_update_button) != null);
		View again = (View) drawer.view().findViewById(R.id.emergency_address_update_button).getParent();
		SettingsDrawer.stackCalls("onQueriedEmergencyAddress", "1", "Main St", "Chicago", "IL", "60601", "US", "");
		drawer.host.until(() -> again.findViewById(R.id.progress_layout_emergency).getVisibility() == View.GONE);
		again.findViewById(R.id.emergency_address_update_button).performClick();
		drawer.host.until(() -> again.getParent() == null);
		// Still one send in total, the one from the first pass.
		assertEquals(1, NativeStack.callsOf("nativeOnInputAddress").size());
	}
}
