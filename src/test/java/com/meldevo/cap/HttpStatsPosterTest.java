package com.meldevo.cap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.oblafen.stack.CapServer;
import com.oblafen.service.logging.BugReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Where a debug report goes with no client up: the CAP address and API version last stored in the
 * preferences (a stand-in CAP server on this machine).
 */
@RunWith(RobolectricTestRunner.class)
public class HttpStatsPosterTest {

	@Test
	public void debugReportGoesUnderTheStoredBaseUrlByItsApiVersionAndNowhereWithoutOne() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		BugReport report = new BugReport();
		report.summary = "Calls drop";
		report.description = "after a minute";
		CapServer cap = CapServer.start();
		try {
			HttpStatsPoster.postDebugLog(context, report);
			assertNull(cap.nextReport(300));

			// Stored without a scheme or a trailing slash, as the stack may give it.
			String hostAndPort = cap.baseUrl().substring("http://".length(), cap.baseUrl().length() - 1);
			PreferencesController.setPreference(context, "Cap.BaseUrl", hostAndPort + "/cap");
			PreferencesController.setPreference(context, "Cap.ApiVersion", "2");
			HttpStatsPoster.postDebugLog(context, report);
			CapServer.Report sent = cap.nextReport(5000);
			assertEquals("/cap/index.php?r=post/debug", sent.path);
			assertEquals("Calls drop", sent.fields.get("title"));

			PreferencesController.setPreference(context, "Cap.ApiVersion", "1");
			HttpStatsPoster.postDebugLog(context, report);
			assertEquals("/cap/postdebug.php", cap.nextReport(5000).path);
		} finally {
			cap.stop();
		}
	}
}
