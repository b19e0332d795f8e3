package aa.com.summit.beam.controllers;

import aa.com.summit.beam.adapter.BusinessContactAdapter;
import aa.com.summit.beam.adapter.BusinessContactSearchAdapter;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.UpdateBusinessContactFragment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import oblafen.contacts.BroadworksClient;
import oblafen.contacts.model.BusinessContactEntry;
import oblafen.contacts.model.ContactCard;
import oblafen.contacts.model.ContactDetail;
import oblafen.contacts.model.ContactEntry;
import oblafen.contacts.model.ContactSearchEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Loads business contacts, favorites and search results for the update business contact screen.
 */
public class UpdateBusinessContactController {

	/**
	 * Activity, fragment, grid and adapters are held weakly, so every use must allow for a null
	 * get().
	 */
	final WeakReference activityRef;
	final WeakReference contactsViewRef; 
	
	WeakReference gridViewRef; // gridview of contact image button
	
	final BroadworksClient database;

	ArrayList contactList = new ArrayList();
	ArrayList favoriteList = new ArrayList();
	
	
	WeakReference contactAdapterRef; // adapter of contact
	WeakReference searchAdapterRef; // adapter of contact search entries
	
	/**
	 * Only the task stored here may publish its results; a newer call replaces it, and older tasks
	 * then find they are stale and drop their results.
	 */
	FillContactListTask pendingContactTask = null;
	
	String filter; // current filter, passed to the contact editor
	
	// display mode; non-zero enables the avatar animation
	int displayMode;
	
	// String for search text
	private String searchText = "";
	
	// flag for if it is searching background
	boolean searching = false;
	
	// latest search task; results of older tasks are discarded
	FillContactSearchListTask pendingSearchTask = null;
	
	// result of search contact list
	ArrayList searchResults = new ArrayList();
	
	// loading indicator visible/hide
	boolean loading;
	
	/**
	 * Created on the thread that builds the controller, so posts run on that thread's looper.
	 */
	final Handler handler = new Handler();
	
	public UpdateBusinessContactController(Activity activity,UpdateBusinessContactFragment fragment){
		activityRef = new WeakReference(activity);
		contactsViewRef = new WeakReference(fragment);
		database = new BroadworksClient(activity);
	}

	// fillContactList
	public void fillContactList(boolean hideMyProfile, boolean loadFavorites){
		Log.log("UpdateBusinessContactController: fillBusinessContactList");
		// Cleared to false by ContactListChangedNotifier on the UI thread, and only when no
		// further page is being loaded.
		loading = true;
		pendingContactTask = new FillContactListTask(this, hideMyProfile, loadFavorites);
		TaskScheduler.schedule(pendingContactTask, 0);
	}
	

	/* 
	 * notifyContactListChanged
	 * Notify all attached listeners that the underlying
	 * data has been changed and any views reflecting the data
	 * should refresh themselves. 
	 */
	public void notifyContactListChanged(boolean hasMore){
		Log.log("UpdateBusinessContactController: notifyContactListChanged");
		
		// A full page means more rows remain, so a second fill starts with delay and favorites
		// off, which asks queryContacts for the unlimited list.
		if(hasMore) {
			fillContactList(false, false);
		}
		
		
		final boolean more = hasMore;
		// If the activity is gone, no UI update happens and loading stays true.
		if(activityRef.get() != null) ((Activity) activityRef.get()).runOnUiThread(new ContactListChangedNotifier(this, more));
	}
	
	/**
	 * Shows the loading indicator while loading is true and hides it otherwise; does nothing when
	 * the fragment is gone.
	 */
	public void updateEmptyView() {
		if (contactsViewRef.get() != null && loading) {
			((UpdateBusinessContactFragment) contactsViewRef.get()).setLoadingVisible(View.VISIBLE);
		}else if (contactsViewRef.get() != null && !loading) {
			((UpdateBusinessContactFragment) contactsViewRef.get()).setLoadingVisible(View.GONE);
		}
	}
	
	// fillSearchContactList
	public void fillSearchContactList(boolean newSearch){
		Log.log("UpdateBusinessContactController: fillSearchContactList");
		// Set back to false by NotifyListChangedTask when the results are delivered to the UI.
		searching = true;
		pendingSearchTask = new FillContactSearchListTask(this, searchText, newSearch);
		TaskScheduler.schedule(pendingSearchTask, 0);
	}
	
