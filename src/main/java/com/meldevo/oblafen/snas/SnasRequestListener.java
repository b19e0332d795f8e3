/*
 * Callbacks for a delivered contact list and for a command's outcome, with reason and URL.
 */
package com.meldevo.oblafen.snas;

import oblafen.buddylist.BuddyList;

public interface SnasRequestListener {
	void onSNContactList(BuddyList contactList);
	void onSNCommandResponse(boolean operationResult, int commandType, String reason, String url);
}
