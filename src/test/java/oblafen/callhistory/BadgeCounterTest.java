package oblafen.callhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;

import oblafen.OblafenClient;
import oblafen.calllog.CallInfo2;
import oblafen.history.CallLogAddressBookWriter;
import oblafen.history.HistoryEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * In OTT mode the history service writes each call through CallLogAddressBookWriter into the
 * app's own call history (BadgeCounter over CustomCallHistoryDb), and the home tab reads it back
 * through BadgeCounter.getCallLogs*, counts the missed calls for its badge and marks them seen.
 */
@RunWith(RobolectricTestRunner.class)
public class BadgeCounterTest {

	private Context context;
	private OblafenClient client;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// The proxy returns the test context for getContext, false for boolean methods and null
		// for everything else. A method with another primitive return type would fail when
		// unboxing that null, so the writer may only call methods of these kinds.
		client = (OblafenClient) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { OblafenClient.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] args) {
						if (m.getName().equals("getContext")) return context;
						return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});
		// the store is a process-wide singleton that outlives each test's application
		new BadgeCounter(context).deleteAllCallLogs();
	}

	/** A call as the history service hands it to the call log (saveCallLogToNativeAdressBook). */
	private long call(String remoteUri, String name, boolean outgoing, boolean unanswered, long date) {
		HistoryEntry entry = new HistoryEntry("", HistoryEntry.TYPE_VOIP_CALL);
		entry.remoteUri = remoteUri;
		entry.remoteName = name;
		entry.outgoing = outgoing;
		entry.read = false;
		entry.timestamp = date;
		// content2 carries the duration in seconds as text: "42" becomes durationSeconds 42.
		entry.content2 = "42";
		// An incoming call with this flag comes back as type 3, missed.
		if (unanswered) entry.addFlag(HistoryEntry.TYPE_UNUSED_CONSTANT);
		// The test treats a negative row id as a failed insert.
		return new CallLogAddressBookWriter(client, entry).insertCallLog(context);
	}

	/**
	 * The values come from a HashMap in no set order, so the tests index only into lists holding
	 * one entry.
	 */
	private ArrayList<CallInfo2> calls(HashMap logs) {
		return new ArrayList<CallInfo2>(logs.values());
	}

	@Test
	public void missedCallIsListedOnTheHomeTabAndCountedUntilSeen() {
		assertTrue(call("sip:+15553011234@ims.example.net", "Bob", false, true, 1000) >= 0);
		BadgeCounter history = new BadgeCounter(context);

		// 20 rows at most, with no upper date bound.
		ArrayList<CallInfo2> list = calls(history.getCallLogs(20, Long.MAX_VALUE));
		assertEquals(1, list.size());
		CallInfo2 missed = list.get(0);
		assertEquals(3, missed.type);
		assertEquals("Bob", missed.displayName);
		// The normalized number is the user part of the SIP URI.
		assertEquals("+15553011234", missed.normalizedNumber);
		assertEquals(42, missed.durationSeconds);
		assertEquals(1000, missed.dateMillis);
		assertEquals(1, missed.isNew);

		assertEquals(1, history.getUnreadCount());
		assertTrue(history.markCallLogAsRead(missed.rowId));
		assertEquals(0, history.getUnreadCount());
	}

	/**
	 * Each call gets its own row id; the tab pages back by date, filters by type (3 missed,
	 * 2 outgoing, 1 incoming), searches by name or number, and deletes one row.
	 */
	@Test
	public void callsArePagedFilteredSearchedAndDeletedOneByOne() {
		call("sip:+15553011234@ims.example.net", "Bob", false, true, 1000);
		call("sip:+15553017654@ims.example.net", "Ann", true, false, 2000);
		call("sip:+15553010000@ims.example.net", "Cy", false, false, 3000);
		BadgeCounter history = new BadgeCounter(context);

		// The date bound is exclusive, and rows come newest first. With bound 3000 and limit 1, Cy
		// (3000) is left out and Ann (2000) is returned.
		ArrayList<CallInfo2> page = calls(history.getCallLogs(1, 3000));
		assertEquals(1, page.size());
		assertEquals("Ann", page.get(0).displayName);

		ArrayList<CallInfo2> missed = calls(history.getCallLogsByType(20, Long.MAX_VALUE, 3));
		assertEquals(1, missed.size());
		assertEquals("Bob", missed.get(0).displayName);
		assertEquals(2, calls(history.getCallLogsByType(20, Long.MAX_VALUE, 2)).get(0).type);
		assertEquals("Cy", calls(history.getCallLogsByType(20, Long.MAX_VALUE, 1)).get(0).displayName);
		// "7654" matches part of Ann's number.
		assertEquals("Ann", calls(history.getCallLogsBySearch(20, Long.MAX_VALUE, "7654")).get(0).displayName);

		ArrayList<CallInfo2> all = calls(history.getCallLogs(20, Long.MAX_VALUE));
		assertEquals(3, all.size());
		assertTrue(history.deleteCallLog(missed.get(0).rowId));
		all = calls(history.getCallLogs(20, Long.MAX_VALUE));
		assertEquals(2, all.size());
		for (CallInfo2 c : all) assertTrue(!"Bob".equals(c.displayName));
		// Ann and Cy were also stored with read false, yet the count falls to 0 once the missed
		// call is gone. Only missed calls are counted.
		assertEquals(0, history.getUnreadCount());
	}
}
