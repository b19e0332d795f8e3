/*
 * Static mappers that build ContactEntry view records from a contact card group or from phone
 * contacts, copying pin state, counts and titles and passing the raw number through
 * ContactLookup.toLocalNumber for the preview text. fromGroup uses the group's root data when it
 * has messages and otherwise falls back to the caller's default title. fromMessage maps one
 * contact, and fromMessages applies the same mapping to a whole list.
 */
package oblafen.mapping;

import java.util.ArrayList;

import oblafen.contacts.model.ContactCard;
import oblafen.contacts.model.PhoneContact;
import oblafen.contacts.ContactLookup;
import oblafen.model.ContactEntry;

public class ContactEntries
{

    public static ContactEntry fromGroup(ContactCard group, String defaultTitle, String sub, String number)
    {
        ContactEntry entry = new ContactEntry();
        
        // The root branch runs only when the group and its root exist and messageCount is above
        // zero. A null group, a null root or a count of 0 all lead to active false, the default
        // title and counts left at 0.
        if (group != null && group.getRoot() != null && group.getRoot().messageCount > 0)
        {
            entry.active = true;
            entry.pinned = group.getRoot().pinned;
            entry.messageCount = group.getRoot().messageCount;
            entry.unreadCount = group.getRoot().unreadCount;
            entry.title = group.getRoot().title;
            // setMembers stores this list reference as is; in the else branch members stays the
            // empty list ContactEntry starts with.
            entry.setMembers(group.getPhones());
            entry.subtitle = sub;
            entry.previewText = ContactLookup.toLocalNumber(number);         
        }
        else
        {
            entry.active = false;
            entry.pinned = false;
            entry.title = defaultTitle;
            entry.subtitle = sub;
            entry.previewText = ContactLookup.toLocalNumber(number);
        }
        return entry;
    }
    
    
    public static ContactEntry fromMessage(PhoneContact m)
    {
        ContactEntry entry = new ContactEntry();
        
        // For example, messageCount 0 gives active false and messageCount 2 gives true.
        entry.active = m.messageCount > 0;
        entry.pinned = m.pinned;
        entry.unreadCount = m.unreadCount;
        entry.messageCount = m.messageCount;
        entry.title = m.getDisplayNumber();
        entry.subtitle = m.normalizedNumber;
        entry.previewText = ContactLookup.toLocalNumber(m.unformattedNumber);
        
        return entry;
    }
    
    /**
     * Each element is cast to PhoneContact, so a list holding anything else throws
     * ClassCastException. Entries keep the input order. The body repeats fromMessage, so a change
     * to one mapping must be mirrored in the other.
     */
    public static ArrayList fromMessages(ArrayList list)
    {
        ArrayList entries = new ArrayList();
        for(PhoneContact m:(ArrayList<PhoneContact>)list)
        {
            ContactEntry entry = new ContactEntry();
            
            entry.active = m.messageCount > 0;
            entry.pinned = m.pinned;
            entry.unreadCount = m.unreadCount;
            entry.messageCount = m.messageCount;
            entry.title = m.getDisplayNumber();
            entry.subtitle = m.normalizedNumber;
            entry.previewText = ContactLookup.toLocalNumber(m.unformattedNumber);
            
            entries.add(entry);
        }
        return entries;
    }
    
}
