/*
 * For each receiver entry, finds the phone contacts to show, then binds the receivers to a list
 * view. doInBackground replaces each entry's members through setMembers. onPostExecute clears the
 * owner's loading flag and picks an adapter based on compact mode.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.adapter.ContactListAdapter;
import aa.com.summit.beam.adapter.ReceiverListAdapter;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.contacts.BroadworksClient;
import oblafen.contacts.model.PhoneContact;
import oblafen.model.ContactEntry;

class FillPhoneNumberListTask extends AsyncTask<Void, Void, Void> {
	private BroadworksClient contactRepository;
	private ArrayList receivers;
	private ListView listView;
	final MessageController owner;
	private Context context;

	public FillPhoneNumberListTask(MessageController owner, Context context, ArrayList receivers,
			ListView listView) {
		this.owner = owner;
		this.context = context;
		this.contactRepository = new BroadworksClient(context);
		this.receivers = receivers;
		this.listView = listView;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		// The raw list is cast to ContactEntry elements, so any other element type fails with a
		// ClassCastException here.
		for (ContactEntry entry : (ArrayList<ContactEntry>) receivers) {
			
			ArrayList<oblafen.contacts.model.ContactEntry> contacts = contactRepository
					.getEntriesByType(
							entry.messageCount, entry.pinned);
			
			ArrayList<PhoneContact> contactsList = new ArrayList<PhoneContact>();
			
			if (contacts != null && contacts.size() > 0) {
				for( oblafen.contacts.model.ContactEntry contact :  contacts)
				{
					contactsList.add(contact.createPhoneEntry());
				}
			}
			else
			{
				// When the repository returns nothing, a single contact is built from the
				// receiver's own fields, so each entry ends up with at least one member.
				oblafen.contacts.model.PhoneContact contact = new oblafen.contacts.model.PhoneContact();
				contact.messageCount =  entry.messageCount;
				contact.pinned = entry.pinned;
				contact.unreadCount = entry.unreadCount;
				contact.title = entry.title;
				contact.normalizedNumber = entry.subtitle;
				contact.formattedNumber = entry.previewText;
				
				contactsList.add(contact);
			}
			
			entry.setMembers(contactsList);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		owner.isAttachmentLoading = false;
		if (null != receivers && receivers.size() > 0) {
			// Compact mode shows only the first receiver through ContactListAdapter; otherwise all
			// receivers are listed.
			if (owner.isCompactMode()) {
				ContactListAdapter adapter = new ContactListAdapter(
						owner.getActivity(), (ContactEntry)receivers.get(0));
				listView.setAdapter(adapter);
			}
			else
			{
				ReceiverListAdapter adapter = new ReceiverListAdapter(
						owner.getActivity(), receivers, MessageController.getInstance());
				listView.setAdapter(adapter);
			}
		}
		else
			Log.log("MessageController", ": FillPhoneNumberListTask: onPostExecute: error: receiverEntryList=", receivers);
		((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
	}
}
