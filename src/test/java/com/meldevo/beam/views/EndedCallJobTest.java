/*
 * Places a connected call through the host's helper, then makes the stack report that no call is
 * in the foreground and telephony state 0. The stack's session lookup is set to answer null once
 * it has been asked. With that in place the test fires onCallEnded. The in-call screen is expected
 * to show "Call ended" first and only then drop its DIALER_INCALL fragment.
 */
package com.meldevo.beam.views;

import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.oblafen.stack.AppHost;
import com.meldevo.oblafen.stack.NativeStack;
import com.meldevo.oblafen.stack.ShadowClientLicensing;
import com.meldevo.oblafen.stack.ShadowMMtelSessionImpl;
import com.meldevo.oblafen.stack.ShadowOblafenClientImpl;
import com.meldevo.oblafen.stack.ShadowTelephonyServiceImpl;
import com.oblafen.service.listeners.ClientSession;
import com.pelvatix.v4b.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A connected call that the stack ends and drops at once: the in-call screen still says the call
 * ended, then closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class, shadows = {ShadowClientLicensing.class, ShadowOblafenClientImpl.class,
		ShadowTelephonyServiceImpl.class, ShadowMMtelSessionImpl.class})
public class EndedCallJobTest {

	@Test
	public void callDroppedByTheStackAsItEndsShowsCallEnded() throws Exception {
		// The formatted URI matches the uri variable used for the ended call, so onCallEnded names
		// the call that was placed.
		NativeStack.answer("nativeFormatUriFromPhoneNumberForCall", "sip:55501@ims.example.com;user=phone");
		AppHost host = AppHost.startBehindLicence();
		NativeStack.answer("nativeGetSessionId", "call-1");
		Object stack = ClientSession.getInstance().getTelephonyService();
		String uri = "sip:55501@ims.example.com;user=phone";
		HomeActivity screen = host.placeConnectedCall(stack, uri, "55501");
		// The state view is captured before the call ends, so it can still be read after its
		// fragment is removed.
		TextView state = screen.findViewById(R.id.dialer_incall_call_state);

		// The stack ends the call and forgets it once it has handed the ended call over.
		NativeStack.answer("nativeGetForegroundCall", null);
		NativeStack.answer("nativeGetState", 0);
		// Once nativeGetSessionWithId has been called, later calls to it answer null, so the ended
		// call can be looked up only for that first handover.
		NativeStack.afterCall("nativeGetSessionWithId", () -> NativeStack.answer("nativeGetSessionWithId", null));
		// The session id "call-1" matches the nativeGetSessionId answer given before the call was
		// placed.
		ReflectionHelpers.callInstanceMethod(stack, "onCallEnded", ClassParameter.from(String.class, uri),
				ClassParameter.from(String.class, "call-1"), ClassParameter.from(int.class, 200), ClassParameter.from(boolean.class, true));
		// The text is checked before the fragment's removal, since the screen must show the end
		// before it closes.
		host.until(() -> state.getText().toString().equals("Call ended"));
		host.until(() -> screen.getSupportFragmentManager().findFragmentByTag("DIALER_INCALL") == null);
	}
}
