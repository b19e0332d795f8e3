/*
 * Reloads the controller's favoriteList from every number in the database; the copies are
 * published only if this task is still the controller's favoriteTask, so a newer load wins.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

import java.util.ArrayList;

class FillFavoriteListTask extends DelayedTask {
	final ContactPickerController controller;

	public FillFavoriteListTask(ContactPickerController controller){
		this.controller = controller;
	}
	
	@Override
	public void doRun() {
		Log.log("ContactPickerController: FillFavoriteListTask start");
		controller.favoriteList.clear();
		ArrayList entryList = controller.getAllCallableFavoriteContact();
		if (entryList != null && entryList.size() > 0) {
			if (this != controller.favoriteTask){
				Log.log("ContactPickerController: FillFavoriteListTask: task not more valid");
			} else {
				controller.favoriteList.addAll(entryList);
				controller.favoriteTask = null;
				Log.log("ContactPickerController: FillFavoriteListTask: favoriteList.size()=", controller.favoriteList.size());
			}
		}
		// Runs even for an empty or stale result, so the progress indicator is hidden and
		// favoritePending is cleared.
		controller.notifyFavoriteListChanged();
	}
}