	/* getAllContactWithSearch
	 * Retrieve All Contact based on search criteria
	 */
	ArrayList searchContacts(String searchText) {
		Log.log("UpdateBusinessContactController:getAllContactWithSearch");
		ArrayList dbContacts = database.getContactsByName(searchText);
		ArrayList result = new ArrayList();
		// dbContacts.size() is logged before the null check below, so a null result throws here.
		Log.log("UpdateBusinessContactController: getAllContactWithSearch: dbContactList.size() =", dbContacts.size());
		if(dbContacts!=null){
			try{
				if(dbContacts.size()>0){
					Iterator iterator = dbContacts.iterator();
					while (iterator.hasNext()) {
						ContactEntry dbContactEntry =(ContactEntry) iterator.next();
						ContactSearchEntry tmpSearchEntry =  dbContactEntry.createSearchEntry(searchText);
						if(tmpSearchEntry != null) {
							result.add(tmpSearchEntry);
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		Log.log("UpdateBusinessContactController: getAllContactWithSearch contactSearchEntryList.size() =", result.size());
		return result;
	}
	
	/*
	 * notifyListChanged
	 * Notify all attached listeners that the underlying
	 * data has been changed and any views reflecting the data
	 * should refresh themselves.
	 * This will affect notification of search resultes. 
	 */
	public void notifyListChanged(boolean newSearch){
		Log.log("UpdateBusinessContactController: notifyListChanged");
		if(activityRef.get() != null) ((Activity) activityRef.get()).runOnUiThread(new NotifyListChangedTask(this, newSearch));
	}
	
	
	// makes the search results visible
	public void showLoadingIndicator() {
		((UpdateBusinessContactFragment) contactsViewRef.get()).setResultsVisible(true);
	}
	
	/* openEditView
	 */
	public void openContactEditor(ContactCard card){
		// pre add view
		markBusinessContactUpdate(true, true);
		
		// Bound to the calling thread's looper, so this must be called on a thread that has one,
		// normally the UI thread.
		Handler mHandler = new Handler();
		// after 400 milli seconds, it will go to ContactEditFragment
		mHandler.postDelayed(new OpenContactEditRunnable(this, card), 400);
		
	}	
	
	/**
	 * Always hides the update screen; with preAddView it also hides the pre-add screen.
	 */
	public void markBusinessContactUpdate(boolean preAddView, boolean slideto) {
		if (preAddView) {
			HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.UPDATE_BUSINESS_CONTACT.name(), slideto);

			HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.PRE_ADD_TO_CONTACT.name(), slideto);
		}else {
			HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.UPDATE_BUSINESS_CONTACT.name(), slideto);
		}
	}
	
	public void setSearchAdapter(BusinessContactSearchAdapter searchAdapter) {
		searchAdapterRef = new WeakReference(searchAdapter);
	}
	
	
	// get arraylist for search result
	public ArrayList getSearchResults() {
		return searchResults;
	}
	
	// set search text
	public void setSearchText(String s) {
		searchText =s;
	}
	
	
	// set displayMode
	public void setDisplayMode(int mode) {
		displayMode = mode;
	}
	
	// get favorite contact list
	public ArrayList getFavoriteList() {
		return favoriteList;
	}
	
	// set favorite contact list
	public void setFavoriteList(ArrayList contactList) {
		this.favoriteList = contactList;
	}
	
	// get contact array list
	public ArrayList getContactList() {
		return contactList;
	}
	
	// set contact list
	public void setContactList(ArrayList contactList) {
		this.contactList = contactList;
	}
	
	// set contact adapter
	public void setContactAdapter(BusinessContactAdapter contactAdapter) {
		contactAdapterRef = new WeakReference(contactAdapter);
	}
	
	// flag for if it is loading
	public boolean isLoading() {
		return loading;
	}
	
	// set filter
	public void setFilter(String filter) {
		this.filter = filter;
	}
	
	public void loadFavoriteAvatar(ContactDetail entry, ImageView imageView,
			TextView initialsTextView, boolean showAnimation) {
		FavoriteAvatarLoader task = new FavoriteAvatarLoader(this, (Context) activityRef.get(), entry, imageView, initialsTextView, showAnimation);
		task.execute();
    }
	
	public void loadContactAvatar(BusinessContactEntry entry, ImageView imageView,
			TextView initialsTextView) {
		ContactAvatarLoader task = new ContactAvatarLoader(this, (Context) activityRef.get(), entry, imageView, initialsTextView);
		task.execute();
    }

	public void setGridView(GridView gridView) {
		this.gridViewRef = new WeakReference(gridView);
	}
	
}
