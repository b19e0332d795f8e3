/*
 * Scrolls the controller's list to its first item; any exception thrown along the way is swallowed
 * and the scroll is skipped.
 */
package aa.com.summit.beam.controllers;

class ScrollToTopRunnable3 implements Runnable {
	final CallHistoryNotifier holder;
	
	ScrollToTopRunnable3(CallHistoryNotifier holder) {
		this.holder = holder;
	}
	
	@Override
	public void run() {
		try {
			holder.controller.recyclerRef.get().scrollToPosition(0);
		} catch (Exception e) {
		}
	}
}
