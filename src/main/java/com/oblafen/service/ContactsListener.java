/*
 * Accepts the three AvatarListener callbacks with empty bodies, so avatar updates, address-book
 * sync and polling status changes produce no broadcast.
 */
package com.oblafen.service;

import oblafen.contacts.AvatarListener;

class ContactsListener implements AvatarListener {

	final ListenerRegistry service;

	ContactsListener(final ListenerRegistry s) {
		service = s;
	}

	@Override
	public void onAvatarUpdated(final String arg0) {
	}

	@Override
	public void onPerformAddressBookSync() {
	}

	@Override
	public void onPollingContactsStatusChanged(final int arg0) {
	}

}
