package aa.com.summit.beam.controllers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import aa.com.summit.beam.adapter.ContactPersonalAdapter;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.meldevo.beam.app.BeamApp;
import com.pelvatix.v4b.R;

import oblafen.contacts.model.BusinessContactEntry;
import oblafen.contacts.model.ContactDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The contacts page's star: the favorite is stored and the list's rows, which its list view reads,
 * gain the favorites section.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class)
public class UpdateFavoriteTaskTest {

	/** The list view lays out while the favorite is being stored. */
	@Test
	public void aFavoriteAddedWhileTheListDrawsIsShownInItsSection() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ContactPersonalController controller = new ContactPersonalController(activity, null);
		BusinessContactEntry bob = new BusinessContactEntry();
		bob.contactId = 7;
		bob.displayName = "Bob Stone";
		controller.getFavorites().add(bob);
		ContactPersonalAdapter adapter = new ContactPersonalAdapter(activity, R.layout.aa_contact_list_item, controller.getFavorites(), controller);
		adapter.groupContacts(controller.getFavorites());
		controller.setAdapter(adapter);
		ListView list = new ListView(activity);
		list.setAdapter(adapter);
		activity.setContentView(list);
		measure(list);
		list.layout(0, 0, 480, 800);

		// the task's background part runs between the list's measure and its layout, as its
		// thread may while the UI thread draws
		measure(list);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		controller.updateFavoriteInDb(bob, null, true);
		list.layout(0, 0, 480, 800);
		shadowOf(Looper.getMainLooper()).idle();
		measure(list);
		list.layout(0, 0, 480, 800);

		// the favorites section's title and its row, then the B section's title and Bob's row
		assertEquals(4, list.getCount());
		assertEquals("Bob Stone", ((ContactDetail) controller.getContacts().get(0)).displayName);
	}

	/** The measure of a layout pass, as a row's change or a scroll asks for one. */
	private static void measure(ListView list) {
		list.requestLayout();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
	}
}
