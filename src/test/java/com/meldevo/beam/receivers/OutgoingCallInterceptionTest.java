package com.meldevo.beam.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import aa.com.summit.beam.utils.AvatarUtils;

import com.meldevo.utils.permissions.V4BPermissionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The rules BeamCallReceiver's interception of outgoing calls rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class OutgoingCallInterceptionTest {

	/**
	 * The receiver of the phone's outgoing calls needs PROCESS_OUTGOING_CALLS, so the app does not
	 * start without it.
	 */
	@Test
	public void startupNeedsTheOutgoingCallPermission() {
		Application app = RuntimeEnvironment.getApplication();
		String[] startupPermissions = ReflectionHelpers.getStaticField(V4BPermissionUtils.class, "STARTUP_PERMISSIONS");
		List<String> others = new ArrayList<String>(Arrays.asList(startupPermissions));
		// The remove must succeed, so PROCESS_OUTGOING_CALLS is in the startup list; it is then
		// the only one left ungranted.
		assertTrue(others.remove(Manifest.permission.PROCESS_OUTGOING_CALLS));
		// Every other startup permission is granted, so the false below comes from
		// PROCESS_OUTGOING_CALLS alone.
		shadowOf(app).grantPermissions(others.toArray(new String[0]));
		assertFalse(V4BPermissionUtils.hasAllStartupPermissions(app));
	}

	/**
	 * A number the app hands to the phone app is let through once, so the native-dialer fallback
	 * does not come back into the app; the next outgoing call is intercepted again.
	 */
	@Test
	public void numberDialledNativelyIsLetThroughOnce() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AvatarUtils.dialNatively(activity, "5550104");

		Intent dialled = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dialled.getAction());
		assertEquals("tel:5550104", dialled.getDataString());
		// The first check uses up the one pass that dialNatively gave; the second finds it gone,
		// so the next call is intercepted.
		assertTrue((Boolean) ReflectionHelpers.callStaticMethod(BeamCallReceiver.class, "shouldIgnoreCall"));
		assertFalse((Boolean) ReflectionHelpers.callStaticMethod(BeamCallReceiver.class, "shouldIgnoreCall"));
	}
}
