package aa.com.summit.beam.controllers;

import aa.com.summit.beam.adapter.BusinessContactAdapter;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

import oblafen.contacts.model.BusinessContactEntry;
import oblafen.contacts.model.ContactDetail;
import oblafen.contacts.model.ContactEntry;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Loads favorites and business contacts on the scheduler thread, then notifies the controller. d
 * turns on a 150 ms start delay, a reload of favorites, and a paged query.
 */
class FillContactListTask extends DelayedTask {
	/*
	 * Owning controller so we can get here.
	 */
	final UpdateBusinessContactController controller; 
	private boolean hasMore;
	private final boolean delay;
	private final boolean loadFavorites;
	
	public FillContactListTask(UpdateBusinessContactController c, boolean d, boolean l){
		controller = c;
		delay = d;
		loadFavorites = l;
	}
	
	@Override
	public void doRun(){
		Log.log("UpdateBusinessContactController: FillContactListTask start");

		if (delay) {
			try {
				Thread.sleep(150);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The shared list is cleared even when this task turns out to be stale, so a stale run
		// leaves the list empty until the current task fills it.
		controller.contactList.clear();
		if (delay || loadFavorites) {
			controller.favoriteList =getAllFavoriteContactList();
		}
		
		ArrayList businessContactList = getAllContactList();
		// When no contacts come back, pendingContactTask is not cleared, and the adapter is still
		// given the empty list.
		if (businessContactList != null && businessContactList.size() > 0) {
			if (this != controller.pendingContactTask) {
				Log.log("UpdateBusinessContactController: FillContactListTask: task not more valid");
				
			} else {
				controller.contactList.addAll(businessContactList);
				
				
				// one placeholder row per four favorites at the top of the list
				if (controller.favoriteList !=null && controller.favoriteList.size()>0) {
					int favoriteCount = controller.favoriteList.size();
					// One placeholder row for every four favorites, rounded up; for example, 5
					// favorites give ceil(1.25) = 2 rows, each inserted at index 0.
					double extra = Math.ceil((double)favoriteCount/4.0);
					while (extra>0) {
						BusinessContactEntry favoritePlaceholder = new BusinessContactEntry();
						favoritePlaceholder.placeholder = true;
						controller.contactList.add(0, favoritePlaceholder);
						extra--;
					}
				}
				
				controller.pendingContactTask = null;
				Log.log("UpdateBusinessContactController: FillContactListTask: allContactList.size()=", businessContactList.size());
			}	
		}
		
		if((controller.contactAdapterRef!=null)&&(controller.contactAdapterRef.get()!=null))
			((BusinessContactAdapter) controller.contactAdapterRef.get()).updateItems(controller.contactList);
		// hasMore is true only when a paged query returned exactly 50 rows; that makes the
		// controller start a follow-up load.
		controller.notifyContactListChanged(hasMore);
	}
	
	
	
	/* getAllFavoriteContactList
	 * 
	 */
	private ArrayList getAllFavoriteContactList() {
		Log.log("UpdateBusinessContactController: getAllFavoriteContactList");
		// Entries with a null or empty display name are dropped. dbContactList.size() is logged
		// before the null check, so a null result throws.
		ArrayList dbContactList = controller.database.queryFavorites(true);
		ArrayList contactEntryList = new ArrayList();
		Log.log("UpdateBusinessContactController: getAllFavoriteContactList: dbContactList.size() =", dbContactList.size());
		if(dbContactList!=null){
			try{
				if(dbContactList.size()>0){
					Iterator iterator = dbContactList.iterator();
					while (iterator.hasNext()) {
						ContactEntry dbContactEntry = (ContactEntry) iterator.next();
						ContactDetail tmpContactDetail = dbContactEntry.getDetail();
						if (tmpContactDetail.displayName !=null && !tmpContactDetail.displayName.equals("")) {
							contactEntryList.add(tmpContactDetail);
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		Log.log("UpdateBusinessContactController: getAllFavoriteContactList contactEntryList.size() =", contactEntryList.size());
		return contactEntryList;
	}
	
	
	/* getAllContactList
	 * 
	 */
	private ArrayList getAllContactList() {
		Log.log("UpdateBusinessContactController: getAllContactList");
		ArrayList dbContactList = controller.database.queryContacts(delay,true);
		
		// A paged query that returns exactly 50 rows is taken to mean more rows remain.
		if(delay && dbContactList!=null && dbContactList.size()==50) {
			hasMore = true;
		}
		ArrayList contactEntryList = new ArrayList();
		Log.log("UpdateBusinessContactController: getAllContactList: dbContactList.size() =", dbContactList.size());
		if(dbContactList!=null){
			try{
				if(dbContactList.size()>0){
					Iterator iterator = dbContactList.iterator();
					while (iterator.hasNext()) {
						ContactEntry dbContactEntry = (ContactEntry) iterator.next();
						BusinessContactEntry tmpBusinessContactEntry = dbContactEntry.getBusinessEntry();
						if (tmpBusinessContactEntry.displayName !=null && !tmpBusinessContactEntry.displayName.equals("")) {
							contactEntryList.add(tmpBusinessContactEntry);
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		Log.log("UpdateBusinessContactController: getAllContactList contactEntryList.size() =", contactEntryList.size());
		return contactEntryList;
	}
}
