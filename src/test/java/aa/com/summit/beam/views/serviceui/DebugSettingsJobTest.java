/*
 * Runs the debug settings flow end to end inside a Robolectric host started behind the licence
 * check. The control screen opens the debug screen through a simulated tap. Each checkbox click
 * starts a service; the test collects the action of each started intent and passes the intent to
 * the host. The report screen then posts to a local CAP server. The order matters: the settings
 * bind is wired before any screen opens, and the CAP base URL and https proxy properties are set
 * before the first submit. The finally block clears the properties and stops the server, because
 * system properties are JVM-wide and the server holds a port.
 */
package aa.com.summit.beam.views.serviceui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.oblafen.stack.AppHost;
import com.meldevo.oblafen.stack.CapServer;
import com.meldevo.oblafen.stack.NativeStack;
import com.meldevo.oblafen.stack.ShadowClientLicensing;
import com.meldevo.oblafen.stack.ShadowOblafenClientImpl;
import com.oblafen.service.OblafenService;
import com.oblafen.service.listeners.SettingsStore;
import com.pelvatix.v4b.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The debug settings, from the debug button that config.xml shows on ServiceControlActivity as the
 * host starts it behind the licence check: logging and packet capture are switched in the service,
 * and "Send debug information" submits a report to the CAP server that the stack's configuration
 * names (a stand-in on this machine).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class, shadows = {ShadowClientLicensing.class, ShadowOblafenClientImpl.class})
public class DebugSettingsJobTest {

	@Test
	public void debugSettingsSwitchLoggingAndCaptureAndSendATitledReport() throws Exception {
		AppHost host = AppHost.startBehindLicence();
		// The host's part: the settings binds get the service's own answer.
		Intent settingsBind = new Intent(host.app, OblafenService.class).setAction("com.oblafen.service.settings");
		// The shadow answers bindService for this exact intent with the binder the service returns
		// from onBind, so the screen's settings bind connects to the host's own service object.
		shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(settingsBind,
				new ComponentName(host.app, OblafenService.class), host.service.onBind(settingsBind));
		CapServer cap = CapServer.start();
		// The stack's configuration points CAP at the stand-in; the bug tracker's https request goes
		// through a proxy on this machine (the stand-in), which refuses it.
		NativeStack.answer("nativeGetConfig", Collections.singletonMap("Cap.BaseUrl", cap.baseUrl()));
		System.setProperty("https.proxyHost", "localhost");
		// The regex keeps only the port of the base URL: for a base URL ending ":8123/", the group
		// captures 8123. https requests then go to that same local port.
		System.setProperty("https.proxyPort", cap.baseUrl().replaceAll(".*:(\\d+)/", "$1"));
		try {
			ComponentName control = new ComponentName(host.app, ServiceControlActivity.class);
			// The host opens the screen by explicit component, as an outside app would, so the
			// manifest must mark it exported.
			assertTrue(host.app.getPackageManager().getActivityInfo(control, 0).exported);
			ServiceControlActivity controlScreen = (ServiceControlActivity) host.open(new Intent().setComponent(control));
			// The service API arrives asynchronously from the bind, so the version text and the
			// debug button are read only after it is set.
			host.until(() -> controlScreen.serviceApi != null);
			String versionName = host.app.getPackageManager().getPackageInfo(host.app.getPackageName(), 0).versionName;
			assertNotNull(versionName);
			assertEquals("version " + versionName, ((TextView) controlScreen.findViewById(R.id.version_number)).getText().toString());

			View debugButton = controlScreen.findViewById(R.id.debug_settings_btn);
			// A zero height would mean the button was never laid out, and the tap's centre point
			// would hit no view.
			assertTrue(debugButton.getHeight() > 0);
			tap(controlScreen, debugButton);
			// step runs the pending main-thread work so the started debug activity is at the front
			// before front() reads it.
			host.step();
			SettingsDebugActivity debug = (SettingsDebugActivity) host.front();
			host.until(() -> debug.monitoring != null);
			// The settings bind is also recorded as a start.
			deliverStartedServices(host);

			// Each toggle is clicked twice. Every click must start exactly one service action, and
			// the log file path or the pcap setting must follow the toggle's new state.
			click(debug, "USER_PREF_TOGGLE_LOGGING_KEY");
			assertEquals(Collections.singletonList("com.meldevo.logger.START_LOGS"), deliverStartedServices(host));
			assertNotNull(host.service.getLogFilePath());
			click(debug, "USER_PREF_TOGGLE_LOGGING_KEY");
			assertEquals(Collections.singletonList("com.meldevo.logger.STOP_LOGS"), deliverStartedServices(host));
			assertNull(host.service.getLogFilePath());

			click(debug, "USER_PREF_TOGGLE_PCAP_KEY");
			assertEquals(Collections.singletonList("com.meldevo.logger.START_PCAP"), deliverStartedServices(host));
			assertEquals("true", SettingsStore.getInstance().getSetting("oblafen_record_pcap_trace"));
			click(debug, "USER_PREF_TOGGLE_PCAP_KEY");
			assertEquals(Collections.singletonList("com.meldevo.logger.STOP_PCAP"), deliverStartedServices(host));
			assertEquals("false", SettingsStore.getInstance().getSetting("oblafen_record_pcap_trace"));
			// Besides the service setting, the checkbox itself must read unchecked, so the screen
			// and the store agree.
			assertFalse(((CheckBoxPreference) debug.findPreference("USER_PREF_TOGGLE_PCAP_KEY")).isChecked());

			click(debug, "SETTING_SEND_DEBUG_INFO_KEY");
			host.step();
			SubmitLogCatActivity submit = (SubmitLogCatActivity) host.front();
			((EditText) submit.findViewById(R.id.submit_title)).setText("Calls drop on Wi-Fi");
			Spinner severity = (Spinner) submit.findViewById(R.id.submit_severity);
			// The spinner opens at position 4; choosing position 6 must reach the report as
			// severity "70", as checked after the post.
			assertEquals(4, severity.getSelectedItemPosition());
			severity.setSelection(6);
			submit.findViewById(R.id.submit_button).performClick();

			// nextReport waits up to 20000 ms for a post to arrive; null means none came in that
			// time.
			CapServer.Report report = cap.nextReport(20000);
			assertNotNull(report);
			assertEquals("/postdebug.php", report.path);
			assertEquals("Calls drop on Wi-Fi", report.fields.get("title"));
			assertEquals(versionName, report.fields.get("version"));
			assertEquals("summit_log.zip", report.fileNames.get("usrfile"));
			assertEquals("70", submit.report.severity);
			// With null as the earlier dialog, any result dialog that is not a ProgressDialog ends
			// the wait. The second submit passes this dialog so that only a newer one counts.
			AlertDialog done = awaitResultDialog(host, null);
			assertEquals("The report has been submitted successfully", shadowOf(done).getMessage().toString());

			// An empty title is sent without a title part.
			((EditText) submit.findViewById(R.id.submit_title)).setText("");
			submit.findViewById(R.id.submit_button).performClick();
			CapServer.Report untitled = cap.nextReport(20000);
			assertNotNull(untitled);
			assertFalse(untitled.fields.containsKey("title"));
			assertTrue(untitled.fields.containsKey("description"));
			assertEquals("The report has been submitted successfully",
					shadowOf(awaitResultDialog(host, done)).getMessage().toString());

			// Turned sideways, the control screen scrolls to its Settings button.
			RuntimeEnvironment.setQualifiers("+land");
			ServiceControlActivity sideways = (ServiceControlActivity) host.open(new Intent().setComponent(control));
			// A disabled button ignores the tap, so the test waits until Settings is enabled.
			host.until(() -> sideways.findViewById(R.id.settings_btn).isEnabled());
			tap(sideways, sideways.findViewById(R.id.settings_btn));
			host.step();
			assertTrue(host.front() instanceof ServiceSettingsActivity);
		} finally {
			// Clearing in finally runs even when an assertion fails, so the proxy settings never
			// outlive this test.
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
			cap.stop();
		}
	}

