/*
 * Builds the list behind the contacts grid on the scheduler thread, for one of two owners: a
 * ContactPersonalController or an UpdateBusinessContactController, whichever constructor was used.
 * doRun clears the owner's list, can reload the favorites, loads the contacts, and puts one
 * placeholder row per four favorites at the top. It publishes the rows only if it is still the
 * owner's current task. It then passes the list to the adapter and asks the owner to notify the
 * views. The owner has to store this task in its pending field before scheduling it, or the check
 * fails and the rows are not published.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

import aa.com.summit.beam.adapter.BusinessContactAdapter;
import aa.com.summit.beam.adapter.ContactPersonalAdapter;
import oblafen.contacts.model.BusinessContactEntry;
import oblafen.contacts.model.ContactDetail;
import oblafen.contacts.model.ContactEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class is handling the nitial creation of the contact list in the Fragment class.
 * For an UpdateBusinessContactController it loads favorites and business contacts on the
 * scheduler thread, then notifies that controller.
 */
class FillContactListTask extends DelayedTask {

    /**
     * Set only by the first constructor; exactly one of owner and controller is non-null, and
     * doRun picks its path by checking controller.
     */
    final ContactPersonalController owner;
	/*
	 * Owning controller so we can get here.
	 */
	final UpdateBusinessContactController controller; 
    /**
     * When true, the run waits 150 ms, always reloads the favorites, and asks the database for the
     * paged first batch, which can set hasMore.
     */
    private final boolean refresh;
    /**
     * When true, the favorites are reloaded even without refresh; otherwise the owner keeps the
     * favorites list it already has.
     */
    private final boolean withFavorites;
    /**
     * Stays false unless a refresh run gets exactly 50 rows back. It is then passed on as the
     * notify flag, which makes the owner start another, full load.
     */
    private boolean hasMore;

    /**
     * Creates the `FillContactListTask` containing the following informatin:
     * @param contactPersonalController Instance of type `ContactPersonalController`
     * @param refresh States wether only the first page of contacts is loaded, after a short delay, together with the favorites.
     * @param withFavorites Set wether contact favotrs shall be loaded or not.
     */
    public FillContactListTask(ContactPersonalController contactPersonalController, boolean refresh, boolean withFavorites) {
      // Used by ContactPersonalController.fillPersonalList, which stores the task in fillTask
      // before scheduling it so that the check in doRun matches.
      this.owner = contactPersonalController;
        this.controller = null;
        this.refresh = refresh;
        this.withFavorites = withFavorites;
    }

	/**
	 * The second and third arguments have the same roles as refresh and withFavorites in the first
	 * constructor.
	 */
	public FillContactListTask(UpdateBusinessContactController c, boolean d, boolean l){
		owner = null;
		controller = c;
		refresh = d;
		withFavorites = l;
	}

