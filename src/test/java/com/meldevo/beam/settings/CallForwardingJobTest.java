package com.meldevo.beam.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.utils.ScreenType;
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
 * Call forwarding, set from the settings drawer behind the licence check: the forward-to number
 * entered in its dialog goes to the stack, and tapping a forwarding type then switches it on at the
 * stack with that number.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class, shadows = {ShadowClientLicensing.class, ShadowBroadworksFeaturesImpl.class})
public class CallForwardingJobTest {

	@Test
	public void forwardingTypeIsToggledOnAtTheStack() throws Exception {
		SettingsDrawer drawer = SettingsDrawer.open(AppHost.startBehindLicence());
		// The stack holds a forwarding number and no type switched on (no status "1").
		NativeStack.answer("nativeGetForwardProperty", "+15551234");
		// The stack reports every set as taken, so the saving progress closes.
		NativeStack.answer("nativeSetForward", true);
		drawer.click(R.id.app_settings);
		drawer.tap(drawer.home.getString(R.string.dialog_settings), drawer.home.getString(R.string.settings_call_features_title));
		drawer.tap(drawer.home.getString(R.string.settings_call_features_title), drawer.home.getString(R.string.settings_call_forwarding));
		// The stack keeps the number it is given.
		NativeStack.afterCall("nativeSetForward", () -> NativeStack.answer("nativeGetForwardProperty", NativeStack.lastCallOf("nativeSetForward")[2]));

		// The forward-to number, entered in its dialog, goes to the stack with the type left off.
		drawer.tap(drawer.home.getString(R.string.settings_call_forwarding), drawer.home.getString(R.string.settings_forward_to));
		// The dialog fragment can be there before its view is, so both are awaited.
		drawer.host.until(() -> drawer.fragment(ScreenType.DIALOG.name()) != null && drawer.fragment(ScreenType.DIALOG.name()).getView() != null);
		View dialog = drawer.fragment(ScreenType.DIALOG.name()).getView();
		EditText number = (EditText) dialog.findViewById(R.id.forward_to_edittext);
		// The dialog is filled from the stack's forwarding number.
		assertEquals("+15551234", number.getText().toString());
		number.setText("(312) 555-0199");
		dialog.findViewById(R.id.dialog_confirm_button).performClick();
		drawer.host.until(() -> NativeStack.lastCallOf("nativeSetForward") != null);
		// Arguments are type, switched on, number. The number goes as typed, brackets and spaces
		// kept, with the type still off.
		assertEquals(Arrays.asList("forwardImmediate", false, "(312) 555-0199"), Arrays.asList(NativeStack.lastCallOf("nativeSetForward")));
		// Taken right after the confirm, so this is the saving progress it opened.
		Dialog saving = ShadowDialog.getLatestDialog();
		drawer.host.until(() -> !saving.isShowing());
		View row = drawer.row(drawer.home.getString(R.string.settings_call_forwarding), drawer.home.getString(R.string.settings_forward_to));
		// The row shows the number the stack now returns, through the afterCall hook.
		assertEquals("Forward to (312) 555-0199", ((TextView) row.findViewById(R.id.setting_name)).getText().toString());

		drawer.tap(drawer.home.getString(R.string.settings_call_forwarding), drawer.home.getString(R.string.main_menu_always_forward));

		// The same type and number, now switched on.
		assertEquals(Arrays.asList("forwardImmediate", true, "(312) 555-0199"), Arrays.asList(NativeStack.lastCallOf("nativeSetForward")));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Once the stack has taken it, the progress closes and the switches are read again.
		drawer.host.until(() -> !progress.isShowing());
		// Exactly two sets: the dialog's and the toggle's. Reading the switches again sends none.
		assertEquals(2, NativeStack.callsOf("nativeSetForward").size());
	}
}
