package aa.com.summit.beam.controllers;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

import aa.com.summit.beam.adapter.ContactMainAdapter;

/**
 * This class is handling the notification of the views.
 */
class NotifyListChangedTask extends DelayedTask {

    final ContactMainController owner;
    final boolean scrollToTop;

    NotifyListChangedTask(ContactMainController owner, boolean scrollToTop) {
        this.owner = owner;
        this.scrollToTop = scrollToTop;
    }

    /**
     * Does a notify about the changes in the view.
     */
    @Override
    public void doRun() {
        // Cleared first, so loading goes back to false even when the notify below throws.
        owner.loading = false;
        try {

            ((ContactMainAdapter) owner.adapterRef.get()).notifyDataSetChanged();
            // Hides the loading container first, then shows the results.
            owner.hideContent();
            owner.showContent();
            if (this.scrollToTop) {
                // Posted instead of run directly so the grid moves to the top after the adapter
                // change has been applied.
                owner.handler.post(new ScrollToTopRunnable(this));
            }
        } catch (Exception e) {


            Log.log("ContactMainController: notifyListChanged: Exception during notify view");

            e.printStackTrace();
        }
    }
}
