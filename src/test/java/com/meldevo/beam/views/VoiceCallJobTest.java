package com.meldevo.beam.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.oblafen.mmtel.MMtelSessionImpl;
import com.meldevo.oblafen.stack.AppHost;
import com.meldevo.oblafen.stack.NativeStack;
import com.meldevo.oblafen.stack.ShadowClientLicensing;
import com.meldevo.oblafen.stack.ShadowMMtelSessionImpl;
import com.meldevo.oblafen.stack.ShadowOblafenClientImpl;
import com.meldevo.oblafen.stack.ShadowTelephonyServiceImpl;
import com.pelvatix.v4b.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Dialing and in-call: a number typed on HomeActivity's keypad is called, and the in-call screen's
 * mute, hold and hang-up reach the stack for that call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class, shadows = {ShadowClientLicensing.class, ShadowOblafenClientImpl.class,
		ShadowTelephonyServiceImpl.class, ShadowMMtelSessionImpl.class})
public class VoiceCallJobTest {

	@Test
	public void typedNumberIsCalledAndTheInCallButtonsReachTheCall() throws Exception {
		NativeStack.answer("nativeGetLocalIdentity", "sip:+15550100@ims.example.com");
		NativeStack.answer("nativeFormatUriFromPhoneNumberForCall", "sip:55501@ims.example.com;user=phone");
		AppHost host = AppHost.startBehindLicence();
		HomeActivity home = (HomeActivity) host.front();
		home.findViewById(R.id.floating_button).performClick();
		// the keypad is shown by the screen's fragment task thread
		host.until(() -> home.findViewById(R.id.keypad_key5) != null);
		for (int key : new int[] {R.id.keypad_key5, R.id.keypad_key5, R.id.keypad_key5, R.id.keypad_key0, R.id.keypad_key1}) {
			home.findViewById(key).performClick();
		}
		// The stack's new call is its foreground, in-call call from then on.
		MMtelSessionImpl call = ReflectionHelpers.callConstructor(MMtelSessionImpl.class);
		NativeStack.answer("nativeMakeCall", call);
		NativeStack.answer("nativeGetSessionId", "call-1");
		NativeStack.afterCall("nativeMakeCall", () -> {
			NativeStack.answer("nativeGetForegroundCall", call);
			NativeStack.answer("nativeGetSessionWithId", call);
			NativeStack.answer("nativeGetAllIds", new String[] {"call-1"});
			NativeStack.answer("nativeGetState", 1);
		});
		home.findViewById(R.id.keypad_voice_call_button).performClick();
		host.until(() -> NativeStack.lastCallOf("nativeMakeCall") != null);

		assertEquals("55501", NativeStack.lastCallOf("nativeFormatUriFromPhoneNumberForCall")[0]);
		Object[] made = NativeStack.lastCallOf("nativeMakeCall");
		assertEquals("sip:55501@ims.example.com;user=phone", made[0]);
		assertEquals(0, made[1]);
		assertEquals("sip:+15550100@ims.example.com", ((Map<?, ?>) made[2]).get("Identity"));

		home.findViewById(R.id.dialer_incall_mute_button).performClick();
		assertArrayEquals(new Object[] {true}, NativeStack.lastCallOf("nativeSetMute"));
		assertTrue(home.findViewById(R.id.dialer_incall_mute_button).isSelected());

		home.findViewById(R.id.dialer_incall_hold_button).performClick();
		assertArrayEquals(new Object[] {"call-1"}, NativeStack.lastCallOf("nativeHoldCallById"));

		home.findViewById(R.id.dialer_incall_end_button).performClick();
		assertArrayEquals(new Object[] {"call-1"}, NativeStack.lastCallOf("nativeHangupCallById"));
		host.until(() -> home.getSupportFragmentManager().findFragmentByTag("DIALER_INCALL") == null);
	}
}
