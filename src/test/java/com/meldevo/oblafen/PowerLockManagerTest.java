package com.meldevo.oblafen;

import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

/**
 * When the timer alarm fires, the keep-lock thread holds the wake lock for a while and then parks
 * the next alarm far ahead.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerLockManagerTest {

	@Test
	public void afterAnAlarmTheNextAlarmIsParkedInTheFuture() {
		Context app = RuntimeEnvironment.getApplication();
		PowerLockManager manager = new PowerLockManager(new OblafenClientImpl(app));

		// Taken before run, so the bound holds however long run takes.
		long before = ShadowSystem.currentTimeMillis();
		// The runnable's body runs on this thread, so the alarm is set before the check without
		// joining a thread.
		new PowerLockManager.KeepLockRunnable(manager).run();

		ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// One day in ms: 24 × 60 × 60 × 1000 = 86,400,000; the L keeps the product long.
		assertTrue(alarms.getNextScheduledAlarm().triggerAtTime > before + 24L * 60 * 60 * 1000);
	}
}
