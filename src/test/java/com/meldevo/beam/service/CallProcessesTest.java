package com.meldevo.beam.service;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.oblafen.service.ConnectionMonitor;
import com.oblafen.service.OblafenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The call bug's service reads the stack's session (ClientSession) for its tap, and the connection
 * monitor reads it for the statistics: both run in the process that holds it, the service's.
 */
@RunWith(RobolectricTestRunner.class)
public class CallProcessesTest {

	@Test
	public void callBugAndConnectionMonitorRunWithTheStack() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		PackageManager packages = context.getPackageManager();
		// The process each component is declared to run in. The call bug's service and the monitor
		// must match it, or they would read a session held by another process.
		String stackProcess = packages.getServiceInfo(new ComponentName(context, OblafenService.class), 0).processName;

		assertEquals(stackProcess, packages.getServiceInfo(new ComponentName(context, V4BService.class), 0).processName);
		assertEquals(stackProcess, packages.getReceiverInfo(new ComponentName(context, ConnectionMonitor.class), 0).processName);
	}
}
