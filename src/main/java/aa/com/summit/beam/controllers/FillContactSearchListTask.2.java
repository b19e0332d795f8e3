package aa.com.summit.beam.controllers;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

import java.util.ArrayList;

/**
 * Runs a search on the scheduler thread. Results are published only by the latest search task, and
 * the UI is always notified.
 */
class FillContactSearchListTask extends DelayedTask {
	
	private final String query;
	private final boolean notify;
	/*
	 * Owning controller so we can get here.
	 */
	final UpdateBusinessContactController controller;
	
	public FillContactSearchListTask(UpdateBusinessContactController c, String q, boolean n){
		controller = c;
		query = q;
		notify = n;
	}
	
	@Override
	public void doRun(){
		Log.log("UpdateBusinessContactController: FillContactSearchListTask start");
		// clear search result first before populate
		controller.searchResults.clear();
		
		// An empty or null query leaves the results empty, and the UI is still notified.
		if (query!=null && !query.equals("")) {
		
			ArrayList contactSearchEntryList = controller.searchContacts(query);
			if(contactSearchEntryList !=null && contactSearchEntryList.size()>0){
				if (this != controller.pendingSearchTask) {
					Log.log("UpdateBusinessContactController: FillContactSearchListTask: task not more valid");
				} else {
					controller.searchResults.addAll(contactSearchEntryList);
					controller.pendingSearchTask = null;
					Log.log("UpdateBusinessContactController: FillContactSearchListTask: searchList.size()=", controller.searchResults.size());
				}
			}
		}
		
		// notify
		controller.notifyListChanged(notify);
	}
}
