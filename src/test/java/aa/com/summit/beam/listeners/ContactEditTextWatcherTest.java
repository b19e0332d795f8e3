package aa.com.summit.beam.listeners;

import static org.junit.Assert.assertEquals;

import aa.com.summit.beam.models.ContactEvent;
import aa.com.summit.beam.models.FieldSectionType;

import android.graphics.Typeface;
import android.widget.EditText;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * An event date typed into the contact editor is stored as yyyy-mm-dd, its day cut to the length
 * of its month.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactEditTextWatcherTest {

	@Test
	public void aDayPastTheEndOfFebruaryIsCutToItsLastDayOnThe31st() {
		EditText edit = new EditText(RuntimeEnvironment.getApplication());
		ContactEditTextWatcher watcher = new ContactEditTextWatcher(edit, Typeface.DEFAULT, Typeface.DEFAULT);
		ContactEvent event = new ContactEvent();
		event.sectionType = FieldSectionType.EVENT;
		watcher.setModel(event);
		// the date is typed on 31 January
		Calendar today = Calendar.getInstance();
		today.set(2026, Calendar.JANUARY, 31);
		// Fixes "today"; the name must match the watcher's private field, or setField throws.
		ReflectionHelpers.setField(watcher, "calendar", today);
		// Added last, so the setText below reaches a watcher that already has its model and
		// calendar.
		edit.addTextChangedListener(watcher);

		// Eight digits, yyyymmdd. 2012 is a leap year, so day 31 of February is cut to 29.
		edit.setText("20120231");

		assertEquals("2012-02-29", event.date);
	}
}
