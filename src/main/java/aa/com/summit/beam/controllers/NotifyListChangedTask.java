/*
 * Updates the search views on the UI thread, either for a ContactMainController or for an
 * UpdateBusinessContactController, whichever constructor was used. It clears the owner's loading
 * or searching flag, refreshes the search adapter and swaps the loading container for the results.
 * It can then post a ScrollToTopRunnable that moves the grid to the first row.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

import aa.com.summit.beam.adapter.BusinessContactSearchAdapter;
import aa.com.summit.beam.adapter.ContactMainAdapter;
import com.meldevo.beam.views.UpdateBusinessContactFragment;

import android.view.View;

/**
 * This class is handling the notification of the views. For an UpdateBusinessContactController it
 * delivers search results on the UI thread.
 */
class NotifyListChangedTask extends DelayedTask {

    /**
     * Exactly one of owner and controller is set, and both doRun and ScrollToTopRunnable choose
     * their target by checking whether controller is null.
     */
    final ContactMainController owner;
	/*
	* Owning controller so we can get here.
	*/
	final UpdateBusinessContactController controller;
    /**
     * Comes from the fill task's notifyOnFinish flag.
     */
    final boolean scrollToTop;

    NotifyListChangedTask(ContactMainController owner, boolean scrollToTop) {
        this.owner = owner;
        this.controller = null;
        this.scrollToTop = scrollToTop;
    }

	NotifyListChangedTask(UpdateBusinessContactController c, boolean _scrollToTop) {
		owner = null;
		controller = c;
		scrollToTop = _scrollToTop;
	}

    /**
     * Does a notify about the changes in the view.
     */
    @Override
    public void doRun() {
        if (this.controller != null) {
            doRunBusiness();
            return;
        }
        // loading is set to false before the try block, so it is cleared even if updating the
        // views throws.
        owner.loading = false;
        // A missing adapter, or a fragment that has already been collected, throws here. The
        // exception is caught and logged, and the steps after it in the block are skipped.
        try {

            ((ContactMainAdapter) owner.adapterRef.get()).notifyDataSetChanged();
            // hideContent sets the loading container to GONE, and showContent then makes the
            // results container visible.
            owner.hideContent();
            owner.showContent();
            if (this.scrollToTop) {
                // The scroll is posted to the owner's Handler instead of run directly, so it runs
                // in a later message after this notify returns.
                owner.handler.post(new ScrollToTopRunnable(this));
            }
        } catch (Exception e) {


            Log.log("ContactMainController: notifyListChanged: Exception during notify view");

            e.printStackTrace();
        }
    }

	private void doRunBusiness() {
		// Set to false before the try block, for the same reason as loading on the other path.
		controller.searching = false;
		try {
			((BusinessContactSearchAdapter) controller.searchAdapterRef.get()).notifyDataSetChanged();
			
			((UpdateBusinessContactFragment) controller.contactsViewRef.get()).setLoadingVisible(View.GONE);
			controller.showLoadingIndicator();
			
			// The posted ScrollToTopRunnable sees that controller is set and selects row 0 in that
			// controller's gridViewRef grid.
			if(scrollToTop) controller.handler.post(new ScrollToTopRunnable(this));

		} catch (Exception e) {
			Log.log("UpdateBusinessContactController: notifyListChanged: Exception during notify view");
			e.printStackTrace();
		}
	}
}
