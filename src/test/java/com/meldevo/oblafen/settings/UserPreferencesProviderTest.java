/*
 * Checks that settings written through UserPreferences and PreferencesController reach the
 * UserPreferencesProvider registered in setUp, and that they are read back, overwritten, deleted
 * and parsed by name. Each test works through the application context's content resolver.
 */
package com.meldevo.oblafen.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import oblafen.netconfig.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings go through UserPreferences into UserPreferencesProvider, one row per name. */
@RunWith(RobolectricTestRunner.class)
public class UserPreferencesProviderTest {

	private Context context;

	@Before
	public void setUp() {
		// Registers the provider under "oblafen.preferences.content" before each test, so the
		// resolver calls made by UserPreferences reach it.
		Robolectric.setupContentProvider(UserPreferencesProvider.class, "oblafen.preferences.content");
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void settingIsSetChangedReadBackAndDeleted() {
		assertTrue(UserPreferences.setPreference(context, "display_name", "Bob"));
		// Overwriting an existing name also reports success.
		assertTrue(UserPreferences.setPreference(context, "display_name", "Robert"));
		// The return value is not checked here. Only the stored value is read back below.
		UserPreferences.setPreference(context, "status", "away");

		// the second set updates the one row instead of adding another
		assertEquals("Robert", UserPreferences.getSetting(context, "display_name", null));
		assertEquals("away", UserPreferences.getSetting(context, "status", null));

		UserPreferences.deleteSetting(context, "display_name");
		// After the delete the name is gone, so getSetting falls back to the default passed in,
		// "none".
		assertFalse(UserPreferences.settingExists(context.getContentResolver(), "display_name"));
		assertEquals("none", UserPreferences.getSetting(context, "display_name", "none"));
		// Deleting one name leaves the other rows in place.
		assertEquals("away", UserPreferences.getSetting(context, "status", null));
	}

	/** Numbers and booleans are stored as text and parsed back; what does not parse gives the default. */
	@Test
	public void typedSettingsReadBackTheirStoredText() {
		PreferencesController.setPreference(context, "limit", 250);
		PreferencesController.setPreference(context, "enabled", true);
		PreferencesController.setPreference(context, "disabled", false);
		UserPreferences.setPreference(context, "broken", "12abc");

		assertEquals(250, PreferencesController.getIntPreference(context, "limit", 1000));
		assertTrue(PreferencesController.getBooleanPreference(context, "enabled", false));
		assertFalse(PreferencesController.getBooleanPreference(context, "disabled", true));
		// "12abc" does not parse as an int, so the default 7 comes back.
		assertEquals(7, UserPreferences.getIntSetting(context, "broken", 7));
		// A name that was never set gives the long default.
		assertEquals(9L, UserPreferences.getLongSetting(context, "missing", 9L));
	}
}
