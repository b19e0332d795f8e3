package aa.com.summit.beam.controllers;

import android.widget.GridView;

/**
 * Moves the grid selection to the first row. A missing grid is ignored.
 */
class ScrollToTopRunnable implements Runnable {
	
	final NotifyListChangedTask notifyTask;

	ScrollToTopRunnable(NotifyListChangedTask _notifyTask) {
		notifyTask = _notifyTask;
	}

	@Override
	public void run() {
		try{
			((GridView)notifyTask.controller.gridViewRef.get()).setSelection(0);
		}catch(Exception exc){
			// be quiet and fail quietly.
		}
	}
	
}
