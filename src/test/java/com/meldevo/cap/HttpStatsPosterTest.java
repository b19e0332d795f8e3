package com.meldevo.cap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.meldevo.oblafen.settings.PreferencesController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The CAP address that reports go to with no client up: the one last stored in the preferences,
 * as an http URL ending in '/', under which the endpoint paths are put.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpStatsPosterTest {

	@Test
	public void storedCapAddressIsMadeAnHttpBaseEndingInASlash() {
		Context context = RuntimeEnvironment.getApplication();
		// With nothing stored, the result is null.
		assertNull(HttpStatsPoster.getCapBaseUrl(context, null));

		PreferencesController.setPreference(context, "Cap.BaseUrl", "localhost:8080/cap");
		assertEquals("http://localhost:8080/cap/", HttpStatsPoster.getCapBaseUrl(context, null));

		PreferencesController.setPreference(context, "Cap.BaseUrl", "HTTPS://localhost/cap/");
		// The scheme is recognised in any case and left as stored, and an existing trailing "/" is
		// not doubled.
		assertEquals("HTTPS://localhost/cap/", HttpStatsPoster.getCapBaseUrl(context, null));
	}
}
