package aa.com.summit.beam.messages;

import static org.junit.Assert.assertEquals;

import aa.com.summit.beam.models.Message2;
import aa.com.summit.beam.models.MessageType2;

import java.util.ArrayList;
import java.util.Calendar;

import oblafen.calllog.CallInfo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A conversation is loaded a page at a time, newest page first; each older page goes on top of
 * the rows shown. The list as shown has one day header per day.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListBuilderTest {

	@Test
	public void aDaySplitOverTwoPagesGetsOneHeader() {
		ArrayList shown = MessageListBuilder.buildTimeline(null, calls(10, 11), null, false);
		// The first row already shown is passed as the anchor for the older page.
		ArrayList older = MessageListBuilder.buildTimeline(null, calls(8, 9), (Message2) shown.get(0), true);
		shown.addAll(0, older);

		int headers = 0;
		for (Object row : shown) {
			if (((Message2) row).type == MessageType2.HEADER) headers++;
		}
		// Four calls and one header make five rows, the header at the top.
		assertEquals(5, shown.size());
		assertEquals(1, headers);
		assertEquals(MessageType2.HEADER, ((Message2) shown.get(0)).type);
	}

	/** Calls on one day, 10 March 2026, at the given hours. */
	private static ArrayList calls(int... hours) {
		ArrayList calls = new ArrayList();
		for (int hour : hours) {
			Calendar at = Calendar.getInstance();
			// set leaves the current milliseconds in place; the hours 8 to 11 still fall on one
			// local day.
			at.set(2026, Calendar.MARCH, 10, hour, 0, 0);
			CallInfo2 call = new CallInfo2();
			call.dateMillis = at.getTimeInMillis();
			calls.add(call);
		}
		return calls;
	}
}
