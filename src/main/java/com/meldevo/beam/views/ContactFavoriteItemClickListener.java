/*
 * Handles a tap on a row of the favorite popup. It turns the row position into a list index and
 * reads the matching label. It then closes the popup, marks the contact starred and switches its
 * star icon on. Last, it saves the favorite with that label through the fragment's controller. The
 * bound check uses entries, while the label is read from labels at the same index.
 */
package com.meldevo.beam.views;

import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.util.ArrayList;

import oblafen.contacts.model.BusinessContactEntry;

class ContactFavoriteItemClickListener
implements AdapterView.OnItemClickListener
{
private final BusinessContactEntry	contact;
private final ArrayList				entries;
private final ImageView				favoriteIcon;
private final ArrayList				labels;
final ContactPersonalFragment	outerFragment;
private final ListPopupWindow		popup;



public ContactFavoriteItemClickListener(final ContactPersonalFragment fragment,
										final BusinessContactEntry contact, final ArrayList labels,
										final ArrayList entries, final ImageView image, final ListPopupWindow popup)
{
	super();
	outerFragment = fragment;
	this.contact = contact;
	this.entries = entries;
	this.labels = labels;
	favoriteIcon = image;
	this.popup = popup;
}



@Override
public void onItemClick(final AdapterView parent, final View view, final int position, final long id)
{
	// the first row of the list is the popup title header
	final int index = position - 1;
	Log.log("ContactPersonalFragment", ": onFavoriteItemClick: position=", index);

	// Example: a tap on the second entry row has position 2, so index is 1, and with two entries 2
	// > 1 passes.
	if (entries.size() > index)
	{
		final String label = (String) labels.get(index);
		// The in-memory flag and the icon change before the database call, which gets the chosen
		// label and true.
		popup.dismiss();
		contact.starred = true;
		favoriteIcon.setImageResource(R.drawable.aa_icon_contact_favorite_on);
		outerFragment.contactListController.updateFavoriteInDb(contact, label, true);
	}
}
}
