/*
 * ContactManagementService is satisfied with no contact handling. Lifecycle and action methods do
 * nothing, and queries give null, 0 or 0L. Nothing is stored, so every call is independent of
 * earlier calls.
 */
package com.meldevo.android.verizon.ims.api.service;

import java.util.Map;

import oblafen.OblafenClient;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.vcard.ContactCardSource;
import oblafen.contacts.AvatarListener;
import oblafen.contacts.ContactManagementService;

public class ContactManagementServiceVerizon implements ContactManagementService {

	    // we don't actually manage any state at this level yet
		public String getName() { return null; }
		public void terminate() { }
		public int getState() { return 0; }
		public void onConnectionStateChanged(int level) { }
		
		public void onInit(OblafenClient api) { }
	   	public void onSignIn() { }	
	   	public void onSignOut() { }	
	   	public void onProvisioned() { }
		
		@Override
		public String getContactUID(String uri) {
			// No URI-to-UID mapping exists, so callers get null for any uri.
			return null;
		}

		@Override
		public void sharePresence(int id, String uri,
				String displayName, String message, int permissions) {
			
		}

		/**
		 * The listener is not kept, so avatar events never reach it, and removeListener likewise
		 * has nothing to remove.
		 */
		@Override
		public void addListener(AvatarListener listener) {
			
		}

		@Override
		public void convertImsBuddyToNative(String uri,
				String displayName) {
			
		}

		@Override
		public void removePresence(String uri, String displayName) {
			
		}

		@Override
		public void acceptPresenceInvitation(
				int id, String uri, Watcher watcher, String displayName) {
			
		}

		@Override
		public void rejectPresenceInvitation(Watcher watcher) {
			
		}

		@Override
		public ContactCardSource getMyVCard() {
			return null;
		}

		@Override
		public void updateMyVCard(ContactCardSource card) {
			
		}

		@Override
		public void setAutoRemoveRcsBuddiesIfAbsentFromAddressBook(boolean enabled) {
			
		}

		@Override
		public Buddy getPresenceInfoByUID(String uid) {
			// Null for every uid, since no presence data is held.
			return null;
		}

		public void removeListener(AvatarListener listener) {
			
		}

		@Override
		public int isPollingContacts() {
			// 0 is returned, as it is by getState.
			return 0;
		}

		@Override
		public Map getUidToUriMap() {
			// Null rather than an empty map, so callers must check before iterating.
			return null;
		}

		@Override
		public long getLastContactDbUpdateTs() {
			// 0L is returned as the timestamp, since no contact database update is tracked.
			return 0;
		}

	
}
