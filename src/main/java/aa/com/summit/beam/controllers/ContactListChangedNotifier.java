/*
 * Refreshes the contact list views after their data changes and runs as a delayed task. The
 * constructor used sets exactly one of the two controller fields. With a ContactController, the
 * task notifies that controller's listener and parent fragment, then stops. Otherwise it updates
 * the business contact controller's adapter, its loading flag and its empty and loading views.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.adapter.BusinessContactAdapter;
import com.meldevo.beam.views.UpdateBusinessContactFragment;

import com.meldevo.utils.DelayedTask;

class ContactListChangedNotifier extends DelayedTask {
	/**
	 * Owning controller so we can get here.
	 */
	final UpdateBusinessContactController controller;
	/*
	 * Or the business contact list's controller, whose list is redrawn instead.
	 */
	final ContactController contactController;
	final boolean reload;
	
	ContactListChangedNotifier(ContactController c, boolean r){
		controller = null;
		contactController = c;
		reload = r;
	}

	ContactListChangedNotifier(UpdateBusinessContactController c, boolean r){
		controller = c;
		contactController = null;
		reload = r;
	}

	/*
	 *  doRun
	 */
	@Override
	public void doRun(){
		// This path returns early, so reload has no effect here.
		if (contactController != null) {
			if (contactController.listenerRef != null && contactController.listenerRef.get() != null)
				contactController.listenerRef.get().notifyDataSetChanged();
			contactController.updateParentFragment();
			return;
		}
		if((controller.contactAdapterRef != null) && (controller.contactAdapterRef.get()) != null) ((BusinessContactAdapter) controller.contactAdapterRef.get()).notifyDataSetChanged();
		
		// A true reload means another load is pending, so loading stays on.
		if(!reload) {
			controller.loading = false;
			controller.updateEmptyView();
		}
		if (controller.contactsViewRef.get() != null) {
			// For example, a list of size 0 with reload false shows the empty view, while size 0
			// with reload true hides it.
			if ((controller.contactList == null || controller.contactList.size() == 0) && (!reload)) {
				((UpdateBusinessContactFragment) controller.contactsViewRef.get()).setEmptyVisible(true);
			}else {
				((UpdateBusinessContactFragment) controller.contactsViewRef.get()).setEmptyVisible(false);
			}
		}
	}
}
