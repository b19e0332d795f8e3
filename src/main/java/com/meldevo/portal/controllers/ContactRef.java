package com.meldevo.portal.controllers;

/**
 * Lightweight reference to a contact.
 */
public class ContactRef {
	/**
	 * In the buildSipUri form. phoneType stays 0 unless set by a phone-number lookup.
	 */
	public String uid;
	public int phoneType;

	public ContactRef(String _uid) {
		uid = _uid;
	}
}
