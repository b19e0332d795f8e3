/*
 * Checks under Robolectric that the app's built resources load: the package name is
 * com.pelvatix.v4b, and the app label equals the app_name string.
 */
package com.pelvatix.v4b;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void appResourcesBuiltByAaptLoad() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("com.pelvatix.v4b", context.getPackageName());
		assertEquals(context.getString(R.string.app_name), context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
	}
}
