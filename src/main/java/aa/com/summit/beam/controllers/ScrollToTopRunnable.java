package aa.com.summit.beam.controllers;

import android.widget.GridView;

/**
 * This class is handling the notification of a scroll to top event after refreshing the contact list.
 * For an UpdateBusinessContactController it moves that controller's grid selection to the first row.
 */
class ScrollToTopRunnable implements Runnable {

    /**
     * Instance of the `NotifyListChangedTask` for setting the `GridView` selection to index 0.
     */
    final NotifyListChangedTask task;

    ScrollToTopRunnable(NotifyListChangedTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Errors are ignored, so a cleared or unset grid reference means no scroll.
        try {
            if (this.task.controller != null) {
                ((GridView) this.task.controller.gridViewRef.get()).setSelection(0);
                return;
            }
            ((GridView) this.task.owner.gridRef.get()).setSelection(0);
        } catch (Exception exception) {


        }
    }
}
