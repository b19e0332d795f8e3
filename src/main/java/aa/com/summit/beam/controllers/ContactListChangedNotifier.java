package aa.com.summit.beam.controllers;

import aa.com.summit.beam.adapter.BusinessContactAdapter;
import com.meldevo.beam.views.UpdateBusinessContactFragment;

import com.meldevo.utils.DelayedTask;

/**
 * Runs on the UI thread after a contact load. While reload is true, another page is on the way, so
 * loading and the empty state are left alone.
 */
class ContactListChangedNotifier extends DelayedTask {
	/**
	 * Owning controller so we can get here.
	 */
	final UpdateBusinessContactController controller;
	final boolean reload;
	
	ContactListChangedNotifier(UpdateBusinessContactController c, boolean r){
		controller = c;
		reload = r;
	}

	/*
	 *  doRun
	 */
	@Override
	public void doRun(){
		if((controller.contactAdapterRef != null) && (controller.contactAdapterRef.get()) != null) ((BusinessContactAdapter) controller.contactAdapterRef.get()).notifyDataSetChanged();
		
		if(!reload) {
			controller.loading = false;
			controller.updateEmptyView();
		}
		if (controller.contactsViewRef.get() != null) {
			// The empty view is shown only when the load is final and produced no rows.
			if ((controller.contactList == null || controller.contactList.size() == 0) && (!reload)) {
				((UpdateBusinessContactFragment) controller.contactsViewRef.get()).setEmptyVisible(true);
			}else {
				((UpdateBusinessContactFragment) controller.contactsViewRef.get()).setEmptyVisible(false);
			}
		}
	}
}
