/*
 * Public, mutable record of one contact as the app uses it, filled either from an address-book row
 * or from a bare URI by fromUri.
 */
package com.meldevo.portal.controllers;

import android.content.Context;

import com.meldevo.utils.IdentityUtils;

import oblafen.Uri;
import oblafen.buddylist.Buddy;

/**
 * Application level view of a contact.
 */
public class ContactInfo {
	public long contactId;
	public String lookupKey;
	public String displayName;
	public boolean starred;
	public String uid;
	public int phoneType;
	public boolean resolved;
	public Buddy buddy;
	public int state = 0;

	/**
	 * Creates a contact from a URI, falling back to the given default name.
	 */
	public static ContactInfo fromUri(Uri uri, int defaultNameResId) {
		ContactInfo contact = new ContactInfo();
		// Only this factory sets resolved, so true marks a contact built from a URI rather than
		// read from the address book.
		contact.resolved = true;
		contact.uid = uri.getValue();
		contact.displayName = IdentityUtils.getUriDisplayName(uri);

		if (contact.displayName == null || contact.displayName.length() == 0) {
			Context ac = UIController.getAppContext();
			if (ac != null && defaultNameResId != 0)
				contact.displayName = ac.getString(defaultNameResId);
		}
		return contact;
	}

	public String toString() {
		return displayName + "[" + uid + "]";
	}
}
