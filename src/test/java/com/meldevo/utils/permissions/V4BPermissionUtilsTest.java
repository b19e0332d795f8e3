/*
 * Checks that hasAllStartupPermissions stays false while the last entry of STARTUP_PERMISSIONS is
 * ungranted, and turns true once the full list is granted through the application shadow.
 */
package com.meldevo.utils.permissions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class V4BPermissionUtilsTest {

	@Test
	public void startupNeedsEveryStartupPermission() {
		Application app = RuntimeEnvironment.getApplication();
		// Copies the list without its last entry. An empty list would make copyOf throw on the
		// negative length.
		String[] allButLast = java.util.Arrays.copyOf(V4BPermissionUtils.STARTUP_PERMISSIONS,
				V4BPermissionUtils.STARTUP_PERMISSIONS.length - 1);
		shadowOf(app).grantPermissions(allButLast);
		assertFalse(V4BPermissionUtils.hasAllStartupPermissions(app));

		// Grants the whole list, so the last entry is now granted as well.
		shadowOf(app).grantPermissions(V4BPermissionUtils.STARTUP_PERMISSIONS);
		assertTrue(V4BPermissionUtils.hasAllStartupPermissions(app));
	}
}
