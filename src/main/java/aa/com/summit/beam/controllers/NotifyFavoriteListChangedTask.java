/*
 * Posted to the UI thread after a favorites load: hides the progress indicator and refreshes the
 * favorites adapter when each is still alive, then clears favoritePending in every case.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.adapter.FavoritesAdapter;
import com.meldevo.beam.views.ContactPickerFragment;

import android.view.View;

import com.meldevo.utils.DelayedTask;

class NotifyFavoriteListChangedTask extends DelayedTask {
	final ContactPickerController controller;

	NotifyFavoriteListChangedTask(ContactPickerController controller) {
		this.controller = controller;
	}

	@Override
	public void doRun() {
		ContactPickerFragment fragment = (ContactPickerFragment) controller.favoriteView.get();
		if (fragment != null) {
			fragment.setFavProgressVisible(View.GONE);
		}
		FavoritesAdapter adapter = (FavoritesAdapter) controller.favoriteAdapter.get();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		controller.favoritePending = false;
	}
}
