/*
 * Runs the settings flow end to end: the app starts behind the shadowed licence check, the control
 * screen opens the settings screen, the network row's dialog is compared with
 * NetworkConfigLoader's names and a pick is stored, then a new control screen's Stop is checked to
 * start the service with the sign-out action.
 */
package aa.com.summit.beam.views.serviceui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.oblafen.stack.AppHost;
import com.meldevo.oblafen.stack.ShadowClientLicensing;
import com.oblafen.service.OblafenService;
import com.oblafen.service.listeners.SettingsStore;
import com.pelvatix.v4b.R;

import oblafen.netconfig.NetworkConfigLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The network config picker of the service settings, from ServiceControlActivity as the host
 * starts it behind the licence check: it offers the network configurations that the product's
 * config.xml names, and the one picked is stored in the service. Stop on the control screen then
 * asks the service to sign out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class, shadows = ShadowClientLicensing.class)
public class NetworkConfigPickerJobTest {

	@Test
	public void networkConfigPickerListsTheConfigNamesAndStoresThePick() throws Exception {
		AppHost host = AppHost.startBehindLicence();
		// Robolectric answers a bindService for this intent with the service's own binder, so the
		// settings screens talk to the real service object.
		Intent settingsBind = new Intent(host.app, OblafenService.class).setAction("com.oblafen.service.settings");
		shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(settingsBind,
				new ComponentName(host.app, OblafenService.class), host.service.onBind(settingsBind));
		ServiceControlActivity control = (ServiceControlActivity) host.open(
				new Intent().setComponent(new ComponentName(host.app, ServiceControlActivity.class)));
		// The settings button is pressed only once the control screen enables it.
		host.until(() -> control.findViewById(R.id.settings_btn).isEnabled());

		control.findViewById(R.id.settings_btn).performClick();
		host.step();
		ServiceSettingsActivity settings = (ServiceSettingsActivity) host.front();
		// networkNames being set shows the screen has loaded the config names it offers.
		host.until(() -> settings.networkNames != null);
		String[] configNames = NetworkConfigLoader.getConfigNames(host.app);
		SettingItem networkRow = (SettingItem) settings.adapter.getItem(0);
		assertEquals("Network Config", networkRow.key);
		View row = settings.adapter.getView(0, null, settings.getListView());
		// Before any pick, the row shows the first config name.
		assertEquals(configNames[0], ((TextView) row.findViewById(R.id.settings_row_value)).getText().toString());

		settings.getListView().performItemClick(row, 0, 0);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] offered = shadowOf(picker).getItems();
		// The dialog must offer every name in the loader's order, so an item's index is a config's
		// index.
		assertArrayEquals(configNames, offered);

		shadowOf(picker).clickOnItem(configNames.length - 1);
		// The store keeps the index as text: with three names, picking the last stores "2".
		assertEquals(String.valueOf(configNames.length - 1), SettingsStore.getInstance().getSetting("SETTING_NETWORK_CONFIG"));
		assertEquals(true, settings.needsRestart);

		// Back on the control screen, Stop asks the service to sign out.
		ServiceControlActivity again = (ServiceControlActivity) host.open(
				new Intent().setComponent(new ComponentName(host.app, ServiceControlActivity.class)));
		host.until(() -> again.findViewById(R.id.stop_button).isEnabled());
		// Clearing earlier started services makes the next one read the Stop button's.
		shadowOf(host.app).clearStartedServices();
		again.findViewById(R.id.stop_button).performClick();
		Intent stop = shadowOf(host.app).getNextStartedService();
		assertNotNull(stop);
		assertEquals(new ComponentName(host.app, OblafenService.class), stop.getComponent());
		assertEquals("com.oblafen.service.SIGN_OUT", stop.getAction());
	}
}
