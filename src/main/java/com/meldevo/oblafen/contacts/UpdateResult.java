package com.meldevo.oblafen.contacts;

import java.util.List;

import oblafen.buddylist.Buddy;

/**
 * Result of a native address book update.
 */
public class UpdateResult {
	public Buddy newBuddy;
	public String newUid;
	public List diff;
}
