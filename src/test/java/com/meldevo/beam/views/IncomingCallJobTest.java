package com.meldevo.beam.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.aidl.oblafen.telephony.IBroadworksLine;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.oblafen.mmtel.MMtelSessionImpl;
import com.meldevo.oblafen.stack.AppHost;
import com.meldevo.oblafen.stack.NativeStack;
import com.meldevo.oblafen.stack.ShadowClientLicensing;
import com.meldevo.oblafen.stack.ShadowMMtelSessionImpl;
import com.meldevo.oblafen.stack.ShadowOblafenClientImpl;
import com.meldevo.oblafen.stack.ShadowTelephonyServiceImpl;
import com.meldevo.utils.TaskScheduler;
import com.oblafen.service.listeners.ClientSession;
import com.pelvatix.v4b.R;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager.ShadowKeyguardLock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Incoming call: the stack rings with a caller, IncomingCallActivity shows the caller with its
 * notification, decline and accept reach the stack, and the answered call shows connected once the
 * stack connects it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class, shadows = {ShadowClientLicensing.class, ShadowOblafenClientImpl.class,
		ShadowTelephonyServiceImpl.class, ShadowMMtelSessionImpl.class})
public class IncomingCallJobTest {

	private AppHost host;

	@Test
	public void ringingCallShowsItsScreenAndNotificationAndIsDeclinedOrAccepted() throws Exception {
		// The stack's settings: voice calls are on.
		NativeStack.answer("nativeGetConfig", Collections.singletonMap("TotalComms.enableVoIP", "1"));
		host = AppHost.startBehindLicence();
		NativeStack.answer("nativeGetRemoteURI", "sip:+15550123@ims.example.com");
		NativeStack.answer("nativeGetRemoteDisplayName", "Alice");

		ring("call-7");
		IncomingCallActivity screen = (IncomingCallActivity) host.front();
		assertEquals("Alice", ((TextView) screen.findViewById(R.id.incoming_call_caller_name)).getText().toString());
		host.until(() -> shadowOf(host.service).getLastForegroundNotification() != null);
		Notification notification = shadowOf(host.service).getLastForegroundNotification();
		assertEquals("Incoming call", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Call from Alice", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		screen.findViewById(R.id.incoming_voice_decline_button).performClick();
		host.until(() -> NativeStack.lastCallOf("nativeHangupCallById") != null);
		assertArrayEquals(new Object[] {"call-7"}, NativeStack.lastCallOf("nativeHangupCallById"));
		stackState(0);

		// The second call rings while the phone is locked.
		KeyguardManager keyguard = (KeyguardManager) host.app.getSystemService(Context.KEYGUARD_SERVICE);
		shadowOf(keyguard).setKeyguardLocked(true);
		MMtelSessionImpl call = ring("call-8");
		// The answer runs on the app's worker, held here so that it reaches the stack only once the
		// in-call screen is up: the screen stays, calling, until the stack has answered.
		CountDownLatch workerHeld = new CountDownLatch(1);
		TaskScheduler.schedule(() -> {
			try {
				workerHeld.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		host.front().findViewById(R.id.incoming_voice_accept_button).performClick();
		host.until(() -> host.front() instanceof HomeActivity && host.front().findViewById(R.id.dialer_incall_call_state) != null);
		HomeActivity home = (HomeActivity) host.front();
		TextView state = home.findViewById(R.id.dialer_incall_call_state);
		TextView duration = home.findViewById(R.id.dialer_incall_call_duration);
		host.step();
		assertNotNull(home.getSupportFragmentManager().findFragmentByTag("DIALER_INCALL"));
		assertEquals("Calling…", state.getText().toString());
		assertFalse(((ShadowKeyguardLock) Shadow.extract(keyguard.newKeyguardLock("test"))).isEnabled());
		workerHeld.countDown();
		host.until(() -> NativeStack.lastCallOf("nativeAnswerCall") != null);
		assertArrayEquals(new Object[] {false, 0}, NativeStack.lastCallOf("nativeAnswerCall"));
		// The stack connects it: the screen shows it connected with its duration running.
		NativeStack.answer("nativeGetForegroundCall", call);
		// The stack's clock is Robolectric's: the call went active 14 s ago on the screen's clock.
		ReflectionHelpers.setField(call, "activeTimestamp", System.currentTimeMillis() - 14000);
		NativeStack.answer("nativeGetRingingCall", null);
		ReflectionHelpers.callInstanceMethod(ClientSession.getInstance().getTelephonyService(), "onCallEstablished",
				ClassParameter.from(String.class, "sip:+15550123@ims.example.com"), ClassParameter.from(String.class, "call-8"),
				ClassParameter.from(int.class, 3), ClassParameter.from(int.class, 0));
		host.until(() -> duration.getText().toString().compareTo("00:01") >= 0);
		assertEquals("", state.getText().toString());

		// The network's shared call appearance shows the line in this call: the call bar shows it.
		IBroadworksLine line = new IBroadworksLine();
		line.lineIndex = 1;
		line.appearanceState = 5;
		line.uri = "sip:+15550123@ims.example.com";
		line.callId = "call-8";
		host.shareLines(line);
		View callBar = home.findViewById(R.id.call_status_bar);
		TextView callBarText = home.findViewById(R.id.ongoing_call_name_text);
		host.until(() -> callBar.getVisibility() == View.VISIBLE && callBarText.getText().toString().startsWith("In call with"));

		// The user leaves the app and the caller hangs up: back in the app, the screen says the call
		// ended, then closes by itself, and the call bar is gone.
		host.leave();
		NativeStack.answer("nativeGetForegroundCall", null);
		ReflectionHelpers.callInstanceMethod(ClientSession.getInstance().getTelephonyService(), "onCallEnded",
				ClassParameter.from(String.class, "sip:+15550123@ims.example.com"), ClassParameter.from(String.class, "call-8"),
				ClassParameter.from(int.class, 200), ClassParameter.from(boolean.class, true));
		stackState(0);
		host.comeBack();
		host.until(() -> state.getText().toString().equals("Call ended"));
		host.until(() -> home.getSupportFragmentManager().findFragmentByTag("DIALER_INCALL") == null);
		assertEquals(View.GONE, callBar.getVisibility());
		// The lock screen that answering the call turned off is back on.
		assertTrue(((ShadowKeyguardLock) Shadow.extract(keyguard.newKeyguardLock("test"))).isEnabled());
	}

	/**
	 * The host's part: the stack has a ringing call and reports it.
	 */
	private MMtelSessionImpl ring(String callId) throws Exception {
		MMtelSessionImpl call = ReflectionHelpers.callConstructor(MMtelSessionImpl.class);
		NativeStack.answer("nativeGetSessionId", callId);
		NativeStack.answer("nativeGetRingingCall", call);
		NativeStack.answer("nativeGetSessionWithId", call);
		stackState(2);
		host.until(() -> host.front() instanceof IncomingCallActivity && !host.front().isFinishing());
		return call;
	}

	private void stackState(int state) throws Exception {
		NativeStack.answer("nativeGetState", state);
		if (state == 0) {
			NativeStack.answer("nativeGetRingingCall", null);
		}
		ReflectionHelpers.callInstanceMethod(ClientSession.getInstance().getTelephonyService(), "onTelephonyStateChanged",
				ClassParameter.from(int.class, state));
		host.step();
	}
}
