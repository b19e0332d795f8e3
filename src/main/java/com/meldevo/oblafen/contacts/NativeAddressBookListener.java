/*
 * Callbacks from the native address book handler to the listener set on it.
 */
package com.meldevo.oblafen.contacts;

import java.util.List;

public interface NativeAddressBookListener {

	void onBuddiesModified(boolean selfChange);

	void onUriListLoaded(List contactUris);

	void onPollingContactStatusChanged(int status);
}
