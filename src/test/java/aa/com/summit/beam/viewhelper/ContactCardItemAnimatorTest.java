/*
 * Drives a real RecyclerView through removal, change and insertion with ContactCardItemAnimator
 * installed, then checks that the list's children are exactly the current rows and that each
 * holder is recyclable again.
 */
package aa.com.summit.beam.viewhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The contact card's and the group members' list animator, in a RecyclerView that lays out rows
 * as those screens do: each item that it is given to animate must be handed back to the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactCardItemAnimatorTest {

	/**
	 * The adapter's data; each test changes it first and then notifies the adapter, so the next
	 * layout sees the new rows.
	 */
	private final ArrayList<String> rows = new ArrayList<String>(Arrays.asList("Ann", "Bob", "Cy"));
	private RecyclerView list;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new RecyclerView(activity);
		list.setLayoutManager(new LinearLayoutManager(activity));
		list.setItemAnimator(new ContactCardItemAnimator(activity));
		list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				TextView row = new TextView(parent.getContext());
				// Each row is 50 px high, so even four rows take 200 of the 800 px laid out and
				// every row is a child; only then can the child count equal the data size.
				row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
				return new RecyclerView.ViewHolder(row) {
				};
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
				((TextView) holder.itemView).setText(rows.get(position));
			}

			@Override
			public int getItemCount() {
				return rows.size();
			}
		});
		activity.setContentView(list);
		layout();
	}

	private void layout() {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// Runs the work that is due on the main looper, so what the layout posted is handled
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list holds only the shown rows, and every one of them can be recycled again. */
	private void assertRowsShownAndRecyclable() {
		// A view left behind by a removed row would make the child count exceed the data size.
		assertEquals(rows.size(), list.getChildCount());
		for (int i = 0; i < list.getChildCount(); i++) {
			assertTrue(list.getChildViewHolder(list.getChildAt(i)).isRecyclable());
		}
	}

	@Test
	public void removedAndChangedRowsLeaveNoViewBehindAndStayRecyclable() {
		rows.remove(0);
		list.getAdapter().notifyItemRemoved(0);
		layout();
		assertRowsShownAndRecyclable();
		assertEquals("Bob", ((TextView) list.getChildAt(0)).getText().toString());

		// After the removal the data is Bob, Cy, so index 1 changes Cy to Cyd.
		rows.set(1, "Cyd");
		list.getAdapter().notifyItemChanged(1);
		layout();
		assertRowsShownAndRecyclable();
	}

	@Test
	public void anAddedRowCanBeRecycled() {
		rows.add("Dee");
		// Position 3 is the end of the list: Ann, Bob, Cy, Dee.
		list.getAdapter().notifyItemInserted(3);
		layout();
		assertRowsShownAndRecyclable();
	}
}
