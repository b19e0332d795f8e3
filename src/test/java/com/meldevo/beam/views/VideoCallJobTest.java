package com.meldevo.beam.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import aa.com.summit.beam.controllers.VideoCallEnhancedController;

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

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import oblafen.android.VideoInSurfaceView;
import oblafen.android.VideoOutGLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Outgoing and incoming video call: each opens VideoCallFragment with its camera and video views
 * and, once their surfaces are ready, places the video call (showing the number called) or answers
 * the ringing one with video; the screen is removed when the stack ends the call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class, shadows = {ShadowClientLicensing.class, ShadowOblafenClientImpl.class,
		ShadowTelephonyServiceImpl.class, ShadowMMtelSessionImpl.class})
public class VideoCallJobTest {

	private AppHost host;

	@Test
	public void videoCallIsPlacedAndARingingVideoCallAnsweredWithVideo() throws Exception {
		// The stack's settings: voice and video calls are on.
		Map<String, String> settings = new HashMap<String, String>();
		settings.put("TotalComms.enableVoIP", "1");
		settings.put("TotalComms.enableVCoIP", "1");
		NativeStack.answer("nativeGetConfig", settings);
		NativeStack.answer("nativeFormatUriFromPhoneNumberForCall", (Function<Object[], String>) number -> "sip:" + number[0] + "@ims.example.com;user=phone");
		host = AppHost.startBehindLicence();

		// A video call opened with the intent BeamCallReceiver starts for the phone's dialer on an
		// enhanced client (in OTT mode, as here, that receiver does not intercept: the host opens it).
		MMtelSessionImpl outgoing = ReflectionHelpers.callConstructor(MMtelSessionImpl.class);
		NativeStack.answer("nativeMakeCall", outgoing);
		NativeStack.answer("nativeGetSessionId", "call-v1");
		host.open(HomeActivity.createVideoCallIntent(host.app, VideoCallFragment.createSessionBundle(null, null, "5550102"), true));
		surfacesReady();
		host.until(() -> NativeStack.lastCallOf("nativeMakeCall") != null);
		Object[] made = NativeStack.lastCallOf("nativeMakeCall");
		assertEquals("sip:5550102@ims.example.com;user=phone", made[0]);
		assertEquals(3, made[1]);
		assertEquals("5550102", ((TextView) host.front().findViewById(R.id.destination_number)).getText().toString());
		host.front().findViewById(R.id.videofs_end_button).performClick();
		host.step();

		MMtelSessionImpl incoming = ReflectionHelpers.callConstructor(MMtelSessionImpl.class);
		NativeStack.answer("nativeGetSessionId", "call-v2");
		NativeStack.answer("nativeGetRemoteURI", "sip:+15550123@ims.example.com");
		NativeStack.answer("nativeGetRingingCall", incoming);
		NativeStack.answer("nativeGetSessionWithId", incoming);
		NativeStack.answer("nativeGetVideoDirectionById", 3);
		NativeStack.answer("nativeGetState", 2);
		ReflectionHelpers.callInstanceMethod(ClientSession.getInstance().getTelephonyService(), "onTelephonyStateChanged",
				ClassParameter.from(int.class, 2));
		host.until(() -> host.front() instanceof IncomingCallActivity);
		host.front().findViewById(R.id.incoming_video_accept_area).performClick();
		host.until(() -> host.front() instanceof HomeActivity);
		surfacesReady();
		host.until(() -> NativeStack.lastCallOf("nativeAnswerCall") != null);
		assertArrayEquals(new Object[] {false, 1}, NativeStack.lastCallOf("nativeAnswerCall"));

		// The stack connects the call, then ends it: the video screen is removed.
		NativeStack.answer("nativeGetRingingCall", null);
		NativeStack.answer("nativeGetForegroundCall", incoming);
		Object stack = ClientSession.getInstance().getTelephonyService();
		ReflectionHelpers.callInstanceMethod(stack, "onCallEstablished", ClassParameter.from(String.class, "sip:+15550123@ims.example.com"),
				ClassParameter.from(String.class, "call-v2"), ClassParameter.from(int.class, 3), ClassParameter.from(int.class, 3));
		host.step();
		NativeStack.answer("nativeGetForegroundCall", null);
		ReflectionHelpers.callInstanceMethod(stack, "onCallEnded", ClassParameter.from(String.class, "sip:+15550123@ims.example.com"),
				ClassParameter.from(String.class, "call-v2"), ClassParameter.from(int.class, 200), ClassParameter.from(boolean.class, false));
		host.until(() -> ((HomeActivity) host.front()).getSupportFragmentManager().findFragmentByTag("VIDEO_INCALL") == null);

		// The enhanced video screen's call ends while another call is on hold, so none is in the
		// foreground: the screen lets go of the ended call.
		VideoCallEnhancedController enhanced = VideoCallEnhancedController.getInstance();
		enhanced.setCallView(null);
		enhanced.setSession(incoming);
		NativeStack.answer("nativeGetState", 1);
		enhanced.onSessionStateChanged("call-v2", 2);
		assertNull(enhanced.getSession());
	}

	/**
	 * The host's part: the camera preview surface and the GL surface of the video screen in front
	 * are created.
	 */
	private void surfacesReady() throws Exception {
		host.until(() -> ((HomeActivity) host.front()).getSupportFragmentManager().findFragmentByTag("VIDEO_INCALL") != null);
		VideoInSurfaceView camera = host.front().findViewById(R.id.videofs_mini_video_in);
		VideoOutGLSurfaceView video = host.front().findViewById(R.id.videofs_video_out);
		assertEquals(View.VISIBLE, video.getVisibility());
		FakeSurfaceHolder holder = shadowOf(camera).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGB_565, 176, 144);
		}
		((GLSurfaceView.Renderer) video).onSurfaceChanged(null, 640, 480);
		assertNotNull(video.getVideoOut());
	}
}
