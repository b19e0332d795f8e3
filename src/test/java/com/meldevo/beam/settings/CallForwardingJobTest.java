package com.meldevo.beam.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.oblafen.stack.AppHost;
import com.meldevo.oblafen.stack.NativeStack;
import com.meldevo.oblafen.stack.ShadowBroadworksFeaturesImpl;
import com.meldevo.oblafen.stack.ShadowClientLicensing;
import com.pelvatix.v4b.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Call forwarding, toggled from the settings drawer behind the licence check: tapping a forwarding
 * type switches it on at the stack with the number the stack holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class, shadows = {ShadowClientLicensing.class, ShadowBroadworksFeaturesImpl.class})
public class CallForwardingJobTest {

	@Test
	public void forwardingTypeIsToggledOnAtTheStack() throws Exception {
		SettingsDrawer drawer = SettingsDrawer.open(AppHost.startBehindLicence());
		// The stack holds a forwarding number and no type switched on (no status "1").
		NativeStack.answer("nativeGetForwardProperty", "+15551234");
		NativeStack.answer("nativeSetForward", true);
		drawer.click(R.id.app_settings);
		drawer.tap(drawer.home.getString(R.string.dialog_settings), drawer.home.getString(R.string.settings_call_features_title));
		drawer.tap(drawer.home.getString(R.string.settings_call_features_title), drawer.home.getString(R.string.settings_call_forwarding));

		drawer.tap(drawer.home.getString(R.string.settings_call_forwarding), drawer.home.getString(R.string.main_menu_always_forward));

		assertEquals(Arrays.asList("forwardImmediate", true, "+15551234"), Arrays.asList(NativeStack.lastCallOf("nativeSetForward")));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Once the stack has taken it, the progress closes and the switches are read again.
		drawer.host.until(() -> !progress.isShowing());
		assertEquals(1, NativeStack.callsOf("nativeSetForward").size());
	}
}
