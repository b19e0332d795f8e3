/*
 * Builds recipient lists from addresses: getByMessageAddrs gathers a message's sender and
 * recipients, drops the user's own number, and passes the rest to getByNumbers, which turns each
 * address into a cached Contact. Lists keep the order in which addresses are first seen.
 */
package com.pelvatix.bvolte.mms.data;

import com.pelvatix.bvolte.mms.db.MessageAddress;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The recipients of a conversation or message.
 */
public class ContactList extends ArrayList<Contact> {
    private static final long serialVersionUID = 1L;

    public static ContactList getByNumbers(Iterable numbers, boolean canBlock) {
        ContactList list = new ContactList();
        // Elements are read through toString, and nulls and empty strings are skipped. contains
        // compares Contacts by identity, and Contact.get returns the one cached instance for a
        // number, so a repeated address is added only once.
        for (Object number : numbers) {
            if (number != null && number.toString().length() != 0) {
                Contact contact = Contact.get(number.toString(), canBlock);
                if (!list.contains(contact)) {
                    list.add(contact);
                }
            }
        }
        return list;
    }

    /**
     * The contacts of a message: its sender (address) and its other recipients, without the
     * user's own addresses.
     */
    public static ContactList getByMessageAddrs(String address, MessageAddress[] addresses, boolean includeSelf,
            boolean canBlock) {
        ArrayList<String> numbers = new ArrayList<String>();
        if (address != null) {
            numbers.add(address);
        }
        if (addresses != null) {
            for (MessageAddress addr : addresses) {
                // Only exact string duplicates are dropped here; differently written forms of one
                // number both stay.
                if (addr != null && !numbers.contains(addr.getAddr())) {
                    numbers.add(addr.getAddr());
                }
            }
        }
        if (!includeSelf) {
            ApplicationSettings settings = ApplicationSettings.getInstance();
            // The user's MDN and each address are compared in standardized form; without settings
            // or an MDN nothing is removed.
            String self = settings == null ? null : ApplicationSettings.standardizePhoneNumber(settings.getMDN());
            if (self != null) {
                // Walks backwards so that removing an entry doesn't shift the entries not yet
                // checked.
                for (int i = numbers.size() - 1; i >= 0; i--) {
                    if (self.equals(ApplicationSettings.standardizePhoneNumber(numbers.get(i)))) {
                        numbers.remove(i);
                    }
                }
            }
        }
        return getByNumbers(numbers, canBlock);
    }

    public String[] getNumbers() {
        List<String> numbers = getNumbersList();
        return numbers.toArray(new String[numbers.size()]);
    }

    public List<String> getNumbersList() {
        ArrayList<String> numbers = new ArrayList<String>(size());
        for (Contact contact : this) {
            numbers.add(contact.getNumber());
        }
        return numbers;
    }

    public boolean containsEmail() {
        for (Contact contact : this) {
            if (contact.isEmail()) {
                return true;
            }
        }
        return false;
    }
}
