package aa.com.summit.beam.adapter;

import static org.junit.Assert.assertEquals;

import aa.com.summit.beam.models.QuickResponseSettingsRowItem;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvatix.v4b.R;

import java.util.ArrayList;

import oblafen.contacts.model.ContactSearchEntry;
import oblafen.messaging.QuickResponseDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The quick responses settings list: rows come from QuickResponseDb (SQLCipher) and the row
 * buttons add, edit and delete them there, the way the settings screen's RecyclerView does.
 * Also the contacts screen's search list (ContactMainAdapter) and the business contact's search
 * list (BusinessContactSearchAdapter), bound as their lists bind rows.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickResponseSettingsAdapterTest {

	private Activity activity;

	@Before
	public void setUp() {
		// the store is a process-wide instance; each test starts from a fresh database
		ReflectionHelpers.setStaticField(QuickResponseDb.class, "instance", null);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private QuickResponseViewHolder bound(QuickResponseSettingsAdapter adapter, int position) {
		QuickResponseViewHolder holder = (QuickResponseViewHolder) adapter.onCreateViewHolder(new FrameLayout(activity), 0);
		adapter.onBindViewHolder(holder, position);
		return holder;
	}

	private static ArrayList<String> texts(ArrayList rows) {
		ArrayList<String> texts = new ArrayList<String>();
		for (Object row : rows) {
			texts.add(((QuickResponseSettingsRowItem) row).text);
		}
		return texts;
	}

	@Test
	public void firstUseListsTheDefaultsAndAnAddedResponseIsListedNextTime() {
		QuickResponseSettingsAdapter adapter = new QuickResponseSettingsAdapter(activity);
		// three seeded responses plus the trailing "add" row
		assertEquals(4, adapter.getItemCount());
		assertEquals("Can't talk now. Call me later?", texts(adapter.getRows()).get(0));
		assertEquals("New quick response", texts(adapter.getRows()).get(3));

		QuickResponseViewHolder add = bound(adapter, 3);
		add.settingImage.performClick();
		add.editableText.setText("In a meeting.");
		add.updateButton.performClick();
		// the saved row stays and a fresh "add" row follows it
		assertEquals(5, adapter.getItemCount());

		ArrayList<String> reloaded = texts(new QuickResponseSettingsAdapter(activity).getRows());
		assertEquals(5, reloaded.size());
		assertEquals("In a meeting.", reloaded.get(3));
		assertEquals("I'll call you back.", reloaded.get(2));
	}

	/** Editing or deleting a row touches that stored response only. */
	@Test
	public void editAndDeleteChangeOnlyTheirOwnRow() {
		QuickResponseSettingsAdapter adapter = new QuickResponseSettingsAdapter(activity);

		QuickResponseViewHolder second = bound(adapter, 1);
		second.settingImage.performClick();
		second.editableText.setText("Running late.");
		second.updateButton.performClick();

		QuickResponseViewHolder first = bound(adapter, 0);
		first.settingImage.performClick();
		first.deleteButton.performClick();
		assertEquals(3, adapter.getItemCount());

		ArrayList<String> stored = texts(QuickResponseDb.getInstance(activity).getAllResponses());
		assertEquals(2, stored.size());
		assertEquals("Running late.", stored.get(0));
		assertEquals("I'll call you back.", stored.get(1));
	}

	/** A contacts search row found by name shows its own number's label, also in a recycled row. */
	@Test
	public void contactSearchRowFoundByNameShowsItsNumberLabel() {
		ArrayList items = new ArrayList();
		items.add(nameMatch("Ann Lee", "5550001111", "Work"));
		items.add(nameMatch("Dan Brown", "5550002222", "Mobile"));
		ContactMainAdapter adapter = new ContactMainAdapter(activity, items);
		adapter.setQueryLength(2);
		FrameLayout list = new FrameLayout(activity);

		View row = adapter.getView(0, null, list);
		assertEquals("Work", ((TextView) row.findViewById(R.id.number_label_txt)).getText().toString());
		row = adapter.getView(1, row, list);
		assertEquals("Mobile", ((TextView) row.findViewById(R.id.number_label_txt)).getText().toString());

		// the business contact's search list binds its rows the same way
		BusinessContactSearchAdapter business = new BusinessContactSearchAdapter(activity, items, null);
		business.setHighlightLength(2);
		row = business.getView(0, null, list);
		assertEquals("Work", ((TextView) row.findViewById(R.id.number_label_txt)).getText().toString());
		row = business.getView(1, row, list);
		assertEquals("Mobile", ((TextView) row.findViewById(R.id.number_label_txt)).getText().toString());
	}

	/** A search entry for the query "an", found in the name only. */
	private static ContactSearchEntry nameMatch(String name, String number, String label) {
		ContactSearchEntry entry = new ContactSearchEntry();
		entry.displayName = name;
		entry.unformattedNumber = number;
		entry.numberLabel = label;
		entry.matchIndex = name.toLowerCase().indexOf("an");
		return entry;
	}
}