    /**
     * Loads the contacts from the database and creates the contact instances of type
     * `BusinessContactEntry`, preceded by placeholder rows for the `favorites`.
     */
    @Override
    public void doRun() {
        // A task built for an UpdateBusinessContactController takes the business path and never
        // touches owner, which is null here.
        if (this.controller != null) {
            doRunBusiness();
            return;
        }
        Log.log("ContactPersonalController: FillContactListTask start");
        if (this.refresh) {
            try {
                Thread.sleep(150L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Clears the list up front, so a task that turns out to be stale, or that loads no
        // contacts, still leaves the grid list empty.
        this.owner.favorites.clear();

        // The favorites go into owner.contacts, and the placeholder count below is based on that
        // list.
        if (this.refresh || this.withFavorites) {
            //Retrieves the favorite list from the database
            this.owner.contacts = getFavoriteContacts();
        }

        ArrayList allContactList = getAllContacts();

        if (allContactList != null && allContactList.size() > 0) {
            // Every fillPersonalList call replaces fillTask, so only the most recently scheduled
            // task adds its rows; an older task that finishes later adds nothing.
            if (this == this.owner.fillTask) {
                this.owner.favorites.addAll(allContactList);

                if (this.owner.contacts != null && this.owner.contacts.size() > 0) {
                    // For example, 5 favorites give ceil(1.25) = 2 placeholder rows, 8 give
                    // exactly 2, and 0 favorites skip this block. Each row is inserted at index 0,
                    // so the placeholders come before every contact.
                    double numPlaceholders = Math.ceil(this.owner.contacts.size() / 4.0);
                    while (numPlaceholders > 0.0D) {
                        BusinessContactEntry placeholder = new BusinessContactEntry();
                        placeholder.isPlaceholder = true;
                        this.owner.favorites.add(0, placeholder);
                        numPlaceholders--;
                    }
                }

                // Clearing fillTask marks the load as published. When the database returns no
                // contacts, this line is not reached and fillTask stays set.
                this.owner.fillTask = null;
                Log.log("ContactPersonalController: FillContactListTask: allContactList.size()=", allContactList.size());


            } else {
                Log.log("ContactPersonalController: FillContactListTask: task not more valid");
            }
        }
        // The adapter gets the list on both paths, published or not, and groups it before the
        // notify.
        if (this.owner.adapterRef != null && this.owner.adapterRef.get() != null) {
            ((ContactPersonalAdapter) this.owner.adapterRef.get()).groupContacts(this.owner.favorites);
        }


        // busy is cleared before the notify. refreshContactCard reloads only while busy is true.
        this.owner.busy = false;
        // With hasMore true, notifyContactListChanged schedules fillPersonalList(false, false),
        // and its notify task keeps loading true. That full load then ends with a notify flag of
        // false.
        this.owner.notifyContactListChanged(this.hasMore);
    }

    /**
     * Retrieves a list of all contact favorites.
     *
     * @return A list containing contact favorites of type `ArrayList`
     */
    private ArrayList getFavoriteContacts() {
        Log.log("ContactPersonalController: getAllFavoriteContactList");
        HashMap favoriteMap = new HashMap();

        // The personal path passes false here and to getAllContacts; the business path passes true
        // to both.
        ArrayList dbContactList = this.owner.db.getContactList(false);
        ArrayList contactEntryList = new ArrayList();

        Log.log("ContactPersonalController: getAllFavoriteContactList: dbContactList.size() =", dbContactList.size());

        if (dbContactList != null && dbContactList.size() > 0)
            try {
                for (ContactEntry entry : (ArrayList<ContactEntry>) dbContactList) {
                    ContactDetail favoriteItem = entry.createBaseEntry();
                    // Skips entries whose display name is null or empty, and entries whose
                    // contactId was already seen. For ids 7, 7, 9 only the first 7 and the 9 are
                    // kept.
                    if (favoriteItem.displayName != null && !favoriteItem.displayName.equals("") && !favoriteMap.containsKey(favoriteItem.contactId)) {
                        favoriteMap.put(favoriteItem.contactId, Boolean.valueOf(true));
                        contactEntryList.add(favoriteItem);
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        Log.log("ContactPersonalController: getAllFavoriteContactList contactEntryList.size() =", contactEntryList.size());
        return contactEntryList;
    }

    /**
     * Retrieves a list of all possible contacts
     *
     * @return Returns a list of the type of `ArrayList`
     */
    private ArrayList getAllContacts() {
        Log.log("ContactPersonalController: getAllContactList");
        HashMap uniqueContactsMap = new HashMap();

        ArrayList dbContactList = this.owner.db.getAllContacts(this.refresh, false);

        // Only a refresh run can set hasMore. A batch of 49 rows is taken as the whole list, and
        // 50 as a sign that more rows exist.
        if (this.refresh && dbContactList != null && dbContactList.size() == 50) {
            this.hasMore = true;
        }
        ArrayList contactEntryList = new ArrayList();

        Log.log("ContactPersonalController: getAllContactList: dbContactList.size() =", dbContactList.size());

        if (dbContactList != null && dbContactList.size() > 0)
            try {
                for (ContactEntry entry : (ArrayList<ContactEntry>) dbContactList) {
                    BusinessContactEntry dialItem = entry.createCopyableEntry();
                    // Uses the same filter as the favorites: no empty names, and only the first
                    // entry per contactId.
                    if (dialItem.displayName != null && !dialItem.displayName.equals("") && !uniqueContactsMap.containsKey(dialItem.contactId)) {
                        uniqueContactsMap.put(dialItem.contactId, Boolean.valueOf(true));
                        contactEntryList.add(dialItem);
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        Log.log("ContactPersonalController: getAllContactList: contactEntryList.size() =", contactEntryList.size());
        return contactEntryList;
    }

	/**
	 * Follows the personal path using the UpdateBusinessContactController fields: contactList,
	 * favoriteList, pendingContactTask and contactAdapterRef. Unlike the personal path, it does
	 * not reset a busy flag, and it calls updateItems on the adapter.
	 */
	private void doRunBusiness(){
		Log.log("UpdateBusinessContactController: FillContactListTask start");

		if (refresh) {
			try {
				Thread.sleep(150);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		controller.contactList.clear();
		if (refresh || withFavorites) {
			controller.favoriteList =getAllFavoriteContactList();
		}
		
		ArrayList businessContactList = getAllContactList();
		if (businessContactList != null && businessContactList.size() > 0) {
			// Only the task held in pendingContactTask publishes its rows; any other task leaves
			// contactList as it was cleared above.
			if (this != controller.pendingContactTask) {
				Log.log("UpdateBusinessContactController: FillContactListTask: task not more valid");
				
			} else {
				controller.contactList.addAll(businessContactList);
				
				
				// one placeholder row per four favorites at the top of the list
				if (controller.favoriteList !=null && controller.favoriteList.size()>0) {
					int favoriteCount = controller.favoriteList.size();
					// For example, 9 favorites give ceil(2.25) = 3 placeholder rows at the front
					// of contactList.
					double extra = Math.ceil((double)favoriteCount/4.0);
					while (extra>0) {
						BusinessContactEntry favoritePlaceholder = new BusinessContactEntry();
						favoritePlaceholder.isPlaceholder = true;
						controller.contactList.add(0, favoritePlaceholder);
						extra--;
					}
				}
				
				controller.pendingContactTask = null;
				Log.log("UpdateBusinessContactController: FillContactListTask: allContactList.size()=", businessContactList.size());
			}	
		}
		
		// Like the personal path, the adapter gets contactList even when this task was stale and
		// published nothing.
		if((controller.contactAdapterRef!=null)&&(controller.contactAdapterRef.get()!=null))
			((BusinessContactAdapter) controller.contactAdapterRef.get()).updateItems(controller.contactList);
		controller.notifyContactListChanged(hasMore);
	}
	
	
	
	/* getAllFavoriteContactList
	 * 
	 */
	private ArrayList getAllFavoriteContactList() {
		Log.log("UpdateBusinessContactController: getAllFavoriteContactList");
		ArrayList dbContactList = controller.database.getContactList(true);
		ArrayList contactEntryList = new ArrayList();
		Log.log("UpdateBusinessContactController: getAllFavoriteContactList: dbContactList.size() =", dbContactList.size());
		if(dbContactList!=null){
			try{
				if(dbContactList.size()>0){
					Iterator iterator = dbContactList.iterator();
					while (iterator.hasNext()) {
						ContactEntry dbContactEntry = (ContactEntry) iterator.next();
						ContactDetail tmpContactDetail = dbContactEntry.createBaseEntry();
						// Unlike getFavoriteContacts, this only filters out empty names, so
						// duplicate contactIds are kept.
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
		ArrayList dbContactList = controller.database.getAllContacts(refresh,true);
		
		if(refresh && dbContactList!=null && dbContactList.size()==50) {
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
						BusinessContactEntry tmpBusinessContactEntry = dbContactEntry.createCopyableEntry();
						// Duplicate contactIds are kept here too; only empty names are dropped.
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
