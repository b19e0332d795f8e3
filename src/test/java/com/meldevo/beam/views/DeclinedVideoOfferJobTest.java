package com.meldevo.beam.views;

import android.support.v4.app.Fragment;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.oblafen.mmtel.MMtelSessionImpl;
import com.meldevo.oblafen.stack.AppHost;
import com.meldevo.oblafen.stack.NativeStack;
import com.meldevo.oblafen.stack.ShadowClientLicensing;
import com.meldevo.oblafen.stack.ShadowMMtelSessionImpl;
import com.meldevo.oblafen.stack.ShadowOblafenClientImpl;
import com.meldevo.oblafen.stack.ShadowTelephonyServiceImpl;
import com.oblafen.service.listeners.ClientSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The far end offers video in a voice call and the user leaves the app while the offer shows (its
 * state is saved), which declines the offer: on coming back the offer's screen is gone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class, shadows = {ShadowClientLicensing.class, ShadowOblafenClientImpl.class,
		ShadowTelephonyServiceImpl.class, ShadowMMtelSessionImpl.class})
public class DeclinedVideoOfferJobTest {

	private static final String REMOTE = "sip:5550104@ims.example.com;user=phone";

	@Test
	public void anOfferLeftIsGoneOnComingBack() throws Exception {
		// Answered before the host starts, so the first formatting call already gets REMOTE.
		NativeStack.answer("nativeFormatUriFromPhoneNumberForCall", REMOTE);
		AppHost host = AppHost.startBehindLicence();
		// Frames come with the clock the host moves, so the offer screen's endless animation ends
		// each step.
		ShadowChoreographer.setPaused(true);

		// One session object serves as the made call, the foreground call and the session looked
		// up by id.
		MMtelSessionImpl call = ReflectionHelpers.callConstructor(MMtelSessionImpl.class);
		NativeStack.answer("nativeMakeCall", call);
		NativeStack.answer("nativeGetSessionId", "call-4");
		NativeStack.answer("nativeGetRemoteURI", REMOTE);
		// These answers start only once nativeMakeCall has run, so before the call is placed there
		// is no foreground call.
		NativeStack.afterCall("nativeMakeCall", () -> {
			NativeStack.answer("nativeGetForegroundCall", call);
			NativeStack.answer("nativeGetSessionWithId", call);
			NativeStack.answer("nativeGetState", 1);
		});
		// The number dialled is REMOTE's user part.
		host.open(HomeActivity.createIntent(host.app, DialerInCallFragment.createArguments(null, null, "5550104", true, false), true));
		host.until(() -> NativeStack.lastCallOf("nativeMakeCall") != null);
		Object telephony = ClientSession.getInstance().getTelephonyService();
		// The session id must match nativeGetSessionId's answer, "call-4", for the call to be
		// found.
		ReflectionHelpers.callInstanceMethod(telephony, "onCallEstablished", ClassParameter.from(String.class, REMOTE),
				ClassParameter.from(String.class, "call-4"), ClassParameter.from(int.class, 3), ClassParameter.from(int.class, 0));
		// Answered before the offer arrives, so handling the offer reads it.
		NativeStack.answer("nativeGetVideoDirectionById", 3);
		ReflectionHelpers.callInstanceMethod(telephony, "onCallVideoOffered", ClassParameter.from(String.class, REMOTE),
				ClassParameter.from(String.class, "call-4"), ClassParameter.from(int.class, 3));
		HomeActivity home = (HomeActivity) host.front();
		// The offer must be both present and visible before the user leaves.
		host.until(() -> offer(home) != null && offer(home).isVisible());

		// The user leaves the app, which saves the screen's state, and comes back.
		host.leave();
		// One step between leaving and coming back lets the work queued by leaving run.
		host.step();
		host.comeBack();
		// Either removed or hidden counts as gone.
		host.until(() -> offer(home) == null || !offer(home).isVisible());
	}

	private static Fragment offer(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentByTag("INCOMING_VIDEO_CALL_OFFER");
	}
}
