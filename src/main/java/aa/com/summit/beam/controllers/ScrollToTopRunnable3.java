package aa.com.summit.beam.controllers;

import android.support.v7.widget.RecyclerView;

/**
 * Scrolls the history list to the top; any exception, such as a collected list, is swallowed.
 */
class ScrollToTopRunnable3 implements Runnable {
	final CallHistoryNotifier holder;
	
	ScrollToTopRunnable3(CallHistoryNotifier holder) {
		this.holder = holder;
	}
	
	@Override
	public void run() {
		try {
			((RecyclerView) holder.controller.recyclerRef.get()).scrollToPosition(0);
		} catch (Exception e) {
		}
	}
}
