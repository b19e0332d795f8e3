/*
 * Shares one line in use while the stack reports no call ids, then checks the call bug through the
 * service's private bug controller. The test takes the bubble at the TOP position, waits for its
 * view to show, and checks the initials and status text. It then taps the bubble and waits for the
 * intermediate screen with the line's display name. The private fields and methods are reached by
 * reflection, so renaming them breaks this test at run time.
 */
package com.meldevo.beam.views;

import static org.junit.Assert.assertEquals;

import android.aidl.oblafen.telephony.IBroadworksLine;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import aa.com.summit.beam.service.bubble.BubblePosition;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.service.V4BService;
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
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/**
 * The call bug: a shared line in use (here by another of the user's devices, so it has no call of
 * this phone) shows the call bug with the line's caller, and tapping it opens the barge and retrieve
 * screen, CALL_BUG_INTERMEDIATE, with the line's caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class, shadows = {ShadowClientLicensing.class, ShadowOblafenClientImpl.class,
		ShadowTelephonyServiceImpl.class, ShadowMMtelSessionImpl.class})
public class CallBugJobTest {

	@Test
	public void sharedLineInUseShowsTheCallBugAndItsTapOpensTheIntermediateScreen() throws Exception {
		// Overlay drawing is granted before the app starts, since the call bug is a bubble view
		// the service puts up.
		ShadowSettings.setCanDrawOverlays(true);
		AppHost host = AppHost.startBehindLicence();

		// The stack's shared call appearance: line 1 is active with Alice Liddell.
		NativeStack.answer("nativeGetAllIds", new String[0]);
		IBroadworksLine line = new IBroadworksLine();
		line.lineIndex = 1;
		line.appearanceState = 5;
		line.uri = "sip:+15550123@ims.example.com";
		line.networkDisplayName = "Alice Liddell";
		host.shareLines(line);

		// The service instance and the controller's map of bubbles by position are both read by
		// reflection.
		Object controller = ReflectionHelpers.getField(host.bindable(V4BService.class), "callBugController");
		Map<?, ?> bubbles = ReflectionHelpers.getField(controller, "bubbleViews");
		Object top = bubbles.get(BubblePosition.TOP);
		// The view is fetched once; the wait below polls that same object's visibility.
		View bug = ReflectionHelpers.callInstanceMethod(top, "getView");
		host.until(() -> bug.getVisibility() == View.VISIBLE);
		// The initials are the first letters of the two words in the line's display name, and the
		// status text is the line index, 1.
		assertEquals("AL", ((TextView) ReflectionHelpers.callInstanceMethod(top, "getInitialsView")).getText().toString());
		assertEquals("1", ((TextView) ReflectionHelpers.callInstanceMethod(top, "getStatusView")).getText().toString());

		// Down and up share a down time and a point, with the up 50 ms later, so the pair reads as
		// a tap rather than a drag.
		long now = SystemClock.uptimeMillis();
		bug.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		bug.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		host.until(() -> host.front() instanceof HomeActivity
				&& ((HomeActivity) host.front()).getSupportFragmentManager().findFragmentByTag("CALL_BUG_INTERMEDIATE") != null);
		// The intermediate screen shows the network display name that was shared on the line.
		host.until(() -> ((TextView) host.front().findViewById(R.id.display_name_textview)).getText().toString().equals("Alice Liddell"));
	}
}
