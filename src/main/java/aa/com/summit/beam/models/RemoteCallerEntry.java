/*
 * Holds a caller's PhoneContact together with availability, direction and conference flags, and
 * exposes the contact's fields through getters and setters. The setters do nothing while contact
 * is null, so values written before a contact is assigned are lost.
 */
package aa.com.summit.beam.models;

import oblafen.contacts.model.PhoneContact;

/**
 * Wraps a PhoneContact. Every accessor copes with a null contact.
 */
public class RemoteCallerEntry {
    public PhoneContact contact;
    public boolean isAvailable;
    public boolean isIncomingCall;
    public boolean isConference;

    /**
     * Order is photoId, contactId, idUri, numberType. With no contact the values are "-1", "-1", "",
     * "0".
     */
    public String[] getCallerDetails() {
        // Index 2 can still end up null when a contact is set but its sipUri is null.
        String[] numbers = new String[] { "-1", "-1", "", "0" };
        if (contact != null) {
            numbers[0] = Integer.toString(contact.photoId);
            numbers[1] = Integer.toString(contact.contactId);
            numbers[2] = contact.sipUri;
            numbers[3] = Integer.toString(contact.numberType);
        }
        return numbers;
    }

    public String getRemoteUri() {
        return contact != null ? contact.sipUri : null;
    }

    public void setRemoteUri(String name) {
        if (contact != null) {
            contact.sipUri = name;
        }
    }

    public String getDisplayName() {
        // Returns getDisplayNumber(), not the displayName field that setDisplayName writes, so a
        // name set here need not read back.
        return contact != null ? contact.getDisplayNumber() : "";
    }

    public void setDisplayName(String displayName) {
        if (contact != null) {
            contact.displayName = displayName;
        }
    }

    public void setPhoneNumber(String phoneNumber) {
        if (contact != null) {
            contact.unformattedNumber = phoneNumber;
        }
    }

    public String getPhoneNumber() {
        // With no contact this returns "", whereas getRemoteUri returns null.
        return contact != null ? contact.unformattedNumber : "";
    }

    public boolean isContactFromCustomDb() {
        return contact != null ? contact.isCustom : false;
    }
}
