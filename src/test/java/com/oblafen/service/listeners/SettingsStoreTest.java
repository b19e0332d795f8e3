package com.oblafen.service.listeners;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The service's settings as they live through restarts: each start of the service reads them anew
 * from the "services_preferences" file (SettingsStore.init), and a change is saved to it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

	@Test
	public void aPasswordWithAPlusSignStaysTheSameAfterAnotherSettingIsSaved() {
		Context context = RuntimeEnvironment.getApplication();
		// Each init reads the file anew, which is what a restart of the service does.
		SettingsStore.init(context);
		SettingsStore.getInstance().setSetting("IMS_PASSWORD", "se+cret");
		SettingsStore.getInstance().saveSettings();

		SettingsStore.init(context);
		assertEquals("se+cret", SettingsStore.getInstance().getSetting("IMS_PASSWORD"));
		// Saving another setting rewrites the whole file; the password has to survive that second
		// write as well, with its '+' intact.
		SettingsStore.getInstance().setSetting(SettingsStore.SETTING_SHOW_NOTIF, "true");
		SettingsStore.getInstance().saveSettings();

		SettingsStore.init(context);
		assertEquals("se+cret", SettingsStore.getInstance().getSetting("IMS_PASSWORD"));
	}
}
