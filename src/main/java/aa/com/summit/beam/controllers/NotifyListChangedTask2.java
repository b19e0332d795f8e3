/*
 * Posted to the UI thread after a search. Favorites are shown only for empty search text; the
 * contact adapter is refreshed and the loading state hidden. When requested, the grid is scrolled
 * back to the top.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.adapter.ContactPickerAdapter;
import com.meldevo.beam.views.ContactPickerFragment;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

class NotifyListChangedTask2 extends DelayedTask {

	final ContactPickerController controller;
	/**
	 * Receives the showAnimator value passed to notifyListChanged.
	 */
	final boolean scrollToTop;

	NotifyListChangedTask2(ContactPickerController controller, boolean scrollToTop) {
		this.controller = controller;
		this.scrollToTop = scrollToTop;
	}

	@Override
	public void doRun() {
		controller.searchPending = false;
		// Any exception, such as from a collected view reference, is logged and ends the refresh;
		// searchPending is already false by then.
		try {
			if (controller.searchText == null || controller.searchText.equals(""))
				((ContactPickerFragment) controller.favoriteView.get()).setFavoritesVisible(true);
			else
				((ContactPickerFragment) controller.favoriteView.get()).setFavoritesVisible(false);
			((ContactPickerAdapter) controller.contactAdapter.get()).notifyDataSetChanged();
			controller.hideFavoriteView();
			if (scrollToTop) {
				controller.handler.post(new ResetSelectionRunnable(this));
			}
		} catch (Exception e) {
			Log.log("ContactPickerController: notifyListChanged: Exception during notify view");
			e.printStackTrace();
		}
	}
}