	/** A finger's tap where the view shows, once scrolled into view: a view that isn't shown gets no click. */
	private static void tap(Activity screen, View view) {
		// With immediate set to true, the parents scroll the view's whole bounds into view before
		// its position is read, so the tap lands on the view rather than off screen.
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The tap point is the view's centre in window coordinates: for a 200 px wide view at x
		// 40, x is 140.
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// DOWN and UP at one point, 50 ms apart, go through the activity's dispatch, so the click
		// passes normal hit testing instead of calling performClick.
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A tap on the preference's row of the debug screen's list. */
	private static void click(PreferenceActivity screen, String key) {
		// The root adapter lists the screen's rows in display order, so the index found is the
		// position the list view expects.
		ListAdapter rows = screen.getPreferenceScreen().getRootAdapter();
		for (int position = 0; position < rows.getCount(); position++) {
			// Rows are matched by identity against findPreference; a key with no row fails the
			// test with an AssertionError.
			if (rows.getItem(position) == screen.findPreference(key)) {
				screen.getListView().performItemClick(null, position, position);
				return;
			}
		}
		throw new AssertionError("no row for " + key);
	}

	/** The host's part of startService for what was started since, with the actions started. */
	private static List<String> deliverStartedServices(AppHost host) throws Exception {
		List<String> actions = new ArrayList<String>();
		Intent started;
		// Each call removes the intent it returns, so the loop empties the queue and the list
		// holds actions in the order they were started.
		while ((started = shadowOf(host.app).getNextStartedService()) != null) {
			actions.add(started.getAction());
			host.startService(started);
		}
		// step runs the main-thread work the delivered intents caused before the caller checks its
		// results.
		host.step();
		return actions;
	}

	private static AlertDialog awaitResultDialog(AppHost host, AlertDialog before) throws Exception {
		// The wait ends once the latest dialog differs from the one passed in and is not a
		// ProgressDialog, which skips the progress dialog shown during the post.
		host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
