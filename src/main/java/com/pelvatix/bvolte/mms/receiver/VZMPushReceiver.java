/*
 * Handles push broadcasts according to the int extra "xtra-payload". For 1002, it starts a
 * short-lived thread, but only when a "gdev-token" setting is stored. For 1004, it logs the
 * "g-notification" string. Any other value, including 0 when the extra is missing, is ignored.
 */
package com.pelvatix.bvolte.mms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.shared.util.log.core.Logger;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.AppUtils;

public class VZMPushReceiver extends BroadcastReceiver {
	private AppSettings settings;

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug(VZMPushReceiver.class,
				" intent=" + AppUtils.dumpIntent(intent, null));
		int action = intent.getIntExtra("xtra-payload", 0);
		// The settings field is reassigned on every broadcast, so it always reflects the current
		// ApplicationSettings instance.
		settings = ApplicationSettings.getInstance(context);
		
		if (1002 == action) {
				String regId = settings.getStringSettings(
					"gdev-token", null);
			// With no stored token, nothing is started for action 1002.
			if (null != regId) {
				Thread pushHandler = new Thread(new Runnable() {
					@Override
					public void run() {
						// Looper.loop() blocks until the looper is quit, so the looper is
						// quit first and this thread ends once the loop returns.
						Looper.prepare();
						Looper.myLooper().quit();
						Looper.loop();
					}
				},"VZM_PUSH_HANDLER");
				pushHandler.start();
			}
		} else if (1004 == action) {
			String payload = intent
					.getStringExtra("g-notification");
			Logger.debug(VZMPushReceiver.class,
					" Glympse notification=" + payload);
		}
	}
}
