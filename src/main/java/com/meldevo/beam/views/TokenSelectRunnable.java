/*
 * Runnable posted by ContactPickerFragment.restoreSelectedToken that replaces the controller's
 * selection with the preset contact. It passes false to addContact, where the focus-loss path
 * passes true.
 */
package com.meldevo.beam.views;

import oblafen.contacts.model.PhoneContact;

class TokenSelectRunnable implements Runnable {

    final ContactPickerFragment fragment;
    final PhoneContact token;

    TokenSelectRunnable(ContactPickerFragment contactpickerfragment, PhoneContact phonecontact) {
        super();
        fragment = contactpickerfragment;
        token = phonecontact;
    }

    @Override
    public void run() {
        fragment.pickerController.clearSelectedContacts();
        fragment.pickerController.addContact(token, false);
    }
}
