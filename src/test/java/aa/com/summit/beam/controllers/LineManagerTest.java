/*
 * Builds a LineManager with three CallLine models and gives it one shared call appearance holding
 * two network lines, then checks where the in-use line lands in the local models. The main looper
 * is idled at the end, so work posted by the refresh also finishes inside this test.
 */
package aa.com.summit.beam.controllers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import aa.com.summit.beam.models.CallLine;

import android.aidl.oblafen.telephony.IBroadworksLine;
import android.aidl.oblafen.telephony.ISharedCallAppearance;
import android.os.Looper;

import com.meldevo.portal.controllers.UIController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The network's shared call appearance mapped onto the three local lines.
 */
@RunWith(RobolectricTestRunner.class)
public class LineManagerTest {

	@Test
	public void aLineInUseAfterAnIgnoredLineIsStillShown() {
		UIController.setAppContext(RuntimeEnvironment.getApplication());
		// The lines' update tasks run at once, so they finish in this test and not in a later one.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		LineManager manager = new LineManager();
		for (int i = 0; i < 3; i++) {
			// refreshModelWithData writes into these models, so all three local lines must exist
			// first.
			manager.lineModels.add(new CallLine(RuntimeEnvironment.getApplication()));
		}
		IBroadworksLine idle = new IBroadworksLine();
		idle.lineIndex = 1;
		idle.appearanceState = 2;
		IBroadworksLine inUse = new IBroadworksLine();
		inUse.lineIndex = 2;
		inUse.appearanceState = 5;
		inUse.uri = "sip:+15550123@ims.example.com";
		inUse.networkDisplayName = "Alice Liddell";
		ISharedCallAppearance appearance = new ISharedCallAppearance();
		appearance.lines = new IBroadworksLine[] {idle, inUse};
		// Set to the two lines sent; the assertion below expects 1 after the refresh.
		manager.expectedLineCount = appearance.lines.length;

		manager.refreshModelWithData(appearance);

		// Index 1 is expected to hold the in-use line, whose network index was 2, with a display
		// index of 1.
		CallLine second = manager.lineModels.get(1);
		assertEquals(5, second.getState());
		assertEquals(1, second.getDisplayLineIndex());
		assertEquals(1, manager.getExpectedLineCount());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
