package aa.com.summit.beam.controllers;

import aa.com.summit.beam.adapter.BusinessContactSearchAdapter;
import com.meldevo.beam.views.UpdateBusinessContactFragment;

import android.view.View;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

/**
 * Delivers search results on the UI thread. When scrollToTop is set, the grid is scrolled to the
 * top in a later message so the refreshed data is laid out first.
 */
class NotifyListChangedTask extends DelayedTask {
	/*
	* Owning controller so we can get here.
	*/
	final UpdateBusinessContactController controller;
	final boolean scrollToTop;

	NotifyListChangedTask(UpdateBusinessContactController c, boolean _scrollToTop) {
		controller = c;
		scrollToTop = _scrollToTop;
	}

	/*
	 * doRun
	 */
	@Override
	public void doRun() {
		controller.searching = false;
		// Any adapter or fragment that has been collected throws here; the exception is logged and
		// the remaining steps are skipped.
		try {
			((BusinessContactSearchAdapter) controller.searchAdapterRef.get()).notifyDataSetChanged();
			
			((UpdateBusinessContactFragment) controller.contactsViewRef.get()).setLoadingVisible(View.GONE);
			controller.showLoadingIndicator();
			
			if(scrollToTop) controller.handler.post(new ScrollToTopRunnable(this));

		} catch (Exception e) {
			Log.log("UpdateBusinessContactController: notifyListChanged: Exception during notify view");
			e.printStackTrace();
		}
	}
}
