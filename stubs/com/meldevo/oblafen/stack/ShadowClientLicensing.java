/*
 * Stands in for the licence server check behind ClientLicensing's natives (native library
 * BeamMeTo), as a Robolectric shadow. No licence server can be had, so every check is refused:
 * like the native layer, the answer comes from its own thread through onLicensingResult, here
 * always "failed to reach server" with the version check disabled.
 */
package com.meldevo.oblafen.stack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@DoNotInstrument
@Implements(className = "com.meldevo.oblafen.utils.ClientLicensing", isInAndroidSdk = false)
public class ShadowClientLicensing {

	// ClientLicensingAbstract.LICENSE_FAILED_TO_REACH_SERVER and VERSION_DISABLED
	private static final int LICENSE_FAILED_TO_REACH_SERVER = -1;
	private static final int VERSION_DISABLED = -1;

	// longest time the answer waits for the checking thread to block on it
	private static final long MAX_ANSWER_DELAY_MS = 1000;

	@RealObject
	private Object licensing;

	@Implementation
	protected void nativeStartCheck(final String serverUrl, final String licenseKey) {
		final Thread checker = Thread.currentThread();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// A network answer comes after the caller has gone on to wait for it.
				long deadline = System.currentTimeMillis() + MAX_ANSWER_DELAY_MS;
				while (checker.getState() != Thread.State.WAITING && checker.isAlive()
						&& System.currentTimeMillis() < deadline) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						return;
					}
				}
				ReflectionHelpers.callInstanceMethod(licensing, "onLicensingResult",
						ClassParameter.from(int.class, LICENSE_FAILED_TO_REACH_SERVER),
						ClassParameter.from(int.class, VERSION_DISABLED),
						ClassParameter.from(String.class, "no licence server for " + serverUrl + " " + licenseKey),
						ClassParameter.from(String.class, null),
						ClassParameter.from(String.class, null));
			}
		}, "stack-licence");
		thread.setDaemon(true);
		thread.start();
	}
}
