package aa.com.summit.beam.controllers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import aa.com.summit.beam.home.HomeFragmentsViewsController;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.UpdateBusinessContactFragment;

/**
 * Handles add contact and update business contact
 *
 */
public class ContactActions {
	
	/**
	 * Business contact number
	 */
	String businessContact;
	private Context context;
	
	public ContactActions(Context context) {
		this.context = context;
	}
	
	public void setBusinessContact(String businessContact) {
		this.businessContact = businessContact;
	}
	
	/**
	 * Hides the pre add screen and opens the contact editor for the
	 * business contact after a short delay
	 */
	public void addContact() {
		preAddToContact(true);
		// The 400 ms delay lets the pre-add screen finish hiding before the editor is queued.
		new Handler().postDelayed(new ContactEditRunnable(this), 400);
	}
	
	/**
	 * Opens the update screen for the business contact
	 */
	public void updateBusinessContact() {
		// Does nothing until a business contact number has been set.
		if (businessContact != null) {
	        Bundle extras = UpdateBusinessContactFragment.createArguments(businessContact);
	        HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.UPDATE_BUSINESS_CONTACT.name(), extras, true);
		}
	}
	
	public void preAddToContact(boolean animated) {
		HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.PRE_ADD_TO_CONTACT.name(), animated);
	}
	
}
