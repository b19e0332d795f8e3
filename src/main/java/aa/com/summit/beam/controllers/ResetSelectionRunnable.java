/*
 * Posted through the controller's Handler to select the first grid item, ignoring any failure such
 * as a collected grid.
 */
package aa.com.summit.beam.controllers;

import android.widget.GridView;

class ResetSelectionRunnable implements Runnable {

	final NotifyListChangedTask2 notifier;

	ResetSelectionRunnable(NotifyListChangedTask2 notifier) {
		this.notifier = notifier;
	}

	@Override
	public void run() {

		try {
			((GridView) notifier.controller.gridView.get()).setSelection(0);
		} catch (Exception exception) {
		}
	}
}
