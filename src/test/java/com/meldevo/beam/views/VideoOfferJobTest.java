package com.meldevo.beam.views;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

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

import oblafen.android.VideoInSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Accepting a video offer: the far end offers video in a voice call, the offer screen opens on
 * HomeActivity, and its accept button accepts the offer in the stack once the video screen's
 * surfaces are ready.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class, shadows = {ShadowClientLicensing.class, ShadowOblafenClientImpl.class,
		ShadowTelephonyServiceImpl.class, ShadowMMtelSessionImpl.class})
public class VideoOfferJobTest {

	// One URI serves as the formatter's answer, the remote URI and the callback argument, so the
	// call the stack reports is the one that was placed.
	private static final String REMOTE = "sip:5550103@ims.example.com;user=phone";

	@Test
	public void offeredVideoIsAcceptedFromTheOfferScreen() throws Exception {
		NativeStack.answer("nativeFormatUriFromPhoneNumberForCall", REMOTE);
		AppHost host = AppHost.startBehindLicence();
		// Frames come with the clock the host moves, so the offer screen's endless animation ends
		// each step.
		ShadowChoreographer.setPaused(true);

		// A voice call placed as BeamCallReceiver starts it, established by the stack.
		MMtelSessionImpl call = ReflectionHelpers.callConstructor(MMtelSessionImpl.class);
		NativeStack.answer("nativeMakeCall", call);
		NativeStack.answer("nativeGetSessionId", "call-3");
		NativeStack.answer("nativeGetRemoteURI", REMOTE);
		// These answers switch only after nativeMakeCall runs, so until then there is no
		// foreground call.
		NativeStack.afterCall("nativeMakeCall", () -> {
			NativeStack.answer("nativeGetForegroundCall", call);
			NativeStack.answer("nativeGetSessionWithId", call);
			NativeStack.answer("nativeGetState", 1);
		});
		host.open(HomeActivity.createIntent(host.app, DialerInCallFragment.createArguments(null, null, "5550103", true, false), true));
		host.until(() -> NativeStack.lastCallOf("nativeMakeCall") != null);
		Object telephony = ClientSession.getInstance().getTelephonyService();
		// The last argument is 0 here, where the video call test passes 3.
		ReflectionHelpers.callInstanceMethod(telephony, "onCallEstablished", ClassParameter.from(String.class, REMOTE),
				ClassParameter.from(String.class, "call-3"), ClassParameter.from(int.class, 3), ClassParameter.from(int.class, 0));

		// The far end offers two-way video.
		NativeStack.answer("nativeGetVideoDirectionById", 3);
		// The stack accepts the offer when asked.
		NativeStack.answer("nativeAcceptVideoById", true);
		ReflectionHelpers.callInstanceMethod(telephony, "onCallVideoOffered", ClassParameter.from(String.class, REMOTE),
				ClassParameter.from(String.class, "call-3"), ClassParameter.from(int.class, 3));
		// The offer screen and the video screen are both fragments on this activity, so it is read
		// once.
		HomeActivity home = (HomeActivity) host.front();
		host.until(() -> home.getSupportFragmentManager().findFragmentByTag("INCOMING_VIDEO_CALL_OFFER") != null);
		home.findViewById(R.id.incoming_videoshare_accept_button).performClick();
		// The video screen replaces the offer screen on the same activity.
		host.until(() -> home.getSupportFragmentManager().findFragmentByTag("VIDEO_INCALL") != null);

		// The host's part: the camera preview surface and the GL surface are created.
		VideoInSurfaceView camera = home.findViewById(R.id.videofs_mini_video_in);
		FakeSurfaceHolder holder = shadowOf(camera).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGB_565, 176, 144);
		}
		((GLSurfaceView.Renderer) home.findViewById(R.id.videofs_video_out)).onSurfaceChanged(null, 640, 480);
		// The acceptance reaches the stack only after the surfaces exist, so the wait follows
		// their creation.
		host.until(() -> NativeStack.lastCallOf("nativeAcceptVideoById") != null);
		// The offer is accepted by the session id that nativeGetSessionId answers.
		assertArrayEquals(new Object[] {"call-3"}, NativeStack.lastCallOf("nativeAcceptVideoById"));
	}
}
