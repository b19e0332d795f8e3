package com.meldevo.beam.settings;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import aa.com.summit.beam.models.SettingsRowItem;

import com.meldevo.oblafen.stack.AppHost;
import com.oblafen.service.listeners.ClientSession;
import com.pelvatix.v4b.R;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The settings drawer (ProfileSettingsFragment) on HomeActivity, worked as a person does in a job
 * test: opened from the top bar's profile button, its menus slide in panel by panel.
 */
final class SettingsDrawer {

	final AppHost host;

	final FragmentActivity home;

	private SettingsDrawer(AppHost host) {
		this.host = host;
		// The front activity must be a FragmentActivity; the drawer's fragments are looked up in
		// its support fragment manager.
		this.home = (FragmentActivity) host.front();
	}

	/**
	 * Taps the top bar's profile button and waits for the drawer.
	 */
	static SettingsDrawer open(AppHost host) throws Exception {
		SettingsDrawer drawer = new SettingsDrawer(host);
		drawer.home.findViewById(R.id.top_bar_profile_button).performClick();
		// view() reads the drawer fragment's view, so both the fragment and its view are awaited.
		host.until(() -> drawer.fragment("PROFILE_SETTINGS") != null && drawer.fragment("PROFILE_SETTINGS").getView() != null);
		return drawer;
	}

	Fragment fragment(String screen) {
		// Screens are found by fragment tag.
		return home.getSupportFragmentManager().findFragmentByTag(screen);
	}

	View view() {
		return fragment("PROFILE_SETTINGS").getView();
	}

	/**
	 * Taps a view of the drawer by its id.
	 */
	void click(int id) throws Exception {
		view().findViewById(id).performClick();
		// One step lets the work the click posts run.
		host.step();
	}

	/**
	 * The list of the newest open panel with this title, once its rows are loaded.
	 */
	ListView menu(String title) throws Exception {
		// A one-element array carries the found list out of the lambda, which can only capture
		// effectively final locals.
		ListView[] found = new ListView[1];
		try {
			host.until(() -> (found[0] = findMenu(title)) != null);
		} catch (AssertionError e) {
			// The failed wait is reported with the panels that are open and their row counts.
			throw new AssertionError("no menu " + title + " among " + titles());
		}
		return found[0];
	}

	/**
	 * The panel's list (its id is set from the panel's depth).
	 */
	private static ListView listOf(View panel) {
		// Depth-first search for the first ListView. The list's id depends on the panel's depth,
		// so it is found by type.
		if (panel instanceof ListView) {
			return (ListView) panel;
		}
		if (panel instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) panel).getChildCount(); i++) {
				ListView list = listOf(((ViewGroup) panel).getChildAt(i));
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}

	private String titles() {
		StringBuilder titles = new StringBuilder();
		ViewGroup panels = (ViewGroup) view().findViewById(R.id.settings_view_container);
		for (int i = 0; i < panels.getChildCount(); i++) {
			TextView panelTitle = (TextView) panels.getChildAt(i).findViewById(R.id.sub_menu_title);
			ListView list = listOf(panels.getChildAt(i));
			titles.append("[").append(panelTitle == null ? null : panelTitle.getText()).append(" rows=")
					.append(list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount()).append("]");
		}
		return titles.toString();
	}

	private ListView findMenu(String title) {
		ViewGroup panels = (ViewGroup) view().findViewById(R.id.settings_view_container);
		// From the last child, the newest panel, since panels with the same title can be stacked.
		for (int i = panels.getChildCount() - 1; i >= 0; i--) {
			View panel = panels.getChildAt(i);
			TextView panelTitle = (TextView) panel.findViewById(R.id.sub_menu_title);
			ListView list = listOf(panel);
			// A panel whose rows are not loaded yet (empty adapter) is passed over, so the caller
			// keeps waiting.
			if (panelTitle != null && title.contentEquals(panelTitle.getText()) && list != null && list.getAdapter() != null
					&& list.getAdapter().getCount() > 0) {
				return list;
			}
		}
		return null;
	}

	/**
	 * The row of the menu with this title, drawn as the list draws it.
	 */
	View row(String menu, String row) throws Exception {
		ListView list = menu(menu);
		// A new row view from the adapter with no view to reuse, not the one the list shows.
		return list.getAdapter().getView(position(list, row), null, list);
	}

	/**
	 * Taps the row with this title in the newest panel titled menu.
	 */
	void tap(String menu, String row) throws Exception {
		ListView list = menu(menu);
		int position = position(list, row);
		// The position also serves as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static int position(ListView list, String row) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Exact match on the row item's title; every adapter item must be a SettingsRowItem.
			if (row.equals(((SettingsRowItem) adapter.getItem(i)).title)) {
				return i;
			}
		}
		throw new AssertionError("no row " + row);
	}

	/**
	 * Taps the title of the newest panel titled menu, which goes back a level, and waits until
	 * the panel has slid out.
	 */
	void back(String menu) throws Exception {
		ListView list = menu(menu);
		View panel = (View) list.getParent();
		// The list can sit below the panel that holds the title, so the walk goes up until it
		// finds it.
		while (panel.findViewById(R.id.sub_menu_title) == null) {
			panel = (View) panel.getParent();
		}
		panel.findViewById(R.id.sub_menu_title).performClick();
		View closing = panel;
		// The panel has slid out once it is removed from its parent.
		host.until(() -> closing.getParent() == null);
	}

	/**
	 * The host's part: the stack's JNI callback on the service's client with an emergency address
	 * (house number, road, city, state, zip, country, location).
	 */
	static void stackCalls(String callback, String... address) {
		ClassParameter[] params = new ClassParameter[address.length];
		for (int i = 0; i < address.length; i++) {
			// Every parameter is declared as String, so the callback must take only Strings and as
			// many as are given.
			params[i] = ClassParameter.from(String.class, address[i]);
		}
		ReflectionHelpers.callInstanceMethod(ClientSession.getClient(), callback, params);
	}
}
