package com.meldevo.beam.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.oblafen.mmtel.MMtelSessionImpl;
import com.meldevo.oblafen.stack.AppHost;
import com.meldevo.oblafen.stack.NativeStack;
import com.meldevo.oblafen.stack.ShadowClientLicensing;
import com.meldevo.oblafen.stack.ShadowMMtelSessionImpl;
import com.meldevo.oblafen.stack.ShadowOblafenClientImpl;
import com.meldevo.oblafen.stack.ShadowTelephonyServiceImpl;
import com.oblafen.service.listeners.ClientSession;
import com.pelvatix.v4b.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Dialing and in-call: a number typed on HomeActivity's keypad is called, the in-call screen follows
 * the call as the stack connects and ends it, and its mute, hold and hang-up reach the stack for
 * that call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class, shadows = {ShadowClientLicensing.class, ShadowOblafenClientImpl.class,
		ShadowTelephonyServiceImpl.class, ShadowMMtelSessionImpl.class})
public class VoiceCallJobTest {

	@Test
	public void typedNumberIsCalledAndTheInCallButtonsReachTheCall() throws Exception {
		// Expected back as the "Identity" entry of the call's third argument.
		NativeStack.answer("nativeGetLocalIdentity", "sip:+15550100@ims.example.com");
		NativeStack.answer("nativeFormatUriFromPhoneNumberForCall", "sip:55501@ims.example.com;user=phone");
		AppHost host = AppHost.startBehindLicence();
		HomeActivity home = (HomeActivity) host.front();
		home.findViewById(R.id.floating_button).performClick();
		// the keypad is shown by the screen's fragment task thread
		host.until(() -> home.findViewById(R.id.keypad_key5) != null);
		// Dials 55501, the digits the format call must receive.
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
		// Placing the call is async; the asserts below read its arguments only once it has been
		// made.
		host.until(() -> NativeStack.lastCallOf("nativeMakeCall") != null);

		assertEquals("55501", NativeStack.lastCallOf("nativeFormatUriFromPhoneNumberForCall")[0]);
		Object[] made = NativeStack.lastCallOf("nativeMakeCall");
		assertEquals("sip:55501@ims.example.com;user=phone", made[0]);
		assertEquals(0, made[1]);
		assertEquals("sip:+15550100@ims.example.com", ((Map<?, ?>) made[2]).get("Identity"));

		// The stack connects the call: the screen shows it connected with its duration running.
		TextView state = home.findViewById(R.id.dialer_incall_call_state);
		TextView duration = home.findViewById(R.id.dialer_incall_call_duration);
		// The screen uses the single ellipsis character, not three dots.
		assertEquals("Calling…", state.getText().toString());
		Object stack = ClientSession.getInstance().getTelephonyService();
		ReflectionHelpers.callInstanceMethod(stack, "onCallEstablished", ClassParameter.from(String.class, made[0]),
				ClassParameter.from(String.class, "call-1"), ClassParameter.from(int.class, 3), ClassParameter.from(int.class, 0));
		// The stack's clock is Robolectric's: the call went active 14 s ago on the screen's clock.
		ReflectionHelpers.setField(call, "activeTimestamp", System.currentTimeMillis() - 14000);
		ReflectionHelpers.callInstanceMethod(stack, "onTelephonyCallStateChanged", ClassParameter.from(String.class, made[0]),
				ClassParameter.from(String.class, "call-1"), ClassParameter.from(int.class, 5));
		// Same-width "mm:ss" strings compare in time order: "00:01" or later proves the counter is
		// running.
		host.until(() -> duration.getText().toString().compareTo("00:01") >= 0);
		// Once connected, the state line is empty.
		assertEquals("", state.getText().toString());

		home.findViewById(R.id.dialer_incall_mute_button).performClick();
		assertArrayEquals(new Object[] {true}, NativeStack.lastCallOf("nativeSetMute"));
		assertTrue(home.findViewById(R.id.dialer_incall_mute_button).isSelected());

		home.findViewById(R.id.dialer_incall_hold_button).performClick();
		assertArrayEquals(new Object[] {"call-1"}, NativeStack.lastCallOf("nativeHoldCallById"));
		// The lookup by id is answered with the same state the change below reports, so a screen
		// that reads it back agrees.
		NativeStack.answer("nativeGetCallStateById", 6);
		ReflectionHelpers.callInstanceMethod(stack, "onTelephonyCallStateChanged", ClassParameter.from(String.class, made[0]),
				ClassParameter.from(String.class, "call-1"), ClassParameter.from(int.class, 6));
		host.until(() -> state.getText().toString().equals("Call on hold"));

		// Shown again by its notification's intent (none is posted for this call here: no call model
		// is set for it), the screen carries on counting from the call's start.
		HomeActivity shown = (HomeActivity) host.open(HomeActivity.createIntent(host.app, null, false));
		host.until(() -> shown.findViewById(R.id.dialer_incall_call_duration) != null);
		TextView again = shown.findViewById(R.id.dialer_incall_call_duration);
		host.until(() -> again.length() > 0);
		// "00:14" follows from the 14000 ms activeTimestamp set above, so a counter restarted from
		// zero fails. The text is printed if it does.
		assertTrue(again.getText().toString(), again.getText().toString().compareTo("00:14") >= 0);

		shown.findViewById(R.id.dialer_incall_end_button).performClick();
		assertArrayEquals(new Object[] {"call-1"}, NativeStack.lastCallOf("nativeHangupCallById"));
		// The stack ends it: the screen says so, then closes.
		NativeStack.answer("nativeGetForegroundCall", null);
		ReflectionHelpers.callInstanceMethod(stack, "onCallEnded", ClassParameter.from(String.class, made[0]),
				ClassParameter.from(String.class, "call-1"), ClassParameter.from(int.class, 200), ClassParameter.from(boolean.class, true));
		TextView shownState = shown.findViewById(R.id.dialer_incall_call_state);
		host.until(() -> shownState.getText().toString().equals("Call ended"));
		// The user leaves before it closes and comes back after: it still says so, then closes.
		leaveUntilCloseIsDueAndComeBack(host);
		// Still showing after coming back, though its close fell due while away.
		assertEquals("Call ended", shownState.getText().toString());
		host.until(() -> shown.getSupportFragmentManager().findFragmentByTag("DIALER_INCALL") == null);

		// A call placed with HomeActivity's call intent, which the other side ends: the screen says
		// so for a while, as when the user ends it, then closes.
		HomeActivity other = host.placeConnectedCall(stack, made[0], "55502");
		TextView otherState = other.findViewById(R.id.dialer_incall_call_state);
		NativeStack.answer("nativeGetForegroundCall", null);
		NativeStack.answer("nativeGetState", 0);
		ReflectionHelpers.callInstanceMethod(stack, "onCallEnded", ClassParameter.from(String.class, made[0]),
				ClassParameter.from(String.class, "call-1"), ClassParameter.from(int.class, 200), ClassParameter.from(boolean.class, true));
		host.until(() -> otherState.getText().toString().equals("Call ended"));
		// Ten steps stay short of the close, which the 30 in leaveUntilCloseIsDueAndComeBack pass.
		for (int i = 0; i < 10; i++) {
			host.step();
		}
		assertEquals("Call ended", otherState.getText().toString());
		assertNotNull(other.getSupportFragmentManager().findFragmentByTag("DIALER_INCALL"));
		leaveUntilCloseIsDueAndComeBack(host);
		assertEquals("Call ended", otherState.getText().toString());
		host.until(() -> other.getSupportFragmentManager().findFragmentByTag("DIALER_INCALL") == null);

		// A call that the user ends and leaves at once, which the stack ends while the app is away:
		// back before its close is due, the screen says so and closes, and a call placed by the
		// call receiver's path before that due time keeps its screen past it.
		HomeActivity ending = host.placeConnectedCall(stack, made[0], "55503");
		ending.findViewById(R.id.dialer_incall_end_button).performClick();
		// Taken on uptimeMillis, the clock the due-time loops below compare against.
		long ended = SystemClock.uptimeMillis();
		host.leave();
		NativeStack.answer("nativeGetForegroundCall", null);
		ReflectionHelpers.callInstanceMethod(stack, "onCallEnded", ClassParameter.from(String.class, made[0]),
				ClassParameter.from(String.class, "call-1"), ClassParameter.from(int.class, 200), ClassParameter.from(boolean.class, true));
		// Five steps while away, fewer than the ten the previous call stayed up through.
		for (int i = 0; i < 5; i++) {
			host.step();
		}
		host.comeBack();
		assertEquals("Call ended", ((TextView) ending.findViewById(R.id.dialer_incall_call_state)).getText().toString());
		host.until(() -> ending.getSupportFragmentManager().findFragmentByTag("DIALER_INCALL") == null);
		MMtelSessionImpl fourth = ReflectionHelpers.callConstructor(MMtelSessionImpl.class);
		NativeStack.answer("nativeMakeCall", fourth);
		// The fourth call becomes the foreground call only once it has been made.
		NativeStack.afterCall("nativeMakeCall", () -> NativeStack.answer("nativeGetForegroundCall", fourth));
		// 1300 ms after the hang-up tap falls before the ended screen's close is due and 4000 ms
		// after it, so the new screen must outlive that close.
		while (SystemClock.uptimeMillis() < ended + 1300) {
			host.step();
		}
		HomeActivity.launchVoiceCall(host.app, DialerInCallFragment.createVoiceBundle("55504", true, false));
		// Waits for a fresh activity, not the ended one.
		host.until(() -> host.front() != ending && host.front().findViewById(R.id.dialer_incall_call_state) != null);
		HomeActivity next = (HomeActivity) host.front();
		while (SystemClock.uptimeMillis() < ended + 4000) {
			host.step();
		}
		assertNotNull(next.getSupportFragmentManager().findFragmentByTag("DIALER_INCALL"));
		// No onCallEstablished is sent for this call, so it stays in its dialing state.
		assertEquals("Calling…", ((TextView) next.findViewById(R.id.dialer_incall_call_state)).getText().toString());
	}

	/**
	 * The user leaves the app and comes back 3 s later, past the screen's close.
	 */
	private static void leaveUntilCloseIsDueAndComeBack(AppHost host) throws Exception {
		host.leave();
		// These 30 steps are the 3 s in the doc above.
		for (int i = 0; i < 30; i++) {
			host.step();
		}
		host.comeBack();
	}
}
