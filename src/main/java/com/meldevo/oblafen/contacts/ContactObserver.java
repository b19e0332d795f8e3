/*
 * Relays Android content change notifications for contacts to the native address book handler's
 * listener as onBuddiesModified.
 */
package com.meldevo.oblafen.contacts;

import android.database.ContentObserver;

import com.meldevo.utils.Log;

class ContactObserver extends ContentObserver {

	final NativeAddressBookHandlerImpl handler;

	public ContactObserver(final NativeAddressBookHandlerImpl handler) {
		// No Handler is given, so onChange runs on the thread that delivers the notification.
		super(null);
		this.handler = handler;
	}

	/**
	 * If contact db has been modified, inform the address book listener.
	 *
	 * @see android.database.ContentObserver#onChange(boolean)
	 */
	public void onChange(boolean selfChange) {
		
		super.onChange(selfChange);

		Log.logMessage("NativeAddressBookHandlerImpl"," : native contact change detected: selfChange=",selfChange);
		// Without a listener the change is only logged, and a throwing listener is caught.
		if (handler.listener != null) {
			try {
				handler.listener.onBuddiesModified(selfChange);
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}

	}
}
