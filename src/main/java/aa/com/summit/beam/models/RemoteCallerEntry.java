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
        String[] numbers = new String[] { "-1", "-1", "", "0" };
        if (contact != null) {
            numbers[0] = Integer.toString(contact.photoId);
            numbers[1] = Integer.toString(contact.contactId);
            numbers[2] = contact.idUri;
            numbers[3] = Integer.toString(contact.numberType);
        }
        return numbers;
    }

    public String getRemoteUri() {
        return contact != null ? contact.uniqueUri : null;
    }

    public void setRemoteUri(String name) {
        if (contact != null) {
            contact.uniqueUri = name;
        }
    }

    public String getDisplayName() {
        return contact != null ? contact.getPrimaryName() : "";
    }

    public String getPhoneNumber() {
        return contact != null ? contact.unformattedNumber : "";
    }

    public boolean isContactFromCustomDb() {
        return contact != null ? contact.isCustom : false;
    }
}
